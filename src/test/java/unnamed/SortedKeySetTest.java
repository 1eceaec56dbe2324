/*
 * SortedKeySet reads a multimap's sorted backing map, and its views stay backed by that map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;

import org.junit.Test;

public class SortedKeySetTest {

	@Test
	public void viewsFollowTheBackingMap() {
		TreeMap<String, Collection<Integer>> map = new TreeMap<>();
		for (String key : List.of("a", "b", "c", "d")) {
			map.put(key, List.of(1));
		}
		// Every key the assertions check was put into the TreeMap, which is passed here as the
		// backing map.
		SortedKeySet<String, Integer> keys = new SortedKeySet<>(new MapBasedMultimap<>(), map);
		assertEquals("a", keys.first());
		assertEquals("d", keys.last());
		assertEquals(null, keys.comparator());
		// headSet and subSet exclude their upper bound, so "c" is left out of head and "d" out of
		// middle.
		SortedSet<String> head = keys.headSet("c");
		SortedSet<String> middle = keys.subSet("b", "d");
		SortedSet<String> tail = keys.tailSet("c");
		assertEquals(List.of("a", "b"), List.copyOf(head));
		assertEquals(List.of("b", "c"), List.copyOf(middle));
		// "bb" sorts between "b" and "c", so it enters head and middle, and removing "d" leaves
		// tail (from "c" on) with only "c".
		map.put("bb", List.of(2));
		map.remove("d");
		assertEquals(List.of("a", "b", "bb"), List.copyOf(head));
		assertTrue(middle.contains("bb"));
		assertEquals(1, tail.size());
		assertFalse(keys.contains("d"));
	}
}
