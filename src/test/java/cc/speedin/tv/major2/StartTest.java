/*
 * Tests the start from the package manager's launch intent. SplashActivity leads either to
 * ActivityXieYi or to InvpnActivity, depending on the user_agree_protocol preference, or to a
 * leave note on a phone-sized configuration. Every test goes through launch, which first asserts
 * that the launcher entry is SplashActivity. Outcomes are read from the activities Robolectric
 * records as started and from the preferences that the startup requests fill.
 */
package cc.speedin.tv.major2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.ServicePath;

/** The app's start from the launcher: Splash, the protocol screen, the main screen; a phone is turned away. */
public class StartTest extends AppTestBase {

    private static Activity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails at once if the manifest's launcher points anywhere but SplashActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** A TV whose user accepted the protocol reaches the main screen; the startup calls land in the preferences. */
    @Test
    public void tvStartOpensMainScreen() {
        // Pre-accepting the protocol skips ActivityXieYi, so the splash goes straight on to the
        // main screen.
        CommonUtils.saveBooleanPreference(app(), "user_agree_protocol", true);
        Activity splash = launch();
        // Three seconds covers the splash delay and the startup requests; by then the splash must
        // be finishing.
        idle(3000);
        assertTrue(splash.isFinishing());
        Activity main = startNext();
        assertTrue(main instanceof InvpnActivity);
        assertEquals(app().getString(R.string.launch), ((TextView) main.findViewById(R.id.vpn_lunch_button)).getText().toString());
        // module control, client config and the pay resource answered by the server
        assertTrue(CommonUtils.getBooleanPreference(app(), "Module_my_vip", false));
        // The dynamic host stored from the client config must equal the address the tests run
        // against, taken from the speedin.server system property.
        assertEquals(System.getProperty("speedin.server"), CommonUtils.getStringPreference(app(), "server_dynamic_host", ""));
        // The key is stored encrypted; decrypting it to a non-empty string shows that the pay
        // resource reply was saved.
        assertFalse(CommonUtils.decryptString(CommonUtils.getStringPreference(app(), "key_pay_google_public_key", ""), false).isEmpty());
        assertTrue(ServicePath.WS_BASE_URL.startsWith("http://127.0.0.1:"));
    }

    /** The splash's pending start is dropped when it pauses: a pause and resume opens the main screen once, back none. */
    @Test
    public void splashOpensTheMainScreenOnceAndNotAfterBack() {
        CommonUtils.saveBooleanPreference(app(), "user_agree_protocol", true);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // One pause and resume must still give exactly one main screen start: the first read
        // returns it and the second finds nothing.
        Robolectric.buildActivity(SplashActivity.class, launch).setup().pause().resume();
        idle(3000);
        assertEquals(InvpnActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Back, then pause, stop and destroy within the splash delay must drop the pending start,
        // so nothing appears after the wait.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        idle(3000);
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    /** On the first start the protocol screen asks; accepting is remembered and opens the main screen. */
    @Test
    public void firstStartAsksForTheProtocol() {
        // Without a stored acceptance, the splash opens the protocol screen instead of the main
        // screen.
        launch();
        Activity protocol = startNext();
        assertTrue(protocol instanceof ActivityXieYi);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing confirm saves the acceptance and also starts the main screen, as the next two
        // checks show.
        dialog.findViewById(R.id.id_common_dlg_confirm).performClick();
        idle(500);
        assertTrue(CommonUtils.getBooleanPreference(app(), "user_agree_protocol", false));
        assertEquals(InvpnActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A phone gets the note that the app is for TVs, and leaves. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void phoneIsTurnedAway() {
        // On a 360 by 640 dp portrait configuration the splash shows its note at once; get_out
        // finishes the splash with nothing started.
        Activity splash = launch();
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        note.findViewById(R.id.get_out).performClick();
        idle(1000);
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }
}
