/*
 * Links JavaScript in an Android WebView to native code: methods annotated with
 * @JavascriptInterface become callable from the page, and the Context stored at construction is
 * passed to General.Alert.
 */
package com.example.zonawifimanager.Model;

import android.content.Context;
import android.webkit.JavascriptInterface;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.zonawifimanager.Library.General;

public class JavaScriptInterface {
    Context mContext;
    /** Instantiate the interface and set the context */
    public JavaScriptInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void showToast(String s){
        // Passes the page's string as the message, with the success type and a Runnable that does
        // nothing.
        General.Alert(mContext, "Test Cok", s, "Ok", SweetAlertDialog.SUCCESS_TYPE, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void params(String url){
        if(url.equals("")){
        }
    }
}
