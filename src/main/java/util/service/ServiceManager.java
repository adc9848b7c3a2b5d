/*
 * Picks one implementation of a service interface through java.util.ServiceLoader and caches it.
 * The wanted implementation name is passed directly to load, or loadByConf reads it from the
 * system property "service." plus a name that defaults to the interface's class name. get loads on
 * its first call. When no wanted name is set, the first provider that instantiates is taken.
 */
package util.service;

import java.util.Iterator;
import java.util.Objects;
import java.util.ServiceLoader;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceManager <SPI> {
	private static final String EMPTY_STRING = "";
	private static final Logger logger = LogManager.getLogger();
	private static final String SERVICE_PREFIX = "service.";
	
	private final String spiName;
	private final String expected;
	private final ServiceLoader<SPI> loader;
	
	public static <SPI> ServiceManager<SPI> load(Class<SPI> spi, String expected) {
		return new ServiceManager<>(spi.getName(), spi, expected);
	}
	
	public static <SPI> ServiceManager<SPI> loadByConf(Class<SPI> spi) {
		return loadByConf(spi, null);
	}
	
	public static <SPI> ServiceManager<SPI> loadByConf(
			Class<SPI> spi, String name) {
		
		if (name == null || Objects.equals(EMPTY_STRING, name))
			name = spi.getName();
		
		String expected = System.getProperty(SERVICE_PREFIX + name);
		
		return new ServiceManager<>(name, spi, expected);
	}
	
	private volatile SPI loaded = null;
	
	public ServiceManager(String name, Class<SPI> type, String expected) {
		this.spiName = name;
		this.expected = expected;
		this.loader = ServiceLoader.load(type);
	}
	
	public SPI get() throws ClassNotFoundException {
		if (loaded == null) {
			loadSPI();
		}
		return loaded;
	}
	
	private boolean isExpectedClass(Class<?> impl) {
		
		// A null or empty expected name accepts any implementation. Otherwise case is ignored:
		// with expected "fast", a class annotated @ServiceComponent(name="Fast") matches, while an
		// unannotated FastImpl would need "fastimpl".
		if (expected != null && ! Objects.equals(EMPTY_STRING, expected)) {
			ServiceComponent anno = impl.getAnnotation(ServiceComponent.class);
			
			String name;
			if (anno != null && ! Objects.equals(anno.name(), EMPTY_STRING)) {
				name = anno.name();
			} else {
				name = impl.getSimpleName();
			}
			if (expected.equalsIgnoreCase(name)) {
				return true;
			}
			return false;
		}
		
		return true;
	}
	
	private synchronized void loadSPI() throws ClassNotFoundException {
		// Rechecks under the lock so that concurrent first calls to get load only once.
		if (loaded != null) return;
		
		Iterator<SPI> it = loader.iterator();
		
		while (it.hasNext()) {
			try {
				SPI temp = it.next();
				if (! isExpectedClass(temp.getClass())) continue;
				loaded = temp;
				break;
			} catch (Throwable t) {
				logger.catching(Level.WARN, t);
				continue;
			}
		}
		
		if (loaded == null) {
			logger.error("not found: name={}, expected={}, service={}",
					spiName, expected, loader.toString()
				);
			
			// loaded stays null, so a later get repeats the whole search.
			throw new ClassNotFoundException();
		}
	}
}
