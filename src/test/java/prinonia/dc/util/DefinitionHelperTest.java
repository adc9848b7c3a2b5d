/*
 * Tests DefinitionHelper: parsing a JSON definition written with unquoted keys and single quotes,
 * packing it and parsing it back, and computing a DeltaResourceDefinition between two definitions.
 * Its parse method also supplies the shared definition for DCTest.
 */
package prinonia.dc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import prinonia.dc.resource.DeltaResourceDefinition;
import prinonia.dc.resource.DeltaResourceDefinition.Operation;
import prinonia.dc.resource.Direction;
import prinonia.dc.resource.ResourceDefinition;

public class DefinitionHelperTest {
	
	/**
	 * The flow values are written as 'RESOURCE_2_USER' and 'user_2_resource', and the asserts
	 * below expect them to come back as Direction.RES_2_USER and USER_2_RES.
	 */
	static final String JSON = "{name: 'sensor', tags: ['a', 'b'], description: {room: '1'},"
			+ " relationship: {set: 'temp'}, properties: {"
			+ " temp: {name: 'temperature', flow: 'RESOURCE_2_USER', description: {unit: 'C'},"
			+ "  type: {name: 'decimal', org: 'o', protocol: 'text', version: '1'}},"
			+ " set: {name: 'setpoint', flow: 'user_2_resource', description: {},"
			+ "  type: {name: 'decimal', org: 'o', protocol: 'text', version: '1'}}}}";
	
	/**
	 * Each call parses the text anew, so callers may change the result freely.
	 */
	public static ResourceDefinition parse() {
		return DefinitionHelper.parseDefinition(new StringReader(JSON));
	}
	
	@Test
	void parsesAndPacksADefinition() {
		ResourceDefinition def = parse();
		assertEquals("sensor", def.name);
		assertEquals(Set.of("a", "b"), def.tags);
		assertEquals(Map.of("room", "1"), def.description);
		assertEquals(Map.of("set", "temp"), def.relationship);
		assertEquals(Direction.RES_2_USER, def.properties.get("temp").direction);
		assertEquals(Direction.USER_2_RES, def.properties.get("set").direction);
		assertEquals("C", def.properties.get("temp").description.get("unit"));
		assertEquals("text", def.properties.get("set").type.protocol);
		
		// The JSON has no lastModified, so a fixed date is set here to check that dates survive
		// the round trip too.
		def.lastModified = new Date(1262304000000L);
		ResourceDefinition back = DefinitionHelper.parseDefinition(DefinitionHelper.packDefinition(def));
		assertEquals(def.toString(), back.toString());
		assertEquals(def.properties, back.properties);
		assertEquals(def.lastModified, back.lastModified);
	}
	
	@Test
	void deltaSetsChangedAndAddedAndRemovesDropped() {
		ResourceDefinition from = parse(), to = parse();
		to.name = "renamed";
		to.tags.remove("a");
		to.tags.add("c");
		// Changing only the version inside temp's type is enough to make temp a SETTING operation
		// below.
		to.properties.get("temp").type.version = "2";
		// Moving the value from key "set" to "hum" shows up as a SETTING for "hum" and a REMOVING
		// for "set".
		to.properties.put("hum", to.properties.remove("set"));
		to.description.put("room", "2");
		to.relationship.clear();
		
		DeltaResourceDefinition delta = DefinitionHelper.delta(from, to);
		assertEquals("renamed", delta.name.item());
		assertEquals(Map.of("c", Operation.Type.SETTING, "a", Operation.Type.REMOVING), types(delta.tags));
		Map<String, Operation.Type> props = new HashMap<>();
		delta.properties.forEach(op -> props.put(op.item().item, op.type()));
		assertEquals(Map.of("temp", Operation.Type.SETTING, "hum", Operation.Type.SETTING,
				"set", Operation.Type.REMOVING), props);
		// The changed room gives one SETTING that carries the new value "2"; the cleared
		// relationship gives one REMOVING.
		assertEquals("2", delta.description.get(0).item().value);
		assertEquals(Operation.Type.REMOVING, delta.relationship.get(0).type());
		
		// Equal definitions give a null name and empty operation lists.
		DeltaResourceDefinition none = DefinitionHelper.delta(parse(), parse());
		assertNull(none.name);
		assertTrue(none.tags.isEmpty() && none.properties.isEmpty() && none.description.isEmpty()
				&& none.relationship.isEmpty());
	}
	
	/**
	 * Turns the operation list into an item-to-type map, so the assert does not depend on the
	 * order of the operations.
	 */
	private static Map<String, Operation.Type> types(Iterable<Operation<String>> ops) {
		Map<String, Operation.Type> types = new HashMap<>();
		ops.forEach(op -> types.put(op.item(), op.type()));
		return types;
	}
}
