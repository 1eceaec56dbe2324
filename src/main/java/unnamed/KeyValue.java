/*
 * A key and its value, the one pair type: map entries for MapBuilders.mapOf and the activity's
 * pending permission request.
 */
package unnamed;

public final class KeyValue {
    public final Object key;
    public final Object value;

    public KeyValue(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
