/*
 * Asks the server for the latest version name, compares it with the installed one, and runs one of
 * two callbacks supplied by the caller. Init must supply an activity first. That activity provides
 * the context for the installed version name and for the alerts. The stored language only picks
 * the wording of error alerts. Any request or parse error is shown to the user and then treated as
 * if the app were up to date.
 */
package com.example.zonawifimanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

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

public class UpdateChecker {

    /**
     * Null until Init is called. While it is null, Check returns without running either callback.
     */
    public Activity activity;
    /**
     * Last stored language value. It stays null when no row exists, and the null-safe comparison
     * in onError then picks English.
     */
    private String Lang;


    public void Init(Activity activity) {
        this.activity = activity;
    }

    public void Check(final Runnable NewestAppFunct,
                      final Runnable OldiestAppFunct) {
        if (activity != null) {
            SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);

            String[] args = new String[1];
            args[0] = "language";

            List<Config> listConf = Config.find(Config.class, "key = ?", args);
            for (Config Conf : listConf) {
                Lang = Conf.value;

                if(Conf.value.equals("ina")){

                }else{

                }
            }

            // POST to the update endpoint with a token body parameter. The listener receives the
            // parsed JSON object or an ANError.
            AndroidNetworking.post(Base.Url+"api/cek_update.php")
                    .addBodyParameter("token","YOUR_API_TOKEN")
                    .setTag("I Wan't This")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.v("response",response.toString());
                    try {
                        // All three keys must be present, or getString and getBoolean throw. Only
                        // version takes part in the decision.
                        String version = response.getString("version");
                        String description = response.getString("description");
                        boolean status = response.getBoolean("status");
                        String versionNameApp = General.getVersionName(activity.getApplicationContext());

                        Log.v("version : ",version);
                        Log.v("versionNameApp : ",versionNameApp);

                        // Plain string equality decides. Server "1.2" against installed "1.2" runs
                        // the newest callback, while "1.2.0" against "1.2" counts as outdated, as
                        // would any mismatch in either direction.
                        if(version.equals(versionNameApp)){
                            NewestAppFunct.run();
                        }else{
                            OldiestAppFunct.run();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An answer without version, description or status is an error too: alert,
                        // then go on as the newest.
                        onError(new ANError(e));
                    }
                }
                @Override
                public void onError(ANError error) {
                    // Error messages follow the stored language. The continue callback is posted
                    // to the UI thread, so NewestAppFunct can work with views.
                    if ("ina".equals(Lang)){
                        General.Alert(activity,
                                "Kesalahan Umum",
                                "Ada yang salah "+error.getMessage(),
                                "Lanjutkan ",
                                SweetAlertDialog.ERROR_TYPE, new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                NewestAppFunct.run();
                                            }
                                        });
                                    }
                                });
                    }else{
                        General.Alert(activity,
                                "General Error",
                                "Something Went Wrong "+error.getMessage(),
                                "Continue",
                                SweetAlertDialog.ERROR_TYPE,new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                NewestAppFunct.run();
                                            }
                                        });
                                    }
                                });
                    }
                    Log.v("Register Activty","AnError : "+error.getMessage());
                }
            });
        }
    }
}
