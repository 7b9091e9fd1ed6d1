/*
 * Runs the launcher screen and the language screen under Robolectric against a local server
 * started before each test, then checks greetings, the version label, alerts, the next started
 * screen and the stored language rows. Splash tests build SplashScreen from the package's launch
 * intent, drive it through its lifecycle and advance the main looper three seconds, then wait for
 * an alert or a started activity, because replies arrive from a background thread. Language tests
 * reach SelectLanguage from the splash or launch it directly, click its radio buttons, press alert
 * buttons, and read the Config rows whose key is "language". A preset language ("eng" or "ina")
 * picks the texts that are checked.
 */
package com.example.zonawifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.zonawifimanager.Model.Base;
import com.example.zonawifimanager.Model.Config;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashLanguageTest {

    @Before
    public void setUp() {
        AppHarness.startServer();
    }

    /** Creates the launcher screen from the home screen's intent; its greeting shows until the animation ends. */
    private static ActivityController<SplashScreen> splash() {
        Context app = AppHarness.app();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher entry stops pointing at SplashScreen, so every splash
        // test starts where a real launch would.
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        // Only create() runs here, so callers can read the views before run() lets the animation
        // finish.
        return Robolectric.buildActivity(SplashScreen.class, launcher).create();
    }

    /** Shows the splash and lets its animation end. */
    private static Activity run(ActivityController<SplashScreen> splash) {
        // Runs the rest of the lifecycle up to a visible, top resumed activity, so the work that
        // the splash posts after creation gets scheduled.
        splash.start().postCreate(null).resume().visible().topActivityResumed(true);
        // Advances the paused main looper by three seconds of virtual time so the animation's
        // delayed callbacks fire; what follows depends on a network reply, so callers still have
        // to poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash.get();
    }

    private static String greeting(ActivityController<SplashScreen> splash) {
        return ((TextView) splash.get().findViewById(R.id.txtAllIsReady)).getText().toString();
    }

    private static SweetAlertDialog shownAlert() throws Exception {
        // The alert appears only after the reply is posted back to the main thread, so this polls
        // until one exists and is showing.
        AppHarness.waitFor(() -> AppHarness.alert() != null && AppHarness.alert().isShowing());
        return AppHarness.alert();
    }

    private static void waitStarted(Activity activity) throws Exception {
        AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** The next screen, past the location settings SelectLanguage may open first. */
    private static String nextPastLocationSettings(Activity activity) {
        String next = AppHarness.nextStarted(activity);
        // When the first started intent is the location settings screen, it is skipped once and
        // the screen started after it is returned; otherwise the first one is returned unchanged.
        return Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(next) ? AppHarness.nextStarted(activity) : next;
    }

    private static List<Config> languageRows() {
        // Every saved row with key "language"; the tests expect none before a choice and exactly
        // one after it.
        return Config.find(Config.class, "key = ?", "language");
    }

    @Test
    public void splashShowsVersionAndGreetingThenLanguageScreen() throws Exception {
        AppHarness.language("eng");
        ActivityController<SplashScreen> created = splash();
        assertEquals("V.1.0", ((TextView) created.get().findViewById(R.id.txtVersion)).getText().toString());
        assertEquals("Hello", greeting(created));
        Activity splash = run(created);
        waitStarted(splash);
        // A reachable network and a current version leave no alert, so the splash goes straight
        // on.
        assertNull(AppHarness.alert());
        assertEquals(".SelectLanguage", AppHarness.nextStarted(splash));
    }

    @Test
    public void noNetworkSplashAlertsThenContinues() throws Exception {
        AppHarness.language("ina");
        // No active network: the splash must show its problem alert in Indonesian, matching the
        // "ina" preset.
        shadowOf((ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<SplashScreen> created = splash();
        assertEquals("Halo", greeting(created));
        Activity splash = run(created);
        SweetAlertDialog alert = shownAlert();
        assertEquals("Ada Sedikit Masalah", alert.getTitleText());
        // While the alert is open nothing has been started; only the confirm button lets the flow
        // go on.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppHarness.press(alert, SweetAlertDialog.BUTTON_CONFIRM);
        assertEquals(".SelectLanguage", AppHarness.nextStarted(splash));
    }

    @Test
    public void updateCheckOldVersionAndErrorAlertThenGoOn() throws Exception {
        AppHarness.language("eng");
        // The server now reports 2.0, which is newer than the app's V.1.0, so an update alert is
        // expected.
        AppHarness.server.latestVersion = "2.0";
        Activity splash = run(splash());
        SweetAlertDialog alert = shownAlert();
        assertEquals("New Version Available", alert.getTitleText());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppHarness.press(alert, SweetAlertDialog.BUTTON_CONFIRM);
        assertEquals(".SelectLanguage", AppHarness.nextStarted(splash));

        // A loopback address where the request fails, giving the general error alert whose text
        // begins "Something Went Wrong".
        Base.Url = "http://127.0.0.1:9/";
        Activity offline = run(splash());
        SweetAlertDialog error = shownAlert();
        assertEquals("General Error", error.getTitleText());
        assertTrue(error.getContentText().startsWith("Something Went Wrong"));
        assertNull(shadowOf(offline).peekNextStartedActivity());
        AppHarness.press(error, SweetAlertDialog.BUTTON_CONFIRM);
        // After confirming the error, the next screen is started asynchronously, so this polls
        // before reading it.
        AppHarness.waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
        assertEquals(".SelectLanguage", AppHarness.nextStarted(offline));

        // An answer that carries no version: the log-in endpoint's.
        Base.Url = AppHarness.server.url() + "api/login.php?then=";
        Activity noVersion = run(splash());
        // Whichever alert appears is confirmed; the test only checks that the flow still reaches
        // SelectLanguage.
        AppHarness.press(shownAlert(), SweetAlertDialog.BUTTON_CONFIRM);
        AppHarness.waitFor(() -> shadowOf(noVersion).peekNextStartedActivity() != null);
        assertEquals(".SelectLanguage", AppHarness.nextStarted(noVersion));
    }

    @Test
    public void languageChosenOnFirstLaunchThenLogin() throws Exception {
        Activity splash = run(splash());
        waitStarted(splash);
        Activity language = AppHarness.next(splash);
        // With no saved language the screen waits for a choice, so nothing starts after a possible
        // location settings screen.
        assertNull(nextPastLocationSettings(language));
        language.findViewById(R.id.engButton).performClick();
        SweetAlertDialog confirm = shownAlert();
        assertEquals("Are you sure using English Language?", confirm.getContentText());
        AppHarness.press(confirm, SweetAlertDialog.BUTTON_CONFIRM);
        // Confirming saves the choice as a row before login is started.
        assertEquals("eng", languageRows().get(0).value);
        assertEquals(".login", AppHarness.nextStarted(language));
    }

    @Test
    public void noOnFirstLaunchLeavesTheNextChoiceAsking() throws Exception {
        Activity language = AppHarness.launch(SelectLanguage.class, new Intent(AppHarness.app(), SelectLanguage.class));
        language.findViewById(R.id.engButton).performClick();
        // Each pass cancels the open question and clicks another button, checking that cancelling
        // never stops the next click from asking.
        for (int next : new int[]{R.id.inaButton, R.id.engButton}) {
            SweetAlertDialog asked = shownAlert();
            AppHarness.press(asked, SweetAlertDialog.BUTTON_CANCEL);
            language.findViewById(next).performClick();
            // Compared by identity with the cancelled dialog, so reopening that same dialog would
            // fail.
            assertTrue(AppHarness.alert() != asked && AppHarness.alert().isShowing());
        }
        // Only cancels happened, so no language row may exist.
        assertTrue(languageRows().isEmpty());
    }

    @Test
    public void languageRowReplacedNoRestoresSavedSkipsAndSettingsPreselects() throws Exception {
        AppHarness.language("ina");
        LocationManager locations = (LocationManager) AppHarness.app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a current fix at -6.2, 106.8, so the screen can read a position
        // without opening location settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        Activity first = AppHarness.launch(SelectLanguage.class, new Intent(AppHarness.app(), SelectLanguage.class));
        // With a saved language and no "from" extra, the screen skips the choice and starts login.
        assertEquals(".login", nextPastLocationSettings(first));
        // The latitude is kept as a string in these preferences; -6.2 is stored as "-6.2".
        assertEquals("-6.2", first.getSharedPreferences("Freenternet@ZonaWifi.co.id", 0).getString("latitude", ""));

        // The "settings" extra keeps the screen open and preselects the saved language instead of
        // skipping it.
        Activity fromSettings = AppHarness.launch(SelectLanguage.class,
                new Intent(AppHarness.app(), SelectLanguage.class).putExtra("from", "settings"));
        RadioButton ina = fromSettings.findViewById(R.id.inaButton);
        RadioButton eng = fromSettings.findViewById(R.id.engButton);
        assertTrue(ina.isChecked());
        assertFalse(eng.isChecked());

        eng.performClick();
        SweetAlertDialog ask = shownAlert();
        // Cancelling must put the check back on the saved language.
        AppHarness.press(ask, SweetAlertDialog.BUTTON_CANCEL);
        assertTrue(ina.isChecked());
        assertFalse(eng.isChecked());
        // The same dialog object stays the current alert, only dismissed, which is why the later
        // check compares by identity.
        assertSame(ask, AppHarness.alert());
        assertFalse(ask.isShowing());

        eng.performClick();
        SweetAlertDialog confirm = shownAlert();
        AppHarness.press(confirm, SweetAlertDialog.BUTTON_CONFIRM);
        List<Config> rows = languageRows();
        // Changing the language replaces the row: one row remains, now holding "eng".
        assertEquals(1, rows.size());
        assertEquals("eng", rows.get(0).value);
        assertEquals(".login", AppHarness.nextStarted(fromSettings));
    }
}
