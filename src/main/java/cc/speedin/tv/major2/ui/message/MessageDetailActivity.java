/*
 * Shows one message, either from the serialized MessageDetail the list passes in or by fetching it
 * by id parsed from a MessageInfo string. A detail with a URL is loaded in the WebView; otherwise
 * its title, content and time fill the scrolling text area. LoadDetailTask fetches on a pool
 * thread and posts the outcome to handler, and DetailHandlerCallback shows it on the main thread.
 * Going back returns the list position so the list can mark that row read.
 */
package cc.speedin.tv.major2.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.SchemeRouter;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.entity.MessageDetail;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.view.AppMessage;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.Map;

//消息详情页面
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
    //功能模式
    private int mode = 1;

    //消息在列表中的位置
    private int position = -1;
    /**
     * Set from the intent in onCreate and replaced by a fetched detail when one arrives.
     */
    private MessageDetail messageDetail;

    //详情标题
    private TextView titleView = null;

    private WebView webView;

    /**
     * Created lazily for the loading dialog; the handler callback hides it before handling any
     * result while the activity is alive.
     */
    AppMessage appMessage;

    /**
     * Built while the activity is constructed on the main thread, so its callback runs there; the
     * callback holds the activity only weakly.
     */
    Handler handler = new Handler(new DetailHandlerCallback(this));

    //从意图中读取信息
    private void loadMessageFromIntent() {
        String msgInfo = getIntent().getStringExtra("MessageInfo");
        if(!TextUtils.isEmpty(msgInfo)) {

            // The id must be the last thing in the string: for "x?messageId=42" indexOf gives 2,
            // the key's 10 characters move idx to 12, and the substring is "42".
            int idx = msgInfo.indexOf("messageId=");
            String tempId = null;
            // idx must be above 0, so a string that starts with the key is ignored.
            if(idx > 0 && idx < msgInfo.length()) {
                idx += "messageId=".length();
                tempId = msgInfo.substring(idx);
            }

            if(TextUtils.isEmpty(tempId))
                return;

            // Any parse failure, such as text after the id, leaves 0, and the next check then
            // returns without loading.
            int messageId = 0;
            try {
                messageId = Integer.valueOf(tempId);
            } catch (Exception ex) {
            }

            if(messageId<=0)
                return;

            if(appMessage == null) {
                appMessage = new AppMessage();
            }

            // The dialog stays up until DetailHandlerCallback cancels it when the result arrives.
            appMessage.showProgress(this, getString(R.string.common_loading));
            CachedThreadPool.execute(new LoadDetailTask(this, messageId));
        }
    }

    /**
     * Must run before initWebView and showDetail, which use the webView and scrollView set here.
     */
    private void initViews() {
        TextView title = (TextView)findViewById(R.id.actionbar_title);
        title.setText(R.string.mine_message_detail);

        scrollView = findViewById(R.id.id_scl_message);
        webView = (WebView)findViewById(R.id.id_wb_message);
    }

    /**
     * Turns on JavaScript and DOM storage for message pages; the custom client decides where
     * clicked links go.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        MessageWebViewClient vc = new MessageWebViewClient(this);
        webView.setWebViewClient(vc);
    }

    @Override
    public void onBackPressed() {
        // mode starts at 1 and nothing in this class changes it, so the position is always
        // returned. Result code 1 is not RESULT_OK (-1), which is the condition MyMsgActivity
        // tests before marking the row at pos read.
        if(1 == mode) {
            Intent data = new Intent();
            data.putExtra("pos", position);
            setResult(1, data);
        }
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);

        initViews();
        initWebView();

        // pos is -1 when the screen is opened without a list position, and onBackPressed hands it
        // back unchanged.
        position = getIntent().getIntExtra("pos", -1);
        messageDetail = (MessageDetail) getIntent().getSerializableExtra("KMessage");
        // An intent may carry both a KMessage and a MessageInfo; the passed message shows at once
        // and a fetched one replaces it later.
        if(null != messageDetail) {
            showDetail(messageDetail);
        }

        // 从意图中读取信息
        loadMessageFromIntent();
    }

    private View scrollView;
    private void showDetail(MessageDetail msgDetail) {
        // Shows one of the two views and hides the other; a null or empty URL means plain text.
        if(!TextUtils.isEmpty(msgDetail.getUrl())) {
            webView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            webView.loadUrl(msgDetail.getUrl());
        } else {
            webView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            TextView viewContent = (TextView)findViewById(R.id.message_detail_content);
            viewContent.setText(msgDetail.getContent());

            TextView viewTitle = (TextView)findViewById(R.id.message_detail_title);
            viewTitle.setText(msgDetail.getTitle());

            TextView viewTime = (TextView)findViewById(R.id.message_detail_time);
            viewTime.setText(msgDetail.getCreateTime());
        }
    }

    /** 1: the loaded message is shown; -5: the login is no longer valid; else its text. */
    static class DetailHandlerCallback implements Handler.Callback {
        private final WeakReference<MessageDetailActivity> activityRef;

        DetailHandlerCallback(MessageDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean handleMessage(Message msg) {
            MessageDetailActivity activity = activityRef.get();
            // If the activity was collected or is closing, the result is dropped without touching
            // the dialog.
            if (activity == null || activity.isFinishing()) {
                return true;
            }
            if (activity.appMessage != null) {
                activity.appMessage.cancelProgress();
            }
            if (msg.what == 1) {
                // The fetched detail replaces the one from the intent, so later display uses it.
                activity.messageDetail = (MessageDetail) msg.obj;
                activity.showDetail(activity.messageDetail);
            } else if (msg.what == -5) {
                activity.handleErrorCode(msg.what);
            } else {
                ToastUtil.showShortToastText(activity, (String) msg.obj);
            }
            return true;
        }
    }

    /** Reads one message by id (ReadMessage), as the list asks: type 2 with userId and token, else 1. */
    static class LoadDetailTask implements Runnable {
        private final WeakReference<MessageDetailActivity> activityRef;
        private final int messageId;

        LoadDetailTask(MessageDetailActivity activity, int messageId) {
            activityRef = new WeakReference<>(activity);
            this.messageId = messageId;
        }

        @Override
        public void run() {
            MessageDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The network call runs on this pool thread, and the activity stays strongly
            // referenced until run returns.
            Context context = activity.getApplicationContext();
            Map<String, Object> params = BackendService.buildMessageParams(context);
            params.put("messageId", messageId);
            ServiceData response = new BackendService().requestService(context, ServicePath.UrlTypeEnum.ReadMessage, params);
            Message msg = activity.handler.obtainMessage();
            // Success needs status 1 and a non-empty list, and only the first entry is shown;
            // status 1 with an empty list falls to the last branch.
            if (response != null && response.getStatus() == 1 && response.getFields() != null
                    && response.getFields().getList() != null && response.getFields().getList().size() > 0) {
                msg.what = 1;
                msg.obj = response.getFields().getList().get(0);
            } else if (response != null && response.getStatus() == -5) {
                msg.what = -5;
            } else {
                msg.what = 0;
                // The server's text is preferred; a null response or empty text gives the
                // bad-network string.
                msg.obj = response != null && !TextUtils.isEmpty(response.getMsg())
                        ? response.getMsg() : activity.getString(R.string.common_bad_net);
            }
            activity.handler.sendMessage(msg);
        }
    }

    /** Links stay in this WebView; speedin:// links open their screen. */
    static class MessageWebViewClient extends WebViewClient {
        private final WeakReference<MessageDetailActivity> activityRef;

        MessageWebViewClient(MessageDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MessageDetailActivity activity = activityRef.get();
            if (activity != null && url != null && url.startsWith("speedin://")) {
                SchemeRouter.openUrl(activity, url, null);
                return true;
            }
            // Every other link is loaded in this same WebView and recorded by the analytics
            // helper; returning true tells the WebView the URL was handled here.
            view.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(view, url);
            return true;
        }
    }
}
