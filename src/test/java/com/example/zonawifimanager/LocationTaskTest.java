/*
 * Drives the splash screen against the test server. It grants location permissions, gives the GPS
 * provider a last known fix and puts the device on a named Wi-Fi. It then checks that the global
 * SSID follows the Wi-Fi and that the stored fix reaches the user's server record once the splash
 * screen hands off to the next screen.
 */
package com.example.zonawifimanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.example.zonawifimanager.Model.Global;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PingLocationTask, started by SplashScreen, keeps Global "SSID" current and sends the
 * location that the language screen stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTaskTest {

    @Test
    public void keepsSsidCurrentAndSendsStoredLocation() throws Exception {
        AppHarness.startServer();
        AppHarness.session("budi", 0, 0);
        shadowOf((android.app.Application) AppHarness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) AppHarness.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // -6.2 and 106.8 are the exact strings later expected in the server's latitude and
        // longitude fields.
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        BackgroundWatchTest.onWifi("freenternet-77");

        Activity splash = AppHarness.launch(SplashScreen.class, null);
        AppHarness.waitFor(() -> "freenternet-77".equals(Global.getGlobalVariable("SSID")));
        // Advances three seconds of virtual time on the main looper so any delayed start from the
        // splash screen comes due; the wait below then sees the screen it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHarness.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The coordinates are awaited only after this hand-off, so the check covers a location
        // sent after the next screen opens.
        AppHarness.next(splash);
        AppHarness.waitFor(() -> "-6.2".equals(AppHarness.server.user("budi").get("latitude")));
        Map<String, String> user = AppHarness.server.user("budi");
        assertEquals("106.8", user.get("longitude"));

        // Switching Wi-Fi after the hand-off shows the SSID keeps being updated while the task
        // runs, not only read once at start.
        BackgroundWatchTest.onWifi("HomeWifi");
        AppHarness.waitFor(() -> "HomeWifi".equals(Global.getGlobalVariable("SSID")));
    }
}
