/*
 * Sends a password-reset request for an email address. On start it opens MainActivity if a login
 * token is already saved, then sets up localised labels and a tappable login link from the stored
 * language setting. The send button disables itself while the request to the forgot_password
 * endpoint runs, and restores its label when a reply or an error arrives. A true status in the
 * reply shows a success dialog whose callback opens the login screen; a false one shows an error
 * dialog and stays on this screen.
 */
package com.example.zonawifimanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {
    Button btnForgotPassword;
    EditText txtEmail;
    TextView textHeader;
    AutoLinkTextView subTextHeader;
    /**
     * Dialog title chosen in onCreate from the language setting and used when the server replies.
     */
    String titleAlert;
    Context tContext;
    /**
     * Shared preferences read here for the saved login token.
     */
    SharedPreferences session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        tContext = this;

        session = getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
        // Runs before the views are bound. A non-empty token starts MainActivity, but the rest of
        // onCreate still runs for this activity.
        checkSessionExist();

        textHeader = (TextView) findViewById(R.id.textHeader);
        subTextHeader = (AutoLinkTextView) findViewById(R.id.subTextHeader);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);

        // Enables custom-regex linking, so only the phrase matched by the regex set below becomes
        // clickable.
        subTextHeader.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);

        // Stays empty when no language record exists. In that case neither branch below runs, and
        // an empty lang is sent with the request.
        String langSelected = "";

        List<Config> getLang = Config.find(Config.class, "key = ?", "language");
        for (Config dataLang : getLang ) {
            langSelected = dataLang.value;
            if (dataLang.value.equals("ina")) {

                textHeader.setText("Lupa Kata Sandi");
                btnForgotPassword.setText("KIRIM");
                // Matches the whitespace and Login Sekarang at the end of the sentence set next,
                // making just that phrase the link.
                subTextHeader.setCustomRegex("\\sLogin Sekarang\\b");
                subTextHeader.setAutoLinkText("Sudah Ingat Kata Sandi? Login Sekarang");
                subTextHeader.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                titleAlert = "Lupa Kata Sandi";

            } else {

                textHeader.setText("Forgot Password");
                btnForgotPassword.setText("SEND");
                subTextHeader.setCustomRegex("\\sLogin Now\\b");
                subTextHeader.setAutoLinkText("Already Remember Your Password? Login Now");
                subTextHeader.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                titleAlert = "Forgot Password";
            }
        }

        // Any tap on the linked phrase opens the login screen; the mode and matched text are not
        // used.
        subTextHeader.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                Intent intent = new Intent(ForgotPassword.this, login.class);
                startActivity(intent);
            }
        });

        // langSelected is reassigned in the loop, so it is not effectively final and cannot be
        // captured by the listener. This single-assignment copy can.
        String finalLang = langSelected;
        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String email = txtEmail.getText().toString();
                // The label is saved before being replaced, so each path (empty input, reply or
                // error) can put it back.
                String txtPrevios = btnForgotPassword.getText().toString();

                // Disabling the button first stops repeated taps from sending duplicate requests
                // while one is pending.
                btnForgotPassword.setEnabled(false);
                btnForgotPassword.setText("Please Wait...");

                // Only an empty address is rejected locally. There is no format check, so a value
                // such as abc is sent to the server.
                if (email.isEmpty()) {
                    txtEmail.setError("Required");
                    btnForgotPassword.setEnabled(true);
                    btnForgotPassword.setText(txtPrevios);
                } else {

                    AndroidNetworking.post(Base.Url + "api/forgot_password.php")
                            .addBodyParameter("email", email)
                            .addBodyParameter("lang",finalLang)
                            .addBodyParameter("token","ZWN5RWNyRmhSZ3VxOHlzN0N3U29IWEFWUDY2OEM3d29OYWVTSk1WaThOQk5oQzNjQ1Vlek1BQVNNanNtLzNkYU9LWFYwaXcwamZFVkkyYi9ZOXN1T3dkV2ZHL01kWVdMQW1Id3dESFhlNWM9")
                            .setTag("I Wan't This")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    // Restored before parsing, so the button works again even if
                                    // the reply cannot be parsed.
                                    btnForgotPassword.setEnabled(true);
                                    btnForgotPassword.setText(txtPrevios);


                                    try {
                                        String message = response.getString("message");
                                        boolean status = response.getBoolean("status");

                                        // The same alert types as the other screens: success, or
                                        // error on failure.
                                        int type = SweetAlertDialog.SUCCESS_TYPE;

                                        if(!status)
                                        {
                                            type = SweetAlertDialog.ERROR_TYPE;
                                        }


                                        General.Alert(tContext,titleAlert,message,"Ok",type, new Runnable() {
                                            @Override
                                            public void run() {

                                                // status is assigned once, so the Runnable may
                                                // capture it. Only a true status leads on to the
                                                // login screen.
                                                if(status)
                                                {
                                                    Intent intent = new Intent(ForgotPassword.this, login.class);
                                                    startActivity(intent);
                                                }

                                            }
                                        });

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // Network or server failures only re-enable the button and log
                                    // the error; no dialog is shown.
                                    btnForgotPassword.setEnabled(true);
                                    btnForgotPassword.setText(txtPrevios);
                                    Log.v("Register Activty", "AnError : " + anError.getMessage());
                                }
                            });

                }

            }
        });

    }



    /**
     * Reads the saved token, with an empty string meaning none; any non-empty value counts as a
     * session.
     */
    private void checkSessionExist() {
        String token = session.getString("token","");

        if(!token.isEmpty())
        {
            startActivity(new Intent(ForgotPassword.this,MainActivity.class));
        }
    }

}
