/*
 * Sends each location fix (latitude and longitude) to the Dart side on its own channel. start
 * asks LocationManager for updates only while location permission is granted; stop ends them.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import id.bhc.pos.MainActivity;

public final class LocationMonitor implements LocationListener {
    public static final String CHANNEL = "id.bhc.pos/location";

    public final MainActivity activity;
    public final LocationManager locationManager;

    public LocationMonitor(MainActivity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        if (!"granted".equals(activity.permissionState("location"))) return;
        // The network provider serves coarse and fine permission alike.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000L, 0f, this, Looper.getMainLooper());
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        activity.send(CHANNEL, MapBuilders.mapOf(
                new KeyValue("latitude", location.getLatitude()),
                new KeyValue("longitude", location.getLongitude())));
    }
}
