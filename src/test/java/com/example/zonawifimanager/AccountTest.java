/*
 * Robolectric tests that drive the sign-up, log-in, forgot-password, MiFi-code and welcome screens
 * against the local server replacement. Each test starts a fresh server in English and adds any
 * users it needs straight on the server. It fills views and clicks them, then checks the started
 * intents, alerts, shared preferences and server records. Answers come back on HTTP threads, so
 * waitNext and shownAlert run the main looper until the expected navigation or dialog appears.
 */
package com.example.zonawifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The order pairs index by index with the values array in fillSignUp: username, full name,
     * email, phone, ID card and password. Reordering either array puts values in the wrong fields.
     */
    private static final int[] SIGNUP_FIELDS = {R.id.txtUsername, R.id.txtFullName, R.id.txtEmail,
            R.id.txtPhoneNumber, R.id.txtIdCardNumber, R.id.txtPassword};
    /**
     * Action string that nextStarted returns for the system Wi-Fi picker, because that intent has
     * no component.
     */
    private static final String PICKER = "android.net.wifi.PICK_WIFI_NETWORK";

    @Before
    public void setUp() {
        // Stops any earlier server and clears the app's globals, so every test begins with no
        // users.
        AppHarness.startServer();
        // Saves the language setting so the screens show the English texts that the assertions
        // compare against.
        AppHarness.language("eng");
    }

    private static SharedPreferences prefs() {
        // Same preferences name that AppHarness.session writes to, so the tests read the session
        // the app itself stores.
        return AppHarness.app().getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
    }

    private static void addBudi() {
        // The argument order follows AppHarness.session: username, full name, email, phone, ID
        // card, gender "1", password, balance and profit share. The log-in tests use the password
        // "secret".
        AppHarness.server.addUser("budi", "Budi", "budi@mail.example", "0812", "3174", "1", "secret", 0, 0);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        // Returns null when the field has no error, instead of failing on toString.
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String waitNext(Activity activity) throws Exception {
        // Only peeks, so the intent stays queued for nextStarted to consume.
        AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return AppHarness.nextStarted(activity);
    }

    private static SweetAlertDialog shownAlert() throws Exception {
        // Checks isShowing as well as existence, because the latest dialog can already exist
        // before the screen shows it.
        AppHarness.waitFor(() -> AppHarness.alert() != null && AppHarness.alert().isShowing());
        return AppHarness.alert();
    }

    /** The screen the log-in screen's link opens. */
    private static Activity fromLogin(int link) throws Exception {
        // Launches log-in, taps the link, then launches whatever screen it asked for, using the
        // intent it sent.
        Activity loginScreen = AppHarness.launch(login.class, null);
        tap(loginScreen, link);
        return AppHarness.next(loginScreen);
    }

    private static void fillSignUp(Activity signup, String username, String email) {
        // The full name is derived from the username, so "sari" gives "Sari sari". Phone, ID card
        // and password are the same for every user.
        String[] values = {username, "Sari " + username, email, "0812", "3174", "secret"};
        for (int i = 0; i < values.length; i++) {
            type(signup, SIGNUP_FIELDS[i], values[i]);
        }
    }

    /** The session login stores, and the server accepting it. */
    private static void assertSession(Map<String, String> user) throws Exception {
        // Each stored field must equal the server's record for that user.
        assertEquals(user.get("user_id"), prefs().getString("user_id", null));
        assertEquals(user.get("kode_hotspot"), prefs().getString("kode_hotspot", null));
        assertEquals(user.get("gender"), prefs().getString("gender", null));
        // A post carrying the stored user_id and token must report status true, which shows the
        // token is a live server session.
        assertTrue(AppHarness.api("detail_user.php", AppHarness.withSession()).getBoolean("status"));
    }

    @Test
    public void signUpCreatesAccountStoresSessionAndShowsMifiCode() throws Exception {
        Activity signup = fromLogin(R.id.linkSignUp);
        fillSignUp(signup, "sari", "sari@mail.example");
        tap(signup, R.id.radioFemale);
        tap(signup, R.id.btnSignUp);
        // Waits without consuming, because the test needs the intent itself to read its extra.
        AppHarness.waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);
        Intent next = AppHarness.nextIntent(signup);
        Map<String, String> user = AppHarness.server.user("sari");
        assertEquals("sari@mail.example", user.get("email"));
        // The female radio is stored as gender "2"; addBudi uses "1".
        assertEquals("2", user.get("gender"));
        assertEquals(MifiCode.class.getName(), next.getComponent().getClassName());
        // The extra carries the hotspot code the server assigned at sign-up.
        assertEquals(user.get("kode_hotspot"), next.getStringExtra("MifiCodeFromRegistered"));
        assertSession(user);
    }

    @Test
    public void signUpMarksEveryEmptyFieldAndShowsTakenUsername() throws Exception {
        addBudi();
        Activity signup = fromLogin(R.id.linkSignUp);
        // A single tap with nothing filled marks all six fields and the gender radio together, and
        // the button label stays unchanged.
        tap(signup, R.id.btnSignUp);
        for (int id : SIGNUP_FIELDS) {
            assertEquals("This field is required", error(signup, id));
        }
        assertEquals("This field is required", error(signup, R.id.radioFemale));
        assertEquals("SIGN UP", text(signup, R.id.btnSignUp));

        // The username "budi" already exists, while the email is new, so the refusal can only come
        // from the username.
        fillSignUp(signup, "budi", "other@mail.example");
        tap(signup, R.id.radioMale);
        tap(signup, R.id.btnSignUp);
        assertEquals("The username is already taken", shownAlert().getContentText());
        assertNull(shadowOf(signup).peekNextStartedActivity());
        // An empty token means no session was stored.
        assertEquals("", prefs().getString("token", ""));
    }

    @Test
    public void logInByEmailStoresSessionAndOpensMain() throws Exception {
        addBudi();
        Activity screen = AppHarness.launch(login.class, null);
        type(screen, R.id.txtEmail, "budi@mail.example");
        type(screen, R.id.txtPassword, "secret");
        tap(screen, R.id.btnLogin);
        assertEquals(".MainActivity", waitNext(screen));
        assertSession(AppHarness.server.user("budi"));
    }

    @Test
    public void logInWrongPasswordThenUsernameLinksAndExistingSession() throws Exception {
        addBudi();
        Activity screen = AppHarness.launch(login.class, null);
        // The same field accepts a username as well as an email.
        type(screen, R.id.txtEmail, "budi");
        type(screen, R.id.txtPassword, "wrong");
        tap(screen, R.id.btnLogin);
        SweetAlertDialog alert = shownAlert();
        assertEquals("Wrong username or password", alert.getContentText());
        assertEquals("", prefs().getString("token", ""));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // Dismisses the alert before retrying with the right password.
        AppHarness.press(alert, SweetAlertDialog.BUTTON_CONFIRM);

        type(screen, R.id.txtPassword, "secret");
        tap(screen, R.id.btnLogin);
        assertEquals(".MainActivity", waitNext(screen));
        // After a successful log-in, the same screen's links still start sign-up and
        // forgot-password.
        tap(screen, R.id.linkSignUp);
        assertEquals(".signup", AppHarness.nextStarted(screen));
        tap(screen, R.id.linkForgotPassword);
        assertEquals(".ForgotPassword", AppHarness.nextStarted(screen));

        // A new log-in screen opened while a session is stored goes straight to MainActivity
        // without any input.
        assertEquals(".MainActivity", AppHarness.nextStarted(AppHarness.launch(login.class, null)));
    }

    @Test
    public void forgotPasswordByEmailThenLogin() throws Exception {
        addBudi();
        Activity forgot = fromLogin(R.id.linkForgotPassword);
        type(forgot, R.id.txtEmail, "budi@mail.example");
        tap(forgot, R.id.btnForgotPassword);
        SweetAlertDialog alert = shownAlert();
        assertEquals("Forgot Password", alert.getTitleText());
        assertEquals("A password reset link has been sent to budi@mail.example", alert.getContentText());
        // Nothing is started until the alert is confirmed.
        assertNull(shadowOf(forgot).peekNextStartedActivity());
        AppHarness.press(alert, SweetAlertDialog.BUTTON_CONFIRM);
        assertEquals(".login", AppHarness.nextStarted(forgot));
    }

    @Test
    public void forgotPasswordRequiredUnknownEmailAndLoginLink() throws Exception {
        Activity forgot = fromLogin(R.id.linkForgotPassword);
        tap(forgot, R.id.btnForgotPassword);
        // This screen's empty-field text differs from sign-up's.
        assertEquals("Required", error(forgot, R.id.txtEmail));
        assertEquals("SEND", text(forgot, R.id.btnForgotPassword));

        type(forgot, R.id.txtEmail, "nobody@mail.example");
        tap(forgot, R.id.btnForgotPassword);
        SweetAlertDialog alert = shownAlert();
        assertEquals("The email is not registered", alert.getContentText());
        AppHarness.press(alert, SweetAlertDialog.BUTTON_CONFIRM);
        // For an unknown email, confirming starts nothing.
        assertNull(AppHarness.nextStarted(forgot));

        TextView link = forgot.findViewById(R.id.subTextHeader);
        Spanned spanned = (Spanned) link.getText();
        // Takes the first clickable span in the header, and its text includes a leading space.
        ClickableSpan loginNow = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals(" Login Now", spanned.subSequence(spanned.getSpanStart(loginNow), spanned.getSpanEnd(loginNow)).toString());
        loginNow.onClick(link);
        assertEquals(".login", AppHarness.nextStarted(forgot));
    }

    @Test
    public void mifiCodeShownCopiedWithTooltipsThenConnectOrDone() throws Exception {
        // Creates budi on the server and stores a session that includes its hotspot code.
        AppHarness.session("budi", 0, 0);
        String code = prefs().getString("kode_hotspot", "");
        Activity mifi = AppHarness.launch(MifiCode.class,
                new Intent(AppHarness.app(), MifiCode.class).putExtra("MifiCodeFromRegistered", code));
        ClipboardManager clipboard = (ClipboardManager) AppHarness.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, text(mifi, R.id.txtMifiCode));
        // The code is already on the clipboard when the screen opens, without any tap.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(AppHarness.texts(mifi).contains("Silahkan salin kode unik MiFi"));

        // Overwrites the clipboard so the next check proves the copy tap writes the code again.
        clipboard.setPrimaryClip(ClipData.newPlainText("other", "other"));
        tap(mifi, R.id.copyUniqCode);
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After copying, the screen shows the tooltip for the next step.
        assertTrue(AppHarness.texts(mifi).contains("Pilih Wifi / SSID freenternet"));

        tap(mifi, R.id.btnConnectNow);
        assertEquals(".WelcomeActivity", AppHarness.nextStarted(mifi));
        tap(mifi, R.id.btnDone);
        assertEquals(".MainActivity", AppHarness.nextStarted(mifi));
        // Done removes the stored hotspot code.
        assertFalse(prefs().contains("kode_hotspot"));
    }

    @Test
    public void mifiCodeWithoutAnyCodeOpensSignUp() throws Exception {
        // With no extra and no stored session, the screen sends the user to sign-up.
        assertEquals(".signup", AppHarness.nextStarted(AppHarness.launch(MifiCode.class, null)));
    }

    @Test
    public void welcomeVideoThenWifiPickerAndSecondVisitStraightToPicker() throws Exception {
        AppHarness.session("budi", 0, 0);
        Activity mifi = AppHarness.launch(MifiCode.class, null);
        tap(mifi, R.id.btnConnectNow);
        Activity welcome = AppHarness.next(mifi);
        assertEquals("Welcome", text(welcome, R.id.textHeader));

        tap(welcome, R.id.btnVideoTutorial);
        Activity video = AppHarness.next(welcome);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_view));
        // The player's URI ends with the id of the raw tutorial video.
        assertTrue(player.getVideoURIString().endsWith("/" + R.raw.tustus));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        tap(welcome, R.id.btnConnectWifi);
        assertEquals(PICKER, AppHarness.nextStarted(welcome));
        // The welcome screen finishes itself once it starts the picker.
        assertTrue(welcome.isFinishing());

        // On a second visit, the welcome screen opens the picker at once and finishes.
        tap(mifi, R.id.btnConnectNow);
        Activity again = AppHarness.next(mifi);
        assertEquals(PICKER, AppHarness.nextStarted(again));
        assertTrue(again.isFinishing());
    }
}
