/*
 * Shows a screen for choosing how the VPN picks its line: a free or VIP automatic mode, or a
 * specific line group opened in GroupLineActivity. onCreate binds the views and calls loadLines,
 * which fetches groups on a pooled thread and posts code 1, 2 or 0 to ServiceHandler. The handler
 * then calls onLinesLoaded on the main thread, which fills lines and calls buildLineList to
 * inflate one row per group. Row tags link clicks back: auto rows carry freeRequestCode or
 * vipRequestCode, and group rows carry their index in lines. A chosen mode is saved through
 * VpnLineManager and the screen finishes with RESULT_OK, while onResume refreshes the ad banner
 * only when the user's login or VIP state has changed.
 */
package cc.speedin.tv.major2.ui.vpnline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.SchemeRouter;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.entity.GroupLine;
import cc.speedin.tv.major2.ui.MyVipActivity;
import cc.speedin.tv.major2.ui.user.LoginActivity;
import cc.speedin.tv.major2.view.AppMessage;
import cc.speedin.tv.major2.view.MyLinearLayout;
import cc.speedin.tv.major2.view.SweetAlert.CommonDlg;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.evtatix.ad.AdErrorCode;
import com.evtatix.ad.banner.BannerInAdListener;
import com.evtatix.ad.banner.BannerInAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own focus and click listener for every row, the retry button and the ad
 * banner, so both callbacks branch on the view's id.
 */
public class SelectServiceActivity extends BaseActivity implements View.OnFocusChangeListener,View.OnClickListener {

    private MyLinearLayout lineContainer;
    private View emptyView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private View retryView;
    /**
     * Read from the launching intent; when true, onLinesLoaded is told not to run latency tests.
     */
    private boolean isStarting;
    /**
     * Groups in display order. The index stored as each group row's tag points into this list, so
     * it must only change together with a rebuild of lineContainer, as onLinesLoaded does.
     */
    private List<GroupLine> lines = new ArrayList<>();
    private AppMessage loadingDialog;
    private ServiceHandler serviceHandler;
    private CommonDlg switchDialog;
    /**
     * Tag of the free auto row; the same value 123 is also the request code used for
     * GroupLineActivity and checked in onActivityResult.
     */
    private int freeRequestCode = 123;
    /**
     * Tag of the VIP auto row, checked by handleAutoSelect.
     */
    private int vipRequestCode = 456;
    private BannerInAdView adBanner;
    /**
     * Ad state last applied by updateAdState: 1 logged out, 2 logged in without VIP, 3 VIP. The
     * starting -1 matches none of these, so the first onResume always sets up the banner.
     */
    private int  lastLoginState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phone devices get one layout and all others the _h variant; buildLineList makes the same
        // choice for every row it inflates.
        if(InvpnApplication.isPhone){
            setContentView(R.layout.activity_select_service);
        }else{
            setContentView(R.layout.activity_select_service_h);

        }

        isStarting = getIntent().getBooleanExtra("isStarting", false);
        lineContainer = (MyLinearLayout) findViewById(R.id.root_view);
        emptyView = findViewById(R.id.layout_empty);
        progressBar = (ProgressBar) emptyView.findViewById(R.id.load_progress_bar);
        emptyText = (TextView) emptyView.findViewById(R.id.no_lines_datas_txt);
        // The retry button sits inside the empty view, which serves as both the loading panel and
        // the failure panel.
        retryView = emptyView.findViewById(R.id.id_btn_bad_net_retry);
        retryView.setOnClickListener(this);
        retryView.setOnFocusChangeListener(this);
        adBanner = findViewById(R.id.la_ji_ad);
        adBanner.setOnFocusChangeListener(this);
        loadingDialog = new AppMessage();
        // Created here on the main thread, so its messages are handled on the main thread even
        // though loadLines posts them from a worker.
        serviceHandler = new ServiceHandler(this);
        // Loading starts at once; the retry button calls loadLines again if it fails.
        loadLines();

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The ad banner only gets its scale animation and skips the row background handling below.
        if(v.getId() == R.id.la_ji_ad){//垃圾广告
            if(hasFocus) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_big));
            }
            else {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_small));

            }
            return;
        }
        // Rows come from different layouts, so either child may be missing; the null checks let
        // one listener serve auto rows, group rows and the retry button.
        View item_title_auto = v.findViewById(R.id.item_title_auto); //自动线路组标题
        View id_group_item = v.findViewById(R.id.id_group_item);

        if(hasFocus) {                        //获取焦点
            //改变背景
            v.bringToFront();

            if(item_title_auto != null){
                item_title_auto.setBackground(getResources().getDrawable(R.drawable.shape_line_card_foucs));
            }
            if(id_group_item != null){
                id_group_item.setBackground(getResources().getDrawable(R.drawable.shape_line_card_foucs));
            }
            v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_big_2));
        } else {
            if(item_title_auto != null){
                item_title_auto.setBackground(getResources().getDrawable(R.drawable.shape_line_card));
            }
            if(id_group_item != null){
                id_group_item.setBackground(getResources().getDrawable(R.drawable.shape_line_card));

            }
            v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_small_2));
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int id =view.getId();
        if(id == R.id.id_btn_bad_net_retry){//重新加载数据
            // Puts the panel back into its loading look and stops clicks on retry until
            // onLinesLoaded makes it clickable again, so a second request is not started while one
            // is running.
            emptyText.setText(getResources().getString(R.string.invpn_loading));
            progressBar.setVisibility(View.VISIBLE);
            retryView.setClickable(false);
            loadLines();
        } else if(id == R.id.id_auto_select_layout){  //自动选线

            // Auto rows carry freeRequestCode or vipRequestCode as their tag, set in
            // buildLineList.
            int tag = (int) view.getTag();
            handleAutoSelect(tag);

        }else if(id == R.id.id_handle_select_layout){   //线路组点击

            // Group rows carry their index in lines; the range check guards against a tag that
            // does not match the current list.
            int position = (int) view.getTag();
            if(position >= 0 && position < lines.size()) {
                GroupLine g = lines.get(position);
                if(g != null) {
                    Intent intent = new Intent(getApplicationContext(), GroupLineActivity.class);
                    intent.putExtra("groupName", g.getGroupName());
                    intent.putExtra("groupId", g.getGroupId());
                    intent.putExtra("isVIP", g.isVIP());
                    intent.putExtra("isAbroad",g.isAbroad());
                    // Uses 123, which onActivityResult checks so that this screen also closes once
                    // a line is picked in the group screen.
                    startActivityForResult(intent, 123);
                }
            }

        }

        // Reports the click to the analytics helper for every branch, including clicks that
        // changed nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Decides what an auto row click does. For free mode: with the VPN on and free auto already
     * chosen, nothing happens; with the VPN off, the mode is saved and the screen closes; with the
     * VPN on and another mode chosen, a confirmation dialog asks first. VIP mode follows the same
     * steps, but only for a logged-in VIP user. A logged-out user (user id not above 0) is sent to
     * LoginActivity and a logged-in non-VIP user to MyVipActivity, and the screen stays open. Any
     * other value is ignored.
     */
    private void handleAutoSelect(int value) {
        if(value == freeRequestCode) {            //自由区域自动选线
            if (InvpnApplication.isEnabled && VpnLineManager.MODE_FREE_AUTO == VpnLineManager.getSelectMode(getApplicationContext())) {
                //当前已经是自由区域自动选线
                return;
            }
            if (!InvpnApplication.isEnabled) {
                //没有连接vpn，直接设置为自动选线
                VpnLineManager.setSelectMode(getApplicationContext(), VpnLineManager.MODE_FREE_AUTO);
                setResult(RESULT_OK);
                finish();
                return;
            }
            showSwitchDialog(value);
        } else if(value == vipRequestCode){   //VIP区域自动选线

            // The early return needs the VPN to be on; with it off, a VIP user who already has VIP
            // auto still saves the mode again and closes.
            if (InvpnApplication.isEnabled && VpnLineManager.MODE_VIP_AUTO == VpnLineManager.getSelectMode(getApplicationContext())) {
                //当前已经是VIP区域自动选线
                return;
            }
            //判断是否登录并且已经是会员
            if(UserCache.getInstance().getUserId(getApplicationContext()) > 0) {
                //已经登录，判断是否是会员
                if (UserCache.getInstance().isVip(getApplicationContext())) {
                    if (InvpnApplication.isEnabled) {
                        showSwitchDialog(value);
                    } else {
                        VpnLineManager.setSelectMode(getApplicationContext(), VpnLineManager.MODE_VIP_AUTO);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), MyVipActivity.class));
                }

            }
            else{
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        }
    }

    /**
     * Closes any dialog still on screen before building a new one, so switchDialog refers to the
     * one being shown.
     */
    private void showSwitchDialog(int value) {
        if(switchDialog != null && switchDialog.isShowing()) {
            if(switchDialog != null) {
                switchDialog.dismiss();
            }
        }

        AnalyticsUtils.showStringResAlert(R.string.select_service_toast);

        switchDialog = new CommonDlg(SelectServiceActivity.this).setTitleText(getResources().getString(R.string.select_service_toast))
                .setCancelText(getResources().getString(R.string.cancel))
                .setConfirmText(getResources().getString(R.string.confirm))
                .setSureClickListener(new CommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String text) {
                        // Any value other than freeRequestCode saves VIP auto; handleAutoSelect
                        // only passes the two request codes.
                        if(value == freeRequestCode) {
                            VpnLineManager.setSelectMode(getApplicationContext(), VpnLineManager.MODE_FREE_AUTO);
                        } else {
                            VpnLineManager.setSelectMode(getApplicationContext(), VpnLineManager.MODE_VIP_AUTO);
                        }

                        // RESULT_OK tells the caller that a new mode was saved.
                        setResult(RESULT_OK);
                        finish();
                        switchDialog.dismiss();
                    }
                });
        switchDialog.show();
    }

    /**
     * Returns a new list holding only the groups whose isVIP is false, in their original order;
     * the input list is not changed.
     */
    private List<GroupLine> filterNonVipLines(List<GroupLine> list) {

        List<GroupLine> gs = new ArrayList<>();
        for(GroupLine g : list) {
            if(!g.isVIP()) {       //判断是否为vip线路
                gs.add(g);
            }
        }

        return gs;

    }

    /**
     * Inflates one row per entry of lines into lineContainer, in list order, so callers must clear
     * the container first. A non-VIP extra group that is not abroad becomes the free section title
     * plus the free auto row, and a VIP one of that kind becomes the VIP title plus the VIP auto
     * row. Every other group becomes a plain row showing its name and description, tagged with its
     * index i.
     */
    private void buildLineList(){

        // Read once so the tick mark goes on the auto row that matches the saved mode; group rows
        // never get this mark.
        int selectMode = VpnLineManager.getSelectMode(getApplicationContext());
        // Set once the free title is added, so a VIP title that follows uses the _2 title layout
        // instead of the first one.
        boolean hasAddTitle = false;

        for(int i = 0; i < lines.size(); i++) {
            GroupLine g = lines.get(i);
            if(!g.isVIP()) {       //判断是否为vip线路
                if (g.isExtra() && !g.isAbroad()) {       //判断是否为附加线路
                    //展示自由区域和自动选线
                    View auto_title = View.inflate(getApplicationContext(), InvpnApplication.isPhone ? R.layout.layout_line_group_category_title : R.layout.layout_line_group_category_title_h, null);

                    View vip_img = auto_title.findViewById(R.id.id_vip_cap_img); //会员标识控件
                    vip_img.setVisibility(View.GONE);
                    TextView title_view = auto_title.findViewById(R.id.id_auto_vip);  //设置标题文本
                    title_view.setText(R.string.line_free_part);
                    auto_title.setFocusable(false);
                    lineContainer.addView(auto_title);

                    View free_auto_select = View.inflate(getApplicationContext(), InvpnApplication.isPhone?R.layout.layout_line_group_auto:R.layout.layout_line_group_auto_h, null);
                    TextView privilege_view = (TextView) free_auto_select.findViewById(R.id.id_tv_privilege_name);    //设置线路组名称
                    privilege_view.setText(R.string.line_free_auto);
                    if (selectMode == VpnLineManager.MODE_FREE_AUTO) {
                        // Only the row matching the saved mode gets the checked background; the
                        // others keep the layout's default.
                        free_auto_select.findViewById(R.id.id_iv_auto_selected).setBackground(getResources().getDrawable(R.drawable.line_btn_checked));
                    }
                    free_auto_select.findViewById(R.id.id_notify_img).setVisibility(View.GONE);   //隐藏提示图标
                    // The tag is how onClick and handleAutoSelect tell the free auto row from the
                    // VIP one.
                    free_auto_select.setTag(freeRequestCode);
                    free_auto_select.setFocusable(true);
                    free_auto_select.setOnFocusChangeListener(this);
                    free_auto_select.setOnClickListener(this);
                    lineContainer.addView(free_auto_select);

                    hasAddTitle = true;
                    //请求焦点
                    free_auto_select.requestFocus();
                } else{
                    AppLogger.logDebug(TAG, "============== 3 ============");
                    //展示线路组名称
                    View group_layout = View.inflate(getApplicationContext(), InvpnApplication.isPhone?R.layout.layout_line_group_item:R.layout.layout_line_group_item_h, null);
                    TextView handle_group_name = (TextView) group_layout.findViewById(R.id.id_tv_group_name);
                    handle_group_name.setText(g.getGroupName());
                    TextView handle_group_desc = (TextView) group_layout.findViewById(R.id.id_tv_group_desc);
                    handle_group_desc.setText(g.getGroupDesc());
                    // The index is stored rather than the group, so a click looks the group up in
                    // lines again.
                    group_layout.setTag(i);
                    group_layout.setFocusable(true);
                    group_layout.setOnFocusChangeListener(this);
                    group_layout.setOnClickListener(this);
                    lineContainer.addView(group_layout);
                }
            }else{

                // VIP groups are split the same way: the extra group that is not abroad yields the
                // VIP section title and its auto row.
                if(g.isExtra()  && !g.isAbroad()){
                    View vip_auto_title;
                    // For example, lines ordered free-extra, plain group, VIP-extra give the first
                    // title layout and then the _2 one for the VIP title; with no free extra
                    // group, the VIP title uses the first layout.
                    if(hasAddTitle){
                        vip_auto_title = View.inflate(getApplicationContext(), InvpnApplication.isPhone?R.layout.layout_line_group_category_title_2:R.layout.layout_line_group_category_title_2_h, null);
                    }else {
                        vip_auto_title = View.inflate(getApplicationContext(), InvpnApplication.isPhone?R.layout.layout_line_group_category_title:R.layout.layout_line_group_category_title_h, null);
                        AppLogger.logDebug(TAG, "============== 2 2 ============");
                    }

                    View vip_img = vip_auto_title.findViewById(R.id.id_vip_cap_img); //会员标识控件
                    vip_img.setVisibility(View.VISIBLE);
                    TextView title_view = vip_auto_title.findViewById(R.id.id_auto_vip);  //设置标题文本
                    title_view.setText(R.string.line_vip_part);
                    vip_auto_title.setFocusable(false);
                    lineContainer.addView(vip_auto_title);

                    View vip_auto_select = View.inflate(getApplicationContext(), InvpnApplication.isPhone?R.layout.layout_line_group_auto:R.layout.layout_line_group_auto_h, null);
                    TextView privilege_view = (TextView) vip_auto_select.findViewById(R.id.id_tv_privilege_name);    //设置线路组名称
                    privilege_view.setText(R.string.line_vip_auto);
                    if(selectMode == VpnLineManager.MODE_VIP_AUTO) {
                        vip_auto_select.findViewById(R.id.id_iv_auto_selected).setBackground(getResources().getDrawable(R.drawable.line_btn_checked));
                    }
                    // Unlike the free auto row, this row shows the notify icon.
                    vip_auto_select.findViewById(R.id.id_notify_img).setVisibility(View.VISIBLE);   //显示提示图标
                    vip_auto_select.setTag(vipRequestCode);
                    vip_auto_select.setFocusable(true);
                    vip_auto_select.setOnFocusChangeListener(this);
                    vip_auto_select.setOnClickListener(this);
                    lineContainer.addView(vip_auto_select);
                    //选中自动线路组
                    vip_auto_select.requestFocus();
                } else{
                    AppLogger.logDebug(TAG, "============== 3 ============");
                    //展示vip区域的线路组名称
                    View group_layout = View.inflate(getApplicationContext(), InvpnApplication.isPhone?R.layout.layout_line_group_item:R.layout.layout_line_group_item_h, null);
                    TextView handle_group_name = (TextView) group_layout.findViewById(R.id.id_tv_group_name);
                    handle_group_name.setText(g.getGroupName());
                    TextView handle_group_desc = (TextView) group_layout.findViewById(R.id.id_tv_group_desc);
                    handle_group_desc.setText(g.getGroupDesc());
                    group_layout.setTag(i);
                    group_layout.setFocusable(true);
                    group_layout.setOnFocusChangeListener(this);
                    group_layout.setOnClickListener(this);
                    lineContainer.addView(group_layout);
                }
            }
        }
    }

    /**
     * 请求线路
     */
    private void loadLines() {

        // The progress dialog stays up until ServiceHandler cancels it on code 1, 2 or 0.
        loadingDialog.showProgress(this, getString(R.string.common_loading));

        // Network work runs on a pooled thread; results reach the views only through
        // serviceHandler.
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                VpnLineManager lineManager = VpnLineManager.getInstance();
                // With cached lines, code 1 is sent at once so the cached list shows while the
                // fresh request runs.
                if(lineManager.hasCachedLines(getApplicationContext())) {
                    serviceHandler.sendEmptyMessage(1);
                }
                Message msg = serviceHandler.obtainMessage();
                // Final code: 2 when the request succeeds, 2 again when it fails but a cache
                // exists, and 0 only when it fails with no cache. For example, a failed request
                // with a cache sends 1 and then 2, so the list is built twice, while a failed
                // request without one sends only 0.
                if(lineManager.requestLines(getApplicationContext())) {   //请求线路成功
                    msg.what = 2;
                }else {       //请求线路失败
                    msg.what = lineManager.hasCachedLines(getApplicationContext()) ? 2 : 0;
                }
                // The final message is delayed by 150 ms after the request returns.
                serviceHandler.sendMessageDelayed(msg, 150);
            }
        });
    }
    /**
     * Maps the user to a state and acts only when it differs from lastLoginState, so returning to
     * the screen with the same login and VIP state does not reload the banner. The banner is shown
     * only for a non-VIP user when both the common ads and VIP line preferences are on, with one
     * ad unit for logged-in users and another for logged-out ones; otherwise it is hidden.
     */
    private void updateAdState(){
        // Starts at the VIP value; the branches below override it for logged-out and non-VIP
        // users.
        int newStateOfViewAds = 3; //新一次登录的广告位展示状态
        if(UserCache.getInstance().isLoggedIn(getApplicationContext())) {  //判断用户是否已经登陆
            if (UserCache.getInstance().isVip(getApplicationContext())){ //是否是VIP用户
                newStateOfViewAds = 3 ; //VIP用户无广告
            }else{
                newStateOfViewAds = 2; //已登录非VIP用户
            }
        }
        else{
            newStateOfViewAds =  1 ; //未登录用户
        }
        AppLogger.logDebug(TAG,"new state:"+newStateOfViewAds+", ads state ："+lastLoginState);
        if(newStateOfViewAds != lastLoginState){
            AppLogger.logDebug(TAG,"登录状态变了");
            lastLoginState = newStateOfViewAds;
            boolean isOpenAd = CommonUtils.getBooleanPreference(getApplicationContext(), "module_common_ads", false);
            boolean isShowVIPLine = CommonUtils.getBooleanPreference(getApplicationContext(), "Module_vip_line", false);  //是否显示VIP线路

            AppLogger.logDebug(TAG,"isOpenAd = " + isOpenAd + "   isShowVIPLine = " + isShowVIPLine);

            // VIP status is checked again here, so a state-3 user always ends with the banner
            // hidden.
            if(!UserCache.getInstance().isVip(getApplicationContext()) && isOpenAd && isShowVIPLine) //打开广告模块
            {
                adBanner.setVisibility(View.VISIBLE);

                int adUnit ;
                if(UserCache.getInstance().isLoggedIn(getApplicationContext())){
                    adUnit  = 900; //登录用户
                }else{
                    adUnit = 1700; //未登录用户
                }
                AppLogger.logDebug(TAG,"unitId:"+adUnit);
                adBanner.setAdUnitId(adUnit);
                // A new listener is set on each load, so a failed load hides the banner again.
                adBanner.setBannerAdInListener(createAdListener());
                adBanner.loadAds();
            }
            else{
                adBanner.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 线路数据请求完成后回调
     *
     * @param state 1 加载成功, 0 加载失败
     * @param isTestLatency 是否测速
     */
    public void onLinesLoaded(int state,boolean isTestLatency) {
        // Rebuilds from scratch each time. Clearing lines and the row views first is why the
        // second call in a cached-then-fresh load does not duplicate rows.
        if (state == 1) {

            lines.clear();
            lineContainer.removeAllViews();

            //判断是否需要测速
            if (isTestLatency && !InvpnApplication.isEnabled) {
                // Latency tests run only when the screen was not opened with isStarting and the
                // VPN is off.
                VpnLineManager.getInstance().testLineLatency("fragmentA");
                VpnLineManager.getInstance().testLineLatency("fragmentB");
            }

            // Only the fragmentA groups decide whether anything is shown. If they are missing or
            // empty, the retry panel appears even though state is 1, and no fragmentB groups are
            // listed.
            List<GroupLine> tmpLines = VpnLineManager.getInstance().getGroups("fragmentA");

            if (tmpLines != null && tmpLines.size() > 0) {
                lineContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                CommonUtils.getBooleanPreference(getApplicationContext(), "Module_vip_line", false);
                lines.addAll(tmpLines);
                // Abroad groups follow the domestic ones and show as plain group items.
                lines.addAll(VpnLineManager.getInstance().getGroups("fragmentB"));
                //更新线路列表
                buildLineList();

            } else {
                //线路加载失败，需要手动重试
                emptyView.setVisibility(View.VISIBLE);
                // Retry becomes clickable again and takes focus so the user can reload straight
                // away.
                retryView.setClickable(true);
                retryView.requestFocus();
                progressBar.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(R.string.common_retry));
                lineContainer.setVisibility(View.GONE);
            }
        } else if (state == 0) {
            //线路加载失败，需要手动重试
            emptyView.setVisibility(View.VISIBLE);
            // Same failure panel as the empty-list case above.
            retryView.setClickable(true);
            retryView.requestFocus();
            progressBar.setVisibility(View.GONE);
            emptyText.setText(getResources().getString(R.string.common_retry));
            lineContainer.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123 is only used for the group screen; when that screen returns RESULT_OK,
        // this screen passes the result on and closes as well.
        if(requestCode == 123 &&resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a login or VIP change made while another screen was on top is
        // picked up when this one returns.
        updateAdState();
    }


    /**
     * 创建广告监听
     */
    public BannerInAdListener createAdListener() {
        // Only onAdFailed and onAdUrlOpen change anything; the other callbacks just log.
        return new BannerInAdListener() {
            @Override
            public void onAdReady(BannerInAdView bannerInAdView) {
                AppLogger.logDebug(TAG, "--onAdLoaded---");
            }

            @Override
            public void onAdFailed(BannerInAdView bannerInAdView, AdErrorCode adErrorCode) {

                // A failed load hides the banner, and updateAdState shows it again only after the
                // user's state changes.
                adBanner.setVisibility(View.GONE);

                AppLogger.logDebug(TAG, "--onError---" + adErrorCode.getCode() + "  " + adErrorCode.getMessage());
            }

            @Override
            public void onAdClosed(BannerInAdView bannerInAdView) {
                AppLogger.logDebug(TAG, "--onBannerDismissed---");
            }

            @Override
            public void onAdShown(BannerInAdView bannerInAdView) {
                AppLogger.logDebug(TAG, "--onShowBanner--2-");
            }

            @Override
            public void onAdClicked(BannerInAdView bannerInAdView) {
                AppLogger.logDebug(TAG, "--onLoggingImpression---");
            }

            @Override
            public void onAdUrlOpen(final BannerInAdView bannerInAdView, String link) {
                AppLogger.logDebug(TAG, "---onAdClicked--" +link);
                // Opens the ad's link through SchemeRouter, passing the banner's name.
                SchemeRouter.openUrl(SelectServiceActivity.this, link,bannerInAdView.getName());
            }
        };
    }

    /**
     * Holds the activity through a WeakReference so that a message still queued, such as the
     * delayed final result, does not keep a closed activity in memory. Messages that arrive after
     * the activity is gone are dropped.
     */
    public static class ServiceHandler extends Handler {

        WeakReference<SelectServiceActivity> activityRef;

        ServiceHandler(SelectServiceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectServiceActivity activity = activityRef.get();
            if(activity != null) {
                AppLogger.logDebug("#####", "收到请求线路结束的handler,what" + msg.what);
                // Codes 1 and 2 both load the list with state 1, and code 0 loads it with state 0;
                // isStarting is inverted to become the latency test flag.
                switch (msg.what) {
                    case 1:
                        // 本地缓存有线路，直接加载
                        activity.loadingDialog.cancelProgress();
                        activity.onLinesLoaded(1,!activity.isStarting);
                        break;
                    case 2:
                        // 线路更新成功
                        if(!activity.isFinishing()) {
                            activity.loadingDialog.showProgress(activity, activity.getString(R.string.common_loading));
                        }
                        // 加载新线路
                        activity.onLinesLoaded(1,!activity.isStarting);
                        activity.loadingDialog.cancelProgress();
                        break;
                    case 0:
                        // 线路加载失败，显示重试
                        activity.loadingDialog.cancelProgress();
                        activity.onLinesLoaded(0,!activity.isStarting);
                        break;
                }
            }
        }
    }


}
