/*
 * Shows a full-screen web view under a toolbar titled in the stored language, fills the loaded
 * portal form with the stored hotspot code and gender through injected JavaScript, and marks
 * success by turning the toolbar green and showing the close button. Success can come from either
 * of two paths. One is a background thread that polls a status page every 300 ms while the device
 * is on the matching Wi-Fi. The other is the page calling params("connected") on the bridge object
 * named Android. The Global flag "InAppBrowserActive" is set on create and resume and cleared on
 * pause, destroy and close. openAppBrowser replaces mythread, and onDestroy nulls it so the poll
 * loop ends.
 */
package com.example.zonawifimanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.example.zonawifimanager.Library.General;
import com.example.zonawifimanager.Model.Config;
import com.example.zonawifimanager.Model.Global;

import im.delight.android.webview.AdvancedWebView;

import java.io.IOException;
import java.util.List;

public class InAppBrowser extends AppCompatActivity implements AdvancedWebView.Listener {
    private AdvancedWebView mWebView;
    public Toolbar inAppBrowserToolbar;
    public TextView txtTitle;
    private TextView txtSubTitle;
    private SharedPreferences session;
    private ImageView closeThisActivity;
    /**
     * Guards the next_page redirect in onPageFinished: it is true when the next matching page may
     * open its target and false just after one was opened.
     */
    private Boolean statusUrl = true;
    /** The running status poll; each openAppBrowser replaces it, and onDestroy ends it. */
    private volatile Thread mythread;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, so these calls come before
        // super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_browser);
        session = getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
        String[] notificationChannels = new String[2];
        notificationChannels[0] = "freeenNotif-01";
        // When the check reports false, NotificationNotEnabled opens on top, but setup here still
        // continues.
        boolean GetStatus = General.CheckNotificationEnabled(this, notificationChannels);
        if(GetStatus == false){
            Intent i = new Intent(this, NotificationNotEnabled.class);
            startActivity(i);
        }
        // Marks the browser as active in the shared Global store; onPause, onDestroy and the close
        // button clear it.
        Global.setGlobalVariable("InAppBrowserActive", "AdaCokDancok");
        inAppBrowserToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        closeThisActivity = (ImageView) findViewById(R.id.closeThisActivity);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSubTitle = (TextView) findViewById(R.id.txtSubTitle);
        inAppBrowserToolbar.setTitleTextColor(Color.WHITE);
        inAppBrowserToolbar.setBackgroundColor(Color.parseColor("#D50303"));
        // The title is picked per language row, with the last row winning; with no row, the
        // layout's text remains.
        List <Config> configDB = Config.find(Config.class, "key = ?", new String[] {"language"});
        for (Config conf : configDB) {
            if(conf.value.equals("ina")){
                Log.v("LOL","INA LOL");
                txtTitle.setText("Saatnya Jeda Iklan");

            }else{
                Log.v("LOL","INA LOL");
                txtTitle.setText("It's Commercial Break Time");
            }
        }
        // The close button stays hidden until one of the two success paths shows it.
        closeThisActivity.setVisibility(View.GONE);
        setSupportActionBar(inAppBrowserToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        closeThisActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.setGlobalVariable("InAppBrowserActive", "");
                finish();
            }
        });
        openAppBrowser("http://portal.example/");
    }


    public void openAppBrowser(String Url){
        // Gender "1" maps to radio_male and "2" to radio_female. Any other value leaves
        // genderValue null, which concatenates as the text null, so the script targets the class
        // named null.
        final String KodeMiFi = session.getString("kode_hotspot", "");
        final String gender = session.getString("gender", "");
        String genderValue = null;
        if(gender.equals("1")){
            genderValue = "radio_male";
        }else if(gender.equals("2")){
            genderValue = "radio_female";
        }
        final  String jsGender = "javascript:document.getElementsByClassName('"+genderValue+"')[0].checked = true;";
        // Sets the first element with class kode_unik_mifi to the stored hotspot code, inserted
        // directly into the script text.
        final String jsMifiCode = "javascript:document.getElementsByClassName('kode_unik_mifi')[0].value='"+KodeMiFi+"';";
        Log.d("JSession",jsMifiCode);
        Log.d("JSession",jsGender);
        // Each call fetches the same view and sets its listener, client and bridge again, so a
        // redirect reloads in place rather than in a new view.
        mWebView = (AdvancedWebView) findViewById(R.id.webview);
        mWebView.setListener(this, this);
        mWebView.loadUrl(Url, true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes showToast and params to page scripts as window.Android; the constructor may
        // rename the title if it currently reads "Daftar".
        mWebView.addJavascriptInterface(new JavaScriptInterfaceInner(this,txtTitle,inAppBrowserToolbar), "Android");
        mWebView.setWebViewClient(new WebViewClient() {

            public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl) {

                // reload the current page on error
                mWebView.reload();

            }

            // After every page load, both form scripts run, the code first and then the gender;
            // their callbacks only log.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.evaluateJavascript(jsMifiCode, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue (String s) {

                        Log.d("JSNEW" ,"TESTING");
                    }
                });
                view.evaluateJavascript(jsGender, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue (String s) {

                        Log.d("JSNEW" ,"TESTING 2");
                    }
                });
            }

        });
        Log.d("urltes" ," "+mWebView.getUrl());

        // Starting a new poller here stops any earlier one, because the earlier thread's loop sees
        // that mythread no longer equals itself.
        runCheckConnectToMiFi();
    }

    public void runCheckConnectToMiFi(){
        final Runnable ScanMiFi = new Runnable() {
            public void run()
            {
                // The loop continues only while this thread is still the one stored in mythread;
                // volatile makes the null set in onDestroy visible here, and the thread exits
                // after its current sleep.
                while(mythread == Thread.currentThread()) {
                    try {
                        checkConnectToMiFi();
                        // A 300 ms pause means roughly three checks a second, each issuing a new
                        // request while on the matching Wi-Fi.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mythread = new Thread(ScanMiFi);
        mythread.start();
    }

    public void checkConnectToMiFi() throws IOException {
        // Nothing is requested when SSID is null or lacks "freenternet"; the second case is only
        // logged.
        if(Global.getGlobalVariable("SSID") != null){
            if (Global.getGlobalVariable("SSID").toLowerCase().contains("freenternet")) {
                // The status check runs synchronously on the polling thread before the async
                // request; its result is compared with "200" in the callback.
                final String StatusUriExist = General.getStatusUrl("http://status-portal.example/");
                final Activity activity = this;
                AndroidNetworking.get("http://status-portal.example/status.php")
                        .setTag("I Wan't This")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                // Success needs both conditions: the body exactly "Connected" and
                                // the status text "200". Otherwise the response is ignored and the
                                // next poll tries again.
                                if(response.equals("Connected") && StatusUriExist.equals("200")){
                                    // The views may only be changed on the main thread, so the
                                    // title, close button and green toolbar are updated through
                                    // runOnUiThread.
                                    activity.runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    List <Config> configDB = Config.find(Config.class, "key = ?", new String[] {"language"});
                                                    for (Config conf : configDB) {
                                                        if(conf.value.equals("ina")){
                                                            txtTitle.setText("Berhasil Terhubung Dengan Internet");

                                                        }else{
                                                            txtTitle.setText("Successfully Connect with the Internet");
                                                        }
                                                    }
                                                    closeThisActivity.setVisibility(View.VISIBLE);
                                                    inAppBrowserToolbar.setBackgroundColor(Color.parseColor("#03D50D"));
                                                }
                                            });
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                Log.v("InAppBrowser","Error : "+ anError.getMessage());
                            }
                        });
            }else{
                Log.v("InAppBrowser","Cannot Connect To WiFi Freenternet");
            }
        }
    }
    private class JavaScriptInterfaceInner {

        Context mContext;
        TextView mtxtTitle;
        Toolbar minAppBrowserToolbar;

        public JavaScriptInterfaceInner(Context c,TextView mtxtTitle,Toolbar minAppBrowserToolbar) {
            mContext = c;
            this.mtxtTitle = mtxtTitle;
            this.minAppBrowserToolbar = minAppBrowserToolbar;
            // The title is only rewritten when it currently reads exactly "Daftar"; otherwise the
            // constructor just stores its arguments.
            if(mtxtTitle.getText().toString().equals("Daftar")){
                List <Config> configDB = Config.find(Config.class, "key = ?", new String[] {"language"});
                for (Config conf : configDB) {
                    if(conf.value.equals("ina")){
                        Log.v("LOL","INA LOL");
                        mtxtTitle.setText("Daftar MiFi");

                    }else{
                        Log.v("LOL","INA LOL");
                        mtxtTitle.setText("Register MiFi");
                    }
                }
            }
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
        @JavascriptInterface
        public void params(String status) {
            // Only the exact text "connected" counts; it causes the same title, close-button and
            // colour change as the polling path.
            if (status.equals("connected")){
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List <Config> configDB = Config.find(Config.class, "key = ?", new String[] {"language"});
                        for (Config conf : configDB) {
                            if(conf.value.equals("ina")){
                                mtxtTitle.setText("Berhasil Terhubung Dengan Internet");

                            }else{
                                mtxtTitle.setText("Successfully Connect with the Internet");
                            }
                        }
                        closeThisActivity.setVisibility(View.VISIBLE);
                        minAppBrowserToolbar.setBackgroundColor(Color.parseColor("#03D50D"));
                    }
                });
            }
        }
    }

    /**
     * ================================================================================
     * Lifecycle
     * ================================================================================
     */

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        Global.setGlobalVariable("InAppBrowserActive", "AdaCokDancok");
        // The web view's own lifecycle calls are forwarded so it can resume and pause together
        // with the activity.
        mWebView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        mWebView.onPause();
        Global.setGlobalVariable("InAppBrowserActive", "");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the field ends the poll loop, which checks mythread against the current thread
        // on every pass.
        mythread = null;
        mWebView.onDestroy();
        Global.setGlobalVariable("InAppBrowserActive", "");
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // When the web view's onBackPressed returns false, the activity stays open; otherwise the
        // default handling finishes it.
        if (!mWebView.onBackPressed()) { return; }
        super.onBackPressed();
    }


    /**
     * ================================================================================
     * Key Events
     * ================================================================================
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first walks the web history and consumes the key; only on the first page
                // does it fall through to the default handling.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * ================================================================================
     * WebView Callbacks
     * ================================================================================
     */

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        txtSubTitle.setText(url);
    }

    @Override
    public void onPageFinished(String url) {
        txtSubTitle.setText(url);
        // Only the second &-separated part is inspected. For "page?a=1&next_page=p?id=5",
        // splitting on "=" gives next_page, "p?id" and "5", so keyValue[1] and keyValue[2] are
        // rejoined and "p?id=5" is opened. Any text after a third "=" is dropped.
        String[] urlParts = url.split("&");
        if(urlParts.length > 1){
            String[] keyValue = urlParts[1].split("=");
            if(keyValue.length > 1) {
                Log.d(" urlNew", keyValue[0] + " " + keyValue[1]);
                switch (keyValue[0]) {
                    case "next_page":
                        Log.d(" urlNew1", " " + keyValue[1]);
                        // The first matching finish opens the target and sets the flag to false,
                        // the next matching finish only sets it back to true, and any other key
                        // resets it to true.
                        if (statusUrl == true) {
                            openAppBrowser(keyValue.length > 2 ? keyValue[1] + "=" + keyValue[2] : keyValue[1]);
                            statusUrl = false;
                        } else {
                            statusUrl = true;
                        }
                        break;

                    default:
                        statusUrl = true;
                }
            }
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // The title shows the error code and the subtitle the failing URL until another callback
        // or success replaces them.
        txtTitle.setText("Error : "+errorCode);
        txtSubTitle.setText(failingUrl);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {
        // External page requests are not opened here; only their URL is shown in the subtitle.
        txtSubTitle.setText(url);
    }

}
