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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in by email or username and password. A stored token counts as an existing session and goes
 * straight to MainActivity.
 */
public class login extends AppCompatActivity {
    Button btnLogin;
    EditText txtEmail, txtPassword;
    TextView textHeader, linkForgotPassword, linkSignUp;
    Context tContext;
    SharedPreferences session;
    String langSelected = "";
    String requiredText = "This field is required";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        tContext = this;
        session = getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
        if (!session.getString("token", "").isEmpty()) {
            startActivity(new Intent(login.this, MainActivity.class));
        }

        textHeader = (TextView) findViewById(R.id.textHeader);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        linkForgotPassword = (TextView) findViewById(R.id.linkForgotPassword);
        linkSignUp = (TextView) findViewById(R.id.linkSignUp);

        List<Config> getLang = Config.find(Config.class, "key = ?", "language");
        for (Config dataLang : getLang) {
            langSelected = dataLang.value;
            if (dataLang.value.equals("ina")) {
                textHeader.setText("Masuk");
                txtEmail.setHint("Email atau Username");
                txtPassword.setHint("Kata Sandi");
                btnLogin.setText("MASUK");
                linkForgotPassword.setText("Lupa Kata Sandi?");
                linkSignUp.setText("Belum punya akun? Daftar Sekarang");
                requiredText = "Field ini wajib diisi";
            } else {
                textHeader.setText("Login");
                txtEmail.setHint("Email or Username");
                txtPassword.setHint("Password");
                btnLogin.setText("LOGIN");
                linkForgotPassword.setText("Forgot Password?");
                linkSignUp.setText("Don't have an account? Sign Up Now");
                requiredText = "This field is required";
            }
        }

        linkForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(login.this, ForgotPassword.class));
            }
        });

        linkSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(login.this, signup.class));
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = txtEmail.getText().toString();
                String password = txtPassword.getText().toString();

                // Each empty field is marked on its own, so every missing field shows an error at
                // once.
                if (username.isEmpty() || password.isEmpty()) {
                    if (username.isEmpty()) {
                        txtEmail.setError(requiredText);
                    }
                    if (password.isEmpty()) {
                        txtPassword.setError(requiredText);
                    }
                    return;
                }

                final String txtPrevios = btnLogin.getText().toString();
                btnLogin.setEnabled(false);
                btnLogin.setText("Please Wait...");

                AndroidNetworking.post(Base.Url + "api/login.php")
                        .addBodyParameter("username", username)
                        .addBodyParameter("password", password)
                        .addBodyParameter("lang", langSelected)
                        .setTag("I Wan't This")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                btnLogin.setEnabled(true);
                                btnLogin.setText(txtPrevios);
                                try {
                                    String message = response.getString("message");
                                    boolean status = response.getBoolean("status");
                                    if (status) {
                                        storeSession(session, response);
                                        startActivity(new Intent(login.this, MainActivity.class));
                                    } else {
                                        General.Alert(tContext, textHeader.getText().toString(), message, "Ok", SweetAlertDialog.ERROR_TYPE, new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                btnLogin.setEnabled(true);
                                btnLogin.setText(txtPrevios);
                                Log.v("Login Activity", "AnError : " + anError.getMessage());
                            }
                        });
            }
        });
    }

    /**
     * Stores the keys the other screens read: token, user_id, kode_hotspot and gender ("1" male,
     * "2" female).
     */
    static void storeSession(SharedPreferences session, JSONObject response) throws JSONException {
        SharedPreferences.Editor editor = session.edit();
        editor.putString("token", response.getString("token"));
        editor.putString("user_id", response.getString("user_id"));
        editor.putString("kode_hotspot", response.getString("kode_hotspot"));
        editor.putString("gender", response.getString("gender"));
        editor.commit();
    }
}
