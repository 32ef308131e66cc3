/*
 * Tests the switch between global and smart proxy mode, read through
 * AuthUtils.isSmartModelsEnabled and shown in the main screen's proxy_model text. Each test opens
 * the main screen with LinesTest.mainScreen and clicks into IntelligentModelMainAty. After each
 * choice, LinesTest.returnResult hands the mode screen's result back to the main screen. Smart
 * mode needs an app list, which is either written straight into accelerate_app_list or built by
 * clicking tiles in the editor. The package registered in installApp is the one app that editor
 * offers.
 */
package cc.speedin.tv.major2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.ui.intelligentmodel.EditAccelerateAppsAty2;
import cc.speedin.tv.major2.ui.intelligentmodel.IntelligentModelMainAty;

/** Smart mode: main screen -> IntelligentModelMainAty (global / smart) -> EditAccelerateAppsAty2. */
public class SmartModeTest extends AppTestBase {
    /**
     * Package name of the single app registered on the shadow package manager before each test.
     */
    private static final String APP = "com.example.tvplayer";

    /** A TV app on the device, as the host's package manager has it. */
    @Before
    public void installApp() throws PackageManager.NameNotFoundException {
        // Registers the package with a main activity carrying the leanback launcher filter, so a
        // query for TV-launchable activities finds it.
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(APP, APP + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Held in a field so proxyModeText can read the main screen after the mode screen has replied.
     */
    private ActivityController<InvpnActivity> main;

    private IntelligentModelMainAty openSmartMode() {
        main = LinesTest.mainScreen();
        main.get().findViewById(R.id.rl_smart_mode).performClick();
        IntelligentModelMainAty modes = (IntelligentModelMainAty) startNext();
        idle(500);
        return modes;
    }

    private String proxyModeText() {
        return ((TextView) main.get().findViewById(R.id.proxy_model)).getText().toString();
    }

    private void pressConfirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        idle(500);
    }

    @Test
    public void smartModeWithOneAppAndBackToGlobal() {
        // A one-entry JSON list naming the test package, so smart mode has an app and turns on at
        // the first click.
        CommonUtils.saveStringPreference(app(), "accelerate_app_list", "[{\"packageName\":\"" + APP + "\"}]");
        IntelligentModelMainAty modes = openSmartMode();

        modes.findViewById(R.id.id_rl_intelli_item).performClick();
        assertTrue(AuthUtils.isSmartModelsEnabled(app()));
        // The mode label is checked only after this hand-off, because the main screen learns the
        // choice from the mode screen's result.
        LinesTest.returnResult(modes, main.get());
        assertEquals(app().getString(R.string.proxy_mode_smart), proxyModeText());

        modes.findViewById(R.id.id_rl_global_item).performClick();
        assertFalse(AuthUtils.isSmartModelsEnabled(app()));
        LinesTest.returnResult(modes, main.get());
        assertEquals(app().getString(R.string.proxy_mode_final), proxyModeText());
    }

    @Test
    public void togglingAnAppInTheEditorSavesIt() {
        IntelligentModelMainAty modes = openSmartMode();
        // no app yet: smart mode is refused and the editor offered
        modes.findViewById(R.id.id_rl_intelli_item).performClick();
        assertFalse(AuthUtils.isSmartModelsEnabled(app()));
        // Confirming the refusal opens the app editor, which is taken as the next started
        // activity.
        pressConfirm();
        EditAccelerateAppsAty2 editor = (EditAccelerateAppsAty2) startNext();
        RecyclerView grid = editor.findViewById(R.id.rv_sticky_example);

        // The first tile is the only launchable app; clicking it adds it to the saved list and
        // turns smart mode on at once.
        grid.getChildAt(0).performClick();
        assertTrue(CommonUtils.getStringPreference(app(), "accelerate_app_list", "").contains(APP));
        assertTrue(AuthUtils.isSmartModelsEnabled(app()));

        // A second click on the same tile raises a dialog; after confirming it, the package is out
        // of the list and smart mode is off.
        grid.getChildAt(0).performClick();
        pressConfirm();
        assertFalse(CommonUtils.getStringPreference(app(), "accelerate_app_list", "").contains(APP));
        assertFalse(AuthUtils.isSmartModelsEnabled(app()));
    }
}
