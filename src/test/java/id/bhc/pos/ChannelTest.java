/*
 * Launches MainActivity under Robolectric before each test and calls the device channel through
 * the Flutter stand-in, the way the Dart side would.
 */
package id.bhc.pos;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import unnamed.BaseActivity.Answer;

@RunWith(RobolectricTestRunner.class)
public abstract class ChannelTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void launch() {
        // The host has an NFC reader, switched on; Android keeps the adapter that it finds first.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(application)).setEnabled(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    Answer call(String method, Object arguments) {
        return activity.call("id.bhc.pos/device", method, arguments);
    }

    void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    BluetoothAdapter adapter() {
        return activity.connections.bluetoothAdapter;
    }

    /** Bluetooth permitted and switched on. */
    void ready() {
        grant(BLUETOOTH_CONNECT, BLUETOOTH_SCAN);
        shadowOf(adapter()).setEnabled(true);
    }

    /** Waits for the work queued on the executor, then runs what is due on the main thread. */
    void settle(long seconds) throws Exception {
        activity.connections.executor.submit(() -> {}).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
