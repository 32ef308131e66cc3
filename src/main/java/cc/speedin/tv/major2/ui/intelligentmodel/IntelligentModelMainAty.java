/*
 * Shows whether global or smart (per-app) acceleration is selected and previews the apps on the
 * smart list. On create, the check marks follow the saved AuthUtils flag. A pool thread then fills
 * AppListCache with installed apps and the saved or default accelerate list, and the handler draws
 * the icon row. Choosing global saves it at once; choosing smart saves it only if the cache has
 * apps, otherwise a dialog offers EditAccelerateAppsAty2, which the edit tile also opens. The
 * editor's result redraws icons and check marks.
 */
package cc.speedin.tv.major2.ui.intelligentmodel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.common.util.AppConstants;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.JsonUtils;
import cc.speedin.tv.major2.entity.AppInfo;
import cc.speedin.tv.major2.view.AppMessage;
import cc.speedin.tv.major2.view.SweetAlert.CommonDlg;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntelligentModelMainAty extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Drives only the two check-mark images; the saved mode itself lives in AuthUtils.
     */
    enum modleState {
        S_GLOBAL, S_INTELLI
    }

    private LinearLayout appIconsLayout;
    private RelativeLayout globalItem, intelliItem;
    private LinearLayout editLayout;
    private ImageView globalSelected, intelliSelected;


    private AppListCache accelerationManager;
    List<AppInfo> allApps = new ArrayList<AppInfo>();
    /**
     * Filled on the worker thread in loadApps and read on the UI thread after the 0x101 message,
     * or refilled from the cache after the editor returns.
     */
    List<AppInfo> selectedApps = new ArrayList<AppInfo>();
    private AppMessage progressDialog;


    /**
     * The chosen state's image gets the checked drawable and the other gets the unchecked one.
     */
    private void updateModeSelection(modleState state) {
        switch (state) {
            case S_GLOBAL:
                globalSelected.setImageResource(R.drawable.pic_checked_model);
                intelliSelected.setImageResource(R.drawable.pic_check_model);
                break;
            case S_INTELLI:
                globalSelected.setImageResource(R.drawable.pic_check_model);
                intelliSelected.setImageResource(R.drawable.pic_checked_model);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        globalItem = findViewById(R.id.id_rl_global_item);
        globalItem.setOnClickListener(this);
        globalItem.setOnFocusChangeListener(this);
        intelliItem = findViewById(R.id.id_rl_intelli_item);
        intelliItem.setOnClickListener(this);
        intelliItem.setOnFocusChangeListener(this);

        globalSelected = findViewById(R.id.id_iv_global_selected);
        intelliSelected = findViewById(R.id.id_iv_intelli_selected);

        editLayout = findViewById(R.id.id_edit_intelli_app);
        editLayout.setOnClickListener(this);
        editLayout.setOnFocusChangeListener(this);


        appIconsLayout = findViewById(R.id.id_lv_intelli_app);
        accelerationManager = AppListCache.getInstance();
        // The mark reflects the saved flag before any apps are loaded.
        updateModeSelection(AuthUtils.isSmartModelsEnabled(getApplication()) ? modleState.S_INTELLI : modleState.S_GLOBAL);
    }


    /**
     * Follows the same loading rules as the editor's deep-link path, except that here a saved list
     * is intersected with installed apps before it goes to the cache.
     */
    private void loadApps() {
        if (progressDialog == null) {
            progressDialog = new AppMessage();
        }
        progressDialog.showProgress(this, getString(R.string.common_loading));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // If loading fails, selectedApps keeps its contents (empty on first load), and the
                // handler clears the icon row.
                if (accelerationManager.loadInstalledApps(getApplicationContext())) {
                    allApps.clear();
                    allApps.addAll(accelerationManager.getInstalledApps());
                    String accelerateAppList = CommonUtils.getStringPreference(IntelligentModelMainAty.this, "accelerate_app_list", "");
                    if (accelerateAppList != null && accelerateAppList.length() > 0) {
                        List<AppInfo> list = JsonUtils.fromJsonToList(accelerateAppList, AppInfo[].class);
                        if (list != null && list.size() > 0) {
                            selectedApps.clear();
                            // Walking allApps rather than the saved list keeps installed order and
                            // the cache's own AppInfo objects, and drops saved apps that are no
                            // longer installed; e.g. saved A and B with only B installed selects
                            // just B.
                            for (AppInfo appInfo : allApps) {
                                if (list.contains(appInfo)) {
                                    selectedApps.add(appInfo);
                                }
                            }
                            accelerationManager.setAccelerateApps(selectedApps);
                            handler.sendEmptyMessage(0x101);
                            return;
                        }
                    } else if (CommonUtils.getBooleanPreference(getApplicationContext(), "first_time_use_accelerate", true)) {
                        List<String> tvVideoApps = Arrays.asList(AppConstants.TV_VIDEO_APP_PACKAGES);
                        selectedApps.clear();
                        for (AppInfo appInfo : allApps) {
                            if (tvVideoApps.contains(appInfo.getPackageName())) {
                                selectedApps.add(appInfo);
                            }
                        }
                        accelerationManager.setAccelerateApps(selectedApps);
                        handler.sendEmptyMessage(0x101);
                        return;
                    }
                }
                // Reached when loading fails, when a saved list parses empty, or when nothing is
                // saved and the first-time flag is false; 0x101 still redraws from selectedApps as
                // it stands.
                handler.sendEmptyMessage(0x101);
            }
        };
        CachedThreadPool.execute(runnable);
    }

    private void refreshSelectedApps() {
        selectedApps.clear();
        selectedApps.addAll(accelerationManager.getAccelerateApps());
        showAppIcons();
    }

    /**
     * Any message closes the dialog if one exists; only 0x101 redraws, so 513 from a mode click is
     * just a dismissal.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.cancelProgress();
            }
            if (msg.what == 0x101) {
                showAppIcons();
            }
            return true;
        }
    });

    /**
     * Draws at most seven tiles: apps at indices 0 to 5, then at index 6 a fixed more tile in
     * place of the seventh app, after which the loop stops. E.g. 8 apps give six icons and the
     * more tile; exactly 6 give six icons and no more tile.
     */
    public void showAppIcons() {
        if (selectedApps != null && selectedApps.size() > 0) {
            // The row is cleared before drawing, so repeated calls do not stack icons.
            appIconsLayout.removeAllViews();
            for (int i = 0; i < selectedApps.size(); i++) {
                if (i == 6) {
                    View view = View.inflate(getApplicationContext(), R.layout.item_app_icon, null);
                    ImageView imageView = view.findViewById(R.id.id_logo_image);
                    imageView.setImageResource(R.drawable.pic_auto_model_more);
                    appIconsLayout.addView(view);
                    break;
                }
                AppInfo appInfo = selectedApps.get(i);
                View view = View.inflate(getApplicationContext(), R.layout.item_app_icon, null);
                ImageView imageView = view.findViewById(R.id.id_logo_image);
                // Icons are looked up by package through the shared cache on every redraw.
                imageView.setImageDrawable(AppListCache.getInstance().getIcon(getApplicationContext(), appInfo.getPackageName()));
                appIconsLayout.addView(view);
            }
        } else {
            appIconsLayout.removeAllViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logDebug(TAG, "result:" + resultCode + ",requst:" + requestCode);
        // 10 comes from the edit tile and 20 from the add prompt; both refresh whatever the
        // resultCode is, so leaving the editor unchanged still redraws.
        if (requestCode == 10 || requestCode == 20) {
            refreshSelectedApps();
            // The editor may have switched the mode (first app added, last one removed).
            updateModeSelection(AuthUtils.isSmartModelsEnabled(getApplication()) ? modleState.S_INTELLI : modleState.S_GLOBAL);
            // The editor's isReconnect goes on to the main screen, which then reconnects.
            if (data != null && data.getBooleanExtra("isReconnect", false)) {
                setResult(RESULT_OK, data);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_rl_global_item:
                // Global mode is saved at once. With InvpnApplication.isEnabled set, the screen
                // closes at once returning isReconnect; otherwise it stays open with RESULT_OK.
                updateModeSelection(modleState.S_GLOBAL);
                AuthUtils.setSmartModelsEnabled(this.getApplicationContext(), false);
                // Posts 513 from a pool thread, which only makes the handler dismiss any progress
                // dialog.
                CachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(513);
                    }
                });
                if (InvpnApplication.isEnabled) {
                    Intent intent = new Intent();
                    intent.putExtra("isReconnect", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setResult(RESULT_OK);
                }
                break;
            case R.id.id_rl_intelli_item:
                // Set first so the empty-list path also returns OK; the calls below overwrite it
                // when the mode is saved.
                setResult(RESULT_OK);
                // The check uses the cache filled by loadApps or the editor; when it is empty,
                // nothing is saved and the dialog offers the editor with request code 20.
                if (accelerationManager.hasAccelerateApps()) {
                    updateModeSelection(modleState.S_INTELLI);
                    AuthUtils.setSmartModelsEnabled(this.getApplicationContext(), true);
                    CachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(513);
                        }
                    });
                    // Unlike the global branch, this does not finish; the screen stays open with
                    // the result already set.
                    if (InvpnApplication.isEnabled) {
                        Intent intent = new Intent();
                        intent.putExtra("isReconnect", true);
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_OK);
                    }
                } else {
                    AnalyticsUtils.showStringResAlert(R.string.intelli_to_add_title);
                    // 弹出提示窗口
                    CommonDlg alerts = new CommonDlg(IntelligentModelMainAty.this);
                    alerts.setTitleText(getString(R.string.intelli_to_add_title))
                            .setSureClickListener(new CommonDlg.onSureClickListener() {
                                @Override
                                public void onSure(String vcCode) {
                                    Intent goEditAcceleratingApps = new Intent(getApplicationContext(), EditAccelerateAppsAty2.class);
                                    startActivityForResult(goEditAcceleratingApps, 20);
                                }
                            }).setConfirmText(getString(R.string.intelli_to_add_btn)).setCancelText(getString(R.string.common_cancel))
                            .show();
                }
                break;
            case R.id.id_edit_intelli_app:
                // Started without the deep-link extra, so the editor shows AppListCache as this
                // screen's loadApps left it.
                Intent editApp = new Intent(this, EditAccelerateAppsAty2.class);
                startActivityForResult(editApp, 10);
                break;
            default:
                break;
        }
        // Reports every click to Sensors analytics after the switch, including clicks that
        // finished the screen.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (InvpnApplication.isPhone) {
            setContentView(R.layout.aty_intelligent_model_main);
        } else {
            setContentView(R.layout.aty_intelligent_model_main_h);
        }
        initViews();
        loadApps();
    }

    @Override
    protected void onDestroy() {
        // Empties the process-wide AppListCache shared with the editor before the activity goes
        // away.
        accelerationManager.clearCache();
        super.onDestroy();
        System.gc();
    }

    /**
     * Focused items get the focus background and a scale-up animation; losing focus restores the
     * normal background and scales down.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackground(getResources().getDrawable(R.drawable.main_item_focus));
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_big_2);
            v.startAnimation(loadAnimation);
        } else {
            v.setBackground(getResources().getDrawable(R.drawable.main_item_normal));
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_small_2);
            v.startAnimation(loadAnimation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
