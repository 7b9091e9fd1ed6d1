// Stand-in for AdvancedWebView: a WebView that reports page events to a Listener while still
// passing them to the WebViewClient the app sets.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private Listener listener;
    private WebViewClient appClient;
    private WebViewClient forwarder;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        forwarder = new ForwardingClient();
        super.setWebViewClient(forwarder);
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (listener != null) {
                    listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                            mimeType, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    /**
     * The activity argument is ignored; the real AdvancedWebView keeps it so it can open a file
     * chooser for the page's uploads.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
        super.setWebViewClient(forwarder);
    }

    /** Keeps the forwarding client installed; the given client still receives the page events. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        appClient = client;
        super.setWebViewClient(forwarder);
    }

    public void loadUrl(String url, boolean preventCaching) {
        if (preventCaching) getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        loadUrl(url);
    }

    // onResume() and onPause() are the WebView's own.

    public void onDestroy() {
        destroy();
    }

    /**
     * Empty body; the real AdvancedWebView passes the chooser's result here to the page's pending
     * file upload.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // No file chooser is ever opened, so no result is pending.
    }

    /** Goes back in history and returns false when it can; returns true when the activity should handle back. */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    private class ForwardingClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) listener.onPageStarted(url, favicon);
            if (appClient != null) appClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) listener.onPageFinished(url);
            if (appClient != null) appClient.onPageFinished(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null) listener.onPageError(errorCode, description, failingUrl);
            if (appClient != null) appClient.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
