/*
 * Shows a searchable list of countries with their dialing prefixes and hands the chosen prefix
 * back to the caller. onCreate binds the views, then calls loadCountries. loadCountries fetches on
 * a pool thread, gives each entry a letter group key, sorts the list and posts it to the handler.
 * filterCountries posts a filtered subset in the same way. The handler callback is the only place
 * that swaps the adapter's data and switches between the list and the empty/retry layout.
 * selectedView is shared by onItemSelected and onFocusChange to move one highlight between rows
 * and the search box. Clicking a row sets RESULT_OK with a "nation_prefix" extra and finishes.
 */
package cc.speedin.tv.major2.ui.user;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.CountryService;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.javaBean.Countries;
import cc.speedin.tv.major2.javaBean.NationPrefix;
import cc.speedin.tv.major2.javaBean.ServerData;
import cc.speedin.tv.major2.view.AppMessage;
import cc.speedin.tv.major2.view.ClearEditText;
import cc.speedin.tv.major2.view.MyListView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 手机国际区域号Activity
 */
public class PhonePrefixActivity extends BaseActivity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = PhonePrefixActivity.class.getSimpleName();
    /**
     * 加载组件
     */
    private ProgressBar progressBar;
    /**
     * 空布局
     */
    private View emptyLayout;
    /**
     * 空布局提示文字
     */
    private TextView emptyText;
    /**
     * 错误信息
     */
    private TextView netMessageView;
    /**
     * 重试
     */
    private View retryButton;
    /**
     * 消息
     */
    private AppMessage appMessage;
    /**
     * 前缀 adapter
     */
    private PrefixAdapter adapter;
    /**
     * 国家前缀
     */
    private List<NationPrefix> nationPrefixes;
    /**
     * 上一个被选择 item 的布局
     */
    private View selectedView;
    /**
     * 加载国家处理
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        // Runs on the thread that built the activity, so these view updates stay there even though
        // messages come from worker threads. A what of 1 carries the list to show in obj. A what
        // of -1 (bad server data) or -2 (no response) carries the error text in obj.
        @SuppressLint("NotifyDataSetChanged")
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // The progress dialog is cancelled for every message, success or error, including
            // results that come from filtering.
            appMessage.cancelProgress();
           if (msg.what == 1) {
                findViewById(R.id.id_root_layout).setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                AppLogger.logDebug(TAG, "刷新数据列表");
                // The adapter takes the list object carried by the message. For an empty keyword
                // that is the same nationPrefixes list the loader built.
                adapter.setPrefixes((List<NationPrefix>) msg.obj);
                adapter.notifyDataSetChanged();
            } else {
                final String message = (String) msg.obj;
                findViewById(R.id.id_root_layout).setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                // The retry button is re-enabled and focused so key navigation lands on it and can
                // start loadCountries again at once.
                retryButton.setClickable(true);
                retryButton.requestFocus();
                progressBar.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(R.string.common_retry));
                netMessageView.setText(message);
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**
     * 加载国家列表
     */
    private void loadCountries() {
        // The progress dialog opens on the calling thread, and the handler callback closes it when
        // any result arrives.
        appMessage.showProgress(PhonePrefixActivity.this
                , getResources().getString(R.string.common_loading));
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The network fetch runs on the pool thread. A null result is treated as no
                // response and reported with what -2.
                final ServerData<Countries> countriesServerData = new
                        CountryService().fetchCountries(getApplicationContext());
                final Message message = handler.obtainMessage();
                if (null != countriesServerData) {
                    final Countries fields = countriesServerData.getFields();
                    // Only a non-empty country list counts as success. Null fields and zero
                    // countries both map to what -1.
                    if (null != fields && fields.getCountries().size() > 0) {
                        nationPrefixes = fields.getCountries();
                        for (NationPrefix prefix : nationPrefixes) {
                            // The group key is the first character of the entry's index,
                            // upper-cased. An index starting with "b" gives "B", while a digit or
                            // any non-Latin character fails the [A-Z] match and gives "#".
                            String firstWord = prefix.getIndex().substring(0, 1).toUpperCase();
                            //是否是大写字母
                            if (firstWord.matches("[A-Z]")) {
                                prefix.setFirstPinYin(firstWord);
                            } else {
                                prefix.setFirstPinYin("#");
                            }
                        }
                        // The list is sorted in place with PrefixComparator once every entry has
                        // its group key.
                        Collections.sort(nationPrefixes, new PrefixComparator());
                        // The adapter takes the list on the UI thread, when the handler sees
                        // what == 1.
                        message.obj = nationPrefixes;
                        message.what = 1;
                    } else {
                        message.what = -1;
                        message.obj = getString(R.string.common_bad_server);
                    }
                } else {
                    message.what = -2;
                    message.obj = getString(R.string.common_bad_net);
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 过滤国家列表
     *
     * @param keyword 关键字
     */
    private void filterCountries(final String keyword) {
        // Until a load has produced a non-empty list, typing does nothing, so searching after a
        // failed load leaves the error layout as it is.
        if (null != nationPrefixes && nationPrefixes.size() > 0) {
            CachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final Message message = handler.obtainMessage();
                    // An empty keyword restores the full list. Otherwise names are matched by
                    // case-sensitive substring: keyword "an" keeps a name containing "an" but not
                    // one containing only "AN".
                    if (TextUtils.isEmpty(keyword)) {
                        message.obj = nationPrefixes;
                    } else {
                        final List<NationPrefix> prefixes = new ArrayList<>();
                        for (NationPrefix prefix : nationPrefixes) {
                            if (prefix.getName().contains(keyword)) {
                                prefixes.add(prefix);
                            }
                        }
                        message.obj = prefixes;
                    }
                    // Filter results reuse what 1, so the handler shows them exactly like a fresh
                    // load.
                    message.what = 1;
                    handler.sendMessage(message);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_prefix);
        emptyLayout = findViewById(R.id.layout_empty);
        progressBar = emptyLayout.findViewById(R.id.load_progress_bar);
        emptyText = emptyLayout.findViewById(R.id.no_lines_datas_txt);
        netMessageView = emptyLayout.findViewById(R.id.id_net_message);
        retryButton = emptyLayout.findViewById(R.id.id_btn_bad_net_retry);
        // The activity is the focus listener for the retry button, the list and the search box,
        // but onFocusChange only acts when the search box is the view.
        retryButton.setOnFocusChangeListener(this);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppLogger.logDebug(TAG, "重试按钮被点击");
                // Retry reruns the whole fetch, which shows the progress dialog again.
                loadCountries();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        MyListView listView = findViewById(R.id.id_prefix_list_view);
        listView.setOnFocusChangeListener(this);
        listView.setOnItemSelectedListener(this);
        listView.setItemsCanFocus(true);
        adapter = new PrefixAdapter();
        listView.setAdapter(adapter);

        final ClearEditText searchEdit = findViewById(R.id.id_et_search);
        searchEdit.setOnFocusChangeListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no op
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change starts a new background filter on the trimmed text, so leading
                // or trailing spaces do not change the result.
                final String keyword = s.toString().trim();
                filterCountries(keyword);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Editable mEditable = searchEdit.getText();
                if (mEditable != null) {
                    // The editor action filters again on the current text and returns false,
                    // leaving default action handling in place.
                    filterCountries(mEditable.toString().trim());
                }
                return false;
            }
        });
        // appMessage must exist before loadCountries runs, because loadCountries calls
        // showProgress on it straight away.
        appMessage = new AppMessage();
        loadCountries();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the search box gains focus, the last selected row loses its highlight; when it
        // loses focus, the highlight returns. This way only one place looks focused at a time.
        if (hasFocus) {
            if (v.getId() == R.id.id_et_search && null != selectedView) {
                selectedView.setBackground(null);
            }
        } else {
            if (v.getId() == R.id.id_et_search && null != selectedView) {
                selectedView.setBackground(getResources().getDrawable(R.drawable.shape_line_card_foucs));
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    @SensorsDataInstrumented
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppLogger.logDebug(TAG, "1 onItemSelected position = " + position);
        // The previous row's highlight is cleared before the new row is marked, so at most one row
        // is highlighted.
        if (null != selectedView) {
            AppLogger.logDebug(TAG, "2 onItemSelected position = " + position);
            selectedView.setBackground(null);
        }
        if (null != view) {
            AppLogger.logDebug(TAG, "3 onItemSelected position = " + position);
            // bringToFront raises the selected row above its siblings so its focus background is
            // drawn on top.
            view.bringToFront();
            view.setBackground(getResources().getDrawable(R.drawable.shape_line_card_foucs));
            selectedView = view;
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * 国家前缀 adapter
     */
    private class PrefixAdapter extends BaseAdapter {
        /**
         * Holds whatever list the handler last set. It is null before the first result, and
         * getCount then reports zero rows.
         */
        private List<NationPrefix> prefixes;

        @Override
        public int getCount() {
            return null == prefixes ? 0 : prefixes.size();
        }

        @Override
        public NationPrefix getItem(int position) {
            return null == prefixes ? null : prefixes.get(position);
        }

        /**
         * 设置数据源
         *
         * @param newPrefixes newPrefixes
         */
        public void setPrefixes(List<NationPrefix> newPrefixes) {
            this.prefixes = newPrefixes;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever filtering changes the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // A row view is inflated only when there is none to recycle; a recycled view is
                // rebound below.
                convertView = View.inflate(getApplicationContext(), R.layout.activity_phone_prefix_item, null);
            }
            final NationPrefix prefix = getItem(position);
            ((TextView) convertView.findViewById(R.id.id_prefix_name)).setText(prefix.getName());
            ((TextView) convertView.findViewById(R.id.id_prefix_code)).setText("+" + prefix.getPrefix());
            // A new click listener is set on every bind so it captures the prefix for the current
            // position, not one left from a recycled row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The chosen prefix goes back to the caller under the "nation_prefix" extra,
                    // and then this screen closes.
                    intent.putExtra("nation_prefix", prefix.getPrefix());
                    setResult(RESULT_OK, intent);
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }
    }

}
