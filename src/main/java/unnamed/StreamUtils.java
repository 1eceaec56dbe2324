/*
 * Closes a stream after a failure without hiding it: a failure of close itself is kept as
 * suppressed on the cause.
 */
package unnamed;

import java.io.Closeable;

public final class StreamUtils {

    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
