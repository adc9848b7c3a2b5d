/*
 * Stand-in for the Data Connector server (the real one is not to be had): it keeps resources,
 * their definitions and their data in memory and offers a UserService and a ResourceConnector
 * through the rpc stand-in, under the names and on the port of the ws.ri.* settings.
 */
package server;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rpc.Remote;
import util.conf.ConfHelper;

import prinonia.dc.DC;
import prinonia.dc.resource.Property;
import prinonia.dc.resource.Resource;
import prinonia.dc.resource.ResourceConnector;
import prinonia.dc.resource.ResourceInfo;
import prinonia.dc.spi.impl.ResourceConnectorSpiImpl;
import prinonia.dc.spi.impl.UserServiceProviderImpl;
import prinonia.dc.user.ClientInfo;
import prinonia.dc.user.ResourceLibrary;
import prinonia.dc.user.UserService;

public class DCServer implements UserService, ResourceConnector {
	
	private final Map<String, ServerResource.State> resources = new ConcurrentHashMap<>();
	
	public static void main(String[] args) throws Exception {
		start();
		System.out.printf("Data Connector stand-in listening on %s:%s (user service \"%s\", resource service \"%s\")%n",
				System.getProperty(DC.SP_HOST), System.getProperty(DC.SP_PORT),
				System.getProperty(DC.SP_USER_SERVICE), System.getProperty(DC.SP_RESOURCE_SERVICE));
		Thread.currentThread().join();
	}
	
	/**
	 * Loads the same defaults as DC, so -D settings win, and offers both services.
	 */
	public static void start() throws IOException {
		ConfHelper.loadDefaultProperties("META-INF/conf/wsdc.api.default.properties");
		DCServer server = new DCServer();
		Remote.offer(UserServiceProviderImpl.getUserServiceURI(), server, UserService.class);
		Remote.offer(ResourceConnectorSpiImpl.getResourceConnectorURI(), server, ResourceConnector.class);
	}
	
	/**
	 * The resource's own side: it may set the definition and write RES_2_USER data.
	 */
	@Override
	public Resource connect(ResourceInfo info) {
		ServerResource.State state = resources.computeIfAbsent(info.id, ServerResource.State::new);
		state.connected = true;
		return new ServerResource(state, true);
	}
	
	@Override
	public ResourceLibrary openSession(ClientInfo info) {
		return new ResourceLibrary() {
			@Override
			public Resource getResource(String resourceId) {
				ServerResource.State state = resources.get(resourceId);
				return state == null ? null : new ServerResource(state, false);
			}
			
			@Override
			public Property getProperty(String resid, String propid) {
				Resource resource = getResource(resid);
				return resource == null ? null : resource.getProperty(propid);
			}
		};
	}
}
