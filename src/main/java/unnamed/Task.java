/*
 * A write run on the executor, picking it by the kind fixed at construction: 9 runs a
 * WriteAction, 8 writes bytes to the kept GATT characteristic. It answers on the main thread,
 * success, or error "writeFailed" with the reason when the write failed or no link is open.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;

public final class Task implements Runnable {
    public final WriteAction write;
    public final ConnectionMonitor connections;
    public final byte[] bytes;
    public final ChannelResult result;
    public final int kind;

    public Task(WriteAction write, ConnectionMonitor connections, ChannelResult result, int kind) {
        this.write = write;
        this.connections = connections;
        this.bytes = null;
        this.result = result;
        this.kind = kind;
    }

    public Task(ConnectionMonitor connections, byte[] bytes, ChannelResult result, int kind) {
        this.write = null;
        this.connections = connections;
        this.bytes = bytes;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            switch (kind) {
                case 8: {
                    BluetoothGatt gatt = connections.gatt;
                    BluetoothGattCharacteristic characteristic = connections.characteristic;
                    if (gatt == null || characteristic == null) throw new IOException("not connected");
                    characteristic.setValue(bytes);
                    if (!gatt.writeCharacteristic(characteristic)) throw new IOException("write failed");
                    break;
                }
                case 9:
                    write.call();
                    break;
            }
            connections.handler.post(() -> result.success(null));
        } catch (Exception e) {
            connections.handler.post(() -> result.error("writeFailed", e.getMessage(), null));
        }
    }
}
