/*
 * Robolectric tests for the screens that change the bank account, GoPay, OVO, phone number and
 * password. Each test starts a fresh server and signs up a new user with a stored session. The
 * bank and password screens are reached through Otp with a type extra, and the others are launched
 * directly. The tests fill fields, tap save, wait for the alert with the expected content, then
 * check the next intent and the server record. settle is used where the check is that no alert or
 * request followed.
 */
package com.example.zonawifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.zonawifimanager.Model.Base;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bank account, GoPay, OVO, phone number and password screens. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountTest {
    private static final int[] FIELDS = {R.id.txtOldPassword, R.id.txtNewPassword, R.id.txtConfirmationPassword};
    /**
     * Static across tests, so each test gets its own username: acc1, acc2 and so on.
     */
    private static int count;
    private String user;

    @Before
    public void setUp() {
        AppHarness.startServer();
        AppHarness.language("eng");
        user = "acc" + ++count;
        AppHarness.session(user, 0, 0);
    }

    private Map<String, String> server() {
        return AppHarness.server.user(user);
    }

    /** The screen a validated Otp of that type opens (Settings: "1" payment method, "3" password). */
    private Activity fromOtp(String type) throws Exception {
        // The type extra picks the screen Otp opens next. The test waits for the "code sent" toast
        // before typing the server's OTP, and Otp then moves on by itself without a button tap.
        Otp otp = AppHarness.launch(Otp.class, new Intent(AppHarness.app(), Otp.class).putExtra("type", type));
        AppHarness.waitFor(() -> "The OTP code has been sent".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) otp.findViewById(R.id.txtOtpCode)).setText(server().get("otp"));
        AppHarness.waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        return AppHarness.next(otp);
    }

    private static String fill(Activity screen, int id, String text) {
        TextView field = screen.findViewById(id);
        field.setText(text);
        return text;
    }

    private static CharSequence error(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getError();
    }

    /** Lets answers in flight arrive, for checking that nothing came. */
    private static void settle() throws Exception {
        // Sleeps in real time so HTTP threads can answer, then runs any callbacks they posted to
        // the main looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps save and waits for the alert it brings, with that content. */
    private static SweetAlertDialog save(Activity screen, String message) throws Exception {
        screen.findViewById(R.id.btnSaveChanged).performClick();
        // Matching the content text stops an earlier alert that is still showing from satisfying
        // the wait.
        AppHarness.waitFor(() -> AppHarness.alert() != null && AppHarness.alert().isShowing() && message.equals(AppHarness.alert().getContentText()));
        return AppHarness.alert();
    }

    /** Presses the alert's OK and checks that MainActivity comes next. */
    private static void okToMain(Activity screen, SweetAlertDialog alert) {
        AppHarness.press(alert, SweetAlertDialog.BUTTON_CONFIRM);
        assertEquals(".MainActivity", AppHarness.nextStarted(screen));
    }

    /** Back asks first: "Cancel" stays, "Ok" goes to MainActivity. */
    private static void backAsksFirst(Activity screen) {
        screen.onBackPressed();
        // The expected text keeps its trailing space exactly as shown.
        assertEquals("Are you sure to cancel? ", AppHarness.alert().getContentText());
        AppHarness.press(AppHarness.alert(), SweetAlertDialog.BUTTON_CANCEL);
        // Cancel starts nothing.
        assertNull(AppHarness.nextIntent(screen));
        screen.onBackPressed();
        okToMain(screen, AppHarness.alert());
    }

    @Test
    public void bankAccountLoadedChangedAndSaved() throws Exception {
        // Stores an account on the server before the screen opens, so the screen has something to
        // load.
        AppHarness.api("update_rekening.php", AppHarness.withSession("bank", "Bank BNI", "norek", "111", "atasnama", "Ani"));
        Activity bank = fromOtp("1");
        MaterialSpinner spinner = bank.findViewById(R.id.selectBank);
        // The spinner fills in asynchronously, so the test waits until it shows the saved bank.
        AppHarness.waitFor(() -> "Bank BNI".equals(spinner.getText().toString()));
        assertEquals("111", ((TextView) bank.findViewById(R.id.txtAccountNumber)).getText().toString());
        assertEquals("Ani", ((TextView) bank.findViewById(R.id.txtAccountName)).getText().toString());

        // Index 3 is the entry saved as "Bank BCA", as the final assertion shows.
        spinner.setSelectedIndex(3);
        fill(bank, R.id.txtAccountNumber, "987654");
        fill(bank, R.id.txtAccountName, "Budi");
        okToMain(bank, save(bank, "The bank account has been saved"));
        assertEquals("Bank BCA 987654 Budi", server().get("bank") + " " + server().get("norek") + " " + server().get("atasnama"));
    }

    @Test
    public void bankBackAsksFirstAndThePlaceholderAndEmptyFieldsAllMarkedInOneTap() throws Exception {
        Activity bank = fromOtp("1");
        MaterialSpinner spinner = bank.findViewById(R.id.selectBank);
        backAsksFirst(bank);
        // Lets the screen's load of the (empty) saved account finish before save is tapped.
        settle(); // the saved account (none) has been loaded

        SweetAlertDialog before = AppHarness.alert();
        bank.findViewById(R.id.btnSaveChanged).performClick();
        assertEquals("Required", error(bank, R.id.txtAccountNumber));
        assertEquals("Required", error(bank, R.id.txtAccountName));
        settle();
        // The same alert object means no new dialog appeared, so no request was sent.
        assertSame(before, AppHarness.alert());
        assertEquals("", server().get("bank"));
        // The spinner left on its placeholder gets the same "Required" error as the empty fields.
        assertEquals("Required", spinner.getError());
    }

    @Test
    public void bankSaveRefusedOrFailedTellsWhy() throws Exception {
        Activity bank = AppHarness.launch(ChangeBankAccount.class, null);
        settle();
        ((MaterialSpinner) bank.findViewById(R.id.selectBank)).setSelectedIndex(3);
        fill(bank, R.id.txtAccountNumber, "987654");
        fill(bank, R.id.txtAccountName, "Budi");
        // Replacing the token makes the server refuse the save as an invalid session.
        AppHarness.app().getSharedPreferences("Freenternet@ZonaWifi.co.id", 0).edit().putString("token", "expired").commit();
        SweetAlertDialog refused = save(bank, "Invalid session, please log in again");
        assertEquals(SweetAlertDialog.ERROR_TYPE, refused.getAlerType());
        AppHarness.press(refused, SweetAlertDialog.BUTTON_CONFIRM);

        // Points the app's base URL away from the server replacement, so the next save fails and
        // shows the failure alert.
        Base.Url = "http://127.0.0.1:9/";
        bank.findViewById(R.id.btnSaveChanged).performClick();
        AppHarness.waitFor(() -> AppHarness.alert().isShowing() && AppHarness.alert().getContentText().startsWith("Something Went Wrong"));
        assertNull(AppHarness.nextIntent(bank));
        // Neither attempt changed the server's bank field.
        assertEquals("", server().get("bank"));
    }

    @Test
    public void goPayNumberRequiredThenSaved() throws Exception {
        Activity gopay = AppHarness.launch(ChangeGopay.class, null);
        gopay.findViewById(R.id.btnSaveChanged).performClick();
        // The empty field is marked before any request is made.
        assertEquals("This field is required", error(gopay, R.id.txtPhoneNumber));
        String number = fill(gopay, R.id.txtPhoneNumber, "081211112222");
        okToMain(gopay, save(gopay, "GoPay number has been updated"));
        assertEquals(number, server().get("gopay_number"));
    }

    @Test
    public void ovoNumberSaved() throws Exception {
        Activity ovo = AppHarness.launch(ChangeOvo.class, null);
        String number = fill(ovo, R.id.txtPhoneNumber, "081233334444");
        okToMain(ovo, save(ovo, "OVO number has been updated"));
        assertEquals(number, server().get("ovo_number"));
    }

    @Test
    public void phoneNumberSavedAndBackAsksFirst() throws Exception {
        Activity phone = AppHarness.launch(ChangePhoneNumber.class, null);
        String number = fill(phone, R.id.txtPhoneNumber, "081299998888");
        okToMain(phone, save(phone, "Phone number has been updated"));
        assertEquals(number, server().get("tlp"));
        // Even after a save and the move to MainActivity, back still asks first.
        backAsksFirst(phone);
    }

    @Test
    public void passwordChanged() throws Exception {
        Activity password = fromOtp("3");
        fill(password, R.id.txtOldPassword, "secret");
        fill(password, R.id.txtNewPassword, "n3w-pass");
        fill(password, R.id.txtConfirmationPassword, "n3w-pass");
        okToMain(password, save(password, "The password has been changed"));
        assertEquals("n3w-pass", server().get("password"));
    }

    @Test
    public void passwordMismatchEmptyFieldsAndWrongOldPassword() throws Exception {
        Activity password = fromOtp("3");
        SweetAlertDialog before = AppHarness.alert();
        password.findViewById(R.id.btnSaveChanged).performClick();
        for (int id : FIELDS) {
            assertEquals("This field is required", error(password, id));
        }

        fill(password, R.id.txtOldPassword, "secret");
        fill(password, R.id.txtNewPassword, "n3w-pass");
        fill(password, R.id.txtConfirmationPassword, "n3w-Pass");
        password.findViewById(R.id.btnSaveChanged).performClick();
        // The two new passwords differ only in letter case, and this alone triggers the mismatch
        // error.
        assertEquals("Password & Konfirmasi Password Doesn't Not", error(password, R.id.txtConfirmationPassword));
        settle();
        // No new alert appears, so the mismatch stops the save before any request.
        assertSame(before, AppHarness.alert());

        fill(password, R.id.txtOldPassword, "wrong");
        fill(password, R.id.txtConfirmationPassword, "n3w-pass");
        AppHarness.press(save(password, "The old password is wrong"), SweetAlertDialog.BUTTON_CONFIRM);
        // After the wrong-old-password alert is confirmed, all three fields are cleared.
        for (int id : FIELDS) {
            assertEquals("", ((TextView) password.findViewById(id)).getText().toString());
        }
        // The server password keeps its sign-up value.
        assertEquals("secret", server().get("password"));
        assertNull(AppHarness.nextIntent(password));
    }
}
