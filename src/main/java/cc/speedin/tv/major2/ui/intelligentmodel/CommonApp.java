/*
 * Shows the installed apps in a grid so the user can pick one, with stored common apps first and
 * the remaining apps below. onCreate builds the views, shows a loading dialog and calls loadApps.
 * loadApps runs AppManager.loadApps on a pool thread and then posts message 257 to uiHandler. On
 * the UI thread, that message dismisses the dialog, rebuilds appList (the list the adapter was
 * built with) and refreshes the adapter. Picking an app records it through AppManager and ends the
 * activity with RESULT_OK, passing the app and the isAdd flag back to the caller.
 */
package cc.speedin.tv.major2.ui.intelligentmodel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.AppNameComparator;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.javaBean.AppInfo;
import cc.speedin.tv.major2.view.AppMessage;
import cc.speedin.tv.major2.view.recycleView.TvGridLayoutManager;
import cc.speedin.tv.major2.view.recycleView.TvRecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonApp extends BaseActivity implements View.OnClickListener {
    /**
     * The same list instance is handed to AppAdapter in initViews, so it is only cleared and
     * refilled in place, on the UI thread, with notifyDataSetChanged called right after.
     */
    private final List<AppInfo> appList = new ArrayList<>();
    private TvRecyclerView appListView;
    private AppAdapter appAdapter;
    private AppMessage loadingDialog;
    private AppManager appManager;

    AppAdapter.AppSelectListener appSelectListener = new AppAdapter.AppSelectListener() {
        @Override
        public void onAppFocused(AppInfo appInfo) {

        }

        @Override
        public void onAppSelected(AppInfo appInfo, boolean isAdd) {
            // Both branches end with the same addCommonApp call and argument 0; when isAdd is
            // false, the app is first removed from the common list and then added back in the same
            // way.
            if (isAdd) {
                appManager.addCommonApp(getApplicationContext(), appInfo, 0);
            } else {
                appManager.removeCommonApp(getApplicationContext(), appInfo);
                appManager.addCommonApp(getApplicationContext(), appInfo, 0);
            }
            // The caller reads the choice from the "isAdd" and "appInfo" extras, and the activity
            // closes as soon as one app is picked.
            Intent intent = new Intent();
            intent.putExtra("isAdd", isAdd);
            intent.putExtra("appInfo", appInfo);

            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_apps);
        initViews();

        // Must be set before loadApps runs, because the worker thread and buildAppList both read
        // it.
        appManager = AppManager.getInstance();

        loadingDialog = new AppMessage();
        loadingDialog.showProgress(this, getString(R.string.common_loading));

        loadApps();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void loadApps() {
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    appManager.loadApps(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even when loadApps throws, so the loading dialog is still dismissed and
                // whatever apps were loaded are shown.
                uiHandler.sendEmptyMessage(257);
            }
        });
    }

    /**
     * Runs on the UI thread when message 257 arrives and rewrites appList, the same list the
     * adapter holds; the adapter is told right after.
     */
    private void buildAppList() {
        // These are shallow copies: later sorting does not reorder AppManager's lists, but setType
        // and setSortKey below change the shared AppInfo objects.
        List<AppInfo> userAppList = new ArrayList<>(appManager.getCommonApps());
        List<AppInfo> allAppList = new ArrayList<>(appManager.getInstalledApps());
        // Example: common [A, B] and installed [B, C, A] give [common header, A, B, all header,
        // C].
        appList.clear();
        AppInfo appInfo = new AppInfo();
        appInfo.setAppName(getResources().getString(R.string.all_app_title));
        appInfo.setType(0);
        appList.add(appInfo);
        Collections.sort(allAppList, new AppNameComparator());

        for (AppInfo info : allAppList) {
            // Installed apps that are already common apps are left out here, so each installed app
            // appears once; the match uses AppInfo's equals.
            if (!userAppList.contains(info)) {
                info.setType(1);
                appList.add(info);
            }
        }

        if (userAppList.size() > 0) {
            // Walking backwards while inserting at index 0 keeps the common apps in their stored
            // order, ahead of the all-apps header. Common apps that are no longer installed are
            // skipped.
            for (int i = userAppList.size() - 1; i >= 0; i--) {
                AppInfo info = userAppList.get(i);
                if (allAppList.contains(info)) {  // 只有APP安装的时候 才增加
                    info.setSortKey(1);
                    info.setType(1);
                    appList.add(0, info);
                }
            }
            // This header is added whenever at least one common app is stored, even if none of
            // them passed the installed check.
            appInfo = new AppInfo();
            appInfo.setAppName(getResources().getString(R.string.common_app_title));
            appInfo.setType(0);

            appList.add(0, appInfo);
        }

        AppLogger.logDebug(TAG, "appList:" + appList);
    }

    /**
     * Created during construction on the UI thread, so its messages are handled there.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // App列表
                case 257:
                    loadingDialog.cancelProgress();
                    buildAppList();
                    appAdapter.notifyDataSetChanged();
                    break;
                case 513:
                    loadingDialog.cancelProgress();
                    break;
            }
            return true;
        }
    });

    private void initViews() {
        appListView = (TvRecyclerView) findViewById(R.id.id_app_list);

        appAdapter = new AppAdapter(this, appList, appSelectListener);
        // A row has ten spans. Type 0 headers take all ten, type 1 items take two so five fit per
        // row, and any other view type takes six.
        final GridLayoutManager layoutManager = new TvGridLayoutManager(this, 10, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = appAdapter.getItemViewType(position);
                switch (type) {
                    case 1:
                        return 2;
                    case 0:
                        return 10;
                }
                return 6;
            }
        });

        appListView.setAdapter(appAdapter);
        appListView.setLayoutManager(layoutManager);
        float dimen = getResources().getDimension(R.dimen.dp20);
        appListView.addItemDecoration(new SpaceItemDecoration((int) dimen));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
