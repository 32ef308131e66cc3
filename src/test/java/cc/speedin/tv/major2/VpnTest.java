/*
 * Tests the launch button's connect and disconnect cycle on InvpnActivity, reached through
 * SplashActivity with the protocol pre-accepted. idleUntil polls in 100 ms steps instead of
 * waiting a fixed time, stopping once a started activity appears or the button turns clickable
 * again. The system's VPN consent is played by building StartVPN from the intent the app started
 * and answering its own request with RESULT_OK.
 */
package cc.speedin.tv.major2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evtatix.inesdk.StartVPN;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.entity.VpnLine;
import cc.speedin.tv.major2.ui.vpnline.VpnLineManager;

/** Connect and disconnect the VPN from the main screen's launch button. */
public class VpnTest extends AppTestBase {

    /** From the launcher to the main screen, past the splash, with the guest logged in and the lines loaded. */
    private InvpnActivity mainScreen() {
        CommonUtils.saveBooleanPreference(app(), "user_agree_protocol", true);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Waits until the splash has started the main screen before building it; the next 3 s let
        // the guest login and the line loading finish.
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        InvpnActivity main = (InvpnActivity) startNext();
        idle(3000);
        return main;
    }

    /** Presses the launch button and confirms the notice shown on the first use. */
    private static TextView pressLaunch(InvpnActivity main) {
        TextView button = main.findViewById(R.id.vpn_lunch_button);
        button.performClick();
        // The first-use notice appears on the first press here and must be confirmed before the
        // connection starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.invpn_main_dialog_btn).performClick();
        return button;
    }

    /** Lets the app run until the condition holds, at most 15 s. */
    private static void idleUntil(BooleanSupplier condition) {
        // 150 rounds of 100 ms make the 15 s limit; on timeout it returns without failing, and the
        // caller's assertions report the problem.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
    }

    @Test
    public void connectsWithAutomaticLineAndDisconnects() {
        InvpnActivity main = mainScreen();
        TextView button = pressLaunch(main);
        assertEquals(main.getString(R.string.connecting_china), button.getText().toString());
        // The app starts StartVPN once the connect attempt is under way, which is what this wait
        // looks for.
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);

        // The system asks for VPN consent and the user allows it.
        Activity consent = Robolectric.buildActivity(StartVPN.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        // Answering StartVPN's own request with RESULT_OK plays the user allowing the VPN.
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle(500);
        assertEquals(main.getString(R.string.disconnect), button.getText().toString());
        VpnLine line = VpnLineManager.getSelectedLine(app());
        assertNotNull(line);
        // The selected line's mode is 0, the value this test expects for the automatic line.
        assertEquals(0, line.getMode());

        button.performClick();
        idle(500);
        assertEquals(main.getString(R.string.launch), button.getText().toString());
        // After disconnecting, the button reads launch again and accepts clicks.
        assertTrue(button.isClickable());
    }

    @Test
    public void refusedAuthorityShowsItsError() {
        InvpnActivity main = mainScreen();
        // The session ended elsewhere: the server no longer knows the saved token.
        CommonUtils.saveStringPreference(app(), "login_user_token", "ended-elsewhere");
        TextView button = pressLaunch(main);
        // The button turns clickable again once the refused attempt is over, and that is the point
        // this wait tracks.
        idleUntil(button::isClickable);

        assertEquals(main.getString(R.string.ine_login_info_err), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.launch), button.getText().toString());
    }
}
