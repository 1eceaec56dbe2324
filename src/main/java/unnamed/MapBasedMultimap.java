/*
 * The multimap that owns the key sets built over its backing map; the key sets call none of its
 * members.
 */
package unnamed;

public class MapBasedMultimap<K, V> {
}
