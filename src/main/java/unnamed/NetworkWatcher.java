/*
 * Sends the network's quality to the Dart side on its own channel: MainActivity.connectionQuality
 * of the capabilities each time they change, and "offline" when the network is lost. Android
 * calls it off the main thread, so each message is sent from the main thread.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import id.bhc.pos.MainActivity;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public static final String CHANNEL = "id.bhc.pos/network";

    public final MainActivity activity;

    public NetworkWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        String quality = MainActivity.connectionQuality(capabilities);
        activity.runOnUiThread(() -> activity.send(CHANNEL, quality));
    }

    @Override
    public void onLost(Network network) {
        activity.runOnUiThread(() -> activity.send(CHANNEL, "offline"));
    }
}
