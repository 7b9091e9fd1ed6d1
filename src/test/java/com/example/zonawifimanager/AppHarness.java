package com.example.zonawifimanager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.zonawifimanager.Model.Base;
import com.example.zonawifimanager.Model.Config;
import com.example.zonawifimanager.Model.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ServiceReplacement;

/**
 * What the tests and the start share: the server replacement on a loopback port (the portal's
 * fixed hosts reach it through the JVM's http proxy setting), and the host's part of running
 * screens under Robolectric.
 */
public class AppHarness {
    static ServiceReplacement server;

    /** A fresh server, with no users yet, for each test. */
    static void startServer() {
        if (server != null) {
            server.stop();
        }
        server = ServiceReplacement.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Base.Url = server.url();
        Global.GlobalVariable.clear();
        Global.GlobalVariableInt.clear();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void language(String lang) {
        new Config("language", lang).save();
    }

    /** Signs a new user up on the server and stores the session as the log-in screen does. */
    static String session(String username, long balance, long profitShare) {
        String userId = server.addUser(username, "Budi " + username, username + "@mail.example", "0812345678", "3174000000000001", "1", "secret", balance, profitShare);
        app().getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE).edit()
                .putString("token", server.openSession(userId))
                .putString("user_id", userId)
                .putString("kode_hotspot", server.user(username).get("kode_hotspot"))
                .putString("gender", "1")
                .commit();
        return userId;
    }

    /** Runs the main looper until the condition holds, giving HTTP threads time to answer. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10);
    }

    static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline) {
            // The app's clock moves on with the real one, so delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in " + seconds + " s");
    }

    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent != null ? intent : new Intent(app(), activityClass)).setup().get();
    }

    /** The next intent the activity started, past the system's permission request. */
    static Intent nextIntent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** The next screen's short class name (".login"), or the action of a system screen. */
    static String nextStarted(Activity from) {
        Intent intent = nextIntent(from);
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    /** Starts the activity that the given one asked for, with the intent it sent. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) throws Exception {
        Intent intent = nextIntent(from);
        assertNotNull("no activity started", intent);
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** A form post to the server's API, as the app makes them, for setting up what a test needs. */
    static JSONObject api(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "api/" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** The session's user_id and token as form fields, for api(). */
    static String[] withSession(String... keysAndValues) {
        SharedPreferences session = app().getSharedPreferences("Freenternet@ZonaWifi.co.id", Context.MODE_PRIVATE);
        String[] all = Arrays.copyOf(keysAndValues, keysAndValues.length + 4);
        all[keysAndValues.length] = "user_id";
        all[keysAndValues.length + 1] = session.getString("user_id", "");
        all[keysAndValues.length + 2] = "token";
        all[keysAndValues.length + 3] = session.getString("token", "");
        return all;
    }

    /** Live threads running code of the class's inner classes, as its polls do. */
    static long pollsOf(Class<?> owner) {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(owner.getName() + "$"))).count();
    }

    static SweetAlertDialog alert() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(SweetAlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text the screen shows, one line each. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
