/*
 * Checks ServiceManager.loadByConf: the system property "service." plus the interface name selects
 * the provider, matched without regard to case against the class's simple name or its
 * @ServiceComponent name. A name that matches no provider throws ClassNotFoundException.
 */
package util.service;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ServiceManagerTest {
	
	public interface Codec {
	}
	
	public static class Plain implements Codec {
	}
	
	@ServiceComponent(name = "Fast")
	public static class FastImpl implements Codec {
	}
	
	private static Codec byConf(String wanted) throws ClassNotFoundException {
		// The property is set on every call, so each lookup sees only the name passed in.
		System.setProperty("service." + Codec.class.getName(), wanted);
		return ServiceManager.loadByConf(Codec.class).get();
	}
	
	@Test
	void picksTheProviderNamedInTheSettings() throws Exception {
		assertInstanceOf(Plain.class, byConf("PLAIN"));
		assertInstanceOf(FastImpl.class, byConf("fast"));
		assertThrows(ClassNotFoundException.class, () -> byConf("none"));
	}
}
