package com.example.zonawifimanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches SplashScreen under Robolectric with the server replacement running, lets the
 * splash animation end, and shows the screen that follows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness.startServer();
        Activity splash = AppHarness.launch(SplashScreen.class, null);
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHarness.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        show(AppHarness.next(splash));
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + AppHarness.screenshot(activity, "start-" + activity.getClass().getSimpleName()) + ")");
        System.out.print(AppHarness.texts(activity));
    }
}
