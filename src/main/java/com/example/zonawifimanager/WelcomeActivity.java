package com.example.zonawifimanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.zonawifimanager.Model.Config;

import java.util.List;

/**
 * Shown by MifiCode's "Connect Now". On the first launch it offers the video tutorial and then the
 * Wi-Fi picker; once that has been passed, it goes straight to the Wi-Fi picker.
 */
public class WelcomeActivity extends AppCompatActivity {
    private PrefManager prefManager;
    private TextView textHeader, txtSubHeader;
    private Button btnVideoTutorial, btnConnectWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        prefManager = new PrefManager(this);
        if (!prefManager.isFirstTimeLaunch()) {
            launchWifiPicker();
            return;
        }

        setContentView(R.layout.activity_welcome);
        textHeader = (TextView) findViewById(R.id.textHeader);
        txtSubHeader = (TextView) findViewById(R.id.txtSubHeader);
        btnVideoTutorial = (Button) findViewById(R.id.btnVideoTutorial);
        btnConnectWifi = (Button) findViewById(R.id.btnConnectWifi);

        List<Config> getLang = Config.find(Config.class, "key = ?", "language");
        for (Config config : getLang) {
            if (config.value.equals("ina")) {
                textHeader.setText("Selamat Datang");
                txtSubHeader.setText("Tonton video panduan, lalu hubungkan gadget Anda ke WiFi MiFi");
                btnVideoTutorial.setText("Video Panduan");
                btnConnectWifi.setText("Hubungkan WiFi");
            } else {
                textHeader.setText("Welcome");
                txtSubHeader.setText("Watch the tutorial video, then connect your device to the MiFi WiFi");
                btnVideoTutorial.setText("Video Tutorial");
                btnConnectWifi.setText("Connect WiFi");
            }
        }

        btnVideoTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WelcomeActivity.this, VideoTutorial.class));
            }
        });

        btnConnectWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchWifiPicker();
            }
        });
    }

    private void launchWifiPicker() {
        prefManager.setFirstTimeLaunch(false);
        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
        finish();
    }
}
