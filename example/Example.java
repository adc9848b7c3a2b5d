/*
 * The library's one short example: a resource defined from sensor.json connects and writes data,
 * and a user session reads it. Run it against a running Data Connector server (see README).
 */
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import prinonia.dc.DC;
import prinonia.dc.resource.AccessDeniedException;
import prinonia.dc.resource.DataItem;
import prinonia.dc.resource.Property;
import prinonia.dc.resource.Resource;
import prinonia.dc.resource.ResourceDefinition;
import prinonia.dc.resource.ResourceInfo;
import prinonia.dc.user.ClientInfo;
import prinonia.dc.user.ResourceLibrary;
import prinonia.dc.util.DefinitionHelper;

/**
 * Runs the resource side and the user side in one process against the same server, so each write
 * can be seen straight away through the session.
 */
public class Example {
	
	public static void main(String[] args) throws Exception {
		ResourceDefinition def;
		// The definition file is closed as soon as it is parsed.
		try (Reader json = new FileReader(args.length > 0 ? args[0] : "example/sensor.json")) {
			def = DefinitionHelper.parseDefinition(json);
		}
		
		// the resource's side
		Resource resource = DC.connect(new ResourceInfo(UUID.randomUUID().toString()));
		resource.setDefinition(def);
		System.out.printf("resource %s: \"%s\", tags %s, connected %s%n", resource.getId(),
				resource.getName(), resource.getTags(), resource.isConnected());
		
		// the user's side
		ResourceLibrary library = DC.newSession(new ClientInfo("example"));
		Property temp = library.getProperty(resource.getId(), "temp");
		System.out.printf("user found %s: %s, %s, %s%n", temp.getId(), temp.getName(),
				temp.getDataDirection(), temp.getDataType());
		// The reader is registered before the two writes, so its handler gets both of them, each
		// with the property's PID.
		String reader = temp.registerReader((pid, items) -> {
			for (DataItem item : items)
				System.out.printf("reader got %s = %s%n", pid, text(item));
		}, new Properties());
		
		Property own = resource.getProperty("temp");
		long now = System.currentTimeMillis();
		// Timestamps one minute ago and now; the second item is the latest and so what readCurrent
		// returns.
		own.write(new DataItem(new Date(now - 60_000), "21.5".getBytes(StandardCharsets.UTF_8)));
		own.write(new DataItem(new Date(now), "22.0".getBytes(StandardCharsets.UTF_8)));
		
		System.out.println("current: " + text(temp.readCurrent()));
		// For example, now = 100000 gives the window 10000 to 70000, which holds the item at 40000
		// but not the one at 100000.
		for (DataItem item : temp.readData(new Date(now - 90_000), new Date(now - 30_000)))
			System.out.println("a minute ago: " + text(item));
		
		// Data is written on the resource's own side, so this write from the session is expected
		// to be refused.
		try {
			temp.write(new DataItem(new Date(), "0".getBytes(StandardCharsets.UTF_8)));
		} catch (AccessDeniedException e) {
			System.out.println("user write refused: " + e);
		}
		
		ResourceDefinition changed = resource.getDefinition();
		changed.tags.remove("indoor");
		changed.tags.add("calibrated");
		// The delta between the reported definition and the edited copy carries only the two tag
		// changes.
		resource.setDefinition(DefinitionHelper.delta(resource.getDefinition(), changed));
		// Read back through the user session, so the new tags are shown as a user sees them.
		System.out.println("new tags: " + library.getResource(resource.getId()).getTags());
		
		temp.unregisterReader(reader);
		System.out.println("reader registered: " + temp.isReaderRegistered(reader));
	}
	
	private static String text(DataItem item) {
		return item.timestamp + " " + new String(item.data, StandardCharsets.UTF_8);
	}
}
