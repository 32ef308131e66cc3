/*
 * Checks the three prompts InvpnActivity raises on its own, each time by building a fresh main
 * screen and then inspecting every dialog Robolectric has recorded. latest picks the last matching
 * dialog that is still showing, and count counts every matching dialog ever shown. "Not shown
 * again" is therefore proven by an unchanged count after another mainScreen. Prompt state lives in
 * the preferences check_vpn_component, first_dialog_flag, first_start_time_2 and
 * shang_yi_ci_tan_chuang_time_2, which the tests write directly to move time instead of waiting.
 */
package cc.speedin.tv.major2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.view.SweetAlert.CheckVpnComponentDlg;
import cc.speedin.tv.major2.view.SweetAlert.CheckVpnComponentYesDlg;
import cc.speedin.tv.major2.view.SweetAlert.NotifyClickConfirmDlg;
import cc.speedin.tv.major2.view.SweetAlert.VersionDlg1;

/** Issue 17: the main screen's own prompts (VPN component check, first-connect notice, update reminder). */
public class PromptsTest extends AppTestBase {
    /**
     * Milliseconds in an hour, used to back-date the stored start times.
     */
    private static final long HOUR = 3600L * 1000;

    /** First TV start: Check -> the VPN permission request (199) -> granted -> the ready dialog -> OK: not asked again. */
    @Test
    public void vpnComponentCheckOnFirstTvStartStoresItsAnswer() {
        Activity main = mainScreen();
        CheckVpnComponentDlg check = latest(CheckVpnComponentDlg.class);
        assertNotNull(check);
        // The check dialog is gone only after the 2.6 s wait, and it leaves behind the permission
        // request read next.
        check.findViewById(R.id.id_check_button).performClick();
        idle(2600);
        assertFalse(check.isShowing());

        // Request code 199 identifies the VPN permission request; answering it with RESULT_OK
        // plays the user granting it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(199, request.requestCode);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        CheckVpnComponentYesDlg ready = latest(CheckVpnComponentYesDlg.class);
        // Granting alone stores nothing; the answer is saved only when the ready dialog's OK is
        // pressed.
        assertFalse(CommonUtils.getBooleanPreference(app(), "check_vpn_component", false));
        ready.findViewById(R.id.id_confirm).performClick();
        assertTrue(CommonUtils.getBooleanPreference(app(), "check_vpn_component", false));

        // An equal count before and after another start proves that the stored answer stops the
        // check from being asked again.
        int checks = count(CheckVpnComponentDlg.class);
        mainScreen();
        assertEquals(checks, count(CheckVpnComponentDlg.class));
    }

    /** The first press of Connect shows the notice; its button connects; later presses connect at once. */
    @Test
    public void firstConnectShowsTheNoticeOnce() {
        Activity main = mainScreen();
        TextView launch = main.findViewById(R.id.vpn_lunch_button);
        launch.performClick();
        NotifyClickConfirmDlg notice = latest(NotifyClickConfirmDlg.class);
        assertNotNull(notice);
        // The flag is already false while the notice is showing, before its button is pressed;
        // this is what keeps later presses from showing it.
        assertFalse(CommonUtils.getBooleanPreference(app(), "first_dialog_flag", true));
        notice.findViewById(R.id.invpn_main_dialog_btn).performClick();
        assertEquals(app().getString(R.string.connecting_china), launch.getText().toString());

        // A second main screen reads the same saved flag, so its press connects directly and the
        // total stays at one notice.
        TextView launch2 = mainScreen().findViewById(R.id.vpn_lunch_button);
        launch2.performClick();
        assertEquals(1, count(NotifyClickConfirmDlg.class));
        assertEquals(app().getString(R.string.connecting_china), launch2.getText().toString());
    }

    /** Not before 48 h after the first start; then once, and again a day after the last one. */
    @Test
    public void updateReminderShowsWhenItsTimeHasComeAndNotBefore() {
        // One captured now keeps the 47 h and 49 h offsets exact on either side of the 48 h limit,
        // however long the test runs.
        long now = System.currentTimeMillis();
        CommonUtils.saveLongPreference(app(), "first_start_time_2", now - 47 * HOUR);
        // 47 h since the first start is under the 48 h limit, so no reminder dialog is created at
        // all.
        mainScreen();
        assertEquals(0, count(VersionDlg1.class));

        CommonUtils.saveLongPreference(app(), "first_start_time_2", now - 49 * HOUR);
        mainScreen();
        VersionDlg1 reminder = latest(VersionDlg1.class);
        assertEquals(app().getString(R.string.home_update_note_normal_4),
                ((TextView) reminder.findViewById(R.id.id_common_dlg_title)).getText().toString());
        // A start right after the one that showed the reminder must not repeat it, because the
        // last showing was moments ago.
        mainScreen();
        assertEquals(1, count(VersionDlg1.class));

        // Back-dating the last showing by 25 h puts it more than a day ago, so the next start
        // shows a second reminder.
        CommonUtils.saveLongPreference(app(), "shang_yi_ci_tan_chuang_time_2", now - 25 * HOUR);
        mainScreen();
        assertEquals(2, count(VersionDlg1.class));
    }

    /** On a phone the reminder's update-now button opens the download page in a browser. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-normal-port-mdpi")
    public void phoneReminderOpensTheDownloadPage() {
        // Only the first-start time is back-dated past 48 h; the phone-sized qualifiers decide
        // what the confirm button does.
        CommonUtils.saveLongPreference(app(), "first_start_time_2", System.currentTimeMillis() - 49 * HOUR);
        Activity main = mainScreen();
        latest(VersionDlg1.class).findViewById(R.id.id_common_dlg_confirm).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the scheme is checked, because the page address comes from the app's configuration.
        assertTrue(browser.getDataString().startsWith("https://"));
    }

    private static Activity mainScreen() {
        Activity main = Robolectric.buildActivity(InvpnActivity.class).setup().get();
        // Half a second lets the screen's posted startup work, including its dialogs, run before
        // the test inspects it.
        idle(500);
        return main;
    }

    /**
     * Scans all recorded dialogs in order and keeps the last one that matches and is still
     * showing; returns null if none does.
     */
    private static <T extends Dialog> T latest(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        return found;
    }

    /**
     * Counts dialogs shown at any time in the test, dismissed ones included, so the number grows
     * with each new prompt and never shrinks.
     */
    private static int count(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += type.isInstance(d) ? 1 : 0;
        }
        return n;
    }
}
