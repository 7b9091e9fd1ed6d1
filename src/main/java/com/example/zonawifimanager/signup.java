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

import net.soulwolf.widget.materialradio.MaterialRadioButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up: creates the account on the server, stores the session as login does and shows the new
 * MiFi code.
 */
public class signup extends AppCompatActivity {
    Button btnSignUp;
    EditText txtUsername, txtFullName, txtEmail, txtPhoneNumber, txtIdCardNumber, txtPassword;
    MaterialRadioButton radioMale, radioFemale;
    TextView textHeader, linkLogin;
    Context tContext;
    String langSelected = "";
    String requiredText = "This field is required";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        tContext = this;

        textHeader = (TextView) findViewById(R.id.textHeader);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtFullName = (EditText) findViewById(R.id.txtFullName);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
        txtIdCardNumber = (EditText) findViewById(R.id.txtIdCardNumber);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        radioMale = (MaterialRadioButton) findViewById(R.id.radioMale);
        radioFemale = (MaterialRadioButton) findViewById(R.id.radioFemale);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        linkLogin = (TextView) findViewById(R.id.linkLogin);

        List<Config> getLang = Config.find(Config.class, "key = ?", "language");
        for (Config dataLang : getLang) {
            langSelected = dataLang.value;
            if (dataLang.value.equals("ina")) {
                textHeader.setText("Daftar");
                txtUsername.setHint("Username");
                txtFullName.setHint("Nama Lengkap");
                txtEmail.setHint("Email");
                txtPhoneNumber.setHint("Nomor Telepon");
                txtIdCardNumber.setHint("Nomor KTP");
                txtPassword.setHint("Kata Sandi");
                radioMale.setText("Laki-laki");
                radioFemale.setText("Perempuan");
                btnSignUp.setText("DAFTAR");
                linkLogin.setText("Sudah punya akun? Login Sekarang");
                requiredText = "Field ini wajib diisi";
            } else {
                textHeader.setText("Sign Up");
                txtUsername.setHint("Username");
                txtFullName.setHint("Full Name");
                txtEmail.setHint("Email");
                txtPhoneNumber.setHint("Phone Number");
                txtIdCardNumber.setHint("ID Card Number");
                txtPassword.setHint("Password");
                radioMale.setText("Male");
                radioFemale.setText("Female");
                btnSignUp.setText("SIGN UP");
                linkLogin.setText("Already have an account? Login Now");
                requiredText = "This field is required";
            }
        }

        linkLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(signup.this, login.class));
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every empty field is marked in one tap, as on the other forms.
                boolean isReady = true;
                for (EditText field : new EditText[]{txtUsername, txtFullName, txtEmail, txtPhoneNumber, txtIdCardNumber, txtPassword}) {
                    if (field.length() <= 0) {
                        field.setError(requiredText);
                        isReady = false;
                    }
                }
                String gender = "";
                if (radioMale.isChecked()) {
                    gender = "1";
                } else if (radioFemale.isChecked()) {
                    gender = "2";
                } else {
                    radioFemale.setError(requiredText);
                    isReady = false;
                }
                if (!isReady) {
                    return;
                }

                final String txtPrevios = btnSignUp.getText().toString();
                btnSignUp.setEnabled(false);
                btnSignUp.setText("Please Wait...");

                AndroidNetworking.post(Base.Url + "api/register.php")
                        .addBodyParameter("username", txtUsername.getText().toString())
                        .addBodyParameter("nama", txtFullName.getText().toString())
                        .addBodyParameter("email", txtEmail.getText().toString())
                        .addBodyParameter("tlp", txtPhoneNumber.getText().toString())
                        .addBodyParameter("nik", txtIdCardNumber.getText().toString())
                        .addBodyParameter("gender", gender)
                        .addBodyParameter("password", txtPassword.getText().toString())
                        .addBodyParameter("lang", langSelected)
                        .setTag("I Wan't This")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                btnSignUp.setEnabled(true);
                                btnSignUp.setText(txtPrevios);
                                try {
                                    String message = response.getString("message");
                                    boolean status = response.getBoolean("status");
                                    if (status) {
                                        login.storeSession(getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE), response);
                                        Intent intent = new Intent(signup.this, MifiCode.class);
                                        intent.putExtra("MifiCodeFromRegistered", response.getString("kode_hotspot"));
                                        startActivity(intent);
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
                                btnSignUp.setEnabled(true);
                                btnSignUp.setText(txtPrevios);
                                Log.v("Signup Activity", "AnError : " + anError.getMessage());
                            }
                        });
            }
        });
    }
}
