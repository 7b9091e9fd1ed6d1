// Stand-in for Fast Android Networking: a request built by AndroidNetworking, sent with HttpURLConnection
// on a background thread; the listener is called on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ANRequest {
    private static final int TIMEOUT_MS = 10000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AndroidNetworking");
            t.setDaemon(true);
            return t;
        }
    });

    private final String method;
    private final String url;
    private final Map<String, String> bodyParameters;

    private ANRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        bodyParameters = builder.bodyParameters;
    }

    public void getAsString(StringRequestListener listener) {
        send(listener, null);
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        send(null, listener);
    }

    private void send(final StringRequestListener stringListener, final JSONObjectRequestListener jsonListener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                ANError error = null;
                try {
                    String body = execute();
                    if (jsonListener != null) {
                        try {
                            result = new JSONObject(body);
                        } catch (JSONException e) {
                            throw new ANError("Response from " + url + " is not a JSON object: " + e.getMessage(), 0);
                        }
                    } else {
                        result = body;
                    }
                } catch (ANError e) {
                    error = e;
                }
                final Object finalResult = result;
                final ANError finalError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (stringListener != null) {
                            if (finalError != null) stringListener.onError(finalError);
                            else stringListener.onResponse((String) finalResult);
                        } else {
                            if (finalError != null) jsonListener.onError(finalError);
                            else jsonListener.onResponse((JSONObject) finalResult);
                        }
                    }
                });
            }
        });
    }

    private String execute() throws ANError {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        int status;
        byte[] data;
        try {
            byte[] out = "POST".equals(method) ? formEncode().getBytes("UTF-8") : new byte[0];
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(out.length);
                OutputStream os = connection.getOutputStream();
                os.write(out);
                os.close();
            }
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            data = in == null ? new byte[0] : readAll(in);
            AndroidNetworking.recordBandwidth(out.length + data.length, System.currentTimeMillis() - start);
        } catch (IOException | RuntimeException e) {
            throw new ANError(method + " " + url + " failed: " + e, 0);
        } finally {
            if (connection != null) connection.disconnect();
        }
        if (status >= 400) {
            throw new ANError(method + " " + url + " failed with HTTP " + status, status);
        }
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            throw new ANError(e.toString(), 0);
        }
    }

    private String formEncode() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : bodyParameters.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            String value = e.getValue() == null ? "" : e.getValue();
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    public static class Builder {
        private final String method;
        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<String, String>();
        /**
         * Tag and priority are stored but never read, so requests run in arrival order on a cached
         * pool and can't be cancelled by tag; Fast Android Networking uses the tag for cancelling
         * and the priority to order its queue.
         */
        private Object tag;
        private Priority priority;

        Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
