/*
 * Gives every test class the same setup: a TV-shaped Robolectric configuration, an in-JVM stub
 * server unless one is named by a system property, a fixed device id before each test, and
 * restored database paths after it. The static helpers are what the tests build on: idle moves
 * background threads and the main looper forward together, and startNext turns the last recorded
 * activity start into a live activity.
 */
package cc.speedin.tv.major2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cc.speedin.tv.major2.common.util.AppConstants;
import stubserver.StubServer;

/**
 * The app under Robolectric as a TV (a 6.9" screen, not a phone), against the stub server started
 * in this JVM. The Application comes from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public abstract class AppTestBase {
    private static String appDb;
    private static String adDb;

    /** Before the app's classes read the base URL; a server given with -Dspeedin.server is used. */
    @BeforeClass
    public static void startServer() {
        if (System.getProperty("speedin.server") == null) {
            StubServer.startInProcess();
        }
        // The first class to run saves the unfilled paths; later classes must not overwrite them
        // with paths the application has already filled in.
        if (appDb == null) {
            appDb = AppConstants.DB_PATH_FORMAT;
            adDb = com.evtatix.ad.common.Constants.DB_PATH_FORMAT;
        }
    }

    /** The device's id, as a TV has one (the guest account is made from it). */
    @Before
    public void setDeviceId() {
        // The same id in every test, so the stub server sees one device throughout; a test may
        // overwrite it after this runs.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5c2f0e9a81d4b7c3");
    }

    /** InvpnApplication fills the database paths in once per process: unfilled for the next test. */
    @After
    public void resetDatabasePaths() {
        AppConstants.DB_PATH_FORMAT = appDb;
        com.evtatix.ad.common.Constants.DB_PATH_FORMAT = adDb;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the app's worker threads run for the given real time while the main looper's clock
     * moves on with it.
     */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Each step moves the looper's clock by 20 ms and then sleeps 20 ms of real time, so
            // posted delays and network threads advance at about the same pace; at least one step
            // runs even for 0 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs on until the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Creates, starts and resumes the activity the app asked to start last, or null. */
    protected static Activity startNext() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        // An implicit intent with no component gives null too, the same as no start at all.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The recorded intent is passed on, so the activity sees its extras, e.g. the web_url
            // of an ad link.
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
