/*
 * bleSearch, bleConnect, bleWrite and bleDisconnect, with Robolectric's ShadowBluetoothLeScanner
 * and ShadowBluetoothGatt standing in for the radio and the printer.
 */
package id.bhc.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import unnamed.BaseActivity.Answer;

/**
 * Every test starts from the MainActivity that ChannelTest launches, with the device channel
 * reached through call; PRINTER is a well-formed Bluetooth address, unlike the "printer" string
 * that the malformed-address test expects to be answered notFound.
 */
public class BluetoothLeTest extends ChannelTest {
    static final String PRINTER = "00:11:22:33:44:55";
    static final Map<String, Object> TO_PRINTER = Map.of("address", PRINTER);

    /** Starts bleConnect and brings the printer up with one writable characteristic. */
    Answer connecting() {
        // Nothing here settles, so the returned answer is still open; callers run settle(0) when
        // they need the connection finished before going on.
        ready();
        Answer answer = call("bleConnect", TO_PRINTER);
        // The gatt is read right after bleConnect, because the call is what creates it; the
        // service and its write-only characteristic are attached to this object.
        BluetoothGatt gatt = activity.connections.gatt;
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service is made discoverable before the connection is reported, so it is already
        // there when discovery follows the connect.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(PRINTER);
        return answer;
    }

    @Test
    public void bleSearchAnswersTheDevicesSeenInEightSeconds() throws Exception {
        ready();
        // One scan result for PRINTER with an RSSI of -60, no scan record and timestamp 0; the
        // remote device has no name, so the expected entry carries "" as its name and false for
        // bonded.
        shadowOf(adapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(adapter().getRemoteDevice(PRINTER), null, -60, 0L));
        Answer answer = call("bleSearch", null);
        // After seven seconds the search must still be open, and after one more, eight in all, it
        // answers; the empty callback list afterwards shows the scan was stopped, not only
        // answered.
        settle(7);
        assertFalse(answer.done);
        settle(1);
        assertEquals(List.of(Map.of("name", "", "address", PRINTER, "bonded", false)), answer.value);
        assertTrue(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void bleConnectAnswersOnceTheServicesAreFound() throws Exception {
        // The disconnection is reported before any settle, and settle(15) then runs past this
        // attempt's timeout, yet the answer stays a single success with no code and pending is
        // cleared.
        Answer answer = connecting();
        // The link drops before the answer is given, and this attempt's timeout comes later:
        // neither answers again.
        shadowOf(activity.connections.gatt).notifyDisconnection(PRINTER);
        settle(15);
        assertTrue(answer.done);
        assertNull(answer.code);
        assertNull(activity.connections.pending);
    }

    @Test
    public void bleConnectToAMalformedAddressAnswersNotFound() {
        ready();
        // No settle is needed: the bad address is answered within the call itself.
        assertEquals("notFound", call("bleConnect", Map.of("address", "printer")).code);
    }

    @Test
    public void bleConnectAnswersAnErrorWhenTheLinkDropsFirst() throws Exception {
        ready();
        Answer answer = call("bleConnect", TO_PRINTER);
        // A failed change to STATE_DISCONNECTED arrives before any service is found; settle(0)
        // runs the queued callback, which must answer connectFailed.
        shadowOf(activity.connections.gatt.getDevice())
                .simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        settle(0);
        assertEquals("connectFailed", answer.code);
    }

    @Test
    public void bleConnectTimesOutFifteenSecondsAfterTheAttempt() throws Exception {
        ready();
        call("bleConnect", TO_PRINTER);
        // The first attempt starts at 0 s and the second at 5 s; at 19 s the first attempt's
        // timeout (due at 15 s) has passed without answering the second, and at 20 s, 15 s after
        // the second began, it answers timeout.
        settle(5);
        // The first attempt's timeout leaves this later attempt to another address alone.
        Answer answer = call("bleConnect", Map.of("address", "66:77:88:99:AA:BB"));
        // The gatt is captured after the second call, so the isClosed check is on the second
        // attempt's link.
        BluetoothGatt gatt = activity.connections.gatt;
        settle(14);
        assertFalse(answer.done);
        settle(1);
        assertEquals("timeout", answer.code);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void bleWriteSendsTheBytesToTheCharacteristic() throws Exception {
        connecting();
        // settle(0) lets the connection and service discovery finish, so bleWrite finds the
        // writable characteristic.
        settle(0);
        BluetoothGatt gatt = activity.connections.gatt;
        // 0x1b 0x40 are sent as given; settle(0) waits for the write queued on the executor before
        // the answer and the written bytes are checked.
        Answer answer = call("bleWrite", Map.of("bytes", new byte[] {0x1b, 0x40}));
        settle(0);
        assertNull(answer.code);
        assertArrayEquals(new byte[] {0x1b, 0x40}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void bleDisconnectClosesTheLinkSoAWriteFails() throws Exception {
        connecting();
        settle(0);
        BluetoothGatt gatt = activity.connections.gatt;
        // bleDisconnect is answered at once, without a settle, and closes the gatt captured before
        // it; the write that follows must answer writeFailed.
        assertTrue(call("bleDisconnect", null).done);
        assertTrue(shadowOf(gatt).isClosed());
        Answer answer = call("bleWrite", Map.of("bytes", new byte[] {1}));
        settle(0);
        assertEquals("writeFailed", answer.code);
    }
}
