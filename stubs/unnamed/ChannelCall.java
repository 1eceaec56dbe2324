/*
 * Stands in for the Flutter engine's method call: the method's name and its arguments, as the
 * Dart side sent them. argument reads one entry when the arguments are a map.
 */
package unnamed;

import java.util.Map;

public final class ChannelCall {
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Null when the arguments are not a map or the key is missing.
     */
    public Object argument(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
