/*
 * Tests Forest, built from a child-to-parent map and a node-to-value map. Nodes come from both
 * maps, and a relation that would form a loop is refused. removeNode either leaves the children as
 * roots or drops the whole subtree.
 */
package prinonia.dc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ForestTest {
	
	/**
	 * "d" appears only in the value map, so it is a node with no parent and no children.
	 */
	private static Forest<String, Integer> chain() {
		// c -> b -> a
		return Forest.construct(Map.of("b", "a", "c", "b"), Map.of("a", 1, "d", 4));
	}
	
	@Test
	void constructsAndRefusesLoops() {
		Forest<String, Integer> f = chain();
		assertEquals(Set.of("a", "b", "c", "d"), f.nodes());
		assertEquals("b", f.parent("c"));
		assertEquals(Set.of("c"), f.subNodes("b"));
		assertEquals(4, f.getNodeValue("d"));
		// Putting "a" under "c" would close the loop a, c, b, a.
		assertThrows(IllegalArgumentException.class, () -> f.setRelation("a", "c"));
		assertFalse(Forest.noloop(Map.of("x", "y", "y", "x")));
		// A node that is its own parent also counts as a loop.
		assertThrows(IllegalArgumentException.class, () -> Forest.construct(Map.of("x", "x"), Map.of()));
	}
	
	@Test
	void removesANodeWithOrWithoutItsSubtree() {
		Forest<String, Integer> f = chain();
		// With false, "c" stays in the forest and becomes a root.
		assertTrue(f.removeNode("b", false));
		assertNull(f.parent("c"));
		assertEquals(Set.of("a", "c", "d"), f.nodes());
		assertTrue(f.subNodes("a").isEmpty());
		
		Forest<String, Integer> g = chain();
		// With true, "a" goes together with "b" and "c"; removing it a second time gives false,
		// since it is already gone.
		assertTrue(g.removeNode("a", true));
		assertEquals(Set.of("d"), g.nodes());
		assertFalse(g.removeNode("a", true));
	}
}
