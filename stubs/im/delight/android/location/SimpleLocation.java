// Stand-in for SimpleLocation: last known position and updates through the platform LocationManager.
package im.delight.android.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

public class SimpleLocation {

    public interface Listener {
        void onPositionChanged();
    }

    private final LocationManager locationManager;
    private Location position;
    private LocationListener updates;

    public SimpleLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean hasLocationEnabled() {
        if (locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Registering the listener starts updates at once; in the real SimpleLocation setListener only
     * stores the listener, and updates start with beginUpdates(), which this stub doesn't have.
     */
    public void setListener(final Listener listener) {
        if (locationManager == null) return;
        if (updates != null) locationManager.removeUpdates(updates);
        updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                position = location;
                if (listener != null) listener.onPositionChanged();
            }
        };
        for (String provider : locationManager.getProviders(true)) {
            // The passive provider repeats other providers' fixes; skip it to report each position once.
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // Permission not granted or provider gone: no updates from this provider.
            }
        }
    }

    public double getLatitude() {
        Location location = lastKnown();
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = lastKnown();
        return location == null ? 0.0 : location.getLongitude();
    }

    /** The newest of the last update received and each enabled provider's last known fix. */
    private Location lastKnown() {
        Location best = position;
        if (locationManager == null) return best;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            } catch (SecurityException | IllegalArgumentException e) {
                // Permission not granted: nothing known from this provider.
            }
        }
        return best;
    }
}
