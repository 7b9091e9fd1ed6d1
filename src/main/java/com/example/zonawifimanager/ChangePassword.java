/*
 * Lets a signed-in user change their password. onCreate picks Indonesian or English labels from a
 * stored language setting. The save button checks that all three fields are filled and that the
 * new and confirmation values match, then posts them with the saved user id and token to the
 * change_password endpoint. The language code in langSelected is shared by the labels, the
 * request's lang field, the alert titles and the back-press dialog. The server's status flag
 * decides the outcome: success leads to MainActivity, failure clears the fields.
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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ChangePassword extends AppCompatActivity {
    Context tContext;
    private EditText txtOldPassword,txtNewPassword,txtConfirmationPassword;
    private TextView textHeader,textSubHeader;
    private Button btnSaveChanged;

    /**
     * Defaults to ina, so Indonesian titles and messages are used when no language record is
     * stored; onCreate overwrites it from the stored setting.
     */
    private String langSelected ="ina";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this call and the fullscreen
        // flags come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        tContext = this;

        txtOldPassword = (EditText) findViewById(R.id.txtOldPassword);
        txtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
        txtConfirmationPassword = (EditText) findViewById(R.id.txtConfirmationPassword);
        btnSaveChanged = (Button) findViewById(R.id.btnSaveChanged);

        textHeader = (TextView) findViewById(R.id.textHeader);
        textSubHeader = (TextView) findViewById(R.id.textSubHeader);


        // Loads every Config record whose key is language. The loop keeps each value in turn, so
        // with several records the last one wins, and with none the layout's own texts and the ina
        // default stay.
        List<Config> getLang = Config.find(Config.class, "key = ?", "language");
        for (Config dataLang :getLang )
        {
            langSelected = dataLang.value;
            // Only the exact value ina gives Indonesian labels; any other value, such as eng,
            // gives the English ones.
            if(dataLang.value.equals("ina"))
            {
                textHeader.setText("Ubah");
                textSubHeader.setText("Kata Sandi");
                txtOldPassword.setHint("Kata Sandi Lama");
                txtNewPassword.setHint("Kata Sandi Baru");
                txtConfirmationPassword.setHint("Kofirmasi Kata Sandi");
                btnSaveChanged.setText("SIMPAN");
            }
            else
            {
                textHeader.setText("Change");
                textSubHeader.setText("Password");
                txtOldPassword.setHint("Old Password");
                txtNewPassword.setHint("New Password");
                txtConfirmationPassword.setHint("Confirmation New Password");
                btnSaveChanged.setText("SAVE");
            }
        }


        btnSaveChanged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EditText.length() is the number of characters typed, so a field holding only a
                // space counts as filled here.
                if(txtOldPassword.length() > 0 && txtNewPassword.length() > 0 && txtConfirmationPassword.length() > 0)
                {

                    String oldPassword = txtOldPassword.getText().toString();
                    String newPassword = txtNewPassword.getText().toString();
                    String confirmationNewPassword = txtConfirmationPassword.getText().toString();

                    // Exact, case-sensitive comparison: abc and abc followed by a space do not
                    // match, which sends control to the error on the confirmation field instead of
                    // the network call.
                    if(newPassword.equals(confirmationNewPassword)) {

                        // A missing token or user_id is read as an empty string and still sent.
                        SharedPreferences sharedPref = tContext.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
                        String token = sharedPref.getString("token", "");
                        String userId = sharedPref.getString("user_id", "");

                        // The request runs asynchronously. All three passwords travel as form
                        // fields together with the user id, the token and the language code.
                        AndroidNetworking.post(Base.Url+"api/change_password.php")
                                .addBodyParameter("user_id", userId)
                                .addBodyParameter("token", token)
                                .addBodyParameter("old_password", oldPassword)
                                .addBodyParameter("new_password", newPassword)
                                .addBodyParameter("password_confirm", confirmationNewPassword)
                                .addBodyParameter("lang", langSelected)
                                .setTag("I Wan't This")
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {

                                            // Both keys are required. If message or status is
                                            // missing or of the wrong type, a JSONException jumps
                                            // straight to the catch, which only prints the stack
                                            // trace, so no alert appears.
                                            String message = response.getString("message");
                                            boolean status = response.getBoolean("status");

                                            String title;
                                            if (langSelected.equals("ina")) {
                                                title = "Informasi";
                                            } else {
                                                title = "Information";
                                            }


                                            // The server's status decides the dialog type and what
                                            // its callback does. True leads on to MainActivity;
                                            // false clears all three fields so the user retypes
                                            // them.
                                            if(status)
                                            {
                                                General.Alert(tContext,title,message,"Ok",SweetAlertDialog.SUCCESS_TYPE, new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Intent intent = new Intent(tContext, MainActivity.class);
                                                        startActivity(intent);

                                                    }
                                                });
                                            }
                                            else
                                            {
                                                General.Alert(tContext,title,message,"Ok",SweetAlertDialog.ERROR_TYPE, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                          txtOldPassword.setText("");
                                                          txtNewPassword.setText("");
                                                          txtConfirmationPassword.setText("");
                                                    }
                                                });
                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }


                                    @Override
                                    public void onError(ANError anError) {
                                        // A failure is logged and shown.
                                        Log.v("Register Activty", "AnError : " + anError.getMessage());
                                        // Title and prefix follow langSelected, and the networking
                                        // library's error text is appended. For an English setting
                                        // this gives Something Went Wrong followed by that text.
                                        General.Alert(tContext, (langSelected.equals("ina")) ? "Informasi" : "Information",
                                                ((langSelected.equals("ina")) ? "Ada yang salah " : "Something Went Wrong ") + anError.getMessage(), "Ok", SweetAlertDialog.ERROR_TYPE, new Runnable() {
                                                    public void run() {
                                                    }
                                                });
                                    }
                                });

                    }
                    else
                    {

                        // A mismatch is reported on the confirmation field only; the other fields
                        // keep their text.
                        if(langSelected.equals("ina"))
                        {
                             txtConfirmationPassword.setError("Password & Konfirmasi Password Harus Sama");
                        }
                        else
                        {
                             txtConfirmationPassword.setError("Password & Konfirmasi Password Doesn't Not");
                        }

                    }

                }
                else
                {
                    // Each empty field is checked on its own rather than stopping at the first. So
                    // with only the old password filled, both the new and confirmation fields get
                    // an error at once.
                    if(txtOldPassword.length() <= 0)
                    {
                        if(langSelected.equals("ina"))
                        {
                            txtOldPassword.setError("Field ini wajib diisi");
                        }
                        else
                        {
                            txtOldPassword.setError("This field is required");
                        }

                    }
                    if(txtNewPassword.length() <= 0)
                    {
                        if(langSelected.equals("ina"))
                        {
                            txtNewPassword.setError("Field ini wajib diisi");
                        }
                        else
                        {
                            txtNewPassword.setError("This field is required");
                        }

                    }

                    if(txtConfirmationPassword.length() <= 0)
                    {
                        if(langSelected.equals("ina"))
                        {
                            txtConfirmationPassword.setError("Field ini wajib diisi");
                        }
                        else
                        {
                            txtConfirmationPassword.setError("This field is required");
                        }

                    }
                }

            }
        });



    }

/**
 * Calls the framework's default back handling directly, bypassing the confirmation dialog in the
 * override below.
 */
public void AllowPressed()
{
    super.onBackPressed();
}

    @Override
    public void onBackPressed() {

        String msg;
        String yes;
        String no;
        // Unlike onCreate, English here needs the exact value eng. Any other value, including ina,
        // gives the Indonesian texts, while the dialog title passed below is always the English
        // word Information.
        if(langSelected.equals("eng"))
        {
            msg = "Are you sure to cancel? ";
            yes ="Ok";
            no ="Cancel";
        }
        else
        {
            msg = "Yakin ingin membatalkan?";
            yes ="Oke";
            no ="Batal";
        }

        // The first Runnable, given with the yes label, opens MainActivity. The second, given with
        // the no label, is empty, so this screen and its typed input stay as they are.
        General.Confirmation(tContext,"Information",msg,yes,no,SweetAlertDialog.WARNING_TYPE,new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(tContext, MainActivity.class);
                startActivity(intent);
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });

    }
}
