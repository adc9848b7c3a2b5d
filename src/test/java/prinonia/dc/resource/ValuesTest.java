/*
 * Checks two value classes: a PID reads back equal from its own text through PID.parse, and a
 * PropertyDefinition clone is equal to its source yet owns its DataType and description, so
 * changing the copy leaves the source unchanged.
 */
package prinonia.dc.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ValuesTest {
	
	@Test
	void pidReadsBackFromItsText() {
		PID pid = new PID(UUID.randomUUID().toString(), "temp.1");
		assertEquals(pid, PID.parse(pid.toString()));
	}
	
	@Test
	void propertyDefinitionCloneOwnsItsTypeAndDescription() {
		PropertyDefinition def = new PropertyDefinition();
		def.name = "temp";
		def.direction = Direction.RES_2_USER;
		def.type = new DataType();
		def.type.name = "decimal";
		def.description.put("unit", "C");
		
		PropertyDefinition copy = def.clone();
		assertEquals(def, copy);
		assertNotSame(def.type, copy.type);
		copy.type.name = "text";
		copy.description.put("unit", "F");
		assertEquals("decimal", def.type.name);
		assertEquals("C", def.description.get("unit"));
	}
}
