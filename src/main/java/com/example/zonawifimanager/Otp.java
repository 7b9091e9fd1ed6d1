/*
 * Verifies a one-time code before letting the user change a bank account, phone number or
 * password, chosen by the "type" extra. onCreate labels the screen by the stored language, starts
 * a six-minute countdown and asks the server to send a code. Every edit of the code field re-runs
 * ValidateOTP, which posts the code to the server only once at least four digits are typed and a
 * send has succeeded. A valid code opens the matching change screen, and a rejected one clears the
 * field. Back presses go through a confirmation dialog, and onDestroy stops the countdown.
 */
package com.example.zonawifimanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.example.zonawifimanager.Library.General;
import com.example.zonawifimanager.Model.Base;
import com.example.zonawifimanager.Model.Config;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;

import es.dmoral.toasty.Toasty;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Otp extends AppCompatActivity{
    private TextView txtResendOtp;
    private TextView txtOtpCode;
    private TextView txtIntervalSendOtp;
    public TextView textHeader,txtSubHeader,txtSubSubHeader;
    Button btnBack;
    private AutoLinkTextView txtResendOtpAutoLink;
    /**
     * type is the screen choice from the intent ("1", "2" or "3"); valueTypeOTP is the number the
     * send request uses for it.
     */
    String type,valueTypeOTP;
    /**
     * Lang holds the last "language" Config value and selects the dialog texts in both requests
     * and in willGoBack.
     */
    String Lang;
    /**
     * getOtp, both ValidateOTP paths, RequestOTPCode and onDestroy all share countDown;
     * ValidateOTP sets it to null when a validation attempt cancels it.
     */
    CountDownTimer countDown;
    private Activity activity;
    private Context tContext;

    /**
     * Becomes true only after send_otp answers with status true; until then, typed digits never
     * reach the server.
     */
    private boolean OTPCodeSent = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp);

        // The send request numbers its types differently from the intent: intent "2" (phone) sends
        // "3" and intent "3" (password) sends "2", while "1" maps to itself. Any other value
        // leaves valueTypeOTP null.
        type = getIntent().getStringExtra("type");
        if(type.equals("1")){ //BANK ACCOUNT
            valueTypeOTP = "1";
        }
        if(type.equals("2")){ //PHONE NUMBER
            valueTypeOTP = "3";
        }
        if(type.equals("3")){ //PASSWORD
            valueTypeOTP = "2";
        }

        // Kept so the network callbacks and the success runnable can reach this activity and its
        // context.
        tContext = this;
        activity = this;

        txtResendOtp = (TextView) findViewById(R.id.txtResendOtp);
        txtOtpCode = (TextView) findViewById(R.id.txtOtpCode);
        txtIntervalSendOtp = (TextView) findViewById(R.id.txtIntervalSendOtp);
        textHeader = (TextView) findViewById(R.id.textHeader);
        txtSubHeader = (TextView) findViewById(R.id.txtSubHeader);
        txtSubSubHeader = (TextView) findViewById(R.id.txtSubSubHeader);
        btnBack =(Button) findViewById(R.id.btnBack);
        txtResendOtpAutoLink = (AutoLinkTextView) findViewById(R.id.txtResendOtpAutoLink);

        String[] value = {"language"};
        txtResendOtpAutoLink.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
        // The custom regex needs the whitespace before the phrase, so only the trailing "Kirim
        // Ulang Sekarang" or "Resend Now" becomes the clickable link, not the question before it.
        Iterator<Config> iterator = Config.find(Config.class, "key = ?",value).iterator();
        while (iterator.hasNext()){
            Config config = iterator.next();
            Lang = config.value;
            if(config.value.equals("ina")){
                textHeader.setText("Kode Konfirmasi");
                txtSubHeader.setText("Silakan periksa Kotak Masuk rmail Anda untuk Nomor Kode");
                txtSubSubHeader.setText("Input 4 Nomor Kode ");
                txtResendOtp.setText("Tidak punya Kode? Kirim Ulang Sekarang");
                txtResendOtpAutoLink.setCustomRegex("\\sKirim Ulang Sekarang\\b");
                txtResendOtpAutoLink.setAutoLinkText("Tidak punya Kode? Kirim Ulang Sekarang");
                txtResendOtpAutoLink.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }else{
                textHeader.setText("Confirmation Code ");
                txtSubHeader.setText("Please check your message Inbox for Code Number");
                txtSubSubHeader.setText("Input 4 Code Number ");
                txtResendOtp.setText("No have Code? Resend Now");
                txtResendOtpAutoLink.setCustomRegex("\\sResend Now\\b");
                txtResendOtpAutoLink.setAutoLinkText("No have Code? Resend Now");
                txtResendOtpAutoLink.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
        }

        // Each keystroke revalidates; ValidateOTP itself decides whether enough digits are present
        // to send.
        txtOtpCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ValidateOTP();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Otp.this.willGoBack();
            }
        });

        // Both the link and the plain resend text request a new code.
        txtResendOtpAutoLink.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                RequestOTPCode();
            }
        });

        txtResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestOTPCode();
            }
        });

        // Timer first, then the send request: the request's success handler cancels this timer and
        // starts a fresh one.
        getOtp();
        RequestOTPCode();

        // OTPCodeSent is still false here because the send answer arrives later, so this call only
        // logs and returns.
        ValidateOTP();

        Toasty.Config.getInstance()
                .tintIcon(true) // optional (apply textColor also to the icon)
                .apply();

    }

    /**
     * Works on a digits-only copy of the field. For "12-34", stripping non-digits gives "1234"
     * with length 4, so the check passes once a code has been sent. Five or more digits also pass,
     * since the test is at least four.
     */
    public void ValidateOTP(){

        String InputOTPCode = "";
        if (txtOtpCode.getText().length() > 0) {
            String cleanString = txtOtpCode.getText().toString().replaceAll("[^0-9]", "");
            InputOTPCode = cleanString;
        }

        Log.v("OTPCode","INPUT OTP CODE LENGTH : " + InputOTPCode.length() + " || OTP CODE SENT : "+ OTPCodeSent);

        if ((!InputOTPCode.isEmpty() && InputOTPCode.length() >= 4) && OTPCodeSent) {

            // The countdown is stopped and cleared before the server answers; only a later
            // successful resend restarts it.
            if(countDown != null){
                countDown.cancel();
                countDown = null;
            }

            // On success, the runnable opens the change screen matching type. On failure, the
            // field is cleared, which fires the watcher again with an empty code and so sends
            // nothing.
            ValidateOTP(activity, InputOTPCode,new Runnable() {
                @Override
                public void run() {
                    if(type.equals("1")){
                        Intent changeBank = new Intent(Otp.this, ChangeBankAccount.class);
                        activity.startActivity(changeBank);
                    }
                    if(type.equals("2")){
                        Intent changePhone = new Intent(Otp.this, ChangePhoneNumber.class);
                        activity.startActivity(changePhone);
                    }
                    if(type.equals("3")){
                        Intent changePass = new Intent(Otp.this, ChangePassword.class);
                        activity.startActivity(changePass);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    txtOtpCode.setText("");
                }
            });
        }
    }

    /**
     * Shows a non-cancellable progress dialog, posts user_id, token, otp and lang to
     * check_otp.php, and expects JSON with "message" and "status". Status true runs
     * onOtpSuccessValidate. Status false shows the server message, then runs onOtpFailedValidate.
     * A malformed reply or a network error also runs onOtpFailedValidate, so the caller's failure
     * path covers all three cases.
     */
    public void ValidateOTP(final Activity activityParams, final String otp, final Runnable onOtpSuccessValidate,final Runnable onOtpFailedValidate){

        SweetAlertDialog pDialog = new SweetAlertDialog(Otp.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        if(Lang.equals("ina")){
            pDialog.setTitleText("Tunggu Sebentar...");
        }else{
            pDialog.setTitleText("Please Wait...");
        }
        pDialog.setCancelable(false);
        pDialog.show();

        // A missing token or user_id is posted as an empty string.
        SharedPreferences sharedPreference = this.tContext.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
        final String token = sharedPreference.getString("token" , "");
        final String user_id = sharedPreference.getString("user_id" , "");

        AndroidNetworking.post(Base.Url+"api/check_otp.php")
                .addBodyParameter("user_id",user_id)
                .addBodyParameter("token",token)
                .addBodyParameter("otp",otp)
                .addBodyParameter("lang",Lang)
                .setTag("I Wan't This")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        pDialog.dismiss();
                        try {
                            final String message = response.getString("message");
                            boolean status = response.getBoolean("status");
                            if(status){

                                // Both outcomes are posted through activityParams.runOnUiThread,
                                // so the runnables touch views on the UI thread.
                                activityParams.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onOtpSuccessValidate.run();
                                    }
                                });

                            }else{

                                activityParams.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toasty.error(Otp.this.tContext, message, Toast.LENGTH_SHORT, true).show();
                                        onOtpFailedValidate.run();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            pDialog.hide();
                            pDialog.dismiss();
                            // A reply without a usable "message" or "status" shows the parse error
                            // and counts as a failed validation.
                            activityParams.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toasty.error(Otp.this.tContext, "Something Went Wrong Validate OTP : " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                                    onOtpFailedValidate.run();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        pDialog.hide();
                        pDialog.dismiss();
                        activityParams.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Network failures are only logged, with no toast, before the
                                // failure runnable clears the field.
                                Log.v("OTP Activity Error", "AnError Validate OTP : " + anError.getMessage());
                                onOtpFailedValidate.run();
                            }
                        });
                    }
                });
    }

    private void getOtp(){
        // Counts 360000 ms, six minutes, in one-second ticks. Each tick shows minutes and leftover
        // seconds: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
        countDown = new CountDownTimer(360000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                );
                txtIntervalSendOtp.setText(hms);
            }

            @Override
            public void onFinish() {
                // onTick is not guaranteed to show zero, so the display is set explicitly when the
                // timer ends.
                txtIntervalSendOtp.setText("00:00");
            }
        }.start();

    }

    /**
     * Behind a progress dialog, asks send_otp.php to send a code of type valueTypeOTP for the
     * stored user_id and token. A true status marks the code as sent, restarts the countdown from
     * six minutes and shows the server message. A false status, a malformed reply or a network
     * error shows an error toast and leaves OTPCodeSent unchanged, so an earlier successful send
     * still lets validation run.
     */
    private void RequestOTPCode() {
        SweetAlertDialog pDialog = new SweetAlertDialog(Otp.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        if(Lang.equals("ina")){
            pDialog.setTitleText("Tunggu Sebentar...");
        }else{
            pDialog.setTitleText("Please Wait...");
        }
        pDialog.setCancelable(false);
        pDialog.show();

        SharedPreferences sharedPreference = this.tContext.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
        final String token = sharedPreference.getString("token" , "");
        final String user_id = sharedPreference.getString("user_id" , "");

        AndroidNetworking.post(Base.Url+"api/send_otp.php")
                .addBodyParameter("user_id",user_id)
                .addBodyParameter("token",token)
                .addBodyParameter("type_otp",valueTypeOTP)
                .addBodyParameter("lang",Lang)
                .setTag("I Wan't This")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        pDialog.hide();
                        try {
                            String message = response.getString("message");
                            boolean status = response.getBoolean("status");

                            Log.v("Message OTP",message);

                            if(status){

                                // Setting this flag lets the next keystroke with four or more
                                // digits reach check_otp.php.
                                OTPCodeSent = true;
                                // A new code gets a new countdown.
                                if(countDown != null){
                                    countDown.cancel();
                                }
                                getOtp();

                                Toasty.success(Otp.this.tContext, message, Toast.LENGTH_SHORT, true).show();
                            }else{
                                Toasty.error(Otp.this.tContext, message, Toast.LENGTH_SHORT, true).show();
                            }

                        } catch (JSONException e) {
                            Log.v("Message OTP Error",e.getMessage());
                            Toasty.error(Otp.this.tContext, "Something Went Wrong " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.v("OTP Activity Error","AnError : " + anError.getMessage());
                        pDialog.dismiss();
                        pDialog.hide();
                        Toasty.error(Otp.this.tContext, "Something Went Wrong " + anError.getMessage(), Toast.LENGTH_SHORT, true).show();
                    }
                });
    }

    /**
     * Asks for confirmation in the current language. Only the confirm button finishes the
     * activity; the cancel runnable does nothing and leaves the screen open.
     */
    public void willGoBack(){
        final Activity activity = this;
        String confirmTitle;
        String txtConfirmBody;
        String confirmTxtBtnYes;
        String confirmTxtBtnNo;
        if(Lang.equals("ina")){
            confirmTitle = "Konfirmasi";
            txtConfirmBody = "Yakin ingin menutup halaman ini?";
            confirmTxtBtnYes = "Yakin";
            confirmTxtBtnNo = "Batal";
        }else{
            confirmTitle = "Confirmation";
            txtConfirmBody = "Are you sure to close this page?";
            confirmTxtBtnYes = "Im Sure";
            confirmTxtBtnNo = "Cancel";
        }
        General.Confirmation(this,confirmTitle,txtConfirmBody,confirmTxtBtnYes,confirmTxtBtnNo, SweetAlertDialog.WARNING_TYPE , new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        },new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same confirmation instead of closing at once.
        willGoBack();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the timer no longer writes to txtIntervalSendOtp after the
        // activity is destroyed.
        if(countDown != null){
            countDown.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        // Returning true consumes the back key, so the default handling does not finish the
        // activity before the dialog is answered; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            willGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
