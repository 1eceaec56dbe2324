/*
 * The set of a multimap's keys, read from its backing map: size, iteration and contains all go
 * to the map, so the set always shows the map as it is now.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public class MapBasedCollection<K> extends AbstractSet<K> {
	public final Map<K, ?> map;

	public MapBasedCollection(MapBasedMultimap<K, ?> owner, Map<K, ?> map) {
		this.map = map;
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public Iterator<K> iterator() {
		return map.keySet().iterator();
	}

	@Override
	public boolean contains(Object key) {
		return map.containsKey(key);
	}
}
