/*
 * Computes its value from the initializer on the first getValue and keeps it for every later one.
 */
package unnamed;

import java.util.function.Supplier;

public final class LazyValue {
    public Supplier<Object> initializer;
    public Object value;

    public LazyValue(Supplier<Object> initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.get();
            // Dropped once used, so it runs only once.
            initializer = null;
        }
        return value;
    }
}
