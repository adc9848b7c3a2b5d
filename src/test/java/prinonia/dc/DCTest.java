/*
 * Tests DC's remote operations end to end against a DCServer started once in this JVM on a free
 * port. Each test connects a new resource under a random UUID and gives it the shared parsed
 * definition, so tests sharing the server never see each other's resources. Each test then checks
 * what the resource's own side and a user session see of the same resource and its properties.
 */
package prinonia.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import prinonia.dc.resource.AccessDeniedException;
import prinonia.dc.resource.DataItem;
import prinonia.dc.resource.PID;
import prinonia.dc.resource.Property;
import prinonia.dc.resource.Resource;
import prinonia.dc.resource.ResourceDefinition;
import prinonia.dc.resource.ResourceInfo;
import prinonia.dc.user.ClientInfo;
import prinonia.dc.user.ResourceLibrary;
import prinonia.dc.util.DefinitionHelper;
import prinonia.dc.util.DefinitionHelperTest;
import server.DCServer;

/**
 * The remote jobs, through DC against the stand-in server started in this JVM.
 */
class DCTest {
	
	/**
	 * Parsed once and shared by every test, so a test that needs a changed definition clones it
	 * first.
	 */
	static ResourceDefinition def = DefinitionHelperTest.parse();
	
	@BeforeAll
	static void startServer() throws IOException {
		// The port is set before DCServer.start so that the server and every later DC call use the
		// same free port.
		System.setProperty(DC.SP_PORT, String.valueOf(freePort()));
		DCServer.start();
	}
	
	private static int freePort() throws IOException {
		// Port 0 lets the system pick an unused port; the socket is closed on return so that the
		// server can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
	
	private static Resource defined() throws Exception {
		Resource resource = DC.connect(new ResourceInfo(UUID.randomUUID().toString()));
		resource.setDefinition(def);
		return resource;
	}
	
	/**
	 * Each call opens a new session and looks up the property from the user's side, not the
	 * resource's.
	 */
	private static Property userSide(Resource resource, String name) throws IOException {
		return DC.newSession(new ClientInfo("test")).getProperty(resource.getId(), name);
	}
	
	/**
	 * The text is encoded with the platform charset, matching the plain new String(data) calls in
	 * the asserts.
	 */
	private static DataItem item(long time, String text) {
		return new DataItem(new Date(time), text.getBytes());
	}
	
	@Test
	void connectsAndDefines() throws Exception {
		Resource resource = defined();
		assertTrue(resource.isConnected());
		assertEquals("sensor", resource.getName());
		assertEquals(def.tags, resource.getTags());
		assertEquals(def.properties, resource.getDefinition().properties);
		// setDefinition stamps lastModified, and the resource reports the same date as its
		// definition.
		assertNotNull(resource.getLastModified());
		assertEquals(resource.getLastModified(), resource.getDefinition().lastModified);
	}
	
	@Test
	void appliesADelta() throws Exception {
		Resource resource = defined();
		// The clone leaves the shared def unchanged for the other tests, and it is also the "from"
		// side of the delta below.
		ResourceDefinition next = def.clone();
		next.name = "renamed";
		next.tags.add("c");
		next.properties.remove("set");
		next.description.put("room", "2");
		next.relationship.clear();
		resource.setDefinition(DefinitionHelper.delta(def, next));
		
		ResourceDefinition got = resource.getDefinition();
		// Comparing the text forms checks name, tags, description and relationship together; the
		// dropped "set" property must then no longer be found.
		assertEquals(next.toString(), got.toString());
		assertNull(resource.getProperty("set"));
	}
	
	@Test
	void sessionFindsResourcesAndProperties() throws Exception {
		Resource resource = defined();
		ResourceLibrary library = DC.newSession(new ClientInfo("test"));
		assertEquals("sensor", library.getResource(resource.getId()).getName());
		Property temp = library.getProperty(resource.getId(), "temp");
		assertEquals(new PID(resource.getId(), "temp"), temp.getId());
		assertEquals("temperature", temp.getName());
		// An unknown resource or property name gives null, not an exception.
		assertNull(library.getResource(UUID.randomUUID().toString()));
		assertNull(library.getProperty(resource.getId(), "none"));
	}
	
	@Test
	void readsWrittenData() throws Exception {
		Resource resource = defined();
		Property temp = userSide(resource, "temp");
		assertNull(temp.readCurrent());
		resource.getProperty("temp").write(item(1000, "one"));
		resource.getProperty("temp").write(item(2000, "two"));
		
		assertEquals("two", new String(temp.readCurrent().data));
		// Both bounds are inclusive: the window 500 to 1000 holds the item at 1000 but not the one
		// at 2000, so exactly one item comes back.
		List<DataItem> range = temp.readData(new Date(500), new Date(1000));
		assertEquals(1, range.size());
		assertEquals("one", new String(range.get(0).data));
	}
	
	@Test
	void readersGetWritesUntilUnregistered() throws Exception {
		Resource resource = defined();
		Property temp = userSide(resource, "temp");
		// A thread-safe list, since the handler may run on another thread than the test.
		List<String> got = new CopyOnWriteArrayList<>();
		String reader = temp.registerReader((pid, items) -> got.add(pid + " " + new String(items[0].data)),
				new Properties());
		assertTrue(temp.isReaderRegistered(reader));
		
		resource.getProperty("temp").write(item(1000, "one"));
		// The assert comes straight after write, so the handler must already have run by the time
		// write returns.
		assertEquals(List.of(temp.getId() + " one"), got);
		
		temp.unregisterReader(reader);
		assertFalse(temp.isReaderRegistered(reader));
		resource.getProperty("temp").write(item(2000, "two"));
		// The second write comes after unregistering, so the list still holds only the first.
		assertEquals(1, got.size());
	}
	
	@Test
	void refusesTheWrongSideAndAMissingServer() throws Exception {
		Resource resource = defined();
		// "temp" flows from resource to user and "set" the other way, so each side may write only
		// one of them and read only the other; a user session may not set the definition either.
		assertThrows(AccessDeniedException.class, () -> userSide(resource, "temp").write(item(1, "x")));
		assertThrows(AccessDeniedException.class, () -> resource.getProperty("temp").readCurrent());
		assertThrows(AccessDeniedException.class, () -> resource.getProperty("set").write(item(1, "x")));
		userSide(resource, "set").write(item(1, "x"));
		assertEquals("x", new String(resource.getProperty("set").readCurrent().data));
		Resource seen = DC.newSession(new ClientInfo("test")).getResource(resource.getId());
		assertThrows(AccessDeniedException.class, () -> seen.setDefinition(def));
		
		// The working port is saved, DC is pointed at a port where nothing listens so that connect
		// fails, and the finally block restores the port so later tests still reach the server.
		String port = System.getProperty(DC.SP_PORT);
		System.setProperty(DC.SP_PORT, String.valueOf(freePort()));
		try {
			assertThrows(IOException.class, () -> DC.connect(new ResourceInfo(UUID.randomUUID().toString())));
		} finally {
			System.setProperty(DC.SP_PORT, port);
		}
	}
}
