/*
 * btSearch, btConnect, btWrite and btDisconnect, with Robolectric's ShadowBluetoothAdapter and
 * ShadowBluetoothSocket standing in for the radio and the printer.
 */
package id.bhc.pos;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import unnamed.BaseActivity.Answer;
import unnamed.ScanTask;

public class BluetoothClassicTest extends ChannelTest {
    static final String PRINTER = "00:11:22:33:44:55";

    /** The socket that Robolectric hands out for every RFCOMM connection. */
    BluetoothSocket socket() throws IOException {
        // Asks with the same address and UUID that ScanTask uses, so this returns the socket
        // btConnect opened.
        return adapter().getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(ScanTask.SERIAL_PORT);
    }

    /** bleSearch checks in the same order as btSearch, in a branch of its own. */
    @Test
    public void searchesCheckSupportPermissionAndPowerInOrder() {
        List<String> searches = List.of("btSearch", "bleSearch");
        shadowOf(adapter()).setEnabled(false);
        // With Bluetooth off and no permission, both searches answer "permission", so permission
        // is checked before power.
        searches.forEach(search -> assertEquals(search, "permission", call(search, null).code));
        grant(BLUETOOTH_CONNECT, BLUETOOTH_SCAN);
        // Once permission is granted, the next check to fail is power.
        searches.forEach(search -> assertEquals(search, "bluetoothOff", call(search, null).code));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // ConnectionMonitor fixes its adapter in its constructor, so unsupported Bluetooth shows
        // only after a new launch.
        launch();
        searches.forEach(search -> assertEquals(search, "unsupported", call(search, null).code));
    }

    @Test
    public void btSearchAnswersBondedThenDiscoveredDevicesOnceDiscoveryEnds() throws Exception {
        ready();
        BluetoothDevice bonded = adapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(adapter()).setBondedDevices(Set.of(bonded));
        Answer answer = call("btSearch", null);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter().getRemoteDevice(PRINTER)));
        // Ending discovery makes the receiver call finish, which answers at once.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The 12 s timeout reaches the finished session too, which must not answer again.
        settle(12);
        List<?> found = (List<?>) answer.value;
        // The bonded device comes first, then the printer from ACTION_FOUND.
        assertEquals(2, found.size());
        // The bonded device has no name, and describe turns a null name into "".
        assertEquals(Map.of("name", "", "address", "AA:BB:CC:DD:EE:FF", "bonded", true), found.get(0));
        assertEquals(PRINTER, ((Map<?, ?>) found.get(1)).get("address"));
        // finish cancels discovery.
        assertFalse(adapter().isDiscovering());
    }

    @Test
    public void btSearchAnswersWhatItFoundAfterTwelveSeconds() throws Exception {
        ready();
        Answer answer = call("btSearch", null);
        settle(11);
        // At 11 s the timeout has not yet run.
        assertFalse(answer.done);
        settle(1);
        // No device was found or bonded, so the timeout answers an empty list.
        assertEquals(List.of(), answer.value);
        // finish unregistered the search's receiver.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void btConnectOpensTheSocketAndBtWriteReachesIt() throws Exception {
        ready();
        Answer connected = call("btConnect", Map.of("address", PRINTER));
        settle(0);
        // The connect runs on the executor and answers through the handler, so only settling shows
        // the result.
        assertNull(connected.code);
        assertEquals(socket(), activity.connections.socket);
        Answer written = call("btWrite", Map.of("bytes", new byte[] {0x1b, 0x40}));
        settle(0);
        assertNull(written.code);
        byte[] received = new byte[2];
        shadowOf(socket()).getOutputStreamSink().read(received);
        assertArrayEquals(new byte[] {0x1b, 0x40}, received);
    }

    @Test
    public void btConnectAnswersWhyItFailed() throws Exception {
        ready();
        // "printer" is not a valid address, so getRemoteDevice throws IllegalArgumentException and
        // the call answers "notFound".
        Answer malformed = call("btConnect", Map.of("address", "printer"));
        // Robolectric's socket throws the exception set here from connect once it is closed.
        shadowOf(socket()).setConnectException(new IOException("refused"));
        socket().close();
        Answer refused = call("btConnect", Map.of("address", PRINTER));
        settle(0);
        assertEquals("notFound", malformed.code);
        assertEquals("connectFailed", refused.code);
        assertEquals("refused", refused.message);
        // connections.socket is set only after connect returns, so a refused connect leaves it
        // null.
        assertNull(activity.connections.socket);
    }

    @Test
    public void btDisconnectClosesTheSocketSoAWriteFails() throws Exception {
        ready();
        call("btConnect", Map.of("address", PRINTER));
        settle(0);
        call("btDisconnect", null);
        // Checked without settling, because btDisconnect closes the socket before it returns.
        assertFalse(socket().isConnected());
        Answer written = call("btWrite", Map.of("bytes", new byte[] {1}));
        settle(0);
        // The socket field was cleared, so WriteAction throws "not connected" and Task answers
        // "writeFailed".
        assertEquals("writeFailed", written.code);
    }
}
