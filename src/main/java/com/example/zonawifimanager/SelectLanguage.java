/*
 * Lets the user pick Indonesian or English, replaces any stored "language" Config rows with one
 * row holding the choice, and then opens the login screen. With no "from" extra it takes a
 * first-launch path: it saves the device coordinates to shared preferences and goes straight to
 * login when a language is already stored. With a "from" extra it instead preselects the stored
 * language on the radio buttons. Every change of the radio group asks for confirmation. Confirming
 * replaces the stored row, while cancelling restores the stored choice, and retreatStatus swallows
 * the change callbacks that this restore fires.
 */
package com.example.zonawifimanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.zonawifimanager.Library.General;
import com.example.zonawifimanager.Model.Config;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import im.delight.android.location.SimpleLocation;

import java.util.List;

import net.soulwolf.widget.materialradio.MaterialRadioButton;
import net.soulwolf.widget.materialradio.MaterialRadioGroup;
import net.soulwolf.widget.materialradio.listener.OnCheckedChangeListener;

public class SelectLanguage extends AppCompatActivity {
    /**
     * from holds the launching intent's "from" extra, or stays empty when the extra is absent, and
     * its emptiness selects the first-launch path. configLang is set to "ina" only when a stored
     * Indonesian choice is preselected.
     */
    String from ="",configLang="";
    private TextView labelSelectLanguage;
    private MaterialRadioGroup selectLanguage;
    private MaterialRadioButton inaButton;
    private MaterialRadioButton engButton;
    private Context tContext;
    private SimpleLocation location;
    /**
     * Number of upcoming radio-group change callbacks to ignore. A cancel handler sets it, and
     * each ignored callback lowers it by one.
     */
    int retreatStatus=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before content is set, which is why these calls
        // come ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Asks for network, Wi-Fi, location and vibration permissions. The handler only logs when
        // they are granted, and nothing later in onCreate depends on the result.
        Permissions.check(this/*context*/,
                new String[]{
                        "android.permission.INTERNET",
                        "android.permission.ACCESS_WIFI_STATE",
                        "android.permission.CHANGE_WIFI_STATE",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.VIBRATE",

                }, null, /*Options*/ null, new PermissionHandler() {
            @Override
            public void onGranted() {
                Log.v("MainActivity", "Permission Granted");
            }
        });


        // Installs a thread policy that permits everything, so StrictMode does not flag disk or
        // network work done on this thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        Intent intent = getIntent();

        if (intent.getStringExtra("from") != null) {
            from = intent.getStringExtra("from");
        }

        selectLanguage = (MaterialRadioGroup) findViewById(R.id.selectLanguage);
        labelSelectLanguage = (TextView) findViewById(R.id.labelSelectLanguage);

        inaButton  = (MaterialRadioButton) findViewById(R.id.inaButton);
        engButton  = (MaterialRadioButton) findViewById(R.id.engButton);

        tContext = this;
        retreatStatus =0;

        // First-launch path. location is only created here, so StoreNewLocation must not be
        // reached on the other path.
        if(from.isEmpty()){
            location = new SimpleLocation(this);

            // if we can't access the location yet
            if (!location.hasLocationEnabled()) {
                // ask the user to enable location access
                SimpleLocation.openSettings(this);
            }

            location.setListener(new SimpleLocation.Listener() {
                @Override
                public void onPositionChanged() {
                    StoreNewLocation();
                }
            });

            // Coordinates are saved once now, and again whenever the listener reports a new
            // position.
            StoreNewLocation();

            String[] args = new String[1];
            args[0] = "language";

            List<Config> listConf = Config.find(Config.class, "key = ?", args);
            // Any stored language row means the choice was made before, so login opens at once.
            // This activity is not finished, so it stays beneath login.
            if (listConf.size() > 0) {
                startActivity(new Intent(SelectLanguage.this, login.class));
            }

        }else{
            String[] args = new String[1];
            args[0] = "language";

            List<Config> listConf = Config.find(Config.class, "key = ?", args);
            // Each stored row sets the buttons, so with several rows the last one wins. Any value
            // other than "ina" selects English.
            for (Config Conf : listConf) {
                if(Conf.value.equals("ina")){
                    configLang = "ina";
                    inaButton.setChecked(true);
                    engButton.setChecked(false);
                }else{
                    inaButton.setChecked(false);
                    engButton.setChecked(true);
                }
            }
        }

        // Fires on every change of the checked button, including the programmatic ones in the
        // cancel handlers, which is why retreatStatus is consulted first.
        selectLanguage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialRadioGroup materialRadioGroup, int checkedId) {

                inaButton  = (MaterialRadioButton) findViewById(R.id.inaButton);
                engButton  = (MaterialRadioButton) findViewById(R.id.engButton);

                // Both states are read separately, and each one that is true opens its own
                // confirmation dialog.
                boolean InaStatus = inaButton.isChecked();
                boolean EngStatus = engButton.isChecked();

                Log.v("Cek Language",InaStatus+" || "+EngStatus);
                Log.v("retreatStatus","Status : "+retreatStatus);
                Log.v("checkedId","checkedId : "+checkedId);

                // Example: after a cancel sets the counter to 2, the next two callbacks only
                // decrement it, to 1 and then 0, and the third callback prompts again.
                if(retreatStatus <= 0){
                    if(InaStatus){
                        General.Confirmation(tContext, "Konfirmasi", "Yakin ingin menggunakan Bahasa Indonesia?", "Yakin", "Tidak", SweetAlertDialog.WARNING_TYPE, new Runnable() {
                            @Override
                            public void run() {
                                labelSelectLanguage.setText("Pilih Bahasa");

                                String[] args2 = new String[1];
                                args2[0] = "language";

                                List<Config> listConf = Config.find(Config.class, "key = ?", args2);

                                // Deleting every existing row before saving leaves one language
                                // row, so code that loops over the rows sees just this value.
                                for (Config conf : listConf) {
                                    conf.delete();
                                }

                                Config config = new Config("language", "ina");
                                config.save();

                                Intent intent = new Intent(tContext, login.class);
                                startActivity(intent);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // Restoring the saved choice changes the checked buttons again.
                                // These callbacks are skipped until the counter reaches zero.
                                // With no saved choice nothing is restored and none is skipped.
                                String[] args2 = new String[1];
                                args2[0] = "language";

                                List<Config> listConf = Config.find(Config.class, "key = ?", args2);

                                for (Config conf : listConf) {
                                    // An Indonesian cancel skips two callbacks and an English
                                    // cancel skips one. The counter is set before setChecked, so
                                    // the callbacks that setChecked triggers are already
                                    // suppressed.
                                    retreatStatus = 2;
                                    if(conf.value.equals("ina")){
                                        inaButton.setChecked(true);
                                        engButton.setChecked(false);
                                    }else{
                                        inaButton.setChecked(false);
                                        engButton.setChecked(true);
                                    }
                                }
                            }
                        });
                    }

                    if(EngStatus){
                        General.Confirmation(tContext, "Confirmation", "Are you sure using English Language?", "Sure", "No", SweetAlertDialog.WARNING_TYPE, new Runnable() {
                            @Override
                            public void run() {
                                labelSelectLanguage.setText("Select Language");

                                String[] args2 = new String[1];
                                args2[0] = "language";

                                List<Config> listConf = Config.find(Config.class, "key = ?", args2);

                                for (Config conf : listConf) {
                                    conf.delete();
                                }

                                // Same replacement as for Indonesian, but storing "eng", which the
                                // rest of the code treats as "not Indonesian".
                                Config config = new Config("language", "eng");
                                config.save();

                                Intent intent = new Intent(tContext, login.class);
                                startActivity(intent);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                String[] args2 = new String[1];
                                args2[0] = "language";

                                List<Config> listConf = Config.find(Config.class, "key = ?", args2);

                                for (Config conf : listConf) {
                                    retreatStatus = 1;
                                    if(conf.value.equals("ina")){
                                        inaButton.setChecked(true);
                                        engButton.setChecked(false);
                                    }else{
                                        inaButton.setChecked(false);
                                        engButton.setChecked(true);
                                    }
                                }
                            }
                        });
                    }
                }else{
                    // A suppressed callback: the change came from restoring the stored choice, so
                    // only the counter moves.
                    retreatStatus --;
                }
            }
        });
    }

    /**
     * Writes the current coordinates as strings to the app's private preferences file, and commit
     * writes them synchronously. It reads location, so it only works after the first-launch path
     * has created it.
     */
    private void StoreNewLocation(){
        SharedPreferences.Editor editor = getSharedPreferences("Freenternet@ZonaWifi.co.id",MODE_PRIVATE).edit();
        editor.putString("latitude" , String.valueOf(location.getLatitude()));
        editor.putString("longitude", String.valueOf(location.getLongitude()));
        editor.commit();
    }
}
