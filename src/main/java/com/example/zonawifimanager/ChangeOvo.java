/*
 * Lets the user replace a second e-wallet phone number on the server, using the same flow as
 * ChangeGopay with a different layout, sub-header and body key. onCreate applies the last Config
 * "language" row to the labels, and the save button either marks an empty field with a localized
 * error or posts user_id, token and the number to update_user.php. A true status shows a success
 * alert whose dismissal opens MainActivity. A false status shows the server's message and clears
 * the field, and a request failure shows the library's error text.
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

public class ChangeOvo extends AppCompatActivity {

    private TextView textHeader; // adding Textview control variable
    private TextView textSubHeader; // adding Textview control variable
    private EditText txtPhoneNumber;
    private Button btnSaveChanged; // adding Button control variable
    /**
     * Assigned only by the Config loop below; each later message choice treats "ina" as Indonesian
     * and any other value as English.
     */
    private String langSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_ovo);

        textHeader = (TextView) findViewById(R.id.textHeader);
        textSubHeader = (TextView) findViewById(R.id.textSubHeader);
        txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
        btnSaveChanged = (Button) findViewById(R.id.btnSaveChanged);


        List<Config> config = Config.find(Config.class, "key = ?", "language");

        // Rows are applied in order, so when several match, the last row's value wins.
        for( Config c : config ){
            langSelected = c.value;

            if(c.value.equals("ina")){
                textHeader.setText("Ubah");
                // The sub-header text is identical in both branches; only the header and the save
                // label are translated.
                textSubHeader.setText("OVO");
                btnSaveChanged.setText("SIMPAN");
            }else{
                textHeader.setText("Change");
                textSubHeader.setText("OVO");
                btnSaveChanged.setText("SAVE");
            }
        }

        // A final local so the anonymous classes can use this activity as the Context for
        // preferences, alerts and the MainActivity intent.
        final ChangeOvo tContext = ChangeOvo.this;

        btnSaveChanged.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only a zero-length field is refused; the content is not validated, so any
                // non-empty text is posted as typed.
                if(txtPhoneNumber.length() <= 0){
                    if(langSelected.equals("ina")){
                        txtPhoneNumber.setError("Field ini wajib diisi");
                    }else{
                        txtPhoneNumber.setError("This field is required");
                    }
                }else{
                    // do the job
                    SharedPreferences sharedPreferences = tContext.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
                    String token = sharedPreferences.getString("token", "");
                    String user_id = sharedPreferences.getString("user_id", "");

                    // The number goes under this screen's wallet key, and no lang parameter is
                    // included in the body.
                    AndroidNetworking.post(Base.Url+"api/update_user.php")
                            .addBodyParameter("user_id", user_id)
                            .addBodyParameter("token", token)
                            .addBodyParameter("ovo_number", txtPhoneNumber.getText().toString())
                            .setTag("I Wan't This")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // A reply missing "message" or "status" throws
                                        // JSONException here; it is only printed, so no alert is
                                        // shown.
                                        String message = response.getString("message");
                                        boolean status = response.getBoolean("status");

                                        String titleNotif = (langSelected.equals("ina")) ? "Informasi" : "Information";
                                        if (status){

                                            // The success alert carries the server's message, and
                                            // MainActivity opens only after the user dismisses it.
                                            General.Alert(tContext, titleNotif, message, "Ok", SweetAlertDialog.SUCCESS_TYPE, new Runnable() {
                                                public void run() {
                                                    Intent intent = new Intent(tContext, MainActivity.class);
                                                    startActivity(intent);
                                                }
                                            });

                                        }else{
                                            // On refusal the Runnable empties the field, so the
                                            // user must type the number again before another save
                                            // passes the empty check.
                                            General.Alert(tContext, titleNotif, message, "Ok", SweetAlertDialog.ERROR_TYPE, new Runnable() {
                                                public void run() {
                                                    txtPhoneNumber.setText("");
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                @Override
                                public void onError(ANError error) {
                                    // A failure is logged and shown.
                                    Log.v("Register Activty", "AnError : " + error.getMessage());
                                    // The title and the prefix both follow langSelected, and the
                                    // library's error message is appended after the prefix.
                                    General.Alert(tContext, (langSelected.equals("ina")) ? "Informasi" : "Information",
                                            ((langSelected.equals("ina")) ? "Ada yang salah " : "Something Went Wrong ") + error.getMessage(), "Ok", SweetAlertDialog.ERROR_TYPE, new Runnable() {
                                                public void run() {
                                                }
                                            });
                                }
                            });
                }

            }
        });


    }
}
