/*
 * Static entry point that hands out user sessions and resource connections through providers found
 * with ServiceLoader. The class initializer first merges the defaults file into the system
 * properties without overriding values already set. newSession and connect each choose their
 * provider lazily on first use. They take the first provider that instantiates and keep it in a
 * static field for later calls.
 */
package prinonia.dc;

import java.io.IOException;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.conf.ConfHelper;

import prinonia.dc.resource.Resource;
import prinonia.dc.resource.ResourceConnector;
import prinonia.dc.resource.ResourceInfo;
import prinonia.dc.spi.ResourceConnectorSpi;
import prinonia.dc.spi.UserServiceProvider;
import prinonia.dc.user.ClientInfo;
import prinonia.dc.user.ResourceLibrary;

public final class DC {	
	
	private static final Logger logger = LogManager.getLogger();
	
	public static final String SP_HOST = "ws.ri.host",
								SP_PORT = "ws.ri.port",
								SP_USER_SERVICE = "ws.ri.user.service",
								SP_RESOURCE_SERVICE = "ws.ri.resource.service";
	
	private static final ServiceLoader<UserServiceProvider> uspLoader
																= ServiceLoader.load(UserServiceProvider.class);
	private static final ServiceLoader<ResourceConnectorSpi> rcLoader
																= ServiceLoader.load(ResourceConnectorSpi.class);
	
	
	private static volatile UserServiceProvider uSpi;
	private static volatile ResourceConnectorSpi rcSpi;
	
	static {
		final String CONF_FILE = "META-INF/conf/wsdc.api.default.properties";
		ConfHelper.loadDefaultProperties(CONF_FILE);
	}
	
	private DC() {
		throw new RuntimeException("not instantiable");
	}
	
	/**
	 * When no provider can be created, loadUSpi throws NullPointerException; otherwise the session
	 * comes from the provider's openSession.
	 */
	public static ResourceLibrary newSession(ClientInfo info) throws IOException {
		if (uSpi == null) {
			loadUSpi();
		}
		
		return uSpi.getProvider().openSession(info);
	}
	
	public static Resource connect(ResourceInfo info) throws IOException {
		
		if (rcSpi == null) {
			loadRCSpi();
		}
		
		ResourceConnector conn = rcSpi.getConnector();
		Resource resource = conn.connect(info);
		logger.debug("successfully connected");
		
		return resource;
	}
	
	private static synchronized void loadRCSpi() {
		// Rechecks under the lock so that concurrent first calls load only once.
		if (rcSpi != null) return;
		
		Iterator<ResourceConnectorSpi> it = rcLoader.iterator();
		// A provider whose instantiation throws an Exception or a ServiceConfigurationError is
		// logged and the next one is tried; the first success ends the loop.
		while (it.hasNext()) {
			try {
				rcSpi = it.next();
			} catch (Exception | ServiceConfigurationError e) {
				logger.catching(e);
				continue;
			}
			break;
		}
		
		// With no usable provider, connect's caller receives this NullPointerException.
		if (rcSpi == null) {
			throw new NullPointerException("suitable provider not found");
		}
	}
	
	private static synchronized void loadUSpi() {
		// Rechecks under the lock so that concurrent first calls load only once.
		if (uSpi != null) return;
		
		Iterator<UserServiceProvider> it = uspLoader.iterator();
		while (it.hasNext()) {
			try {
				uSpi = it.next();
				if (uSpi == null) continue;
			} catch (Exception | ServiceConfigurationError e) {
				logger.catching(e);
				continue;
			}
			
			break;
		}
		
		if (uSpi == null) {
			throw new NullPointerException("suitable provider not found");
		}
	}
	
}
