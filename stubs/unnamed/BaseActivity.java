/*
 * Stands in for the Flutter engine's activity. It holds the native handlers by channel name and
 * plays the Dart side's part: call delivers a method call to a channel's handler and returns the
 * Answer that keeps the handler's reply, and send keeps, channel by channel, what the native side
 * sends to the Dart side. As in the engine, a reply is given once and on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity {

    public final Map<String, CallHandler> handlers = new HashMap<>();
    public final Map<String, List<Object>> sent = new HashMap<>();

    public final void setHandler(String channel, CallHandler handler) {
        handlers.put(channel, handler);
    }

    public final Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        handlers.get(channel).onMethodCall(new ChannelCall(method, arguments), answer);
        return answer;
    }

    public final void send(String channel, Object message) {
        sent.computeIfAbsent(channel, key -> new ArrayList<>()).add(message);
    }

    /**
     * done stays false until the handler replies; code is set only by an error.
     */
    public static final class Answer implements ChannelResult {
        public boolean done;
        public boolean notImplemented;
        public Object value;
        public String code;
        public String message;
        public Object details;

        private void reply() {
            if (!Looper.getMainLooper().isCurrentThread()) {
                throw new IllegalStateException("Reply must be given on the main thread");
            }
            if (done) throw new IllegalStateException("Reply already submitted");
            done = true;
        }

        @Override
        public void success(Object value) {
            reply();
            this.value = value;
        }

        @Override
        public void error(String code, String message, Object details) {
            reply();
            this.code = code;
            this.message = message;
            this.details = details;
        }

        @Override
        public void notImplemented() {
            reply();
            notImplemented = true;
        }
    }
}
