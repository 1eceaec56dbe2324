/*
 * Collects the devices that a Bluetooth Classic discovery finds, each under its address, and
 * finishes the search when discovery ends.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public final class DiscoveryReceiver extends BroadcastReceiver {
    public final ConnectionMonitor connections;
    public final DiscoverySession session;
    /**
     * Keyed by address, so a device reported twice keeps one entry, its latest description.
     * DiscoverySession holds the same map and answers its values.
     */
    public final Map<Object, Object> found;

    public DiscoveryReceiver(ConnectionMonitor connections, DiscoverySession session, Map<Object, Object> found) {
        this.connections = connections;
        this.session = session;
        this.found = found;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            // The extra may be missing, and then the broadcast adds nothing.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                found.put(device.getAddress(),
                        ConnectionMonitor.describe(device, device.getBondState() == BluetoothDevice.BOND_BONDED));
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            // The timeout reaches finish too. Whichever comes second returns at once, because the
            // session's shared flag is already set.
            session.finish();
        }
    }
}
