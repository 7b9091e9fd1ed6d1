/*
 * Shows the splash icon animation, starts two background tasks and reads the stored language to
 * greet the user in Indonesian or English. When the icon animation ends, it checks for a newer app
 * version if a network is available, and otherwise warns that the version cannot be checked. Each
 * outcome leads to ContinueScenario, which opens the language screen. Those outcomes are: newest
 * version, outdated version after an alert, update-check error through UpdateChecker, or offline
 * after an alert.
 */
package com.example.zonawifimanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.zonawifimanager.Background.BackgroundTask;
import com.example.zonawifimanager.Background.PingLocationTask;
import com.example.zonawifimanager.Library.General;
import com.example.zonawifimanager.Model.Config;

import java.util.List;

public class SplashScreen extends AppCompatActivity implements Animation.AnimationListener {
    ImageView imageIcon;

    Button btnStart;
    Context ctx;
    TextView txtAllIsReady,txtVersion;
    Animation animMoveToTop;
    /**
     * Defaults to Indonesian when no language row is stored. Any stored value other than "ina"
     * switches messages to English.
     */
    String Lang = "ina";
    /**
     * Init must be called before Check, since Check does nothing while its activity is unset.
     */
    UpdateChecker updateChecker;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        imageIcon = (ImageView) findViewById(R.id.icon);
        txtAllIsReady = (TextView) findViewById(R.id.txtAllIsReady);
        txtVersion = (TextView) findViewById(R.id.txtVersion);

        ctx = this;
        updateChecker = new UpdateChecker();

        // The listener is attached before the animation starts, so onAnimationEnd is sure to drive
        // the rest of the flow.
        animMoveToTop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splashscreen);
        animMoveToTop.setAnimationListener(this);
        imageIcon.setVisibility(View.VISIBLE);
        imageIcon.startAnimation(animMoveToTop);

        // Init Background Tasks
        new PingLocationTask(this,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The thread pool executor lets both tasks run concurrently instead of queuing one behind
        // the other on the default serial executor.
        new BackgroundTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        String[] args = new String[1];
        args[0] = "language";

        List<Config> listConf = Config.find(Config.class, "key = ?", args);
        // With several rows, the last value wins for both Lang and the greeting.
        for (Config Conf : listConf) {
            Lang = Conf.value;
            if(Conf.value.equals("ina")){
                txtAllIsReady.setText("Halo");
            }else{
                txtAllIsReady.setText("Hello");
            }
        }

        // Example: a version name of 1.0 is shown as V.1.0.
        txtVersion.setText("V."+General.getVersionName(this));
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of the icon animation continues the flow. Other animations reported to this
        // listener are ignored.
        if (animation == animMoveToTop) {
            txtAllIsReady.setVisibility(View.VISIBLE);
            txtVersion.setVisibility(View.VISIBLE);
            // Binding the activity here, just before Check, is what lets the update request run.
            updateChecker.Init(this);
            if(General.isNetworkAvailable(this)){
                txtAllIsReady.setText("Checking Latest Version");
                // SelectLanguage is opened without a "from" extra, so it takes its first-launch
                // path. An old version is told first, then goes on the same way.
                updateChecker.Check(new Runnable() {
                    @Override
                    public void run() {
                        ContinueScenario();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Outdated app: the user is only told about it. Continuing from the alert
                        // proceeds exactly as for the newest version.
                        General.Alert(ctx,
                                Lang.equals("ina") ? "Versi Baru Tersedia" : "New Version Available",
                                Lang.equals("ina") ? "Versi terbaru aplikasi sudah tersedia, silakan perbarui aplikasi Anda." : "A newer version of the app is available, please update it.",
                                Lang.equals("ina") ? "Lanjutkan" : "Continue",
                                SweetAlertDialog.WARNING_TYPE, new Runnable() {
                                    @Override
                                    public void run() {
                                        ContinueScenario();
                                    }
                                });
                    }
                });
            }else{
                // Offline: the version is not checked at all, and continuing from the alert moves
                // on without it.
                if(Lang.equals("ina")){
                    General.Alert(this,
                            "Ada Sedikit Masalah",
                            "Kami tidak dapat mengecek versi terbaru dikarenakan tidak ada koneksi internet, atau klik lanjutkan untuk menggunakan versi berikut ini?",
                            "Lanjutkan",
                            SweetAlertDialog.WARNING_TYPE, new Runnable() {
                                @Override
                                public void run() {
                                    ContinueScenario();
                                }
                            });
                }else{
                    General.Alert(this,
                            "There is a bit of a problem",
                            "We cannot check the latest version because there is no internet connection, or click continue to use the following version?",
                            "Continue",
                            SweetAlertDialog.ERROR_TYPE, new Runnable() {
                                @Override
                                public void run() {
                                    ContinueScenario();
                                }
                            });
                }
            }
        }
    }

    /**
     * Opens SelectLanguage without finishing the splash screen, so the splash screen stays beneath
     * it.
     */
    public void ContinueScenario(){
        startActivity(new Intent(SplashScreen.this, SelectLanguage.class));
    }
}
