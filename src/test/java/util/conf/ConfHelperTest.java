package util.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConfHelperTest {
	
	// The build runs this on a plain JVM, where java.util is closed to reflection: ConfHelper must
	// load and work there all the same.
	@Test
	void defaultsFillOnlyUnsetKeysWhileLoadOverwrites() {
		System.setProperty("conf.test.set", "given");
		System.clearProperty("conf.test.unset");
		
		ConfHelper.loadDefaultProperties("conf/test.properties");
		assertEquals("given", System.getProperty("conf.test.set"));
		assertEquals("file", System.getProperty("conf.test.unset"));
		
		ConfHelper.loadProperties("conf/test.properties");
		assertEquals("file", System.getProperty("conf.test.set"));
	}
}
