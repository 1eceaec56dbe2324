/*
 * Stands in for the Flutter engine's reply to one method call: exactly one of success, error or
 * notImplemented answers it.
 */
package unnamed;

public interface ChannelResult {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
