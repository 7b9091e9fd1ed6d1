package com.example.zonawifimanager.Background;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.example.zonawifimanager.Model.Base;
import com.example.zonawifimanager.Model.Global;

import org.json.JSONObject;

/**
 * Like BackgroundTask, doInBackground starts a polling thread and returns. Each second the thread
 * stores the current Wi-Fi SSID in Global "SSID" and, with a session, sends the location that
 * SelectLanguage stored, once for each new position.
 */
public class PingLocationTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Activity activity;
    private String lastSentLocation = "";

    public PingLocationTask(Context ctx, Activity activity) {
        this.context = ctx;
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        updateSSID();
                        sendLocation();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
        return null;
    }

    public void updateSSID() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            // The platform quotes an SSID that is valid UTF-8.
            Global.setGlobalVariable("SSID", wifiInfo.getSSID().replace("\"", ""));
        }
    }

    public void sendLocation() {
        SharedPreferences session = context.getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
        String token = session.getString("token", "");
        String userId = session.getString("user_id", "");
        String latitude = session.getString("latitude", "");
        String longitude = session.getString("longitude", "");
        final String location = latitude + "," + longitude;
        if (token.isEmpty() || latitude.isEmpty() || location.equals(lastSentLocation)) {
            return;
        }
        // Marked as sent before the answer comes, so the next passes don't send it again; a
        // refusal or an error lets a later pass retry.
        lastSentLocation = location;
        AndroidNetworking.post(Base.Url + "api/update_location.php")
                .addBodyParameter("user_id", userId)
                .addBodyParameter("token", token)
                .addBodyParameter("latitude", latitude)
                .addBodyParameter("longitude", longitude)
                .setTag("I Wan't This")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!response.optBoolean("status")) {
                            lastSentLocation = "";
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        lastSentLocation = "";
                        Log.v("PingLocationTask", "AnError : " + anError.getMessage());
                    }
                });
    }
}
