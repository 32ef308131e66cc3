/*
 * Shows one interstitial image full screen for content chosen by InterstitialAdManager and reports
 * the user's choice through the manager's Listener. start checks its arguments, packs position,
 * content and read list into the Intent and keeps the listener in a static field. onCreate then
 * reads them in initViews and wires clicks and focus in bindListeners. When Glide delivers the
 * image, the content's code is saved as read, the close button appears if allowed, and focus moves
 * to the image or the close button. Clicking either one reports onClick or onClose and finishes
 * the page.
 */
package com.evtatix.ad.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evtatix.ad.AdShownTracker;
import com.evtatix.ad.R;
import com.evtatix.ad.common.AdLog;
import com.evtatix.ad.common.Constants;
import com.evtatix.ad.common.JsonUtils;
import com.evtatix.ad.common.StatusBarUtils;
import com.evtatix.ad.db.AdsDbHelper;
import com.evtatix.ad.entity.AdsSdkContent;

import java.util.ArrayList;
import java.util.List;

/**
 * in插屏广告页面
 */
public class InterstitialInActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = InterstitialInActivity.class.getSimpleName();

    private static final String EXTRA_POSITION = "param_position";
    private static final String EXTRA_ADS_CONTENT = "param_ads_content";
    private static final String EXTRA_READ_LIST = "param_read_list";

    private int position;
    private AdsSdkContent adsContent;
    private List<String> readList = new ArrayList<>();

    private ImageView adImage;
    private TextView closeButton;
    private RelativeLayout focusBg;

    /**
     * Static so that start can hand the listener over without the Intent; each start replaces it,
     * so any open instance reports to the most recent caller's listener.
     */
    private static InterstitialAdManager.Listener callback;
    private AdsDbHelper readedStore;


    public static void start(Activity activity, int position, AdsSdkContent adsContent, ArrayList<String> readList, InterstitialAdManager.Listener callback) {
        // A non-positive position or null content opens nothing, and the caller is not told.
        if (position <= 0 || adsContent == null) {
            return;
        }
        Intent starter = new Intent(activity, InterstitialInActivity.class);
        starter.putExtra(EXTRA_POSITION, position);
        starter.putExtra(EXTRA_ADS_CONTENT, adsContent);
        starter.putExtra(EXTRA_READ_LIST, readList);
        InterstitialInActivity.callback = callback;

        activity.startActivity(starter);
    }


    private void initViews() {
        readedStore = new AdsDbHelper(getApplicationContext(), Constants.DB_PATH_FORMAT);
        adImage = findViewById(R.id.id_interstitial_img);
        closeButton = findViewById(R.id.id_iv_close);
        // Hidden until the image is ready, so the ad cannot be closed before it is on screen.
        closeButton.setVisibility(View.GONE);
        focusBg = findViewById(R.id.id_img_focus_bg);

        position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        adsContent = (AdsSdkContent) getIntent().getSerializableExtra(EXTRA_ADS_CONTENT);
        ArrayList<String> listData = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_READ_LIST);
        if (listData != null) {
            readList.addAll(listData);
        }
        AdLog.debug(TAG, "展示In插屏广告  1");
        // Without image URLs nothing loads, the close button stays hidden and back is swallowed,
        // so only a click on the image closes the page.
        if (adsContent.getImgUrls() != null && adsContent.getImgUrls().size() > 0) {
            try {
                AdLog.debug(TAG, "展示In插屏广告  2 " + adsContent.getImgUrls().get(0));
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(this).asDrawable().load(adsContent.getImgUrls().get(0)).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        adImage.setImageDrawable(resource);
                        // The code is recorded only when the image is actually displayed, not when
                        // the page opens.
                        recordRead();
                        // If the content has a URL, the image takes focus; without one, focus goes
                        // to the close button only when closing is allowed.
                        closeButton.setVisibility(adsContent.getAllowClose() == 1 ? View.VISIBLE : View.GONE);
                        if (adsContent != null && !TextUtils.isEmpty(adsContent.getUrl())) {
                            adImage.requestFocus();
                        } else if (adsContent.getAllowClose() == 1) {
                            closeButton.requestFocus();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                AdLog.debug(TAG, "展示In插屏广告  4" + e.toString());
            }
        }
    }

    private void bindListeners() {
        // Focus handling is set up only when AdShownTracker is not in force-refresh mode, while
        // click listeners are attached either way.
        if (!AdShownTracker.getInstance().isForceRefresh()) {
            closeButton.setFocusable(true);
            closeButton.setFocusableInTouchMode(true);
            closeButton.setOnFocusChangeListener(this);

            adImage.setFocusable(true);
            adImage.setFocusableInTouchMode(true);
            adImage.setOnFocusChangeListener(this);
        }

        closeButton.setOnClickListener(this);
        adImage.setOnClickListener(this);
    }

    private void recordRead() {
        // Adds the code once and persists the whole list as JSON under the position as a string
        // key, in the store opened with the same database path as the manager's.
        if (!readList.contains(adsContent.getCode())) {
            readList.add(adsContent.getCode());
            readedStore.saveReadedList(String.valueOf(position), JsonUtils.toJson(readList));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation, paired with the entry animation set in onCreate.
        overridePendingTransition(R.anim.anim_aty_no, R.anim.anim_aty_bottom_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the ad cannot be dismissed that way; only the close button or the
        // image ends it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        AdLog.debug(TAG, this + "onContentChanged");
        // Runs after setContentView installs the layout, and makes the status bar transparent over
        // the ad.
        StatusBarUtils.setColor(this, getResources().getColor(R.color.transparent), 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the entry animation applies to this launch.
        overridePendingTransition(R.anim.anim_aty_bottom_in, R.anim.anim_aty_no);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_aty_interstitial_in);

        initViews();
        bindListeners();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Close reports onClose, and a click on the image reports onClick with the content and a
        // null manager. Both finish the page, and the click goes to analytics tracking last.
        if (v.getId() == R.id.id_iv_close) {
            if (callback != null) {
                callback.onClose();
            }
            finish();
        } else if (v.getId() == R.id.id_interstitial_img) {
            if (adsContent != null) {
                if (callback != null) {
                    callback.onClick(null, adsContent);
                }
            }
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.id_interstitial_img) {
            if (hasFocus) {
                // Only the image gets a highlight behind it while focused; focus changes on the
                // close button are just logged.
                focusBg.setBackground(getResources().getDrawable(R.drawable.img_focus_bg));
                AdLog.debug(TAG, "图片获得焦点");
            } else {
                focusBg.setBackground(null);
                AdLog.debug(TAG, "图片失去焦点");
            }
        } else if (view.getId() == R.id.id_iv_close) {
            if (hasFocus) {
                AdLog.debug(TAG, "关闭按钮获得焦点");
            } else {
                AdLog.debug(TAG, "关闭按钮失去焦点");
            }
        }
    }
}
