/*
 * Lists the user's messages page by page and tracks which ones were read. A pull on the refresh
 * layout asks for the page after currentPage. LoadMessagesTask runs the request on a pool thread
 * through fetchMessages, which turns the server reply into a Handler message, and MessageCallback
 * applies it to the list on the main thread. Read ids live in preferences: opening a message adds
 * its id and lowers the stored unread count, and returning from the detail screen marks the row
 * read.
 */
package cc.speedin.tv.major2.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.JsonUtils;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.entity.MessageDetail;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.view.swiperefresh.SwipyRefreshLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：消息中心
 */
public class MyMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * The page number the server last reported as current. It is written on the worker in
     * fetchMessages and read by the refresh listener and by MessageCallback, which uses it to
     * choose between replacing and appending. It is 0 until the first successful reply, so a pull
     * before then asks for page 1.
     */
    int currentPage;

    private final int pageSize = 50;

    /**
     * Backing list shared with the adapter; it is changed only on the main thread and followed by
     * notifyDataSetChanged.
     */
    List<MessageDetail> messages;

    //数据适配器
    MessageAdapter adapter;

    //刷新，加载容器
    SwipyRefreshLayout refreshLayout;

    //已读消息id列表
    List<Integer> readMessageIds;

    /**
     * Created on the main thread during construction, so replies from the pool thread are handled
     * there; the callback holds the activity only weakly.
     */
    private Handler handler = new Handler(new MessageCallback(this));

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the request code used in onItemClick. The detail screen replies with result code
        // 1, not RESULT_OK, so its reply passes this test.
        if (1 == requestCode && RESULT_OK != resultCode && null != data) {

            try {
                // Any failure here is swallowed and the row stays as it was, for example a
                // position that no longer exists after a reload.
                int pos = data.getExtras().getInt("pos", -1);
                if (pos != -1 && pos >= 0) {
                    messages.get(pos).setRead(1);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.mine_mymsg_str);

        refreshLayout = (SwipyRefreshLayout)findViewById(R.id.messagecenter_listview);
        ListView listView = (ListView)findViewById(R.id.lv);
        messages = new ArrayList<>();
        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        refreshLayout.setColorSchemeResources(R.color.cl1cba9b);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        // Posted, so the first load starts after onCreate returns; readMessageIds below is
        // therefore already filled by the time the request uses it.
        refreshLayout.post(new InitialLoadTask(this));

        // 加载已读消息列表
        readMessageIds = new ArrayList<>();
        // A null result from preferences leaves the list empty.
        List<Integer> tempIds = CommonUtils.getReadMessageIds(this.getApplicationContext());
        if(null != tempIds) {
            readMessageIds.clear();
            readMessageIds.addAll(tempIds);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on positions past the list size only get tracked.
        if(position < messages.size()) {
            Intent intent = new Intent(this, MessageDetailActivity.class);
            intent.putExtra("KMessage", messages.get(position));
            intent.putExtra("pos", position);
            startActivityForResult(intent, 1);

            MessageDetail msgDetail = messages.get(position);
            // Each id is counted once, so a repeat click neither saves the list again nor lowers
            // the count again. The count stops at 0: a stored 3 becomes 2 and a stored 0 stays 0.
            if(null != msgDetail && !readMessageIds.contains(msgDetail.getMessageId())) {
                readMessageIds.add(msgDetail.getMessageId());
                CommonUtils.saveStringPreference(this.getApplicationContext(), "read_msg_list",  JsonUtils.toJson(readMessageIds));

                int count = CommonUtils.getIntPreference(this.getApplicationContext(), "unread_count", 0);
                if(count > 0) {
                    CommonUtils.saveIntPreference(this.getApplicationContext(), "unread_count", count-1);
                }
            }
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);//用于埋点
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //请求第page页
    final  void requestPage(int page) {
        // Returns at once; the reply comes back later through handler.
        CachedThreadPool.execute(new LoadMessagesTask(this, page));
    }

    //获取消息
    private void fetchMessages(int page, Map<String, Object> params) {
        // Runs on the pool thread, and the Message is sent once at the end, whichever branch
        // filled it.
        Message msg = handler.obtainMessage();
        BackendService client = new BackendService();
        ServiceData response =  client.requestService(this.getApplicationContext(), ServicePath.UrlTypeEnum.MyMessage, params);
        // Status 1 with a missing list or page falls to the last else branch and reports a bad
        // network, since the status is neither 0 nor -5.
        if (response != null
                && response.getStatus() == 1
                && response.getFields() != null
                && response.getFields().getList() != null
                && response.getFields().getPage() != null) {
            // Updated before the list size is checked, so an empty later page still moves
            // currentPage to whatever the server reports.
            currentPage = response.getFields().getPage().getCurrent();//当前页码
            if (response.getFields().getList().size() > 0) {
                msg.obj = response.getFields().getList();
                msg.what = 1;
                //更新已读id
                CommonUtils.updateUnreadCount(this.getApplicationContext(), response.getFields().getList(), readMessageIds);
                //更新已读列表
                List<Integer> tempIds = CommonUtils.getReadMessageIds(this.getApplicationContext());
                if(null != tempIds) {
                    readMessageIds.clear();
                    readMessageIds.addAll(tempIds);
                }

            } else {
                // An empty page 1 means no messages at all (-1, and the list is cleared); an empty
                // later page only shows a notice (0).
                if (page == 1) {
                    msg.what = -1;//提示信息没有消息
                    msg.obj = getString(R.string.mine_message_empty);
                } else {
                    msg.what = 0;
                    msg.obj = getString(R.string.mine_message_nomsg);
                }
            }
        } else {
            if(null!=response && response.getStatus()==0) {
                msg.what = 0;
                msg.obj = getString(R.string.mine_message_nomsg);
            } else if(null!=response && response.getStatus()== -5) {
                msg.what = -5;
            } else  {
                msg.what = 0;
                msg.obj = getString(R.string.common_bad_net);
            }
        }
        handler.sendMessage(msg);
    }

    /**
     * Shows what fetchMessages sends: 1 a page of messages (the first page replaces the list,
     * later pages are appended; ids read here are shown as read), -1 no messages at all, 0 a
     * text notice, -5 the login is no longer valid.
     */
    static class MessageCallback implements Handler.Callback {
        private final WeakReference<MyMsgActivity> activityRef;

        MessageCallback(MyMsgActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            MyMsgActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return true;
            }
            // The refresh indicator stops for every message, including what values that change
            // nothing else.
            activity.refreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 1:
                    List<MessageDetail> list = (List<MessageDetail>) msg.obj;
                    // Page 1 or lower replaces the list, and any later page is appended: after
                    // pages 1 and 2 the list holds both, and a new page 1 reply clears it first.
                    if (activity.currentPage <= 1) {
                        activity.messages.clear();
                    }
                    for (MessageDetail md : list) {
                        // Read flags come from readMessageIds, so a row opened earlier still shows
                        // as read after a reload.
                        if (activity.readMessageIds.contains(md.getMessageId())) {
                            md.setRead(1);
                        }
                    }
                    activity.messages.addAll(list);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case -1:
                    activity.messages.clear();
                    activity.adapter.notifyDataSetChanged();
                    ToastUtil.showShortToastText(activity, (String) msg.obj);
                    break;
                case 0:
                    ToastUtil.showShortToastText(activity, (String) msg.obj);
                    break;
                case -5:
                    activity.handleErrorCode(msg.what);
                    break;
            }
            return true;
        }
    }

    /** A pull loads the page after the last one loaded. */
    static class RefreshListener implements SwipyRefreshLayout.OnRefreshListener {
        private final WeakReference<MyMsgActivity> activityRef;

        RefreshListener(MyMsgActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onRefresh() {
            MyMsgActivity activity = activityRef.get();
            if (activity != null) {
                // Each pull asks for currentPage + 1, so once page 2 has arrived the next pull
                // requests page 3.
                activity.requestPage(activity.currentPage + 1);
            }
        }
    }

    /** The first page, with the refresh indicator showing. */
    static class InitialLoadTask implements Runnable {
        private final WeakReference<MyMsgActivity> activityRef;

        InitialLoadTask(MyMsgActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            MyMsgActivity activity = activityRef.get();
            if (activity != null) {
                // Shows the indicator before the request, so MessageCallback can clear it when the
                // reply arrives.
                activity.refreshLayout.setRefreshing(true);
                activity.requestPage(1);
            }
        }
    }

    /** Asks for one page: account users by userId and token (type 2), others as type 1. */
    static class LoadMessagesTask implements Runnable {
        private final WeakReference<MyMsgActivity> activityRef;
        private final int page;

        LoadMessagesTask(MyMsgActivity activity, int page) {
            activityRef = new WeakReference<>(activity);
            this.page = page;
        }

        @Override
        public void run() {
            // The activity stays strongly referenced from here until fetchMessages has sent its
            // reply.
            MyMsgActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            Map<String, Object> params = BackendService.buildMessageParams(activity.getApplicationContext());
            params.put("page", page);
            params.put("pageSize", activity.pageSize);
            activity.fetchMessages(page, params);
        }
    }
}
