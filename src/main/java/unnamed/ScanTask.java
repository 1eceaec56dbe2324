/*
 * Bluetooth work, picking it by the kind fixed at construction. Kind 3 runs on the executor: it
 * connects an RFCOMM socket for the serial port profile to the device at address, keeps it in
 * connections and answers on the main thread; a malformed address answers "notFound", a failed
 * connect "connectFailed" with the reason. Kind 4 ends a Bluetooth LE scan: it stops the scan and
 * answers the devices found, in their order.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public final class ScanTask implements Runnable {
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothAdapter adapter;
    public final String address;
    public final ConnectionMonitor connections;
    public final BluetoothLeScanner scanner;
    public final ScanCallback callback;
    public final Map<Object, Object> found;
    public final ChannelResult result;
    public final int kind;

    public ScanTask(BluetoothAdapter adapter, String address, ConnectionMonitor connections, ChannelResult result, int kind) {
        this(adapter, address, connections, null, null, null, result, kind);
    }

    public ScanTask(BluetoothLeScanner scanner, ScanCallback callback, ChannelResult result, Map<Object, Object> found, int kind) {
        this(null, null, null, scanner, callback, found, result, kind);
    }

    private ScanTask(BluetoothAdapter adapter, String address, ConnectionMonitor connections, BluetoothLeScanner scanner, ScanCallback callback, Map<Object, Object> found, ChannelResult result, int kind) {
        this.adapter = adapter;
        this.address = address;
        this.connections = connections;
        this.scanner = scanner;
        this.callback = callback;
        this.found = found;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                BluetoothSocket socket = null;
                try {
                    socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    connections.socket = socket;
                    connections.handler.post(() -> result.success(null));
                } catch (IllegalArgumentException e) {
                    connections.handler.post(() -> result.error("notFound", null, null));
                } catch (IOException e) {
                    if (socket != null) StreamUtils.closeFinally(socket, e);
                    connections.handler.post(() -> result.error("connectFailed", e.getMessage(), null));
                }
                break;
            }
            case 4:
                scanner.stopScan(callback);
                result.success(new ArrayList<>(found.values()));
                break;
        }
    }
}
