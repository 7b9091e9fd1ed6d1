/*
 * Robolectric test of the background watch that SplashScreen starts, with the device reporting a
 * MiFi SSID and a stored session. The test waits for the watch to post one notification, then logs
 * in through the portal host with the user's hotspot code and waits for the watch to cancel it. It
 * logs out again and waits for the notification to return, then sends its delete intent, which
 * must also remove it.
 */
package com.example.zonawifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.example.zonawifimanager.Model.Global;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The background watch that SplashScreen starts. On the MiFi, a portal that keeps failing
 * posts the "commercial break" notification; recovery cancels it, and so does dismissing it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWatchTest {

    /**
     * Sets the SSID that WifiManager reports for the current connection.
     */
    static void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) AppHarness.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static void portal(String path, String form) throws Exception {
        // The portal host reaches the server replacement through the HTTP proxy that startServer
        // sets.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://portal.example/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void failingPortalPostsNotificationUntilRecoveryOrDismissal() throws Exception {
        AppHarness.startServer();
        AppHarness.language("eng");
        AppHarness.session("budi", 0, 0);
        onWifi("freenternet-01");
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE));
        AppHarness.launch(SplashScreen.class, null);

        // The watch polls, so the wait allows up to 30 seconds for the first notification.
        AppHarness.waitFor(() -> notifications.size() == 1, 30);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("It's Commercial Break Time", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(InAppBrowser.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(Global.getGlobalVariableInt("BandwidthFre") > 0);

        // A portal log-in with the user's own hotspot code counts as recovery, so the watch
        // cancels the notification.
        portal("login", "kode=" + AppHarness.server.user("budi").get("kode_hotspot"));
        AppHarness.waitFor(() -> notifications.size() == 0, 20);

        portal("logout", "");
        AppHarness.waitFor(() -> notifications.size() == 1, 30);
        // Sending the delete intent acts as the user dismissing the notification.
        notifications.getAllNotifications().get(0).deleteIntent.send();
        AppHarness.waitFor(() -> notifications.size() == 0, 5);
    }
}
