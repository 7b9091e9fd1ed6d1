/*
 * Opens the Otp screen with each type its callers pass and checks where a correct code leads: 1 to
 * the bank account screen, 2 to the phone number screen and 3 to the password screen. Each test
 * seeds a new user, and the code it types is read from that user's server record. A toast saying
 * the code was sent marks that the code exists. The tests also cover the countdown, a wrong code,
 * a resend and the confirm-before-close dialog.
 */
package com.example.zonawifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The OTP screen, as Settings and History open it. */
@RunWith(RobolectricTestRunner.class)
public class OtpTest {
    private static final String SENT = "The OTP code has been sent";
    /**
     * Static, so it keeps counting across the tests in a run and gives each test a distinct user
     * name.
     */
    private static int count;
    private String user;

    @Before
    public void setUp() {
        AppHarness.startServer();
        AppHarness.language("eng");
        user = "otp" + ++count;
        AppHarness.session(user, 0, 0);
    }

    /** Otp as its callers start it, once the server's code has arrived. */
    private Otp open(String type) throws Exception {
        Otp otp = AppHarness.launch(Otp.class, new Intent(AppHarness.app(), Otp.class).putExtra("type", type));
        // Waiting for this toast means the server has stored the code before any test reads it.
        AppHarness.waitFor(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        return otp;
    }

    /**
     * Setting the text alone submits the code. The wait ends on any toast other than the sent
     * message or on a started screen, so it covers both a refusal and a success.
     */
    private void type(Otp otp, String code) throws Exception {
        ((TextView) otp.findViewById(R.id.txtOtpCode)).setText(code);
        AppHarness.waitFor(() -> !SENT.equals(ShadowToast.getTextOfLatestToast()) || shadowOf(otp).peekNextStartedActivity() != null);
    }

    /** The countdown's mm:ss in seconds. */
    private static int seconds(TextView countdown) {
        // Expects exactly minutes and seconds: "05:45" gives 5*60+45 = 345.
        String[] mmss = countdown.getText().toString().split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    @Test
    public void theLatestCodeOpensTheBankAccountScreen() throws Exception {
        Otp otp = open("1");
        TextView countdown = otp.findViewById(R.id.txtIntervalSendOtp);
        int start = seconds(countdown);
        // The countdown starts a little under six minutes, which allows for time that passes
        // before the first read.
        assertTrue(start > 340 && start <= 360);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        // After 75 seconds of virtual time the count must drop by 75, within one second.
        assertEquals(start - 75, seconds(countdown), 1);
        type(otp, AppHarness.server.user(user).get("otp"));
        assertEquals(".ChangeBankAccount", AppHarness.nextStarted(otp));
    }

    @Test
    public void aWrongCodeIsRefusedAndClearedThenAResentCodeOpensThePasswordScreen() throws Exception {
        Otp otp = open("3");
        String first = AppHarness.server.user(user).get("otp");
        // The wrong code is the right one plus one, wrapped and zero-padded to four digits: 9999
        // gives 0000 and 0042 gives 0043.
        type(otp, String.format("%04d", (Integer.parseInt(first) + 1) % 10000));
        assertEquals("Wrong OTP code", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) otp.findViewById(R.id.txtOtpCode)).getText().toString());
        assertNull(AppHarness.nextIntent(otp));

        // Clearing toasts first means the wait below can only see the toast from the resend.
        ShadowToast.reset();
        TextView link = otp.findViewById(R.id.txtResendOtpAutoLink);
        Spanned text = (Spanned) link.getText();
        // The resend link is a clickable span inside the text, so its first span is clicked
        // directly.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        AppHarness.waitFor(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the server again because the resend replaces it.
        type(otp, AppHarness.server.user(user).get("otp"));
        assertEquals(".ChangePassword", AppHarness.nextStarted(otp));
    }

    @Test
    public void thePhoneFlowGetsACodeOnlyByMailAndOpensThePhoneScreen() throws Exception {
        Otp otp = open("2");
        // A type-3 request made through the API gets no otpnumber in its reply.
        assertFalse(AppHarness.api("send_otp.php", AppHarness.withSession("type_otp", "3")).has("otpnumber"));
        type(otp, AppHarness.server.user(user).get("otp"));
        assertEquals(".ChangePhoneNumber", AppHarness.nextStarted(otp));
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        Otp otp = open("1");
        otp.findViewById(R.id.btnBack).performClick();
        SweetAlertDialog ask = AppHarness.alert();
        assertEquals("Are you sure to close this page?", ask.getContentText());
        AppHarness.press(ask, SweetAlertDialog.BUTTON_CANCEL);
        assertFalse(otp.isFinishing());

        // The back key must show one more dialog rather than close the screen.
        int shown = ShadowDialog.getShownDialogs().size();
        otp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        otp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        AppHarness.press(AppHarness.alert(), SweetAlertDialog.BUTTON_CANCEL);

        otp.onBackPressed();
        // onBackPressed must show a new dialog rather than the first one; only confirming it
        // finishes the activity.
        assertTrue(AppHarness.alert() != ask && AppHarness.alert().isShowing());
        AppHarness.press(AppHarness.alert(), SweetAlertDialog.BUTTON_CONFIRM);
        assertTrue(otp.isFinishing());
    }
}
