/*
 * usbList, usbConnect, usbWrite and usbDisconnect, with devices made through Robolectric's
 * ShadowUsbManager and read back through ShadowUsbDeviceConnection.
 */
package id.bhc.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import unnamed.BaseActivity.Answer;

public class UsbTest extends ChannelTest {
    /**
     * NAME is both the device's name given to the builder and the id that usbList answers and
     * usbConnect looks up.
     */
    static final String NAME = "/dev/bus/usb/001/002";

    /** A printer whose one interface has an endpoint in the given direction. */
    void attach(int direction, boolean permission) {
        // The interface class is printer, which usbList reports as printer true and hid false.
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // The endpoint address is the direction with endpoint number 1, a bulk endpoint with
        // 64-byte packets; the direction decides whether usbConnect finds an endpoint to write to.
        printer.setEndpoints(new Parcelable[] {new UsbEndpoint(direction | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[] {printer});
        // Vendor 0x04b8, product 0x0202, manufacturer "Acme" and no product name; the missing name
        // is answered as "".
        UsbDevice device = new UsbDevice.Builder(NAME, 0x04b8, 0x0202, 0, 0, 0, "Acme", null, "1.0",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        // permission sets whether the shadow UsbManager reports the device as already permitted.
        shadowOf(activity.connections.usbManager).addOrUpdateUsbDevice(device, permission);
    }

    @Test
    public void usbListAnswersEachDevicesMap() {
        attach(UsbConstants.USB_DIR_OUT, true);
        Map<?, ?> device = (Map<?, ?>) ((List<?>) call("usbList", null).value).get(0);
        assertEquals(NAME, device.get("id"));
        assertEquals(0x04b8, device.get("vendorId"));
        assertEquals("", device.get("name"));
        assertEquals("Acme", device.get("manufacturer"));
        assertEquals(true, device.get("printer"));
        assertEquals(false, device.get("hid"));
        assertEquals(true, device.get("permission"));
    }

    @Test
    public void usbConnectWithAnUnknownIdAnswersNotFound() {
        // No attached device has this id.
        assertEquals("notFound", call("usbConnect", Map.of("id", "/dev/bus/usb/009/009")).code);
    }

    @Test
    public void usbConnectWithoutPermissionLetsTheSystemsBroadcastDecide() throws Exception {
        attach(UsbConstants.USB_DIR_OUT, false);
        // Without permission the connect waits for the permission broadcast instead of answering.
        Answer refused = call("usbConnect", Map.of("id", NAME));
        assertFalse(refused.done);
        String action = activity.connections.usbPermissionAction;
        // A broadcast without EXTRA_PERMISSION_GRANTED counts as refused: the answer's code is
        // permission, and the receiver is unregistered afterwards.
        activity.sendBroadcast(new Intent(action).setPackage(activity.getPackageName()));
        settle(0);
        assertEquals("permission", refused.code);
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());

        Answer granted = call("usbConnect", Map.of("id", NAME));
        // This time the broadcast grants permission, so the connect finishes without a code and
        // keeps the OUT endpoint.
        activity.sendBroadcast(new Intent(action).setPackage(activity.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        settle(0);
        assertTrue(granted.done);
        assertNull(granted.code);
        assertEquals(UsbConstants.USB_DIR_OUT, activity.connections.usbEndpoint.getDirection());
    }

    @Test
    public void usbWriteSendsTheBytesToTheDevice() throws Exception {
        attach(UsbConstants.USB_DIR_OUT, true);
        // With permission already held, usbConnect answers within the call.
        assertTrue(call("usbConnect", Map.of("id", NAME)).done);
        Answer answer = call("usbWrite", Map.of("bytes", new byte[] {0x1b, 0x40}));
        // The write is queued on the executor; settle(0) waits for it before the answer and the
        // outgoing bytes are read.
        settle(0);
        assertTrue(answer.done);
        assertNull(answer.code);
        byte[] received = new byte[2];
        shadowOf(activity.connections.usbConnection).getOutgoingDataStream().read(received);
        assertArrayEquals(new byte[] {0x1b, 0x40}, received);
    }

    @Test
    public void usbDisconnectClosesTheLinkSoAWriteFails() throws Exception {
        attach(UsbConstants.USB_DIR_OUT, true);
        call("usbConnect", Map.of("id", NAME));
        // usbDisconnect is answered at once and drops the connection, so the next write must
        // answer writeFailed.
        assertTrue(call("usbDisconnect", null).done);
        assertNull(activity.connections.usbConnection);
        Answer answer = call("usbWrite", Map.of("bytes", new byte[] {1}));
        settle(0);
        assertEquals("writeFailed", answer.code);
    }

    @Test
    public void usbConnectToADeviceWithoutABulkOutEndpointAnswersAnError() {
        // An interface with only an IN endpoint has nothing to write to: the connect answers
        // unsupported and keeps no connection.
        attach(UsbConstants.USB_DIR_IN, true);
        assertEquals("unsupported", call("usbConnect", Map.of("id", NAME)).code);
        assertNull(activity.connections.usbConnection);
    }
}
