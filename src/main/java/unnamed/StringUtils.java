/*
 * areEqual compares two values that may be null; throwUninitialized reports a property read
 * before it was set.
 */
package unnamed;

import java.util.Objects;

public final class StringUtils {

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static void throwUninitialized(String propertyName) {
        throw new IllegalStateException("property " + propertyName + " has not been initialized");
    }
}
