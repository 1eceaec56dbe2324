/*
 * Builds the maps that the channels answer with, keeping the entries in the order given.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilders {

    public static Map<Object, Object> mapOf(KeyValue... entries) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (KeyValue entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
