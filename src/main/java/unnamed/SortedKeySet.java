/*
 * Presents the keys of a multimap's sorted backing map as a SortedSet. comparator, first and last
 * read the map directly. headSet, subSet and tailSet wrap the matching sub-map in a new
 * SortedKeySet with the same owner, so every view is backed by the one map.
 */
package unnamed;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedKeySet<K, V> extends MapBasedCollection<K> implements SortedSet<K> {
	public final MapBasedMultimap<K, V> owner;
	
	public SortedKeySet(MapBasedMultimap<K, V> owner, SortedMap<K, Collection<V>> map) {
		super(owner, map);
		this.owner = owner;
	}

	/**
	 * The cast holds because every constructor call passes a SortedMap.
	 */
	public SortedMap<K, Collection<V>> backingMap() {
		return (SortedMap<K, Collection<V>>) map;
	}
	
	@Override
	public final Comparator<? super K> comparator() {
		return this.backingMap().comparator();
	}
	
	@Override
	public final K first() {
		// An empty map makes this throw NoSuchElementException, as SortedMap.firstKey does; last
		// behaves the same way.
		return this.backingMap().firstKey();
	}
	
	@Override
	public SortedSet<K> headSet(K toElement) {
		// The bound is exclusive; for keys a, b, c, headSet("c") contains a and b.
		return new SortedKeySet<K, V>(this.owner, this.backingMap().headMap(toElement));
	}
	
	@Override
	public final K last() {
		return this.backingMap().lastKey();
	}
	
	@Override
	public SortedSet<K> subSet(K fromElement, K toElement) {
		// Half-open range; for keys a to d, subSet("b", "d") holds b and c.
		return new SortedKeySet<K, V>(this.owner, this.backingMap().subMap(fromElement, toElement));
	}
	
	@Override
	public SortedSet<K> tailSet(K fromElement) {
		return new SortedKeySet<K, V>(this.owner, this.backingMap().tailMap(fromElement));
	}
}
