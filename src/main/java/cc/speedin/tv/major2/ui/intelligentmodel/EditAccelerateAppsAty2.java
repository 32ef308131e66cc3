/*
 * Lets the user choose which installed apps are on the acceleration list, shown in a grid with
 * chosen apps first. The adapter is bound once to appList, so every refresh rebuilds that list in
 * place before notifyDataSetChanged. An AppInfo's sortKey of 1 marks it as chosen. Adding applies
 * at once and removing asks for confirmation; both re-sort and persist through AppListCache. Smart
 * mode switches on when the list leaves empty and off when it becomes empty. On back, any edit
 * while InvpnApplication.isEnabled is set returns RESULT_OK with isReconnect to the caller.
 */
package cc.speedin.tv.major2.ui.intelligentmodel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.adapter.AppRecycleAdapter;
import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.common.util.AppConstants;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.AppNameComparator;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.JsonUtils;
import cc.speedin.tv.major2.entity.AppInfo;
import cc.speedin.tv.major2.view.AppMessage;
import cc.speedin.tv.major2.view.SweetAlert.CommonDlg;
import cc.speedin.tv.major2.view.recycleView.TvGridLayoutManager;
import cc.speedin.tv.major2.view.recycleView.TvRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EditAccelerateAppsAty2 extends BaseActivity implements AppRecycleAdapter.OnItemClickListener {
    private static String LOG_TAG = "----->";
    private AppRecycleAdapter adapter;
    private TvRecyclerView recyclerView;
    private AppListCache appListCache;
    private List<AppInfo> accelerateApps = new ArrayList<AppInfo>();
    private List<AppInfo> normalApps = new ArrayList<AppInfo>();
    /**
     * Handed to the adapter in onCreate; every refresh clears and refills this same object rather
     * than replacing it.
     */
    private List<AppInfo> appList = new ArrayList<AppInfo>();
    private AppMessage progressDialog;
    /**
     * Set by any add or remove and never reset, so adding then removing the same app still counts
     * as a change.
     */
    private boolean hasChanged = false;

    @Override
    public void onItemClick(View view, int position) {
        AppInfo appInfo = adapter.getAppInfo(position);
        if (appInfo == null) return;
        if (appInfo.getSortKey() == 1) {
            CommonDlg alerts = new CommonDlg(EditAccelerateAppsAty2.this);
            String title = String.format(getString(R.string.is_confirm_remove), appInfo.getAppName());
            AnalyticsUtils.showAlert(title);
            alerts.setTitleText(title)
                    .setCancelText(getString(R.string.common_cancel))
                    .setConfirmText(getString(R.string.common_confirm))
                    .setSureClickListener(new CommonDlg.onSureClickListener() {
                        @Override
                        public void onSure(String vcCode) {
                            // Nothing changes until the user confirms; cancelling leaves the
                            // selection and the cache untouched.
                            appInfo.setSortKey(0);
                            sortAppsBySelection(appList);
                            // setPendingFocus gets the clicked position, not the app's new index
                            // after sorting.
                            adapter.setPendingFocus(position);
                            adapter.notifyDataSetChanged();
                            // 移除智能加速应用
                            onAppRemoved(appInfo);
                        }
                    }).show();
        } else {
            appInfo.setSortKey(1);
            sortAppsBySelection(appList);
            adapter.setPendingFocus(position);
            adapter.notifyDataSetChanged();
            // 添加智能加速应用
            onAppAdded(appInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (InvpnApplication.isPhone) {
            setContentView(R.layout.activity_edit_accelerate_apps_aty);
        } else {
            setContentView(R.layout.activity_edit_accelerate_apps_aty_h);
        }
        appListCache = AppListCache.getInstance();
        progressDialog = new AppMessage();
        recyclerView = findViewById(R.id.rv_sticky_example);
        // Three columns on phone, four otherwise.
        TvGridLayoutManager tvGridLayoutManager = new TvGridLayoutManager(this, InvpnApplication.isPhone ? 3 : 4);
        recyclerView.setLayoutManager(tvGridLayoutManager);
        adapter = new AppRecycleAdapter(getApplicationContext(), InvpnApplication.isPhone ? R.layout.item_app_info : R.layout.item_app_info_h, appList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        handleIntent();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String jumpSrc = intent.getStringExtra("MessageInfo");
        // Only this deep-link extra, compared case-insensitively, reloads installed apps and the
        // saved list on a pool thread; any other launch uses what AppListCache already holds.
        if (jumpSrc != null && jumpSrc.equalsIgnoreCase("speedin://editAccelerationApp")) {
            loadAccelerateApps();
        } else {
            refreshAppLists();
        }
    }

    /**
     * Runs on the UI thread. The grid shows every installed app, and those equal to an entry in
     * the accelerate list get sortKey 1. Accelerate entries that are not installed do not appear.
     */
    private void refreshAppLists() {
        accelerateApps.clear();
        normalApps.clear();
        appList.clear();
        accelerateApps.addAll(appListCache.getAccelerateApps());
        normalApps.addAll(appListCache.getInstalledApps());
        AppLogger.logDebug(LOG_TAG, "acc:" + accelerateApps.toString());
        AppLogger.logDebug(LOG_TAG, "normal:" + normalApps.toString());
        appList.addAll(normalApps);
        for (AppInfo appInfo : appList) {
            if (accelerateApps.contains(appInfo)) {
                appInfo.setSortKey(1);
            }
        }
        sortAppsBySelection(appList);
        AppLogger.logDebug(LOG_TAG, "appList:" + appList.toString());
        adapter.notifyDataSetChanged();
    }

    private void loadAccelerateApps() {
        if (progressDialog == null) {
            progressDialog = new AppMessage();
        }
        progressDialog.showProgress(this, "刷新我的加速列表");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // If installed apps fail to load, the task goes straight to the final message and
                // the grid is built from the cache as it is.
                if (appListCache.loadInstalledApps(getApplicationContext())) {
                    String accelerateAppList = CommonUtils.getStringPreference(getApplicationContext(), "accelerate_app_list", "");
                    // A saved list replaces the cache's accelerate list; if it parses to null or
                    // empty, the first-time default is skipped and the grid just refreshes.
                    if (accelerateAppList != null && accelerateAppList.length() > 0) {
                        List<AppInfo> list = JsonUtils.fromJsonToList(accelerateAppList, AppInfo[].class);
                        if (list != null && list.size() > 0) {
                            appListCache.setAccelerateApps(list);
                            handler.sendEmptyMessage(0x101);
                            return;
                        }
                    } else if (CommonUtils.getBooleanPreference(getApplicationContext(), "first_time_use_accelerate", true)) {
                        List<String> tvVideoApps = Arrays.asList(AppConstants.TV_VIDEO_APP_PACKAGES);
                        List<AppInfo> tv_apps = new ArrayList<>();
                        for (AppInfo appInfo : appListCache.getInstalledApps()) {
                            if (tvVideoApps.contains(appInfo.getPackageName())) {
                                tv_apps.add(appInfo);
                            }
                        }
                        appListCache.setAccelerateApps(tv_apps);
                        handler.sendEmptyMessage(0x101);
                        return;
                    }
                }
                // All three paths post 0x101 once, so the progress dialog always closes.
                handler.sendEmptyMessage(0x101);
            }
        };
        CachedThreadPool.execute(runnable);
    }

    /**
     * Built with the activity on the main thread, so refreshAppLists runs there; 513 only closes
     * the dialog.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x101:
                    progressDialog.cancelProgress();
                    refreshAppLists();
                    break;
                case 513:
                    progressDialog.cancelProgress();
                    break;
            }
            return true;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before finish so the caller's onActivityResult sees isReconnect;
            // without an edit no result is set here.
            if (InvpnApplication.isEnabled && hasChanged) {
                Intent intent = new Intent();
                intent.putExtra("isReconnect", true);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Partitions by sortKey, sorts each part with AppNameComparator and writes both back into the
     * same list object; e.g. [X(0), Y(1), Z(0)] becomes Y followed by X and Z in comparator order.
     */
    public void sortAppsBySelection(List<AppInfo> appList) {
        List<AppInfo> selectedAppList = new ArrayList<AppInfo>();
        List<AppInfo> unselectedAppList = new ArrayList<AppInfo>();
        for (AppInfo appInfo : appList) {
            if (appInfo.getSortKey() == 1) {
                selectedAppList.add(appInfo);
            } else {
                unselectedAppList.add(appInfo);
            }
        }

        Collections.sort(selectedAppList, new AppNameComparator());
        Collections.sort(unselectedAppList, new AppNameComparator());

        appList.clear();
        appList.addAll(selectedAppList);
        appList.addAll(unselectedAppList);
    }

    public void onAppAdded(AppInfo appInfo) {
        hasChanged = true;
        // Size is checked before adding, so only going from zero apps to one turns smart mode on.
        if (appListCache.getAccelerateApps().size() == 0) {
            saveAccelerateMode(true);
        }
        appListCache.addAccelerateApp(getApplicationContext(), appInfo);
    }

    public void onAppRemoved(AppInfo appInfo) {
        hasChanged = true;
        appListCache.removeAccelerateApp(getApplicationContext(), appInfo);
        // Checked after removing, so smart mode turns off only once the last app is gone.
        if (!appListCache.hasAccelerateApps()) {
            saveAccelerateMode(false);
        }
    }

    private void saveAccelerateMode(boolean enabled) {
        AuthUtils.setSmartModelsEnabled(getApplicationContext(), enabled);
    }
}
