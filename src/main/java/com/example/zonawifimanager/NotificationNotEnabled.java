package com.example.zonawifimanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.zonawifimanager.Model.Config;

import java.util.List;

/**
 * Opened by InAppBrowser when the app's notifications are off; leads to the app's notification
 * settings.
 */
public class NotificationNotEnabled extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_not_enabled);

        TextView textHeader = (TextView) findViewById(R.id.textHeader);
        TextView txtSubHeader = (TextView) findViewById(R.id.txtSubHeader);
        Button btnOpenSettings = (Button) findViewById(R.id.btnOpenSettings);

        List<Config> getLang = Config.find(Config.class, "key = ?", "language");
        for (Config config : getLang) {
            if (config.value.equals("ina")) {
                textHeader.setText("Notifikasi Tidak Aktif");
                txtSubHeader.setText("Aktifkan notifikasi aplikasi ini agar Anda tahu saat jeda iklan tiba");
                btnOpenSettings.setText("Buka Pengaturan");
            } else {
                textHeader.setText("Notifications Are Off");
                txtSubHeader.setText("Turn on this app's notifications so you know when the commercial break comes");
                btnOpenSettings.setText("Open Settings");
            }
        }

        btnOpenSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                } else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                }
                startActivity(intent);
            }
        });
    }
}
