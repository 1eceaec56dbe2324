/*
 * Holds the device links that the device channel uses: a USB link (connection, claimed interface
 * and its bulk OUT endpoint), a Bluetooth Classic RFCOMM socket and a Bluetooth LE GATT link with
 * its writable characteristic. Blocking work runs on executor, one task at a time, and every
 * answer is given on handler, the main thread. receiver is the broadcast receiver that register
 * registered last, so the activity can unregister it when it is destroyed.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConnectionMonitor {
    public final Context context;
    public final UsbManager usbManager;
    /** Null where the device has no Bluetooth. */
    public final BluetoothAdapter bluetoothAdapter;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final String usbPermissionAction;
    public BroadcastReceiver receiver;

    public UsbDeviceConnection usbConnection;
    public UsbInterface usbInterface;
    public UsbEndpoint usbEndpoint;
    public volatile BluetoothSocket socket;

    /** The bleConnect result that waits for the GATT link, and the address it asked for. */
    public volatile ChannelResult pending;
    public String address;
    public BluetoothGatt gatt;
    public volatile BluetoothGattCharacteristic characteristic;

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                link.discoverServices();
            } else {
                answerPending("connectFailed");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService service : link.getServices()) {
                    for (BluetoothGattCharacteristic candidate : service.getCharacteristics()) {
                        if ((candidate.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                            characteristic = candidate;
                            answerPending(null);
                            return;
                        }
                    }
                }
            }
            answerPending("connectFailed");
        }
    };

    public ConnectionMonitor(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        this.usbPermissionAction = context.getPackageName() + ".USB_PERMISSION";
    }

    /**
     * Answers the waiting bleConnect on the main thread, with success when code is null. The
     * result is taken now and answered only if it still waits then, so it is answered once, and
     * a late callback from a link that was closed meanwhile can't answer a newer attempt.
     */
    private void answerPending(String code) {
        ChannelResult result = pending;
        if (result == null) return;
        handler.post(() -> {
            if (pending != result) return;
            pending = null;
            if (code == null) {
                result.success(null);
            } else {
                result.error(code, null, null);
            }
        });
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        this.receiver = receiver;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Bluetooth's broadcasts come from another process; the USB permission answer comes
            // through this app's own PendingIntent, so that receiver stays private.
            context.registerReceiver(receiver, filter, filter.hasAction(usbPermissionAction)
                    ? Context.RECEIVER_NOT_EXPORTED : Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** From Android 12 Bluetooth needs both the connect and the scan permission. */
    public boolean hasPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED;
    }

    public static Map<Object, Object> describe(BluetoothDevice device, boolean bonded) {
        String name = device.getName();
        return MapBuilders.mapOf(
                new KeyValue("name", name == null ? "" : name),
                new KeyValue("address", device.getAddress()),
                new KeyValue("bonded", bonded));
    }

    public static byte[] bytesOf(ChannelCall call) {
        Object bytes = call.argument("bytes");
        return bytes instanceof byte[] ? (byte[]) bytes : new byte[0];
    }

    /**
     * Opens the device and claims the first interface with a bulk OUT endpoint; an earlier USB
     * link is closed first.
     */
    public void connectUsb(UsbDevice device, ChannelResult result) {
        disconnectUsb();
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            result.error("connectFailed", null, null);
            return;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT
                        && connection.claimInterface(usbInterface, true)) {
                    this.usbConnection = connection;
                    this.usbInterface = usbInterface;
                    this.usbEndpoint = endpoint;
                    result.success(null);
                    return;
                }
            }
        }
        connection.close();
        result.error("unsupported", null, null);
    }

    public void disconnectUsb() {
        UsbDeviceConnection connection = usbConnection;
        if (connection == null) return;
        usbConnection = null;
        connection.releaseInterface(usbInterface);
        connection.close();
    }

    public void disconnectBt() {
        BluetoothSocket open = socket;
        if (open == null) return;
        socket = null;
        try {
            open.close();
        } catch (IOException ignored) {}
    }

    public void closeGatt() {
        BluetoothGatt link = gatt;
        characteristic = null;
        if (link == null) return;
        gatt = null;
        link.disconnect();
        link.close();
    }

    /** Ends a running Classic discovery. */
    public void stopScan() {
        if (bluetoothAdapter != null && hasPermission()) bluetoothAdapter.cancelDiscovery();
    }

    public void disconnect() {
        disconnectUsb();
        disconnectBt();
        closeGatt();
    }

    /** Ends the executor and drops the timeouts still posted. */
    public void release() {
        executor.shutdown();
        handler.removeCallbacksAndMessages(null);
    }
}
