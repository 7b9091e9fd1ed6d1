/*
 * Launches MainActivity after a seeded log-in and works each of its four tabs through real views,
 * dialogs and started intents. Results are checked against the test server's balance, withdrawal
 * count and profile fields. Helpers select a tab and return its fragment, read text and drawable
 * ids, simulate finger taps and add a payout account through the API. setUp gives each test a
 * fresh server and session, so balances start at 250000.
 */
package com.example.zonawifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.zonawifimanager.Model.Config;
import com.example.zonawifimanager.Model.Global;
import com.example.zonawifimanager.Model.MenuSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MainActivity's tabs, as the app opens them after log-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Server-side id of the seeded user, used to read its balance directly from the server.
     */
    private String userId;

    @Before
    public void setUp() {
        AppHarness.startServer();
        AppHarness.language("eng");
        // The session is seeded with 250000 as the balance and 150000 as the amount that sharing
        // profit later adds: historySharesProfitIntoBalance expects 400000.
        userId = AppHarness.session("budi", 250000, 150000);
    }

    /**
     * Each call launches a new MainActivity, so tests that need one activity throughout keep the
     * returned instance.
     */
    private MainActivity main() {
        return AppHarness.launch(MainActivity.class, null);
    }

    /**
     * Selects the tab at index and returns the first attached fragment of the requested class, or
     * fails with the class name if none is attached. A first match is enough only while one
     * fragment of each class is attached.
     */
    private static <T extends Fragment> T tab(MainActivity main, int index, Class<T> type) {
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(index).select();
        // Without idling, the fragment change from selecting the tab is still queued and the
        // search below would miss the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static TextView text(Fragment fragment, int id) {
        return (TextView) fragment.getView().findViewById(id);
    }

    /**
     * Returns the resource id that Robolectric records for the ImageView's current drawable, so
     * tests can compare it directly with R.drawable ids.
     */
    private static int shownImage(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger's tap: a disabled button takes none. */
    private static void tap(View view) {
        // Down and up at one point make a click through the touch path, which honours the enabled
        // state; performClick would fire even on a disabled view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // View posts the click from ACTION_UP rather than running it inline, so idling lets it
        // take effect before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void payout() throws Exception {
        // Saves bank details for the session user through the API; the withdraw tests show
        // withdrawals succeed only once these exist.
        AppHarness.api("update_rekening.php", AppHarness.withSession("bank", "Bank BCA", "norek", "123456", "atasnama", "Budi"));
    }

    @Test
    public void tabsInOrderAndLogOut() throws Exception {
        MainActivity main = main();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Home", "Profile", "History", "Settings"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }

        // Log-out sits on the Profile tab, at index 1; it must start the login screen and blank
        // the stored token.
        text(tab(main, 1, FragmentProfil.class), R.id.linkLogOut).performClick();
        assertEquals(".login", AppHarness.nextStarted(main));
        // Reading with an empty default means both a removed key and a cleared value pass.
        assertEquals("", AppHarness.app().getSharedPreferences("Freenternet@ZonaWifi.co.id", 0).getString("token", ""));
    }

    @Test
    public void homeShowsAccountAnnouncementsAndCopies() throws Exception {
        final FragmentHome home = tab(main(), 0, FragmentHome.class);
        // Waits for both the greeting and the announcement adapter, since either may arrive after
        // the other.
        AppHarness.waitFor(() -> text(home, R.id.txtUserName).getText().toString().equals("Alo, budi")
                && ((ListView) home.getView().findViewById(R.id.AnnouncementList)).getAdapter() != null);
        // 250000 is shown with a dot as the thousands separator and an Rp prefix.
        assertEquals("Rp 250.000", text(home, R.id.txtJumlahDana).getText().toString());
        String code = AppHarness.server.user("budi").get("kode_hotspot");
        assertEquals(code, text(home, R.id.txtKodeUnikMifi).getText().toString());
        ListAdapter announcements = ((ListView) home.getView().findViewById(R.id.AnnouncementList)).getAdapter();
        assertTrue(announcements.getCount() > 0);

        // The copy button must place on the clipboard the same hotspot code that the screen shows.
        home.getView().findViewById(R.id.copyUniqCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) AppHarness.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void homeWithdrawWithoutPaymentMethodLeadsToProfile() throws Exception {
        MainActivity main = main();
        FragmentHome home = tab(main, 0, FragmentHome.class);
        // With no payment method saved, the button only warns; confirming switches to the Profile
        // tab at index 1, and the balance stays 250000.
        home.getView().findViewById(R.id.btnTarikDana).performClick();
        SweetAlertDialog alert = AppHarness.alert();
        assertEquals("Please Choose Payment Method in Profil page", alert.getContentText());
        AppHarness.press(alert, SweetAlertDialog.BUTTON_CONFIRM);
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tablayout)).getSelectedTabPosition());
        assertEquals(250000, AppHarness.server.balance(userId));
    }

    @Test
    public void homeWithdrawTakesFromBalanceOnlyWithPayoutAccount() throws Exception {
        // A method is saved but no payout account exists yet, so the first attempt must end in an
        // error alert with the balance unchanged.
        new Config("paymethod", "gopay").save();
        final FragmentHome home = tab(main(), 0, FragmentHome.class);
        home.getView().findViewById(R.id.btnTarikDana).performClick();
        AppHarness.waitFor(() -> AppHarness.alert() != null && AppHarness.alert().isShowing());
        assertEquals(SweetAlertDialog.ERROR_TYPE, AppHarness.alert().getAlerType());
        assertEquals(250000, AppHarness.server.balance(userId));

        AppHarness.press(AppHarness.alert(), SweetAlertDialog.BUTTON_CONFIRM);
        // Once the account exists, the same button withdraws 100000: 250000 becomes 150000, both
        // on screen and on the server.
        payout();
        home.getView().findViewById(R.id.btnTarikDana).performClick();
        AppHarness.waitFor(() -> text(home, R.id.txtJumlahDana).getText().toString().equals("Rp 150.000"));
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, AppHarness.alert().getAlerType());
        assertEquals(150000, AppHarness.server.balance(userId));
    }

    @Test
    public void homeConnectionIconFollowsMiFiAndPortal() throws Exception {
        MainActivity main = main();
        final FragmentHome home = tab(main, 0, FragmentHome.class);
        // With no SSID set, tapping the status icon opens the system Wi-Fi picker.
        home.getView().findViewById(R.id.connectionStatus).performClick();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", AppHarness.nextStarted(main));

        // A MiFi-style SSID shows the no-internet icon and makes the icon open the in-app browser.
        Global.setGlobalVariable("SSID", "Freenternet-01");
        AppHarness.waitFor(() -> shownImage(home.getView(), R.id.connectionStatus) == R.drawable.connect_without_inet_2
                && home.getView().findViewById(R.id.connectionStatus).getVisibility() == View.VISIBLE);
        home.getView().findViewById(R.id.connectionStatus).performClick();
        assertEquals(".InAppBrowser", AppHarness.nextStarted(main));

        // A portal login with the user's hotspot code turns the icon to connected and sets
        // readyToConnectGlobal; a tap then starts no screen.
        portalLogin(AppHarness.server.user("budi").get("kode_hotspot"));
        AppHarness.waitFor(() -> shownImage(home.getView(), R.id.connectionStatus) == R.drawable.connect && home.readyToConnectGlobal);
        home.getView().findViewById(R.id.connectionStatus).performClick();
        assertNull(AppHarness.nextStarted(main));

        // Leaving the MiFi network brings back the plain tab icon.
        Global.setGlobalVariable("SSID", "HomeWifi");
        AppHarness.waitFor(() -> shownImage(home.getView(), R.id.connectionStatus) == R.drawable.ic_tab_connect);
    }

    /** The portal's log-in form, posted as the page would post it. */
    static void portalLogin(String code) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://portal.example/login").openConnection();
        // Enabling output gives the connection a request body, which makes HttpURLConnection send
        // it as a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body carries only the kode field.
            out.write(("kode=" + code).getBytes("UTF-8"));
        }
        // Reading the response code sends the request; any reply other than 200 fails the calling
        // test.
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void profileShowsDetailsAndSavesOneWalletChoice() throws Exception {
        // The saved method value makes the radio group open with button id 3 checked.
        new Config("paymethod", "gopay").save();
        MainActivity main = main();
        final FragmentProfil profile = tab(main, 1, FragmentProfil.class);
        // The full name is shown as "Budi budi"; with no bank account, the account line shows a
        // dash.
        AppHarness.waitFor(() -> text(profile, R.id.txtNamaUser).getText().toString().equals("Budi budi"));
        assertEquals("budi@mail.example", text(profile, R.id.txtIdEmail).getText().toString());
        assertEquals("-", text(profile, R.id.txtBankAccount).getText().toString());
        net.soulwolf.widget.materialradio.MaterialRadioGroup methods = profile.getView().findViewById(R.id.selectPaymentMethod);
        assertEquals(3, methods.getCheckedRadioButtonId());

        methods.findViewById(4).performClick();
        // Clicking button 4 must replace the saved value, not add a second row: one paymethod row
        // is left, holding "ovo".
        List<Config> rows = Config.find(Config.class, "key = ?", "paymethod");
        assertEquals(1, rows.size());
        assertEquals("ovo", rows.get(0).value);
        // Confirming the follow-up alert opens the details screen for the newly chosen method.
        AppHarness.press(AppHarness.alert(), SweetAlertDialog.BUTTON_CONFIRM);
        assertEquals(".ChangeOvo", AppHarness.nextStarted(main));
    }

    @Test
    public void historyListsWithdrawalsWithMethodIcons() throws Exception {
        // Three 50000 withdrawals are made through the API, one per method, after a payout account
        // exists.
        payout();
        for (String method : new String[]{"ovo", "gopay", "BCA"}) {
            assertTrue(AppHarness.api("proses_dana.php", AppHarness.withSession("jumlah", "50000", "tipe", "min", "metode", method)).getBoolean("status"));
        }
        final FragmentHistory history = tab(main(), 2, FragmentHistory.class);
        final ListView list = history.getView().findViewById(R.id.HistoryItem);
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, history.getView().findViewById(R.id.imgNoHistory).getVisibility());
        assertEquals("budi@mail.example", text(history, R.id.txtUserInfo).getText().toString());
        // Icons run in reverse order of the requests, so the last request appears at position 0.
        int[] icons = {R.drawable.bank_bca, R.drawable.gopay_list_item, R.drawable.ovo_list_item};
        for (int i = 0; i < 3; i++) {
            assertEquals(icons[i], shownImage(list.getAdapter().getView(i, null, list), R.id.imgPaymentMethod));
        }
        // Passing an existing row back as convertView checks that a reused row gets the new item's
        // icon instead of keeping the old one.
        View recycled = list.getAdapter().getView(0, null, list);
        assertEquals(icons[1], shownImage(list.getAdapter().getView(1, recycled, list), R.id.imgPaymentMethod));
    }

    @Test
    public void historyEmptyAndRefusalsCallingForBankAccountOpenOtp() throws Exception {
        MainActivity main = main();
        final FragmentHistory history = tab(main, 2, FragmentHistory.class);
        // With no withdrawals the adapter is still set, but the empty-state image takes the list's
        // place.
        AppHarness.waitFor(() -> ((ListView) history.getView().findViewById(R.id.HistoryItem)).getAdapter() != null);
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.imgNoHistory).getVisibility());
        assertEquals(View.GONE, history.getView().findViewById(R.id.HistoryItem).getVisibility());

        // Without a bank account, both withdraw and share-profit refuse with a message about the
        // bank. Confirming opens Otp with type "1", which OtpTest shows leads to the bank account
        // screen. The balance stays 250000 throughout.
        for (int button : new int[]{R.id.btnWithdraw, R.id.btnShareProfitValue}) {
            history.getView().findViewById(button).performClick();
            AppHarness.waitFor(() -> AppHarness.alert() != null && AppHarness.alert().isShowing());
            assertTrue(AppHarness.alert().getContentText().toLowerCase().contains("bank"));
            AppHarness.press(AppHarness.alert(), SweetAlertDialog.BUTTON_CONFIRM);
            Intent otp = AppHarness.nextIntent(main);
            assertEquals(Otp.class.getName(), otp.getComponent().getClassName());
            assertEquals("1", otp.getStringExtra("type"));
        }
        assertEquals(250000, AppHarness.server.balance(userId));
    }

    @Test
    public void withdrawTappedTwiceQuicklySendsOneRequest() throws Exception {
        payout();
        // With enough balance for a third withdrawal, a duplicate request would not be refused for
        // lack of funds, so the server's count alone shows whether a second tap got through.
        AppHarness.api("get_share_profit.php", AppHarness.withSession()); // balance 400.000: room for a third
        new Config("paymethod", "ovo").save();
        MainActivity main = main();
        // Round 1 uses the Home button and round 2 the History button; after round n the server's
        // count must be n.
        for (int withdrawals = 1; withdrawals <= 2; withdrawals++) {
            Fragment tab = withdrawals == 1 ? tab(main, 0, FragmentHome.class) : tab(main, 2, FragmentHistory.class);
            View button = tab.getView().findViewById(withdrawals == 1 ? R.id.btnTarikDana : R.id.btnWithdraw);
            tap(button);
            tap(button);
            // Waiting until the button is enabled again, as well as for the alert, means the first
            // request has finished.
            AppHarness.waitFor(() -> AppHarness.alert() != null && AppHarness.alert().isShowing() && button.isEnabled());
            // The pause gives a stray second request time to reach the server before the count is
            // read.
            Thread.sleep(300);
            assertEquals(String.valueOf(withdrawals), AppHarness.server.user("budi").get("withdrawals"));
            AppHarness.press(AppHarness.alert(), SweetAlertDialog.BUTTON_CONFIRM);
        }
    }

    @Test
    public void tabPollsEndWithTheirViews() throws Exception {
        // The baseline is taken before the activity exists, so polls still running from other
        // tests do not affect the sum.
        long before = AppHarness.pollsOf(FragmentHome.class) + AppHarness.pollsOf(FragmentProfil.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tab(main.get(), 1, FragmentProfil.class);
        // Showing Home and then Profile must start exactly one poll each, a rise of 2.
        assertEquals(before + 2, AppHarness.pollsOf(FragmentHome.class) + AppHarness.pollsOf(FragmentProfil.class));
        // Destroying the activity must stop both polls, bringing the sum back to the baseline.
        main.pause().stop().destroy();
        AppHarness.waitFor(() -> AppHarness.pollsOf(FragmentHome.class) + AppHarness.pollsOf(FragmentProfil.class) == before);
    }

    @Test
    public void historySharesProfitIntoBalance() throws Exception {
        // Sharing profit needs the payout account; it then adds 150000 to 250000, making 400000.
        payout();
        FragmentHistory history = tab(main(), 2, FragmentHistory.class);
        history.getView().findViewById(R.id.btnShareProfitValue).performClick();
        AppHarness.waitFor(() -> AppHarness.alert() != null && AppHarness.alert().isShowing());
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, AppHarness.alert().getAlerType());
        assertEquals(400000, AppHarness.server.balance(userId));
    }

    @Test
    public void settingsShowEmailAndMenuOpensScreens() throws Exception {
        MainActivity main = main();
        final FragmentSetting settings = tab(main, 3, FragmentSetting.class);
        AppHarness.waitFor(() -> text(settings, R.id.labelEmail).getText().toString().equals("budi@mail.example"));
        ListView menu = settings.getView().findViewById(R.id.MenuSettings);
        String[] titles = {"MiFi Setting", "Payment Method", "Change Phone Number", "Change Password", "Change Language"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((MenuSettings) menu.getAdapter().getItem(i)).getTitle());
        }

        // Items 1 to 4 start either Otp, checked by its type extra, or a named screen, checked by
        // its short class name; item 0 is tested separately below.
        String[] screens = {null, "1", ".ChangePhoneNumber", "3", ".SelectLanguage"};
        for (int i = 1; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            Intent intent = AppHarness.nextIntent(main);
            if (intent.getComponent().getClassName().equals(Otp.class.getName())) {
                assertEquals(screens[i], intent.getStringExtra("type"));
            } else {
                assertEquals(screens[i], intent.getComponent().getShortClassName());
            }
            // Only the language item carries a from extra, marking that the screen was opened from
            // settings.
            if (i == 4) {
                assertEquals("onlysettigs", intent.getStringExtra("from"));
            }
        }

        // Off the MiFi, the MiFi Setting item asks first; confirming leads to an alert telling the
        // user to connect to the MiFi.
        Global.setGlobalVariable("SSID", "HomeWifi");
        menu.performItemClick(null, 0, 0);
        AppHarness.press(AppHarness.alert(), SweetAlertDialog.BUTTON_CONFIRM);
        assertEquals("Please connect your device to MiFi first.", AppHarness.alert().getContentText());
    }
}
