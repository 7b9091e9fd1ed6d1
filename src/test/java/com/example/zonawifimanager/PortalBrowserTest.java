/*
 * Opens InAppBrowser while the global SSID names a MiFi network and checks how the portal page
 * loads. It also checks how the screen learns it is connected: through a portal login or the
 * page's JavaScript bridge. The back key moves through page history without closing the screen,
 * and one poll runs only while the browser lives. When app notifications are off, a separate
 * screen replaces the browser and opens the system notification settings.
 */
package com.example.zonawifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.zonawifimanager.Model.Global;

import im.delight.android.webview.AdvancedWebView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The portal browser, opened as FragmentHome opens it while on the MiFi. */
@RunWith(RobolectricTestRunner.class)
public class PortalBrowserTest {
    private String code;

    @Before
    public void setUp() {
        AppHarness.startServer();
        AppHarness.language("eng");
        AppHarness.session("budi", 0, 0);
        code = AppHarness.server.user("budi").get("kode_hotspot");
        // Setting the SSID before launch puts the browser in its on-MiFi state from the start.
        Global.setGlobalVariable("SSID", "freenternet-01");
    }

    private static InAppBrowser open() {
        return AppHarness.launch(InAppBrowser.class, new Intent(AppHarness.app(), InAppBrowser.class));
    }

    private static String title(Activity browser) {
        return ((TextView) browser.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void loadsPortalFillsFormAndShowsConnected() throws Exception {
        final InAppBrowser browser = open();
        AdvancedWebView webView = browser.findViewById(R.id.webview);
        ShadowWebView web = shadowOf((android.webkit.WebView) webView);
        // The first load is the portal root, and the title stays on the commercial-break text
        // until a connection is reported.
        assertEquals("http://portal.example/", web.getLastLoadedUrl());
        assertEquals("It's Commercial Break Time", title(browser));

        // The shadow web view loads no pages, so the page-finished hook is called by hand; the
        // subtitle then shows the URL, and the evaluated script refers to the radio_male field.
        web.getWebViewClient().onPageFinished(webView, "http://portal.example/");
        assertEquals("http://portal.example/", ((TextView) browser.findViewById(R.id.txtSubTitle)).getText().toString());
        assertTrue(web.getLastEvaluatedJavascript().contains("radio_male"));

        // A real portal login with the user's code must change the title and show the close
        // button.
        MainTabsTest.portalLogin(code);
        AppHarness.waitFor(() -> title(browser).equals("Successfully Connect with the Internet"));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.closeThisActivity).getVisibility());
    }

    @Test
    public void pageScriptReportsConnectedThroughTheBridge() throws Exception {
        InAppBrowser browser = open();
        // Fetches the object registered under the name Android; params is reached by reflection,
        // and setAccessible allows the call even if the object's class is not public.
        Object bridge = shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview)).getJavascriptInterface("Android");
        Method params = bridge.getClass().getMethod("params", String.class);
        params.setAccessible(true);
        params.invoke(bridge, "connected");
        // Idling lets any UI change the bridge call posted run before the title is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Successfully Connect with the Internet", title(browser));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.closeThisActivity).getVisibility());
    }

    @Test
    public void backKeyGoesBackInThePageHistoryAndOnePollRunsUntilClosed() throws Exception {
        long before = AppHarness.pollsOf(InAppBrowser.class);
        ActivityController<InAppBrowser> controller = Robolectric.buildActivity(InAppBrowser.class).setup();
        InAppBrowser browser = controller.get();
        ShadowWebView web = shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview));
        // History entries are pushed by hand so the web view has a page to go back to.
        web.pushEntryToHistory("http://portal.example/");
        // A finished URL with a next_page parameter makes the browser load that target itself.
        browser.onPageFinished("http://portal.example/?a=1&next_page=http://portal.example/login");
        assertEquals("http://portal.example/login", web.getLastLoadedUrl());
        web.pushEntryToHistory("http://portal.example/login");
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With history present, back goes back one page instead of closing the activity.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(browser.isFinishing());

        // Exactly one poll runs while the browser is open, and destroying the browser must end it.
        AppHarness.waitFor(() -> AppHarness.pollsOf(InAppBrowser.class) == before + 1);
        controller.pause().stop().destroy();
        AppHarness.waitFor(() -> AppHarness.pollsOf(InAppBrowser.class) == before);
    }

    @Test
    public void notificationsOffOpensTheirScreenWhichOpensSettings() throws Exception {
        NotificationManager notifications = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications disabled, opening the browser starts a different screen straight
        // away; its button opens the notification settings for this app's package.
        shadowOf(notifications).setNotificationsEnabled(false);
        Activity screen = AppHarness.next(open());
        assertEquals(NotificationNotEnabled.class, screen.getClass());
        assertTrue(AppHarness.texts(screen).contains("Notifications Are Off"));
        screen.findViewById(R.id.btnOpenSettings).performClick();
        Intent settings = AppHarness.nextIntent(screen);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(AppHarness.app().getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
