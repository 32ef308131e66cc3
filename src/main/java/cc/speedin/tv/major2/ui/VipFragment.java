/*
 * Loads the goods of one category, and of a subscription category if one is set, and shows them in
 * a list. When the page first becomes visible with an empty list, lazyLoad fetches page 1 of each
 * category in turn on a pool thread and gathers them into one list. The thread then posts a single
 * Message to goodsHandler on the main thread. That handler replaces goodsList and refreshes the
 * adapter, or shows a network or server error toast. goodsList is shared with GoodsAdapter and is
 * changed only inside the handler.
 */
package cc.speedin.tv.major2.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.speedin.tv.major2.BaseFragment;
import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.adapter.GoodsAdapter;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DateTimeUtil;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.javaBean.Goods;
import cc.speedin.tv.major2.view.recycleView.TvLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of VipActivityNew: the goods of its category, and of the subscription category when one
 * is set, loaded when the page is first shown and listed in the shop's GoodsAdapter.
 */
public class VipFragment extends BaseFragment {
    private final long categoryId;
    /**
     * -1 means no subscription category. setSubscriptionCategoryId must be called before the first
     * load to take effect.
     */
    private long subscriptionCategoryId = -1;
    /**
     * The adapter reads this same list instance, so it is cleared and refilled in place, never
     * replaced.
     */
    private final List<Goods> goodsList = new ArrayList<>();
    private GoodsAdapter goodsAdapter;

    /**
     * what 1 carries the goods in obj; 4097 means no response; any other value is the server
     * status with its message in obj.
     */
    @SuppressWarnings("unchecked")
    private final Handler goodsHandler = new Handler(Looper.getMainLooper(), msg -> {
        // A reply that arrives after the fragment is detached is dropped, since getString and the
        // views need an attached fragment.
        if (!isAdded()) {
            return true;
        }
        if (msg.what == 1) {
            goodsList.clear();
            // Replaces instead of appending: a complete result for all categories arrives in one
            // message.
            goodsList.addAll((List<Goods>) msg.obj);
            goodsAdapter.refresh();
        } else if (msg.what == 4097) {
            ToastUtil.showShortToastText(getContext(), getString(R.string.common_bad_net));
        } else {
            CommonUtils.showBadServerToast(getContext(), (String) msg.obj);
        }
        return true;
    });

    public VipFragment(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubscriptionCategoryId(long subscriptionCategoryId) {
        this.subscriptionCategoryId = subscriptionCategoryId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vip_goods;
    }

    @Override
    protected void initViews(View view, @Nullable Bundle savedInstanceState) {
        RecyclerView goodsView = view.findViewById(R.id.id_vip_goods_list);
        LinearLayoutManager layoutManager = new TvLinearLayoutManager(getContext());
        // Phones scroll the goods vertically; other devices scroll them horizontally.
        layoutManager.setOrientation(InvpnApplication.isPhone ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        goodsView.setLayoutManager(layoutManager);
        goodsAdapter = new GoodsAdapter(getContext(),
                R.layout.item_vip_goods_list,
                R.layout.item_vip_goods_list_2,
                InvpnApplication.isPhone ? R.layout.item_vip_goods_list_phone : -1,
                goodsList);
        goodsView.setAdapter(goodsAdapter);
    }

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
        // Loads only once. Nothing is fetched while the page is hidden or when goods are already
        // present, but an empty result leaves the list empty, so the next visible call fetches
        // again.
        if (!isVisibleToUser || !goodsList.isEmpty()) {
            return;
        }
        // The application context is taken on the main thread, so the background request does not
        // hold the fragment's context.
        final Context context = getContext().getApplicationContext();
        // A subscription id equal to the page's own category is fetched once: category 5 with
        // subscription 5 gives {5}, and with subscription 7 gives {5, 7}.
        final long[] categoryIds = subscriptionCategoryId == -1 || subscriptionCategoryId == categoryId
                ? new long[]{categoryId} : new long[]{categoryId, subscriptionCategoryId};
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<Goods> goods = new ArrayList<>();
                // The message starts as a success carrying the goods list, and errors overwrite
                // what and obj before it is sent.
                Message msg = goodsHandler.obtainMessage(1, goods);
                for (long id : categoryIds) {
                    Map<String, Object> mapParam = new HashMap<>();
                    mapParam.put("page", 1);
                    // Only the first 30 goods of each category are requested.
                    mapParam.put("pageSize", 30);
                    mapParam.put("categoryId", id);
                    mapParam.put("time", DateTimeUtil.currentTimestamp());
                    mapParam.put("currency", "CNY");
                    ServiceData serviceData = new BackendService().requestService(context, ServicePath.UrlTypeEnum.GoodsList, mapParam);
                    // A null reply means no response: the loop stops and 4097 is sent, and goods
                    // already fetched for earlier categories are not shown.
                    if (serviceData == null) {
                        msg.what = 4097;
                        break;
                    }
                    // Any status other than 1 ends the loop and becomes the message's what, with
                    // the server message as obj.
                    if (serviceData.getStatus() != 1) {
                        msg.what = serviceData.getStatus();
                        msg.obj = serviceData.getMsg();
                        break;
                    }
                    // A successful reply without fields or goods adds nothing, but the loop goes
                    // on.
                    if (serviceData.getFields() != null && serviceData.getFields().getGoods() != null) {
                        goods.addAll(serviceData.getFields().getGoods());
                    }
                }
                // Exactly one message is sent per load, whatever the outcome.
                goodsHandler.sendMessage(msg);
            }
        });
    }
}
