/*
 * Stands in for the Flutter engine's method-call handler: the native side's object that a channel
 * hands each call from the Dart side to, with the result to answer it through.
 */
package unnamed;

public interface CallHandler {
    void onMethodCall(ChannelCall call, ChannelResult result);
}
