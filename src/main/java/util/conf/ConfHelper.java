/*
 * Copies settings from a classpath properties file into the JVM system properties.
 * loadDefaultProperties fills in only keys that are still unset, so values already present, such
 * as ones given with -D, win. loadProperties instead overwrites existing values. Both read the
 * file through loadProperties0 and log read or parse failures rather than throw them. The
 * reflection-based helpers link one Properties object into another's chain of defaults, using the
 * private field looked up once in the static block.
 */
package util.conf;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfHelper {
	public static final Logger logger = LogManager.getLogger();
	
	/**
	 * Accessible handle to the private defaults field of Properties; it stays null when the lookup
	 * fails, and only the reflection-based helpers use it.
	 */
	private static final Field defField;
	
	static {
		Field def = null;
		try {
			def = Properties.class.getDeclaredField("defaults");
			def.setAccessible(true);
		} catch (NoSuchFieldException | SecurityException | InaccessibleObjectException e) {
		}
		
		defField = def;
	}
	
	public static void loadDefaultProperties(String confFile) {
		try {
			Properties defaults = loadProperties0(confFile);
			
			// A missing resource (null) or one with no entries leaves the system properties
			// untouched.
			if (defaults == null || defaults.isEmpty()) return;
			Properties sys = System.getProperties();
			setDefaultsViaMerge(defaults, sys);
			
		} catch (IOException | IllegalArgumentException e) {
			logger.catching(Level.WARN, e);
		}
	}
	
	protected static void setDefaultsViaMerge(Properties defaults, Properties to) {
		for (String name : defaults.stringPropertyNames()) {
			// Only unset keys are written: with defaults a=1,b=2 and a=9 already set, the result
			// is a=9,b=2.
			if (to.getProperty(name) == null) {
				String property = defaults.getProperty(name);
				to.setProperty(name, property);
				logger.debug("set-property \"{}\"=\"{}\"", name, property);
			} else {
				logger.debug("property \"{}\" is (\"{}\"), not affected.", name, to.getProperty(name));
			}
		}
	}
	
	protected static void setDefaultsViaReflection(Properties defaults, Properties to) {
		try {
			Properties last = null;
			
			// walk the chain of defaults and append at its end, unless already present
			for (; to != null; last = to, to = (Properties) defField.get(to)) {
				if (to.equals(defaults)) return;
			}
			
			// last is null only when to was null on entry, and then nothing is linked.
			if (last != null)
				defField.set(last, defaults);
		} catch (IllegalArgumentException | IllegalAccessException e) {
			logger.catching(Level.WARN, e);
		}
	}
	
	/**
	 * The name is resolved by the context class loader, so it is a resource path like the one DC
	 * passes; null is returned when nothing is found there.
	 */
	private static Properties loadProperties0(String confFile) throws IOException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream input = loader.getResourceAsStream(confFile);
		
		if (input != null) {
			Properties properties = new Properties();
			try (input) {
				properties.load(input);
			}
			
			logger.debug("got {} pieces of property from \"{}\"", properties.size(), confFile);
			return properties;
		} else {
			logger.warn("file \"{}\" not found", confFile);
			return null;
		}
	}
	
	public static void loadProperties(String confFile) {
		try {
			Properties properties = loadProperties0(confFile);
			Properties sp = System.getProperties();
			if (properties != null)
				setViaMerge(properties, sp);
		} catch (IOException | IllegalArgumentException e) {
			logger.catching(Level.WARN, e);
		}
	}
	
	protected static void setViaMerge(Properties properties, Properties to) {
		for (String name : properties.stringPropertyNames()) {
			String property = properties.getProperty(name);
			String old = to.getProperty(name);
			if (property != null) {
				// Existing values are replaced, and the old value is logged next to the new one.
				to.setProperty(name, property);
				logger.debug("set-property \"{}\"=\"{}\"([old]\"{}\")", name, property, old);
			} else {
				logger.warn("property \"{}\" is ({}), not affected.", name, old);
			}
		}
	}
	
	protected static void setViaReflection(Properties properties, Properties to) throws IllegalAccessException {
		if (properties != null && ! properties.isEmpty()) {
			// Puts properties in front of to's previous defaults and makes it to's first defaults
			// layer, so lookups try it before the older layer; a null or empty argument changes
			// nothing.
			defField.set(properties, defField.get(to));
			defField.set(to, properties);
		}
	}
	
}
