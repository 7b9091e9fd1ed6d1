/*
 * Lets a signed-in user change the phone number on their account. onCreate chooses Indonesian or
 * English labels from the stored language setting. Once the field is non-empty, the save button
 * posts the number as telepon, together with the saved user id and token, to the update_user
 * endpoint. The reply's status flag picks either a success dialog that leads to MainActivity or an
 * error dialog that clears the field. langSelected, set while reading the language record, is
 * shared by the labels, the alert texts and the back-press dialog.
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

public class ChangePhoneNumber extends AppCompatActivity {
    Context tContext;
    private EditText txtPhoneNumber;
    private TextView textHeader,textSubHeader;
    private Button btnSaveChanged;
    /**
     * Holds the last stored language value read in onCreate; unlike the password screen it has no
     * default value.
     */
    private String langSelected;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_number);

        tContext =this;

        textHeader = (TextView) findViewById(R.id.textHeader);
        textSubHeader = (TextView) findViewById(R.id.textSubHeader);
        txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
        btnSaveChanged = (Button) findViewById(R.id.btnSaveChanged);

        // Every record with key language is visited and the last value wins. The value ina yields
        // Indonesian labels and any other value English ones.
        List<Config> getLang = Config.find(Config.class, "key = ?", "language");

        for (Config dataLang :getLang )
        {
            langSelected = dataLang.value;
            if(dataLang.value.equals("ina"))
            {
                textHeader.setText("Ubah");
                textSubHeader.setText("Nomor Telepon");
                btnSaveChanged.setText("SIMPAN");
            }
            else
            {
                textHeader.setText("Change");
                textSubHeader.setText("Phone Number");
                btnSaveChanged.setText("SAVE");
            }
        }

        btnSaveChanged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness is checked here; digits, length and format are left to the
                // server.
                if(txtPhoneNumber.length() <= 0)
                {

                    if(langSelected.equals("ina"))
                    {
                        txtPhoneNumber.setError("Field ini wajib diisi");
                    }
                    else
                    {
                        txtPhoneNumber.setError("This field is required");
                    }



                }
                else
                {
                    // Token and user_id fall back to empty strings when not saved, and are sent as
                    // such.
                    SharedPreferences sharedPref = tContext.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
                    String token = sharedPref.getString("token", "");
                    String userId = sharedPref.getString("user_id", "");

                    // Only these three fields are sent; unlike the password change, no lang field
                    // goes with this request.
                    AndroidNetworking.post(Base.Url+"api/update_user.php")
                            .addBodyParameter("user_id", userId)
                            .addBodyParameter("token", token)
                            .addBodyParameter("telepon", txtPhoneNumber.getText().toString())
                            .setTag("I Wan't This")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {
                                        // A missing message or status key throws JSONException,
                                        // which is only printed, so the user sees no dialog.
                                        String message = response.getString("message");
                                        boolean status = response.getBoolean("status");




                                         String title;
                                        if(langSelected.equals("ina"))
                                        {
                                            title = "Informasi";
                                        }
                                        else
                                        {
                                            title = "Information";
                                        }

                                        // When status is true, the dialog's callback opens
                                        // MainActivity. When it is false, the callback empties the
                                        // field for a new entry.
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

                                                    txtPhoneNumber.setText("");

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
                                    // Uses the networking library's error text with a prefix in
                                    // the selected language. When the setting is ina, this gives
                                    // Ada yang salah followed by that text.
                                    General.Alert(tContext, (langSelected.equals("ina")) ? "Informasi" : "Information",
                                            ((langSelected.equals("ina")) ? "Ada yang salah " : "Something Went Wrong ") + anError.getMessage(), "Ok", SweetAlertDialog.ERROR_TYPE, new Runnable() {
                                                public void run() {
                                                }
                                            });
                                }
                            });

                }






            }
        });



    }

    /**
     * Runs the default back behaviour without the confirmation that onBackPressed shows.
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
        // Only the exact value eng gives English texts here; every other value gives Indonesian
        // ones, while the title stays Information.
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

        // The first Runnable, given with the yes label, opens MainActivity. The second is empty,
        // so this screen and the typed number stay in place.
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
