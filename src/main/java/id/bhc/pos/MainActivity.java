/*
 * Reports connectivity quality and runtime-permission status, and switches NFC reader mode and
 * monitors on and off with the activity lifecycle. connectionQuality sorts network capabilities
 * into offline, unstable or online. permissionsFor maps a capability kind to Android permissions,
 * and permissionState combines grant checks, a stored "asked_" flag and rationale hints into
 * granted, denied or blocked. A pending permission request waits in pendingRequest until
 * onRequestPermissionsResult completes it with a fresh permissionState. Reader mode is enabled in
 * onResume and disabled in onPause, and onDestroy releases the network callback, connections and
 * location monitor.
 */
package id.bhc.pos;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;

import unnamed.BaseActivity;
import unnamed.ChannelResult;
import unnamed.ConnectionMonitor;
import unnamed.DelegateHolder;
import unnamed.KeyValue;
import unnamed.LazyValue;
import unnamed.LocationMonitor;
import unnamed.MainCallHandler;
import unnamed.NfcHandler;
import unnamed.NfcReaderCallback;
import unnamed.NetworkWatcher;
import unnamed.StringUtils;

public final class MainActivity extends BaseActivity {

    public static final int INITIAL_STATE = 0;
    /**
     * Resolved lazily; permissionState casts its value to SharedPreferences and reads the "asked_"
     * flags from it.
     */
    public final LazyValue preferences = new LazyValue(new DelegateHolder(9, this));
    public NfcHandler nfcHandler;
    public ConnectionMonitor connections;
    public LocationMonitor locationMonitor;
    public NetworkWatcher networkWatcher;
    /**
     * Key is the permission kind string and value is the ChannelResult to answer; it holds one
     * request at a time.
     */
    public KeyValue pendingRequest;

    public static String connectionQuality ( NetworkCapabilities caps) {
        // A null capabilities object means no active network and counts the same as having no
        // internet capability.
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return "offline";
        // Internet is present but not validated, so traffic may still fail.
        if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) return "unstable";

        // Signal strength is read only on API 29 and up, and Integer.MIN_VALUE means unspecified,
        // so it is skipped; for example -115 is weak while -110 is not.
        boolean weakSignal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                caps.getSignalStrength() != Integer.MIN_VALUE &&
                caps.getSignalStrength() < -110;

        int downKbps = caps.getLinkDownstreamBandwidthKbps();
        // A bandwidth of 0 or below is treated as unknown rather than slow; for example 100 kbps
        // counts as slow and 150 does not.
        boolean slowLink = downKbps >= 1 && downKbps < 150;

        return (weakSignal || slowLink) ? "unstable" : "online";
    }

    /**
     * A null or unknown kind yields an empty array, which permissionState reports as granted.
     */
    public static String[] permissionsFor ( String kind) {
        if (kind == null) return new String[0];
        switch (kind) {
            case "location":
                return new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
            case "camera":
                return new String[]{ Manifest.permission.CAMERA };
            case "microphone":
                return new String[]{ Manifest.permission.RECORD_AUDIO };
            case "bluetooth":
                // From Android 12 the connect and scan permissions are required; on older versions
                // Bluetooth scanning needs fine location instead.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? new String[]{
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN
                }
                        : new String[]{ Manifest.permission.ACCESS_FINE_LOCATION };
            default:
                return new String[0];
        }
    }

    public final String permissionState ( String kind) {
        String[] perms = permissionsFor(kind);
        if (perms.length == 0) return "granted";
        // Location counts as granted when either fine or coarse access is granted
        boolean granted = StringUtils.areEqual(kind, "location")
                ? anyCheck(perms)
                : allCheck(perms);

        if (granted) return "granted";

        // Defaults to false, so a kind that was never asked for can only be "denied".
        boolean asked = ((SharedPreferences) preferences.getValue()).getBoolean("asked_" + kind, false);
        boolean showRationale = anyRationale(perms);

        // For example, if the user was asked before and the system now offers no rationale,
        // further prompts will not show, so the result is "blocked"; with a rationale it stays
        // "denied".
        return (asked && !showRationale) ? "blocked" : "denied";
    }

    private boolean anyRationale ( String[] perms) {
        for (String perm : perms) {
            if (shouldShowRequestPermissionRationale(perm)) return true;
        }
        return false;
    }

    private boolean allCheck ( String[] perms) {
        for (String perm : perms) {
            if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private boolean anyCheck ( String[] perms) {
        for (String perm : perms) {
            if (checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connections = new ConnectionMonitor(this);
        setHandler("id.bhc.pos/device", new MainCallHandler(this, 0));
        setHandler("id.bhc.pos/installer", new MainCallHandler(this, 1));
        setHandler("id.bhc.pos/task", new MainCallHandler(this, 2));
        setHandler("id.bhc.pos/downloads", new MainCallHandler(this, 3));
        networkWatcher = new NetworkWatcher(this);
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkWatcher);
        nfcHandler = new NfcHandler(this);
        locationMonitor = new LocationMonitor(this);
        locationMonitor.start();
    }

    @Override
    public final void onDestroy() {
        // The network callback is released first and is skipped if it was never registered.
        unregisterNetwork();
        if (connections != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; it is swallowed so the rest of the teardown still runs.
            try {
                connections.context.unregisterReceiver(connections.receiver);
            } catch (IllegalArgumentException ignored) {}
            connections.stopScan();
            connections.disconnect();
            connections.release();
        }
        if (locationMonitor != null) locationMonitor.stop();
        locationMonitor = null;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Undoes the enableReaderMode in onResume; it runs even when nfcHandler is null.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) adapter.disableReaderMode(this);
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 42 is the request code used when asking for runtime permissions
        if (requestCode == 42 && pendingRequest != null) {
            String kind = (String) pendingRequest.key;
            ChannelResult r = (ChannelResult) pendingRequest.value;
            // Cleared before completing, so each request is delivered once and a new request
            // stored during the callback is not lost.
            pendingRequest = null;
            r.success(permissionState(kind));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reader mode is turned on only when a handler is set and the device has an enabled NFC
        // adapter; otherwise nothing happens.
        if (nfcHandler != null) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter != null && adapter.isEnabled()) {
                // Covers NFC-A, B, F and V tags and skips the NDEF check, so tags are handed to
                // the callback without NDEF probing.
                adapter.enableReaderMode(
                        this,
                        new NfcReaderCallback(this),
                        NfcAdapter.FLAG_READER_NFC_A
                                | NfcAdapter.FLAG_READER_NFC_B
                                | NfcAdapter.FLAG_READER_NFC_F
                                | NfcAdapter.FLAG_READER_NFC_V
                                | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                        null
                );
            }
        }
    }

    public final void unregisterNetwork() {
        NetworkWatcher watcher = networkWatcher;
        if (watcher == null) return;
        // The field is cleared before unregistering, so a second call returns early.
        networkWatcher = null;
        try {
            Object cmObj = getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager cm = cmObj instanceof ConnectivityManager
                    ? (ConnectivityManager) cmObj
                    : null;
            if (cm != null) cm.unregisterNetworkCallback(watcher);
        } catch (IllegalArgumentException ignored) {}
    }
}
