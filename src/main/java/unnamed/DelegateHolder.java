/*
 * Supplies a value that is worked out from target, picking what by the kind fixed at
 * construction; kind 9 gives the activity's own SharedPreferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.function.Supplier;

public final class DelegateHolder implements Supplier<Object> {
    public final int kind;
    public final Object target;

    public DelegateHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 9:
                return ((Activity) target).getPreferences(Context.MODE_PRIVATE);
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
