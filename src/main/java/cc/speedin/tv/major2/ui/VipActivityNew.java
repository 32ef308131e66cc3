/*
 * Shows the VIP purchase screen: on creation it binds views, optionally shows a customized VIP end
 * time, then loads product categories on a worker thread. The worker fetches the top-level
 * category list, finds the "SpeedinVIP" entry, fetches its children and keeps the VIP, SVIP and
 * VIP_SUBSCRIPTION entries in the shared categories list. It reports the outcome to the handler by
 * message code: 1 for success, 0 for missing data, 4097 for no response, and any other code is a
 * server status. On success the handler turns the categories into VipFragment and SvipFragment
 * pages, gives them to the pager adapter, and builds custom tabs only when there are two or more
 * pages.
 */
package cc.speedin.tv.major2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DateTimeUtil;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.entity.Category;
import cc.speedin.tv.major2.entity.Fields;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.entity.VipGroups;
import cc.speedin.tv.major2.view.AppMessage;
import cc.speedin.tv.major2.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class VipActivityNew extends BaseActivity {
    private ProgressBar loadingBar;
    private TVTabLayout tabLayout;
    private TextView vipIndicator;
    private TextView svipIndicator;
    private NoScrollViewPager viewPager;
    private VipFragment vipFragment;
    private SvipFragment svipFragment;
    private VipPagerAdapter pagerAdapter;

    /**
     * Filled by the worker thread in loadCategories and read on the handler's thread only after
     * message 1 is posted; it is appended to and never cleared.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Pages in the order the server listed their categories; the same list object is handed to the
     * adapter by refreshTabs.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private LinearLayout indicatorLayout;

    private AppMessage appMessage = new AppMessage();

    /**
     * 创建指示器
     *
     * @return {@link View}
     */
    private View createTabView(String text) {
        // Builds a fixed-size label, 200dp by 47dp from dimension resources with 17sp text, used
        // as a tab's custom view.
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.white_70));
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        int w = getResources().getDimensionPixelSize(R.dimen.dp200);
        int h = getResources().getDimensionPixelSize(R.dimen.dp47);
        tv.setWidth(w);
        tv.setHeight(h);

        return tv;
    }

    /**
     * 设置指示器
     */
    private void setupTabs() {
        int textMargin = getResources().getDimensionPixelSize(R.dimen.dp3);
        // The tab layout is configured before setupWithViewPager, and the tabs are added after it,
        // one per page.
        tabLayout.setTabsMargin(textMargin);
        tabLayout.setTabSelectedBackground(R.drawable.vip_page_focus_tab);
        tabLayout.setTabUnselectedBackground(R.drawable.vip_page_normal_tab);
        tabLayout.setTabFocusedBackground(R.drawable.vip_page_view_focus);
        tabLayout.setMode(2);
        tabLayout.setupWithViewPager(viewPager);

        String vipTabText = getResources().getString(R.string.vip_tap_name_0);
        String svipTabText = getResources().getString(R.string.vip_tap_name_1);
        // Called once per successful load with two or more pages; for example pages [SvipFragment,
        // VipFragment] give tab 0 the SVIP label and tab 1 the VIP label.
        for (int i = 0; i < fragments.size(); i++) {
            // Each tab is labelled by the kind of its page, whatever the server's category order.
            TextView tabView = (TextView) createTabView(fragments.get(i) instanceof SvipFragment ? svipTabText : vipTabText);
            TVTabLayout.TabView tab = tabLayout.newTab().setCustomView(tabView);
            tabLayout.addTab(tab);
        }


        // Each callback sets both indicators, so one of them is visible and the other invisible
        // after every call.
        tabLayout.addOnTabChangeListener(new TVTabLayout.OnTabChangeListener() {
            @Override
            public void onTabSelected(TVTabLayout.TabView tab, int position) {
                // Selecting tab 0 hides vipIndicator and shows svipIndicator; selecting any other
                // tab shows vipIndicator instead.
                if (position == 0) {
                    vipIndicator.setVisibility(View.INVISIBLE);
                    svipIndicator.setVisibility(View.VISIBLE);
                } else {
                    svipIndicator.setVisibility(View.INVISIBLE);
                    vipIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TVTabLayout.TabView tab, int position) {
                // Sets the indicators to the reverse of what selecting the same position would
                // set.
                if (position == 0) {
                    vipIndicator.setVisibility(View.VISIBLE);
                    svipIndicator.setVisibility(View.INVISIBLE);
                } else {
                    svipIndicator.setVisibility(View.VISIBLE);
                    vipIndicator.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 刷新页面
     */
    private void refreshTabs() {
        // The adapter keeps a reference to the activity's list rather than a copy, so
        // notifyDataSetChanged makes the pager re-read its count and pages.
        pagerAdapter.setFragments(fragments);
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * 获取第一级分类SpeedinVIP，再获取其下的会员商品分类
     */
    private void loadCategories(final Context context) {
        // The progress shown here is cancelled at the start of every handler message, and each
        // branch below ends in exactly one message.
        appMessage.showProgress(context, getResources().getString(R.string.common_loading));
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                BackendService backendService = new BackendService();
                // Category id 0 requests the top-level list; this runs off the main thread because
                // it is a backend call.
                ServiceData serverData = backendService.getCategoryList(context, 0L);
                if (serverData != null
                        && serverData.getStatus() == 1
                        && serverData.getFields() != null) {
                    Fields gcf = serverData.getFields();
                    if (gcf.getCategorys() != null && gcf.getCategorys().size() > 0) {
                        // -1 marks "not found"; the loop has no break, so if several entries are
                        // named "SpeedinVIP" the last one's id is used.
                        long targetCategoryId = -1;
                        for (Category cat : gcf.getCategorys()) {
                            if ("SpeedinVIP".equals(cat.getName())) {
                                targetCategoryId = cat.getCategoryId();
                            }
                        }
                        if (targetCategoryId != -1) {
                            // Second request, for the children of the SpeedinVIP category.
                            ServiceData secondLevelData = backendService.getCategoryList(context, targetCategoryId);
                            if (secondLevelData != null) {
                                if (secondLevelData.getStatus() == 1
                                        && secondLevelData.getFields() != null) {
                                    Fields goodsCategoryFields = secondLevelData.getFields();
                                    if (goodsCategoryFields.getCategorys() != null && goodsCategoryFields.getCategorys().size() > 0) {
                                        List<Category> tempList = goodsCategoryFields.getCategorys();
                                        if (tempList != null && tempList.size() > 0) {
                                            for (Category goodsCategory : tempList) {
                                                // Only these three names are kept, in server order;
                                                // any other child category is ignored, and if none
                                                // match, message 1 still arrives with no new
                                                // categories.
                                                if ("VIP".equals(goodsCategory.getName()) || "SVIP".equals(goodsCategory.getName()) || "VIP_SUBSCRIPTION".equals(goodsCategory.getName())) {
                                                    categories.add(goodsCategory);
                                                }
                                            }
                                            // Message 1 is sent after all matches are added, so
                                            // the handler sees the finished list.
                                            handler.sendEmptyMessage(1);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    Message msg = handler.obtainMessage();
                                    // The server's own status becomes the message code, so a
                                    // status of 0 lands in the bad-server case and other statuses
                                    // go to the default case with the server's message.
                                    msg.what = secondLevelData.getStatus();
                                    msg.obj = secondLevelData.getMsg();
                                    handler.sendMessage(msg);
                                }
                            } else {
                                // No response to the second request is reported as the
                                // network-failure code.
                                handler.sendEmptyMessage(4097);
                            }
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    Message msg = handler.obtainMessage();
                    // A null first response gives code 4097 with an empty message; otherwise the
                    // server's status and message are forwarded.
                    msg.what = serverData != null ? serverData.getStatus() : 4097;
                    msg.obj = serverData == null ? "" : serverData.getMsg();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_new);

        indicatorLayout = findViewById(R.id.id_vip_page_indicator);

        // A cached VIP group, when present, shows the customized-membership rows with the group's
        // end time formatted to minutes; otherwise both rows are removed from the layout.
        VipGroups vg = UserCache.getInstance().getVipGroup(getApplicationContext());
        if (vg != null) {
            findViewById(R.id.id_vip_customized).setVisibility(View.VISIBLE);
            TextView textView = findViewById(R.id.id_vip_customized_limit);
            textView.setVisibility(View.VISIBLE);
            String d = getString(R.string.vip_customized_vip) + DateTimeUtil.formatDateTimeMinutes(vg.getEnd());
            AppLogger.logDebug(TAG, "定制会员时长 " + d);
            textView.setText(d);
        } else {
            findViewById(R.id.id_vip_customized).setVisibility(View.GONE);
            findViewById(R.id.id_vip_customized_limit).setVisibility(View.GONE);
        }

        loadingBar = findViewById(R.id.id_loading_category_progress);
        viewPager = findViewById(R.id.vip_viewpager);
        tabLayout = findViewById(R.id.id_tab_layout);
        vipIndicator = findViewById(R.id.id_vip_tab_indicator);
        svipIndicator = findViewById(R.id.id_svip_tab_indicator);

        // The adapter starts with no page list, so getCount returns 0 until refreshTabs supplies
        // the fragments.
        pagerAdapter = new VipPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(false);


        // Loading starts only after every view field is bound, because the handler uses
        // loadingBar, tabLayout and both indicators.
        loadCategories(this);


    }

    /**
     * Pages come from an externally supplied list instead of being created in getItem.
     */
    private class VipPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        VipPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            // A null list means no pages yet, which keeps the pager empty before loading finishes.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "sdfggggg";
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position must be below getCount; the pager only asks for positions in that range.
            return fragments.get(position);
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }
    }

    /**
     * Built while the activity is constructed, so messages from the worker thread are handled on
     * the thread that created the activity.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both loading indicators are hidden first, whatever the outcome.
            appMessage.cancelProgress();
            loadingBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    ToastUtil.showShortToastText(getApplicationContext(),
                            getString(R.string.common_bad_server));
                    break;
                case 1:
                    if (categories != null && categories.size() > 0) {
                        for (Category category : categories) {
                            // The first VIP or VIP_SUBSCRIPTION entry creates the single VIP page;
                            // later entries of those names add no page, while each SVIP entry adds
                            // an SvipFragment.
                            if (vipFragment == null && ("VIP".equals(category.getName()) || "VIP_SUBSCRIPTION".equals(category.getName()))) {
                                vipFragment = new VipFragment(category.getCategoryId());
                                fragments.add(vipFragment);
                            } else if ("SVIP".equals(category.getName())) {
                                svipFragment = new SvipFragment(category.getCategoryId());
                                fragments.add(svipFragment);
                            }

                            AppLogger.logDebug(TAG, "请求到的商品分类 " + category.getName() + "  " + category.getCategoryId());
                            // The subscription id is attached to whichever VIP page exists; for
                            // [VIP 3, VIP_SUBSCRIPTION 9] the page is VipFragment(3) with
                            // subscription id 9, and for [VIP_SUBSCRIPTION 9] alone it is
                            // VipFragment(9) with subscription id 9.
                            if ("VIP_SUBSCRIPTION".equals(category.getName())) {
                                vipFragment.setSubscriptionCategoryId(category.getCategoryId());
                            }
                        }
                    }

                    // With zero or one page the tabs and indicator row are hidden, and the pager
                    // still gets refreshed so a single page is shown.
                    if (fragments == null || fragments.size() <= 1) {
                        indicatorLayout.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                        refreshTabs();
                    } else {
                        tabLayout.setVisibility(View.VISIBLE);
                        indicatorLayout.setVisibility(View.VISIBLE);
                        setupTabs();
                        refreshTabs();
                        // Tab 0 gets focus and vipIndicator starts hidden, which matches what the
                        // selection callback sets for position 0.
                        tabLayout.setFocusedTabView(0);
                        vipIndicator.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4097:
                    ToastUtil.showShortToastText(getApplicationContext(),
                            getString(R.string.common_bad_net));
                    break;
                default:
                    CommonUtils.showBadServerToast(getApplicationContext(),
                            (String) msg.obj);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

}
