/*
 * Waits for the system's answer to one USB permission request: it unregisters itself, then opens
 * the link when permission was granted, or answers error "permission".
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class UsbPermissionReceiver extends BroadcastReceiver {
    public final ConnectionMonitor connections;
    public final ObjectHolder holder;
    public final UsbDevice device;
    public final ChannelResult result;

    public UsbPermissionReceiver(ConnectionMonitor connections, ObjectHolder holder, UsbDevice device, ChannelResult result) {
        this.connections = connections;
        this.holder = holder;
        this.device = device;
        this.result = result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        connections.context.unregisterReceiver((BroadcastReceiver) holder.value);
        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            connections.connectUsb(device, result);
        } else {
            result.error("permission", null, null);
        }
    }
}
