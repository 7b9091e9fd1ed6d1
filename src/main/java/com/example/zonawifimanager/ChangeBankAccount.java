/*
 * Lets a signed-in user view and replace the payout account stored on the server: a bank or
 * e-money choice, an account or phone number, and the holder's name. onCreate reads the saved
 * language from Config rows to label the screen and fill the spinner, wires the buttons, and then
 * calls loadProfile. loadProfile posts the stored user_id and token and fills the three fields
 * from the reply. The save button checks all three fields and, when they pass, posts them with the
 * same credentials and the language code; replies and failures are shown through General.Alert.
 * langSelected is set once in onCreate and picks the language of later alerts and of the
 * back-button confirmation.
 */
package com.example.zonawifimanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.example.zonawifimanager.Library.General;
import com.example.zonawifimanager.Model.Base;
import com.example.zonawifimanager.Model.Config;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Holds the views found in onCreate and the language code that the listeners, request callbacks
 * and onBackPressed read later.
 */
public class ChangeBankAccount extends AppCompatActivity {

    MaterialSpinner selectBank;
    TextView txtHeaderDisclamer,txtContentDisclamer,textHeader,txtAccountNumber,txtAccountName;
    Button btnSaveChanged,btnBack;
    Context tContext;
    /**
     * Stays "ina" when no Config row has the key "language"; the loop then never runs, so no
     * labels or spinner items are set, yet requests and alert titles still take the Indonesian
     * branch.
     */
    String langSelected = "ina";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features are requested before super.onCreate and setContentView, because Android
        // only accepts them before the content view is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_bank_account);
        tContext = ChangeBankAccount.this;

        selectBank = (MaterialSpinner) findViewById(R.id.selectBank);
        txtAccountNumber = (TextView) findViewById(R.id.txtAccountNumber);
        txtAccountName = (TextView) findViewById(R.id.txtAccountName);
        btnSaveChanged = (Button) findViewById(R.id.btnSaveChanged);
        btnBack = (Button) findViewById(R.id.btnBack);
        txtHeaderDisclamer = (TextView) findViewById(R.id.txtHeaderDisclamer);
        txtContentDisclamer = (TextView) findViewById(R.id.txtContentDisclamer);
        textHeader = (TextView) findViewById(R.id.textHeader);

        // Each row with the key "language" is applied in turn, so with several rows the last one
        // decides langSelected and the labels; any value other than "ina" takes the English
        // branch.
        List<Config> config = Config.find(Config.class, "key = ?", "language");

        for( Config c : config ){
            langSelected = c.value;
            if(c.value.equals("ina")){
                btnSaveChanged.setText("SIMPAN");
                textHeader.setText("Metode Pembayaran");
                // Only the Indonesian header gets a fixed 30dip size; the English branch keeps
                // whatever size the layout gives.
                textHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                btnBack.setText("KEMBALI");
                txtAccountNumber.setHint("Nomor Rekening atau Nomor Telepon");
                txtHeaderDisclamer.setText("Himbauan");
                txtContentDisclamer.setText("Pastikan Anda mengisi akun bank anda dengan benar, bila terjadi kesalahan saat mengisi, bukan tanggung jawab freenternet.");
                // Item 0 is the placeholder that the save handler rejects; every later entry reads
                // the same in both languages, so a saved choice is sent with the same text
                // whichever language is active.
                selectBank.setItems("Pilih Bank atau E-Money", "OVO", "GOPAY", "Bank BCA", "Bank Mandiri", "Bank BRI", "Bank BNI", "Bank BTN", "Bank CIMB NIAGA", "Bank Panin", "Bank OCBC NISP", "Bank Maybank", "Bank Danamon", "Bank Mega", "Bank Permata");
            }else{
                btnSaveChanged.setText("SAVE");
                textHeader.setText("Payment Method");
                btnBack.setText("BACK");
                txtAccountNumber.setHint("Account Number or Phone Number");
                txtHeaderDisclamer.setText("Disclaimer");
                txtContentDisclamer.setText("Please provide your bank account detail. freenternet  will not be held responsible for any financial losses when incorrect information provided.");
                selectBank.setItems("Choose Bank or E-Money", "OVO", "GOPAY", "Bank BCA", "Bank Mandiri", "Bank BRI", "Bank BNI", "Bank BTN", "Bank CIMB NIAGA", "Bank Panin", "Bank OCBC NISP", "Bank Maybank", "Bank Danamon", "Bank Mega", "Bank Permata");
            }

        }

        // Only shows a snackbar with the chosen text; the value that gets saved is read from the
        // spinner's displayed text when Save is tapped.
        selectBank.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_LONG).show();
            }
        });

        // Opens MainActivity directly, without the confirmation that onBackPressed shows and
        // without calling finish().
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(tContext, MainActivity.class);
                startActivity(intent);
            }
        });

        btnSaveChanged.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Credentials are read on each click from the same preferences file that
                // loadProfile uses; a missing key yields an empty string, which is still sent.
                SharedPreferences sharedPreferences = tContext.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
                String token = sharedPreferences.getString("token", "");
                String user_id = sharedPreferences.getString("user_id", "");

                // Every check runs even after an earlier one fails, so each empty field gets its
                // marker in one tap, and a request is made only when all three pass. Example: no
                // bank chosen and an empty name mark the spinner and the name field, and nothing
                // is posted.
                Boolean isReady = true;
                String bank = selectBank.getText().toString();
                String norek = txtAccountNumber.getText().toString();
                String atasName = txtAccountName.getText().toString();

                // the first spinner item is a placeholder in either language
                if(bank.equals("Choose Bank or E-Money") || bank.equals("Pilih Bank atau E-Money")){
                    isReady = false;
                    selectBank.setError("Required");
                }

                // Only emptiness is checked; text made of spaces counts as filled and the number's
                // format is not checked.
                if(norek.isEmpty()){
                    isReady = false;
                    txtAccountNumber.setError("Required");
                }

                if(atasName.isEmpty()){
                    isReady = false;
                    txtAccountName.setError("Required");
                }

                if(isReady){

                    // The bank is sent as the spinner's displayed text rather than an index, and
                    // lang is included along with the account fields.
                    AndroidNetworking.post(Base.Url+"api/update_rekening.php")
                            .addBodyParameter("user_id", user_id)
                            .addBodyParameter("token", token)
                            .addBodyParameter("bank", bank)
                            .addBodyParameter("norek", norek)
                            .addBodyParameter("atasnama", atasName)
                            .addBodyParameter("lang", langSelected)
                            .setTag("I Wan't This")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Both keys must be present: if either is missing,
                                        // getString or getBoolean throws JSONException, which is
                                        // only printed, and no alert appears.
                                        String message = response.getString("message");
                                        boolean status = response.getBoolean("status");
                                        // The title follows langSelected: "ina" gives the
                                        // Indonesian title and any other value the English one.
                                        String titleNotif = (langSelected.equals("ina")) ? "Informasi" : "Information";
                                        // The move to MainActivity happens only when status is
                                        // true; a refusal shows the server's message.
                                        if (status){

                                            General.Alert(tContext, titleNotif, message, "Ok", SweetAlertDialog.SUCCESS_TYPE, new Runnable() {
                                                public void run() {
                                                    Intent intent = new Intent(tContext, MainActivity.class);
                                                    startActivity(intent);
                                                }
                                            });

                                        }else{
                                            // The empty Runnable leaves the user on this screen
                                            // with the entered values unchanged, so they can
                                            // correct them and save again.
                                            General.Alert(tContext, titleNotif, message, "Ok", SweetAlertDialog.ERROR_TYPE, new Runnable() {
                                                public void run() {
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                @Override
                                public void onError(ANError error) {
                                    // Network and parse failures are logged and shown.
                                    Log.v("Register Activty", "AnError : " + error.getMessage());
                                    // A fixed localized prefix is joined to the library's error
                                    // message, so the alert reads, for example, "Something Went
                                    // Wrong " followed by that message.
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

        // Runs after every listener is attached; because the reply arrives later, whatever is in
        // the fields when it lands is replaced by the stored values.
        loadProfile();

    }

    /**
     * Fetches the account currently stored for this user and shows it, so an edit starts from the
     * existing values; it sends the same user_id, token and lang as the save request.
     */
    private void loadProfile(){

        SharedPreferences sharedPreferences = tContext.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token","");
        String user_id = sharedPreferences.getString("user_id", "");

        AndroidNetworking.post(Base.Url+"api/detail_user.php")
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("token", token)
                .addBodyParameter("lang", langSelected)
                .setTag("I Wan't This")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // The value is discarded, but the call still requires a "message" key;
                            // without it, JSONException skips the rest of the handler.
                            response.getString("message");
                            boolean status = response.getBoolean("status");

                            // These three reads come before status is checked, so a reply missing
                            // any of them ends in the catch block even when status is false.
                            String bank = response.getString("bank");
                            String norek = response.getString("norek");
                            String atasName = response.getString("atasnama");



                            if (status){

                                // Sets the displayed text only; no spinner index is selected.
                                // With no bank saved yet, the placeholder stays for the save check.
                                if(!bank.isEmpty()) selectBank.setText(bank);
                                // Name and number are set even when the server returns empty
                                // strings, which clears anything typed before the reply.
                                txtAccountName.setText(atasName);
                                txtAccountNumber.setText(norek);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        // Load failures are only logged: the fields keep their current contents
                        // and no alert is shown.
                        Log.v("Register Activty", "AnError : " + error.getMessage());
                    }
                });
    }

    /**
     * Runs the framework's back handling directly, skipping the confirmation dialog that the
     * override below shows.
     */
    public void AllowPressed() {super.onBackPressed();}

    @Override
    public void onBackPressed() {

        // Back never closes the screen by itself here: super.onBackPressed is not called, and
        // confirming opens MainActivity instead.
        String textContent;
        String btnOk;
        String btnBatal;
        // Only "eng" picks English here; every other value, including the default "ina", gets the
        // Indonesian text, while the dialog title passed below is English in both cases.
        if(langSelected.equals("eng")){
            textContent = "Are you sure to cancel? ";
            btnOk = "Ok";
            btnBatal = "Cancel";
        }else{
            textContent = "Yakin ingin membatalkan?";
            btnOk = "Oke";
            btnBatal = "Batal";
        }

        // The first Runnable runs on confirm and the second on cancel, which leaves the screen as
        // it is.
        General.Confirmation(tContext, "Information", textContent, btnOk, btnBatal, SweetAlertDialog.WARNING_TYPE,
                new Runnable() {
                    public void run() {
                        Intent intent = new Intent(tContext, MainActivity.class);
                        startActivity(intent);
                    }
                },
                new Runnable() {
                    public void run() {
                        //pop up cancelled
                    }
                }
        );



    }

}
