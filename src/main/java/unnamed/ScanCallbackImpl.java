/*
 * Collects the devices that a Bluetooth LE scan sees, each under its address.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.Map;

public final class ScanCallbackImpl extends ScanCallback {
    public final Map<Object, Object> found;

    public ScanCallbackImpl(Map<Object, Object> found) {
        this.found = found;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        // Keyed by address, so each further result for a device replaces its entry instead of
        // adding one. ScanTask kind 4 answers these values once it stops the scan.
        found.put(device.getAddress(),
                ConnectionMonitor.describe(device, device.getBondState() == BluetoothDevice.BOND_BONDED));
    }
}
