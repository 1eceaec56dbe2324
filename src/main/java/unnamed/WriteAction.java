/*
 * Writes a call's bytes to an open link, picking the link by the kind fixed at construction:
 * 0 the Bluetooth Classic socket, 1 the USB bulk OUT endpoint. It throws when no link is open or
 * the write fails; Task runs it on the executor and answers.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public final class WriteAction implements Callable<Object> {
    public final ConnectionMonitor connections;
    public final ChannelCall call;
    public final int kind;

    public WriteAction(ConnectionMonitor connections, ChannelCall call, int kind) {
        this.connections = connections;
        this.call = call;
        this.kind = kind;
    }

    @Override
    public Object call() throws IOException {
        byte[] bytes = ConnectionMonitor.bytesOf(call);
        switch (kind) {
            case 0: {
                BluetoothSocket socket = connections.socket;
                if (socket == null) throw new IOException("not connected");
                OutputStream stream = socket.getOutputStream();
                stream.write(bytes);
                stream.flush();
                break;
            }
            case 1: {
                UsbDeviceConnection connection = connections.usbConnection;
                if (connection == null) throw new IOException("not connected");
                if (connection.bulkTransfer(connections.usbEndpoint, bytes, bytes.length, 5000) < 0) {
                    throw new IOException("write failed");
                }
                break;
            }
        }
        return null;
    }
}
