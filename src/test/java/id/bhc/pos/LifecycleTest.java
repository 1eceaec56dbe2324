/*
 * What MainActivity does through its lifecycle: the network's quality, NFC reader mode, the
 * location monitor and the teardown in onDestroy.
 */
package id.bhc.pos;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import unnamed.BaseActivity.Answer;
import unnamed.LocationMonitor;
import unnamed.NetworkWatcher;
import unnamed.NfcHandler;

public class LifecycleTest extends ChannelTest {

    ConnectivityManager connectivity() {
        return activity.getSystemService(ConnectivityManager.class);
    }

    LocationManager location() {
        return activity.getSystemService(LocationManager.class);
    }

    @Test
    public void networkWatcherSendsTheQualityOfEachChange() {
        // The watcher is registered with ConnectivityManager during launch, which the first
        // assertion checks.
        NetworkWatcher watcher = activity.networkWatcher;
        assertTrue(shadowOf(connectivity()).getNetworkCallbacks().contains(watcher));
        Network network = ShadowNetwork.newInstance(1);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // INTERNET without VALIDATED is sent as "unstable", and losing the network sends
        // "offline"; sent keeps each channel's values in the order they went out.
        watcher.onCapabilitiesChanged(network, capabilities);
        watcher.onLost(network);
        assertEquals(List.of("unstable", "offline"), activity.sent.get(NetworkWatcher.CHANNEL));
        // unregisterNetwork is called twice: the second call must not fail once the watcher is
        // already gone.
        activity.unregisterNetwork();
        activity.unregisterNetwork();
        assertTrue(shadowOf(connectivity()).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void connectionQualityIsOfflineUnstableOrOnline() {
        // Traced here: null or no capabilities give offline, INTERNET alone gives unstable,
        // INTERNET with VALIDATED gives online, a downstream of 100 kbps drops it to unstable
        // while 150 kbps keeps online, and a signal strength of -115 drops it to unstable again.
        assertEquals("offline", MainActivity.connectionQuality(null));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        assertEquals("offline", MainActivity.connectionQuality(capabilities));
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        assertEquals("unstable", MainActivity.connectionQuality(capabilities));
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertEquals("online", MainActivity.connectionQuality(capabilities));
        shadowOf(capabilities).setLinkDownstreamBandwidthKbps(100);
        assertEquals("unstable", MainActivity.connectionQuality(capabilities));
        shadowOf(capabilities).setLinkDownstreamBandwidthKbps(150);
        assertEquals("online", MainActivity.connectionQuality(capabilities));
        capabilities.setSignalStrength(-115);
        assertEquals("unstable", MainActivity.connectionQuality(capabilities));
    }

    @Test
    public void readerModeIsOnWhileResumedAndSendsEachTagsId() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // Reader mode is on after setup, which leaves the activity resumed, and pausing must turn
        // it off.
        assertTrue(shadowOf(adapter).isInReaderMode());
        // The tag's id bytes 0x04 and 0xa1 are sent as the uppercase hex string "04A1".
        shadowOf(adapter).dispatchTagDiscovered(Tag.createMockTag(new byte[] {0x04, (byte) 0xa1}, new int[0], new Bundle[0], 0L));
        assertEquals(List.of("04A1"), activity.sent.get(NfcHandler.CHANNEL));
        controller.pause();
        assertFalse(shadowOf(adapter).isInReaderMode());
    }

    @Test
    public void locationMonitorSendsFixesOnlyWhilePermitted() {
        // At the first launch the location permission is not held, so no listener is registered;
        // launch() after the grant builds a new activity that registers one.
        assertTrue(shadowOf(location()).getLocationUpdateListeners().isEmpty());
        grant(ACCESS_COARSE_LOCATION);
        launch();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-6.2);
        fix.setLongitude(106.8);
        shadowOf(location()).simulateLocation(fix);
        // The fix is delivered through the main looper, so it is idled before the sent values are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Map.of("latitude", -6.2, "longitude", 106.8)), activity.sent.get(LocationMonitor.CHANNEL));
        activity.locationMonitor.stop();
        assertTrue(shadowOf(location()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void onDestroyReleasesEverythingTheActivityStarted() {
        // The permission is granted and the activity relaunched so a location monitor is running,
        // then a Bluetooth search and a BLE connection are started, so there is something of each
        // kind for onDestroy to release.
        grant(ACCESS_COARSE_LOCATION);
        launch();
        ready();
        BluetoothAdapter adapter = adapter();
        Answer search = call("btSearch", null);
        call("bleConnect", Map.of("address", "00:11:22:33:44:55"));
        BluetoothGatt gatt = activity.connections.gatt;
        NetworkWatcher watcher = activity.networkWatcher;
        controller.destroy();
        assertFalse(shadowOf(connectivity()).getNetworkCallbacks().contains(watcher));
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
        assertFalse(adapter.isDiscovering());
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(activity.connections.executor.isShutdown());
        assertTrue(shadowOf(location()).getLocationUpdateListeners().isEmpty());
        assertNull(activity.locationMonitor);
        // The search's timeout was dropped with the rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(search.done);
    }
}
