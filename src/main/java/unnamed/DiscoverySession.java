/*
 * One Bluetooth Classic search. finish may be reached by the end of discovery, by a discovery
 * that could not start and by the timeout; it does its work once: unregisters the search's
 * receiver, cancels discovery and answers the devices found, in their order.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;

import java.util.ArrayList;
import java.util.Map;

public final class DiscoverySession {
    public final BooleanHolder finished;
    public final ConnectionMonitor connections;
    public final ObjectHolder holder;
    public final BluetoothAdapter adapter;
    public final ChannelResult result;
    public final Map<Object, Object> found;

    public DiscoverySession(BooleanHolder finished, ConnectionMonitor connections, ObjectHolder holder, BluetoothAdapter adapter, ChannelResult result, Map<Object, Object> found) {
        this.finished = finished;
        this.connections = connections;
        this.holder = holder;
        this.adapter = adapter;
        this.result = result;
        this.found = found;
    }

    public void finish() {
        if (finished.value) return;
        finished.value = true;
        connections.context.unregisterReceiver((BroadcastReceiver) holder.value);
        adapter.cancelDiscovery();
        result.success(new ArrayList<>(found.values()));
    }
}
