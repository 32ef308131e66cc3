/*
 * Lists VIP goods, lets a logged-in user buy one through Google Play Billing, verifies the
 * purchase with the backend and refreshes the user's VIP state. Goods come from a one-day
 * preference cache or from a two-step category lookup plus a goods-list request. They are filtered
 * to those offering the GOOGLE pay platform, then priced from Play product details or from
 * promotion and coupon queries. Network calls run on CachedThreadPool and report back through
 * Handlers bound to the main thread, whose message codes choose the toasts and analytics events. A
 * purchase follows a fixed chain: placeOrder, createPayOrder (which fills orderFields), the
 * billing flow, then purchaseListener, which sets pendingVerify so that onResume runs
 * verifyGooglePurchase.
 */
package cc.speedin.tv.major2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.adapter.GoodsAdapter;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.DateTimeUtil;
import cc.speedin.tv.major2.common.util.PayHelper;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.DeviceInfoUtils;
import cc.speedin.tv.major2.common.util.JsonUtils;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.HtmlUtil;
import cc.speedin.tv.major2.common.util.SchemeRouter;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.common.util.googlePayUtil.GooglePayManager;
import cc.speedin.tv.major2.entity.Category;
import cc.speedin.tv.major2.entity.Coupon;
import cc.speedin.tv.major2.entity.Fields;
import cc.speedin.tv.major2.javaBean.Goods;
import cc.speedin.tv.major2.javaBean.GoodsForReq;
import cc.speedin.tv.major2.entity.Order;
import cc.speedin.tv.major2.entity.OrderFields;
import cc.speedin.tv.major2.javaBean.ParamGoods;
import cc.speedin.tv.major2.entity.Property;
import cc.speedin.tv.major2.entity.SalesPromotion;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.entity.Sku;
import cc.speedin.tv.major2.entity.VerifyData;
import cc.speedin.tv.major2.ui.user.LoginActivity;
import cc.speedin.tv.major2.ui.vpnline.VpnLineManager;
import cc.speedin.tv.major2.view.AppMessage;
import cc.speedin.tv.major2.view.recycleView.TvLinearLayoutManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.evtatix.ad.banner.BannerInAdListener;
import com.evtatix.ad.banner.BannerInAdView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新界面 会员购买页面
 */
public class MyVipActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Login entry shown only to logged-out users; onFocusChange swaps its background and points
     * its downward focus to the goods list.
     */
    private View loginButton;
    /**
     * The same instance is handed to GoodsAdapter, so it is cleared and refilled in place by
     * filterGoogleGoods rather than reassigned; GoodsCountHandler compares its size with
     * finishedCount.
     */
    private final List<Goods> vipGoodsList = new ArrayList<>();
    /**
     * Progress dialog helper; most background requests show it before they start, and their
     * Handler callbacks cancel it.
     */
    private AppMessage appMessage;
    private GoodsAdapter goodsAdapter;
    /**
     * Read once in onCreate; decides whether initViews shows the login button and whether a goods
     * click starts an order or opens the login screen.
     */
    private boolean isLoggedIn;
    /**
     * Read in onCreate and again by refreshVipValidTime; it controls the expiry row and whether
     * the banner ad loads.
     */
    private boolean isVip;
    /**
     * Goods the user last clicked, either to buy or to pick a coupon for; order, payment, tracking
     * and coupon-result steps all read it, so a click must set it before startPlaceOrder or the
     * coupon screen.
     */
    private Goods selectedGoods;
    /**
     * Built in createPayOrder from the placed order's fields; handlePayFailure,
     * trackConfirmPayment, setupPayTracking and verifyGooglePurchase read it afterwards.
     */
    private OrderFields orderFields;
    /**
     * Request code for the coupon-selection screen, matched in onActivityResult.
     */
    private final int couponRequestCode = 1234;
    /**
     * Request code checked in onActivityResult for an outside payment result; this class starts no
     * activity with it.
     */
    private int payRequestCode = 5678;
    /**
     * Adapter position of selectedGoods, used to re-select the row after a coupon is chosen.
     */
    private int selectedGoodsIndex = 0;
    /**
     * Set when goods are clicked while Google Pay is off; onResume then re-runs queryGoodsPrices
     * once the list is non-empty.
     */
    private boolean pendingGoodsQuery = false;
    /**
     * Off-screen WebView that loads the pay.html asset; it is rebuilt on each purchase click by
     * initPayWebView and used by setupPayTracking to call the page's script functions.
     */
    private WebView payWebView;
    /**
     * Scratch map for ConfirmPayment events; each writer clears it first, so values from an
     * earlier event do not carry into the next.
     */
    private final HashMap<String, Object> resultMap = new HashMap<>();
    /**
     * Stays -1 until fetchVipGoods resolves the VIP category in this activity instance. placeOrder
     * sends it as rootCategoryId; while it is -1 (goods from the cache), the goods' own category.
     */
    private long vipCategoryId = -1L;
    private long cacheDurationMillis = 1000 * 60 * 60 * 24 * 3;
    /**
     * Set to true in onCreate, so the Google Play pricing and ordering branches are the ones
     * taken.
     */
    private boolean isGooglePayEnabled = false;
    /**
     * Set by purchaseListener after a successful purchase and cleared by onResume, which then
     * starts verification once.
     */
    private boolean pendingVerify = false;
    /**
     * Signature and original JSON of the first purchase, kept until onResume passes them to
     * verifyGooglePurchase.
     */
    private String purchaseSignature;
    private String purchaseSignData;

    // Google 支付回调
    private final PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {

        // Billing callback for a finished purchase flow. A success keeps the first purchase's
        // signature and JSON, consumes the purchase and leaves server verification to onResume
        // through pendingVerify.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            // The full billing result is logged before any branch, so cancelled flows are traced
            // too.
            AppLogger.logDebug(TAG, "google play onPurchasesUpdated: " + billingResult.toString());
            // Both a non-zero response code and a null purchase list land here. The value 1 is only
            // logged. Every other value goes to handlePayFailure, which cancels the order.
            if (billingResult.getResponseCode() != 0 || purchases == null) {

                if (billingResult.getResponseCode() == 1) {

                    // Handle an error caused by a user cancelling the purchase flow.
                    AppLogger.logDebug(TAG, "google play 用戶取消支付 ");

                } else {

                    // Handle any other error codes.
                    AppLogger.logDebug(TAG, "google play 支付失敗 code = " + billingResult.getResponseCode());

                    // 支付失败通知。
                    handlePayFailure(billingResult.getResponseCode(), "payFail");
                }
            } else {

                AppLogger.logDebug(TAG, "google play 支付成功 " + purchases.toString());
                // Only the first purchase in the list is used; payOrderHandler launches each flow
                // for a single product.
                purchaseSignature = purchases.get(0).getSignature();
                purchaseSignData = purchases.get(0).getOriginalJson();

                // 再次使用之前需要消耗掉
                GooglePayManager.consumePurchase(purchases.get(0), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                        AppLogger.logDebug(TAG, "google play  billingResult = " + billingResult.toString() + "  s=" + s);
                    }
                });

                // Verification does not start here; onResume reads this flag and calls
                // verifyGooglePurchase with the values stored above.
                pendingVerify = true;

            }
        }
    };


    // 已完成优惠查询的商品数
    private static int finishedCount = 0;

    /**
     * Receives the user-group refresh started in onCreate; on what == 1 the expiry row is redrawn.
     * It cancels no progress because that request shows none.
     */
    private final Handler groupRefreshHandler = new Handler(msg -> {
        if (msg.what == 1) {
            refreshVipValidTime();
        }
        return false;
    });
    /**
     * Receives the refresh started by refreshVipStatus; it closes that call's progress and, on
     * what == 1, redraws the VIP expiry.
     */
    private final Handler vipRefreshHandler = new Handler(msg -> {
        appMessage.cancelProgress();
        if (msg.what == 1) {
            refreshVipValidTime();
        }
        return false;
    });
    /**
     * Posted after Play product details are attached to goods, so the adapter redraws on the main
     * thread with the new data.
     */
    private Handler goodsRefreshHandler = new Handler(msg -> {
        appMessage.cancelProgress();
        goodsAdapter.refresh();
        return false;
    });
    /**
     * Result of fetchVipGoods or loadGoodsPage. what == 1 means vipGoodsList has already been
     * refilled, so prices are queried and the list redrawn; any other code shows msg.obj, maybe a
     * second toast, then falls back to the cached goods JSON. Returning early while finishing
     * skips all UI work.
     */
    private final Handler goodsListHandler = new Handler(msg -> {
        appMessage.cancelProgress();
        if (isFinishing()) {
            return true;
        }
        if (msg.what != 1) {
            // Every failure path in fetchVipGoods and loadGoodsPage puts a message string in
            // msg.obj, shown here before the code-specific toast below.
            ToastUtil.showShortToastText(getApplicationContext(), (String) msg.obj);
        }

        switch (msg.what) {
            case 1:
                // 693 only tags the caller in the queryGoodsPrices log line.
                if (vipGoodsList != null && vipGoodsList.size() > 0) queryGoodsPrices(vipGoodsList, getApplicationContext(), 693);
                goodsAdapter.refresh();
                break;
            case 12289:
            case 8193:
                break;
            case 4097:
                ToastUtil.showShortToastText(getApplicationContext(), this.getString(R.string.common_bad_net));
                break;
            case 4098:
                ToastUtil.showShortToastText(getApplicationContext(), this.getString(R.string.common_bad_server));
                break;
            default:
                CommonUtils.showBadServerToast(getApplicationContext(), (String) msg.obj);
                break;
        }
        // On failure the cached JSON from an earlier successful load is used so the screen still
        // lists goods, though no price query runs for them here.
        if (msg.what != 1) {
            String goodsJson = CommonUtils.getStringPreference(getApplicationContext(), "local_vip_goods", "");
            if (!TextUtils.isEmpty(goodsJson)) {
                List<Goods> goodsList = JsonUtils.fromJsonToList(goodsJson, Goods[].class);
                if (goodsList != null && goodsList.size() > 0) {
                    filterGoogleGoods(goodsList);
                    goodsAdapter.refresh();
                }
            }
        }
        return true;
    });
    /**
     * Result of placeOrder. Success passes the returned Fields to createPayOrder with the GOOGLE
     * platform; every outcome then sends a GenerateOrder event and a GenerateOrderDetail event.
     */
    private Handler placeOrderHandler = new Handler(msg -> {
        appMessage.cancelProgress();
        switch (msg.what) {
            case 1:
                Fields fields = (Fields) msg.obj;
                AppLogger.logDebug(TAG, "订单信息：" + msg.obj);
                createPayOrder("GOOGLE", fields);
                break;
            case -5:
            case -12:
                handleErrorCode(msg.what);
                break;
            case 4097:
                //异常
                ToastUtil.showShortToastText(getApplicationContext(), this.getString(R.string.common_bad_net));
                break;
        }

        // Event data: status 1 plus the order code on success, otherwise status 0 with msg.obj as
        // text.
        Map<String, Object> map = new HashMap<>();
        String orderCode = "";
        if (msg.what == 1) {
            map.put("status", 1);
            map.put("msg", "");
            Fields fields = (Fields) msg.obj;
            if (fields != null && fields.getOrderCode() != null) {
                orderCode = fields.getOrderCode();
                map.put("order_code", fields.getOrderCode());
            }
        } else {
            map.put("status", 0);
            map.put("msg", String.valueOf(msg.obj));
        }
        try {
            if (selectedGoods != null) {
                // original_price comes from the first SKU's discount price and sellPrice is the
                // chosen discount. Example: SKU price "30.00", sellType 1 and sellMoney 5 give
                // discount_way 1 and pay_price 25. sellType -1 or 2 leaves discount_way 0 and
                // sellPrice 0, so pay_price equals the SKU price.
                double original_price = 0;
                double sellPrice = 0;
                int discount_way = 0;
                if (selectedGoods.getSkues() != null && selectedGoods.getSkues().get(0) != null) {
                    try {
                        original_price = Double.valueOf(selectedGoods.getSkues().get(0).getDiscountPrice());
                    } catch (Exception ignored) {
                    }
                }
                if (selectedGoods.getSellType() == 0) {
                    // 是否使用平台优惠券  促销
                    discount_way = 2;
                    sellPrice = selectedGoods.getSellMoney();
                } else if (selectedGoods.getSellType() == 1) {
                    // 是否使用平台优惠券  优惠劵
                    sellPrice = selectedGoods.getSellMoney();
                    discount_way = 1;
                }
                map.put("discount_price", sellPrice); //优惠金额
                map.put("discount_way", discount_way);    //优惠方式
                map.put("goods_quantity", 1);    //数量
                map.put("goods_price", original_price);    //价格
                map.put("pay_price", original_price - sellPrice);   //支付金额
            }
            // Exceptions while building or sending this event are swallowed, so trackGenerateOrder
            // below still runs.
            trackEvent("GenerateOrder", map);
        } catch (Exception e) {
        }
        // On failure msg.obj is passed as the message; for codes where placeOrder sets no obj,
        // that is null.
        trackGenerateOrder(msg.what, msg.what == 1 ? "" : (String) msg.obj, orderCode);

        return true;
    });

    /**
     * 支付订单创建结果，成功后拉起 Google 支付
     */
    private Handler payOrderHandler = new Handler(msg -> {
        // Result of createPayOrder. On success the billing flow opens for selectedGoods' Play
        // product; goods that got no product details from queryGoodsPrices open nothing and only
        // the progress closes. Every failure sends a ConfirmPayment event with status 0 before its
        // toast.
        appMessage.cancelProgress();
        String empty = "";
        switch (msg.what) {
            case 1:
                ProductDetails googleSku = selectedGoods.getGoogleSku();
                if (googleSku != null) {
                    GooglePayManager.launchBillingFlow2(MyVipActivity.this, googleSku);
                }
                break;
            case -5:
            case -12:
                // These codes go to handleErrorCode after tracking, the same pair that
                // placeOrderHandler and verifyHandler hand over.
                resultMap.clear();
                resultMap.put("status", 0);
                resultMap.put("msg", msg.obj != null ? String.valueOf(msg.obj) : empty);
                trackConfirmPayment(resultMap);
                handleErrorCode(msg.what);
                break;
            // 257 is the no-response code set by createPayOrder.
            case 257:
                resultMap.clear();
                resultMap.put("status", 0);
                resultMap.put("msg", this.getString(R.string.common_bad_net));
                trackConfirmPayment(resultMap);
                ToastUtil.showShortToastText(getApplicationContext(), this.getString(R.string.common_bad_net));
                break;
            // 258 is set by createPayOrder when a successful status carries no fields.
            case 258:
                resultMap.clear();
                resultMap.put("status", 0);
                resultMap.put("msg", this.getString(R.string.common_bad_server));
                trackConfirmPayment(resultMap);
                ToastUtil.showShortToastText(getApplicationContext(), this.getString(R.string.common_bad_server));
                break;
            // Any other code is the server's own status, with its message in msg.obj.
            default:
                resultMap.clear();
                resultMap.put("status", 0);
                resultMap.put("msg", msg.obj != null ? String.valueOf(msg.obj) : empty);
                trackConfirmPayment(resultMap);
                CommonUtils.showBadServerToast(getApplicationContext(), (String) msg.obj);
                break;
        }
        return true;
    });

    /**
     * 查询促销与优惠券，计算商品的最优优惠
     */
    private void applyBestDiscount(final Goods item, final Context context) {
        // Shown once per goods item; GoodsCountHandler closes it only when finishedCount reaches
        // the list size.
        appMessage.showProgress(this, getResources().getString(R.string.common_loading));
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The request describes one selected unit of this goods, adding its first SKU id
                // and property ids when a SKU exists; the same map is sent to both the promotion
                // and the coupon service.
                List<ParamGoods> paramGoodsList = new ArrayList<>();
                ParamGoods paramGoods = new ParamGoods();
                paramGoods.setCount(item.getCount());
                paramGoods.setGoodsId(item.getGoodsId());
                paramGoods.setGoodsPropIds(new ArrayList<>());
                paramGoods.setSelected(true);
                paramGoods.setPrice(item.getDiscountPrice());
                if (item.getSkues() != null && item.getSkues().size() > 0) {
                    paramGoods.setSkuId(item.getSkues().get(0).getId());
                    paramGoods.setPropIds(item.getSkues().get(0).getPropIds());
                }
                paramGoodsList.add(paramGoods);
                Map<String, Object> requestMap = new HashMap<>();
                requestMap.put("userId", UserCache.getInstance().getUserId(context));
                requestMap.put("token", UserCache.getInstance().getToken(context));
                requestMap.put("goods", paramGoodsList); //商品信息
                requestMap.put("currency", "CNY"); //币种

                BackendService backendService2 = new BackendService();
                // Both requests run one after the other on this worker thread; a null answer from
                // either counts as a failed query.
                ServiceData promotionServiceData = backendService2.requestServiceRaw(context, ServicePath.UrlTypeEnum.SelectSalesPromotion, requestMap);
                ServiceData couponServiceData = new BackendService().requestService(context, ServicePath.UrlTypeEnum.CouponsCashSelect, requestMap);

                // Both answers must exist; otherwise the item is reset to no discount and a
                // failure is counted.
                if (promotionServiceData != null && couponServiceData != null) {
                    double promotionPrice = 0;

                    if (promotionServiceData.getStatus() == 1 && promotionServiceData.getFields() != null && promotionServiceData.getFields().getSalesPromotions() != null && promotionServiceData.getFields().getSalesPromotions().size() > 0) {
                        List<SalesPromotion> rawPromotionList = promotionServiceData.getFields().getSalesPromotions();
                        List<SalesPromotion> promotionList = new ArrayList<>();
                        for (SalesPromotion salesPromotion : rawPromotionList) {

                            // Only triggered promotions of mode 1 or 2 count; their discount
                            // prices are summed, skipping any that do not parse. Example:
                            // triggered promotions of "3" and "2.5" give promotionPrice 5.5.
                            if (salesPromotion.isTriggered() && (salesPromotion.getMode() == 1 || salesPromotion.getMode() == 2)) {
                                //有促销
                                promotionList.add(salesPromotion);
                                if (salesPromotion.getPromotion() != null && !TextUtils.isEmpty(salesPromotion.getPromotion().getDiscountPrice())) {

                                    try {
                                        promotionPrice += Double.valueOf((salesPromotion.getPromotion().getDiscountPrice()));

                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        // The kept promotions are stored on the goods so that onActivityResult can
                        // sum them again when the user picks the promotion.
                        item.setPromotionList(promotionList);
                    }
                    double couponPrice = 0;
                    if (couponServiceData.getStatus() == 1 && couponServiceData.getFields() != null && couponServiceData.getFields().getCoupons() != null && couponServiceData.getFields().getCoupons().size() > 0) {
                        List<Coupon> couponList = couponServiceData.getFields().getCoupons();
                        // The whole coupon list stays on the goods for the coupon screen; the best
                        // one is preselected.
                        item.setCoupons(couponList);
                        Coupon coupon = pickBestCoupon(couponList);
                        item.setSelectCoupon(coupon);
                        //有优惠劵
                        couponPrice = coupon.getProps().getFee();
                    }

                    // 比较 促销价 、 优惠劵价格 、 当前价格
                    if (promotionPrice > 0 && promotionPrice >= couponPrice) {
                        // The promotion wins when it is positive and not below the coupon, so
                        // equal amounts pick the promotion. Example: promotion 5 and coupon 8 take
                        // the coupon branch with sellType 1; both 0 fall through to sellType -1
                        // and sellMoney 0.
                        item.setSellMoney(promotionPrice);
                        item.setSellType(0);
                    } else if (couponPrice > 0 && promotionPrice <= couponPrice) {
                        item.setSellMoney(couponPrice);
                        item.setSellType(1);
                    } else {
                        item.setSellMoney(0);
                        item.setSellType(-1);
                    }

                    // Reports one finished item; what 1 lets the last completion redraw the
                    // adapter.
                    countHandler.sendEmptyMessage(1);

                } else {
                    item.setSellMoney(0);
                    item.setSellType(-1);
                    // what 0 makes GoodsCountHandler show a server-error toast for this item.
                    countHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Counts discount queries as they finish, holding the activity weakly so a pending message
     * does not keep a destroyed screen alive. When finishedCount equals the goods count it closes
     * progress and, if that last message reports success, redraws the list; each failed item shows
     * a toast.
     */
    static class GoodsCountHandler extends Handler {

        private WeakReference<MyVipActivity> weakReference;

        GoodsCountHandler(MyVipActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyVipActivity activity = weakReference.get();
            if (activity != null) {
                // finishedCount is static and reset to 0 by queryGoodsPrices before each batch.
                // Example: three goods produce counts 1, 2 and 3, and only the third closes the
                // progress and refreshes the list.
                finishedCount++;

                if (finishedCount == activity.vipGoodsList.size()) {
                    activity.appMessage.cancelProgress();
                }

                switch (msg.what) {
                    case 1:

                        if (finishedCount == activity.vipGoodsList.size()) {
                            activity.goodsAdapter.refresh();
                        }
                        break;
                    case 0:

                        Toast.makeText(activity.getApplicationContext(),
                                activity.getString(R.string.common_bad_server),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Created in onCreate; its pending messages are removed in onDestroy.
     */
    private GoodsCountHandler countHandler;

    /**
     * 获取VIP商品
     */
    private void fetchVipGoods(int page) {
        // Resolves the VIP category in two lookups on a worker thread, then loads that category's
        // goods; each path, success or failure, ends with one message to goodsListHandler.
        appMessage.showProgress(this, getString(R.string.common_loading));
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                Message msg = goodsListHandler.obtainMessage();
                BackendService service = new BackendService();
                //先从根分类拿到 SpeedinVIP 的id
                ServiceData computeVipData = service.getCategoryList(
                        getApplicationContext(),
                        0L);
                // Both ids start at -1, meaning not found. The root search below has no break, so
                // the last category with the fixed name wins; no match leaves computeVipId at -1
                // and ends in a server-error message.
                long computeVipId = -1;
                long vipId = -1;
                if (computeVipData != null
                        && computeVipData.getStatus() == 1
                        && computeVipData.getFields() != null
                        && computeVipData.getFields().getCategorys() != null
                        && computeVipData.getFields().getCategorys().size() > 0) {
                    List<Category> categoryList = computeVipData.getFields().getCategorys();
                    for (Category category : categoryList) {
                        if ("SpeedinVIP".equals(category.getName())) {
                            computeVipId = category.getCategoryId();
                        }
                    }
                } else {
                    // A null response sends the network message; a non-success status forwards the
                    // server's status code and message.
                    if (computeVipData == null) {
                        msg.what = -1;
                        msg.obj = getString(R.string.common_bad_net);
                    } else {
                        msg.what = computeVipData.getStatus();
                        msg.obj = TextUtils.isEmpty(computeVipData.getMsg()) ? getString(R.string.common_bad_server) : computeVipData.getMsg();
                    }

                    goodsListHandler.sendMessage(msg);
                    return;
                }
                //拿到vip分类id
                if (computeVipId != -1) {
                    // Second lookup: the children of the found root category.
                    ServiceData vipData = service.getCategoryList(getApplicationContext(), computeVipId);
                    if (vipData != null) {
                        if (vipData.getStatus() == 1) {
                            Fields fields = vipData.getFields();
                            if (fields != null && fields.getCategorys() != null) {
                                List<Category> categoryList = fields.getCategorys();
                                if (categoryList != null && categoryList.size() > 0) {
                                    Category category = null;
                                    // The child named VIP supplies the category whose goods are
                                    // loaded; as in the root search, the last match wins.
                                    for (Category c : categoryList) {
                                        if ("VIP".equals(c.getName())) {
                                            category = c;
                                        }
                                    }
                                    if (category != null) {
                                        vipId = category.getCategoryId();
                                        vipCategoryId = vipId;
                                        // loadGoodsPage runs on this same worker thread and sends
                                        // its own result message.
                                        loadGoodsPage(vipId, page);
                                    } else {
                                        msg.what = -1;
                                        msg.obj = getString(R.string.common_bad_server);
                                        goodsListHandler.sendMessage(msg);
                                    }

                                } else {
                                    msg.what = -1;
                                    msg.obj = getString(R.string.common_bad_server);
                                    goodsListHandler.sendMessage(msg);
                                }
                            } else {
                                msg.what = -1;
                                msg.obj = getString(R.string.common_bad_server);
                                goodsListHandler.sendMessage(msg);
                            }

                        } else {
                            msg.what = vipData.getStatus();
                            msg.obj = TextUtils.isEmpty(vipData.getMsg()) ? getString(R.string.common_bad_server) : vipData.getMsg();
                            goodsListHandler.sendMessage(msg);
                        }
                    } else {
                        msg.what = -1;
                        msg.obj = getString(R.string.common_bad_net);
                        goodsListHandler.sendMessage(msg);
                    }
                } else {
                    msg.what = -1;
                    msg.obj = getString(R.string.common_bad_server);
                    goodsListHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 根据商品分类id 加载商品
     */
    private void loadGoodsPage(long vipId, int p) {
        // Requests one page of up to 30 goods in CNY for the category. It runs on the caller's
        // worker thread and always ends with one message to goodsListHandler: 1 on success, -1 for
        // empty or missing data or no response, or the server's status.
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("page", p);
        mapParam.put("pageSize", 30);
        mapParam.put("categoryId", vipId);
        mapParam.put("time", DateTimeUtil.currentTimestamp());
        mapParam.put("currency", "CNY");

        BackendService backendService = new BackendService();
        ServiceData serviceData = backendService.requestServiceDebug(getApplicationContext(),
                ServicePath.UrlTypeEnum.GoodsList,
                mapParam);
        // A fresh message is obtained here; fetchVipGoods' own message is not sent on this path.
        Message msg = goodsListHandler.obtainMessage();
        if (serviceData != null) {
            if (serviceData.getStatus() == 1) {
                Fields fields = serviceData.getFields();
                if (fields != null && fields.getGoods() != null) {
                    //成功 刷新商品信息
                    List<Goods> goodsLinked = fields.getGoods();
                    AppLogger.logDebug(TAG, "goods:" + goodsLinked);
                    if (goodsLinked != null && goodsLinked.size() > 0) {
                        AppLogger.logDebug(TAG, "-1---> goods:" + goodsLinked);

                        // 本地码 标识替换
                        for (Goods goodsItem : goodsLinked) {
                            // Four server goods codes are rewritten to the app's product ids,
                            // which queryGoodsPrices later sends to Play and matches by exact
                            // equality; the server code is compared ignoring case, and other codes
                            // stay as they are.
                            if ("speedinvip.30d".equalsIgnoreCase(goodsItem.getGoodsCode())) {
                                goodsItem.setGoodsCode("cc.speedin.tv.major2.30d");
                            } else if ("speedinvip.90d".equalsIgnoreCase(goodsItem.getGoodsCode())) {
                                goodsItem.setGoodsCode("cc.speedin.tv.major2.90d");
                            } else if ("speedinvip.180d".equalsIgnoreCase(goodsItem.getGoodsCode())) {
                                goodsItem.setGoodsCode("cc.speedin.tv.major2.180d");
                            } else if ("speedinvip.360d".equalsIgnoreCase(goodsItem.getGoodsCode())) {
                                goodsItem.setGoodsCode("cc.speedin.tv.major2.360d");
                            }
                        }

                        // The rewritten list, before the GOOGLE filter, is cached with the save
                        // time; loadGoodsOnStart reuses it for one day and goodsListHandler falls
                        // back to it on failure.
                        AppLogger.logDebug(TAG, "-2---> goods:" + goodsLinked);
                        //保存在本地 存 保存修改后的json
                        CommonUtils.saveStringPreference(getApplicationContext(), "local_vip_goods", JsonUtils.toJson(goodsLinked));
                        CommonUtils.saveLongPreference(getApplicationContext(),
                                "last_time_local_vip_goods", System.currentTimeMillis());
                        // Only goods offering the GOOGLE pay platform reach vipGoodsList.
                        filterGoogleGoods(goodsLinked);
                        msg.what = 1;
                        msg.obj = "success";
                    } else {
                        msg.what = -1;
                        msg.obj = getString(R.string.common_bad_server);
                    }
                } else {
                    msg.what = -1;
                    msg.obj = getString(R.string.common_bad_server);
                }

            } else {
                msg.what = serviceData.getStatus();
                msg.obj = TextUtils.isEmpty(serviceData.getMsg()) ? getString(R.string.common_bad_server) : serviceData.getMsg();
            }
        } else {
            msg.what = -1;
            msg.obj = getString(R.string.common_bad_net);
        }

        goodsListHandler.sendMessage(msg);
    }


    /**
     * Redraws the expiry text from the stored preference, showing it once the user has become VIP.
     * A stored value of 0 means no expiry, and the text is left unchanged.
     */
    private void refreshVipValidTime() {
        long userVipExpiredAt = CommonUtils.getLongPreference(getApplicationContext(),
                "user_vip_end_time", 0);
        // isVip is re-read here, so later reads in this class see the refreshed group.
        isVip = UserCache.getInstance().isVip(getApplicationContext());
        if (isVip && userVipExpiredAt > 0) {
            findViewById(R.id.vip_info_ll).setVisibility(View.VISIBLE);
            TextView vipValidView = findViewById(R.id.vip_valid);
            vipValidView.setText(DateTimeUtil.formatDateTimeMinutes(userVipExpiredAt));
        }
    }


    /**
     * 订单详情
     */
    private void trackGenerateOrder(int status, String msg, String orderCode) {


        // Sends a GenerateOrderDetail event only when goods are selected. The first SKU's discount
        // price is parsed as a BigDecimal and used as both unit and total price, since the
        // quantity is always 1, falling back to 0 when it does not parse.
        if (selectedGoods != null) {

            Map<String, Object> map = new HashMap<>(6);
            map.put("status", status);
            map.put("msg", msg);
            map.put("order_code", orderCode);
            map.put("category_id", selectedGoods.getCategoryId());
            map.put("goods_id", selectedGoods.getGoodsId());
            map.put("goods_name", selectedGoods.getName());
            map.put("goods_quantity", 1);
            if (selectedGoods.getSkues() != null && selectedGoods.getSkues().get(0) != null) {
                BigDecimal bigDecimal;
                try {
                    bigDecimal = new BigDecimal(selectedGoods.getSkues().get(0).getDiscountPrice());
                } catch (Exception e) {
                    bigDecimal = new BigDecimal(0);
                }
                map.put("unit_price", bigDecimal);  //价格
                map.put("goods_price", bigDecimal);  //总价格
            }

            trackEvent("GenerateOrderDetail", map);

        }


    }


    /**
     * Completes a ConfirmPayment event from the caller's status map with order, goods and discount
     * data. discount_way is 2 for a promotion (sellType 0), 1 for a coupon (sellType 1) and 0
     * otherwise. Any exception while building or sending is swallowed, and the event is then not
     * sent.
     */
    private void trackConfirmPayment(HashMap<String, Object> map) {

        try {

            if (selectedGoods != null) {

                map.put("order_code", orderFields.getOrderCode());
                map.put("pay_platform", "GOOGLE");

                map.put("unit_price", Double.valueOf(selectedGoods.getDiscountPrice()));
                map.put("category_id", selectedGoods.getCategoryId());  //分类id
                map.put("goods_id", selectedGoods.getGoodsId());        //商品id
                map.put("goods_name", selectedGoods.getName());         //商品名
                map.put("goods_quantity", 1);                            //购买数量
                map.put("discount_price", selectedGoods.getSellMoney());
                if (selectedGoods.getSkues() != null) {
                    if (selectedGoods.getSkues() != null && selectedGoods.getSkues().get(0) != null) {
                        map.put("goods_price", Double.valueOf(selectedGoods.getSkues().get(0).getDiscountPrice()));
                        map.put("pay_price", orderFields.getSalePrice());
                    }
                }

                map.put("pay_platform", "DANGBEI_QR_CODE");
                int discount_way = 0;
                if (selectedGoods.getSellType() == 0) {
                    // 是否使用平台优惠券  促销
                    discount_way = 2;
                } else if (selectedGoods.getSellType() == 1) {
                    // 是否使用平台优惠券  优惠劵
                    discount_way = 1;
                }
                map.put("discount_way", discount_way); //优惠方式
            }
            trackEvent("ConfirmPayment", map);
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the header, VIP row, banner and goods list from isLoggedIn and isVip, so onCreate
     * must read both first, and it must run before goods load into goodsAdapter.
     */
    @SuppressLint("SetTextI18n")
    private void initViews() {
        loginButton = findViewById(R.id.login_button_rl);
        View loginInfoLl = findViewById(R.id.login_info_ll);
        View vipInfoLl = findViewById(R.id.vip_info_ll);

        // Logged-in users see their user id in place of the login button.
        if (isLoggedIn) {
            loginButton.setVisibility(View.GONE);
            loginInfoLl.setVisibility(View.VISIBLE);

            TextView userIdView = findViewById(R.id.login_number);
            userIdView.setText("快帆号：" + UserCache.getInstance().getUserId(getApplicationContext()));

        } else {
            loginButton.setVisibility(View.VISIBLE);
            loginInfoLl.setVisibility(View.GONE);
            // Only the logged-out button is made focusable and wired to onClick and onFocusChange.
            loginButton.setFocusable(true);
            loginButton.setOnClickListener(this);
            loginButton.setOnFocusChangeListener(this);
        }

        // The stored expiry defaults to 0, and 0 keeps the VIP row hidden even for a VIP user.
        long userVipExpiredAt = CommonUtils.getLongPreference(getApplicationContext(),
                "user_vip_end_time", 0);
        //VIP 状态
        if (isVip && userVipExpiredAt > 0) {
            vipInfoLl.setVisibility(View.VISIBLE);
            TextView vipValidView = vipInfoLl.findViewById(R.id.vip_valid);
            vipValidView.setText(DateTimeUtil.formatDateTimeMinutes(userVipExpiredAt));

            // When the login state equals 1, a VIP user also gets the user-id row with the guest
            // label, replacing the login button.
            if (1 == UserCache.getInstance().getLoginState(getApplicationContext())) {
                loginButton.setVisibility(View.GONE);
                loginInfoLl.setVisibility(View.VISIBLE);

                TextView userIdView = findViewById(R.id.login_number);
                userIdView.setText("游客号：" + UserCache.getInstance().getUserId(getApplicationContext()));
            }
        } else {
            vipInfoLl.setVisibility(View.GONE);
        }


        BannerInAdView wifiInBanner = findViewById(R.id.vip_ad_img);

        // The banner ad loads only for non-VIP users; ad unit 1700 is passed as it is.
        if (!isVip) {
            wifiInBanner.setVisibility(View.VISIBLE);
            wifiInBanner.setAdUnitId(1700);
            wifiInBanner.setBannerAdInListener(createBannerListener());
            wifiInBanner.loadAds();
        } else {
            wifiInBanner.setVisibility(View.GONE);
        }

        RecyclerView goodsList = findViewById(R.id.id_vip_goods_list);

        // The list itself takes no focus, and the item animator is off so refreshes redraw without
        // animation.
        goodsList.setFocusable(false);
        goodsList.setItemAnimator(null);
        LinearLayoutManager layoutManager = new TvLinearLayoutManager(this);
        // Phones scroll vertically, other devices horizontally.
        layoutManager.setOrientation(InvpnApplication.isPhone ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        goodsList.setLayoutManager(layoutManager);

        // Phone builds pass a third item layout; elsewhere -1 is passed in its place.
        goodsAdapter = new GoodsAdapter(this,
                R.layout.item_vip_goods_list,
                R.layout.item_vip_goods_list_2,
                InvpnApplication.isPhone ? R.layout.item_vip_goods_list_phone : -1,
                vipGoodsList);
        goodsList.setAdapter(goodsAdapter);
        goodsAdapter.setOnGoodsClickListener(new GoodsAdapter.OnGoodsClickListener() {
            @Override
            public void onGoodsClick(View view, int position) {

                Context context = getApplicationContext();

                // A logged-out click opens login and closes this screen.
                if (!isLoggedIn) {
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                } else {

                    if (vipGoodsList != null) {
                        // The position comes from the adapter, which is backed by vipGoodsList, so
                        // it indexes that list directly.
                        selectedGoods = vipGoodsList.get(position);
                        selectedGoodsIndex = position;
                        // A purchase needs Google Play services; the pay WebView is rebuilt for
                        // each order before startPlaceOrder, so setupPayTracking later talks to a
                        // freshly loaded page.
                        if (isGooglePayEnabled) {
                            if(GooglePayManager.checkGooglePlayServices(MyVipActivity.this)){
                                initPayWebView();
                                startPlaceOrder(selectedGoods);
                            }else {
                                ToastUtil.showShortToastText(getApplicationContext(), getString(R.string.my_vip_google_play_pay_err));
                            }
                        } else {
                            // With Google Pay off, the click only flags a price query for
                            // onResume.
                            pendingGoodsQuery = true;
                        }
                    }
                }
            }

            @Override
            public void onCouponInfoClick(View view, int position) {
                // Opens the coupon screen for this goods; the choice comes back through
                // onActivityResult with couponRequestCode.
                if (vipGoodsList != null) {
                    selectedGoodsIndex = position;
                    selectedGoods = vipGoodsList.get(position);
                    Intent newIntent = new Intent(getApplicationContext(), SelectCouponActivity.class);
                    newIntent.putExtra("goods", selectedGoods);
                    startActivityIfNeeded(newIntent, couponRequestCode); // 启动第二个Activity
                }
            }
        });
    }

    /**
     * Always tracks the failure. BILLING_UNAVAILABLE (3) shows a toast, and every failure cancels
     * the server order, which needs orderFields from createPayOrder.
     */
    private void handlePayFailure(int responseCode, String msg) {
        resultMap.clear();
        resultMap.put("status", 0);
        resultMap.put("msg", msg == null ? "" : msg);
        trackConfirmPayment(resultMap);

        // Response code 3 also shows the Play-unsupported toast before cancelling.
        if (responseCode == 3) {
            //不支持
            ToastUtil.showShortToastText(getApplicationContext(), getString(R.string.my_vip_google_play_pay_err));
        }
        //取消支付
        AppLogger.logDebug(TAG, "google 支付未完成，取消订单");
        // The cancel request runs on a worker thread and reports to cancelOrderHandler.
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                Order order = new Order();
                order.setOrderId(orderFields.getOrderId());

                PayHelper.cancelOrder(getApplicationContext(), order, cancelOrderHandler);
            }
        });
    }

    /**
     * Rebuilds vipGoodsList from goodsList, keeping goods whose pay-platform text contains GOOGLE.
     * A null or empty input leaves the current list as it is; a non-empty input with no matches
     * empties it. Example: platforms "GOOGLE,WEB" and "WEB" keep only the first goods.
     */
    private void filterGoogleGoods(List<Goods> goodsList) {
        if (goodsList != null && goodsList.size() > 0) {
            vipGoodsList.clear();
            for (Goods goodsItem : goodsList) {
                AppLogger.logDebug(TAG, "goods.getPayPlatform()=" + goodsItem.getPayPlatform());
                if (goodsItem.getPayPlatform().contains("GOOGLE")) {
                    vipGoodsList.add(goodsItem);
                }
            }
        }
    }

    /**
     * Turns a placed order into a payment order for platform pmMode. orderFields is filled from
     * the order and selectedGoods before the request, so later failure and verification steps have
     * it. The answer goes to payOrderHandler: 1 with the Fields, 258 with no fields, 257 with no
     * response, or the server status and message.
     */
    private void createPayOrder(String pmMode, Fields fields) {

        try {
            appMessage.showProgress(this, getString(R.string.common_loading));
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "showProgress err");
        }
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The subject falls back to "Vip" when there is no goods name.
                String subject = (selectedGoods != null && !TextUtils.isEmpty(selectedGoods.getName())) ? selectedGoods.getName() : "Vip";
                orderFields = new OrderFields();
                orderFields.setOrderId(fields.getOrderId());
                orderFields.setOrderCode(fields.getOrderCode());
                orderFields.setSalePrice(fields.getSalePrice());
                orderFields.setGoodsCode(selectedGoods.getGoodsCode());
                orderFields.setGoodsName(selectedGoods.getName());
                orderFields.setDiscountPrice(selectedGoods.getDiscountPrice());
                orderFields.setCurrency("CNY");
                //这里需要自行存储本次支付的订单编号,用于等一下的回调;

                Map<String, Object> mapParam = new HashMap<>();
                mapParam.put("userId", UserCache.getInstance().getUserId(getApplicationContext())); //用户id
                mapParam.put("token", UserCache.getInstance().getToken(getApplicationContext())); //token
                mapParam.put("payPlatform", pmMode); //指定的支付方式
                mapParam.put("orderCode", fields.getOrderCode()); //本次订单的订单编号。
                mapParam.put("orderId", fields.getOrderId());
                mapParam.put("time", DateTimeUtil.currentTimestamp()); //当前时间戳
                mapParam.put("subject", subject); //本次购买的商品详情
                mapParam.put("lang", CommonUtils.getLanguage(getApplicationContext()));
                mapParam.put("edition", "TVGG1"); //预设默认值
                BackendService backendService = new BackendService();
                // Only the presence of pay data is logged; success forwards the whole Fields
                // object.
                ServiceData serviceData = backendService.requestServiceStrict(getApplicationContext(),
                        ServicePath.UrlTypeEnum.PayOrder,
                        mapParam);
                Message msg = payOrderHandler.obtainMessage();
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        if (serviceData.getFields() != null) {
                            if (serviceData.getFields().getPayData() != null) {
                                AppLogger.logDebug(TAG, "---getCodeUrl------>" + serviceData.getFields().getPayData().getCodeUrl());
                            } else {
                                AppLogger.logDebug(TAG, "getPayData() == null");
                            }

                            msg.what = 1;
                            msg.obj = serviceData.getFields();
                        } else {
                            msg.what = 258;
                        }
                    } else {
                        msg.what = serviceData.getStatus();
                        msg.obj = serviceData.getMsg();
                    }
                } else {
                    msg.what = 257;
                }
                payOrderHandler.sendMessage(msg);
            }
        });
    }

    private void loadGoodsOnStart() {
        long expired = CommonUtils.getLongPreference(this, "last_time_local_vip_goods", 0);
        // 1000 * 60 * 60 * 24 is 86,400,000 ms. Example: goods saved 25 hours ago fail this
        // check's else side and fetchVipGoods(1) runs. Cached goods that pass the GOOGLE filter go
        // straight to queryGoodsPrices; the list is redrawn when their prices arrive.
        if (System.currentTimeMillis() > expired + 1000 * 60 * 60 * 24) {
            //超过1天
            fetchVipGoods(1);
        } else {
            //本地
            String goodsJson = CommonUtils.getStringPreference(this, "local_vip_goods", "");
            AppLogger.logDebug(TAG, "本地 保存从商品信息-----》" + goodsJson);
            if (TextUtils.isEmpty(goodsJson)) {
                //请求
                fetchVipGoods(1);
            } else {
                // An empty or unparsable cache falls back to the server, like an expired one.
                List<Goods> goodsList = JsonUtils.fromJsonToList(goodsJson, Goods[].class);
                if (goodsList != null && goodsList.size() > 0) {
                    filterGoogleGoods(goodsList);
                    if (vipGoodsList != null && vipGoodsList.size() > 0)
                        queryGoodsPrices(vipGoodsList, getApplicationContext(), 671);
                } else {
                    //请求
                    fetchVipGoods(1);
                }
            }
        }
    }

    /**
     * 下单
     */
    private void placeOrder(Goods goods, long vipId) {
        // Builds a one-item order: count 1, no points, CNY, and the goods' property ids both as a
        // list and as a joined string. It runs on the worker thread from startPlaceOrder and
        // always sends one message to placeOrderHandler: 1 with the Fields, 258 with no fields,
        // 4097 with no response, or the server status and message.
        GoodsForReq goodsForReq = new GoodsForReq();
        goodsForReq.setGoodsId(goods.getGoodsId());
        goodsForReq.setCount(1);
        goodsForReq.setCategoryId(goods.getCategoryId());
        if (goods.getProperties() != null && goods.getProperties().size() > 0) {
            List<Long> propertyList = new ArrayList<>();
            for (Property property : goods.getProperties()) {
                propertyList.add(property.getId());
            }
            goodsForReq.setPropertyIds(propertyList);
            goodsForReq.setPropIds(HtmlUtil.joinIds(propertyList));
        }
        List<GoodsForReq> requestList = new ArrayList<>();
        requestList.add(goodsForReq);
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("userId", UserCache.getInstance().getUserId(getApplicationContext())); //用户id
        mapParam.put("token", UserCache.getInstance().getToken(getApplicationContext())); //token
        mapParam.put("avaiablePoint", 0); //可用积分。整数值，为0时表示这次下单不使用积分抵扣
        mapParam.put("rootCategoryId", vipId); //商品分类id
        mapParam.put("remark", "");
        mapParam.put("goods", requestList); //商品信息
        mapParam.put("currency", "CNY"); //币种

        BackendService backendService = new BackendService();
        ServiceData serviceData = backendService.requestService(getApplicationContext(),
                ServicePath.UrlTypeEnum.PlaceOrder,
                mapParam);
        Message msg = placeOrderHandler.obtainMessage();
        if (serviceData != null) {
            if (serviceData.getStatus() == 1) {
                if (serviceData.getFields() != null) {
                    msg.obj = serviceData.getFields();
                    msg.what = 1;
                } else {
                    msg.what = 258;
                }
            } else {
                msg.what = serviceData.getStatus();
                msg.obj = serviceData.getMsg();
            }
        } else {
            msg.what = 4097;
        }
        placeOrderHandler.sendMessage(msg);
    }

    /**
     * 下单
     */
    private void startPlaceOrder(final Goods goods) {
        // Shows progress, which placeOrderHandler closes, then places the order on a worker
        // thread.
        appMessage.showProgress(this, getString(R.string.common_loading));
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                placeOrder(goods, vipCategoryId != -1 ? vipCategoryId : goods.getCategoryId());
            }
        });

    }

    /**
     * Google 支付后验签
     */
    private final Handler verifyHandler = new Handler(msg -> {
        // Result of PayHelper.reportVerifyResult. Success refreshes the VIP status; every outcome
        // then sends a ConfirmPayment event with status 1 or 0.
        appMessage.cancelProgress();
        switch (msg.what) {
            case 1:
                refreshVipStatus();
                AppLogger.logDebug(TAG, "验签成功");
                break;
            case -5:
            case -12:
                handleErrorCode(msg.what);
                break;
            case 257:
                ToastUtil.showShortToastText(getApplicationContext(), this.getString(R.string.common_bad_net));
                break;
            default:
                CommonUtils.showBadServerToast(getApplicationContext(), (String) msg.obj);
                break;
        }

        // resultMap is cleared here, after the switch, because none of its branches write to it.
        resultMap.clear();

        if (msg.what == 1) {
            resultMap.put("status", 1);
            resultMap.put("msg", "");
        } else {
            resultMap.put("status", 0);
            resultMap.put("msg", String.valueOf(msg.obj));
        }
        trackConfirmPayment(resultMap);

        return true;
    });

    /**
     * Sends the Play signature and purchase JSON for server checking of the order held in
     * orderFields, with an empty pay account and the same edition as createPayOrder.
     * setupPayTracking passes the order to the pay page before the verify request starts on a
     * worker thread; verifyHandler receives the result.
     */
    private void verifyGooglePurchase(final String purchaseSignature, final String purchaseSignData) {
        VerifyData verifyData = new VerifyData();
        verifyData.setSignature(purchaseSignature);
        verifyData.setSignData(purchaseSignData);
        verifyData.setPayAccount("");
        verifyData.setEdition("TVGG1");

        setupPayTracking();

        appMessage.showProgress(this, getString(R.string.common_loading));
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                PayHelper.reportVerifyResult(getApplicationContext(), verifyData,
                        orderFields, "GOOGLE", verifyHandler,
                        "SpeedinVIP",
                        0L);
            }
        });
    }

    /**
     * 异步更新用户分组状态
     */
    private void refreshVipStatus() {
        // Shows progress, which vipRefreshHandler closes, then refreshes the user group and starts
        // an async VPN line refresh.
        appMessage.showProgress(this, getResources().getString(R.string.common_loading));
        BackendService.refreshUserGroup(getApplicationContext(), vipRefreshHandler);
        VpnLineManager.getInstance().refreshLinesAsync(getApplicationContext());
    }

    // ========== 查询商品
    public void queryGoodsPrices(List<Goods> goods, Context context, int location) {
        // location only tags the caller in this log line; nothing happens for logged-out users.
        AppLogger.logDebug(TAG, " 調用位置 location=" + location);
        if (UserCache.getInstance().isLoggedIn(context)) {
            if (isGooglePayEnabled) {
                // Every goods code is sent, so the codes must already be the rewritten product ids
                // from loadGoodsPage.
                List<String> skuKeys = new ArrayList<>();

                for (Goods good : goods) {
                    skuKeys.add(good.getGoodsCode());
                }
                //第三方支付 查询商品价格
                AppLogger.logDebug(TAG, "Google Play 查询商品 开始 " + skuKeys.toString());
                appMessage.showProgress(this, getResources().getString(R.string.common_loading));
                // The product query starts 3000 ms later on the main looper; the progress stays up
                // until the response arrives.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GooglePayManager.querySkuDetails(skuKeys, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {

                                appMessage.cancelProgress();
                                AppLogger.logDebug(TAG, "Google Play 查询商品结束 ");
                                if (list != null && list.size() > 0 && vipGoodsList != null && vipGoodsList.size() > 0) {
                                    for (ProductDetails skuDetails : list) {
                                        for (Goods goods1 : vipGoodsList) {
                                            // A product is attached to every goods whose code
                                            // equals its product id; goods without a match keep no
                                            // Play product, so payOrderHandler later opens no
                                            // billing flow for them.
                                            if (goods1.getGoodsCode().equals(skuDetails.getProductId())) {
                                                // 商品代码 相同的
                                                goods1.setGoogleSku(skuDetails);
                                            }
                                        }
                                        AppLogger.logDebug(TAG, "Google Play 查询到的商品 " + skuDetails.toString());
                                    }
                                    AppLogger.logDebug(TAG, "Google Play 刷新列表");
                                    // An empty or missing product list leaves the goods as they
                                    // are and the list is not redrawn.
                                    goodsRefreshHandler.sendEmptyMessage(1);
                                } else {
                                    AppLogger.logDebug(TAG, "Google Play 查询商品结束 list为空");
                                }
                            }
                        });
                    }
                }, 3000);
            } else {
                // Without Google Pay each goods gets its own promotion and coupon query; the
                // counter is reset first so GoodsCountHandler counts only this batch.
                finishedCount = 0;
                for (Goods good : goods) {
                    applyBestDiscount(good, context);
                }
            }
        }
    }

    /**
     * Returns the coupon with the highest fee, ties broken by the earliest expiry, or null for a
     * null or empty list. Example: fees 5, 10 and 10 expiring at 200, 300 and 100 give maxFee 10,
     * keep the last two, then pick the third. With maxFee starting at 0, all-zero fees keep every
     * coupon for the expiry pass.
     */
    public Coupon pickBestCoupon(List<Coupon> couponList) {
        Coupon topCoupon = null;

        if (couponList != null && couponList.size() > 0) {
            List<Coupon> selectCouponList = new ArrayList<>();
            double maxFee = 0;
            for (Coupon getCoupon : couponList) {
                if (getCoupon.getProps().getFee() > maxFee) {
                    maxFee = getCoupon.getProps().getFee();
                }
            }

            for (Coupon getCoupon : couponList) {
                if (getCoupon.getProps().getFee() >= maxFee) {
                    selectCouponList.add(getCoupon);
                }
            }

            long minExpiredAt = 9999999999999L;
            if (selectCouponList.size() > 0) {
                for (Coupon getCoupon : selectCouponList) {
                    // Strict less-than keeps the earlier-listed coupon when expiries are equal.
                    if (getCoupon.getExpireTime() < minExpiredAt) {
                        minExpiredAt = getCoupon.getExpireTime();
                        topCoupon = getCoupon;
                    }
                }
            }

        }

        return topCoupon;
    }


    /**
     * Handles two results. A coupon-screen result re-prices selectedGoods from the returned
     * choice's tag and re-selects its row; a result for payRequestCode logs the returned code and
     * order number and refreshes VIP status.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理来自第二个Activity的返回结果
        if (couponRequestCode == requestCode && resultCode == RESULT_OK) {
            Coupon resultYhInfo = (Coupon) data.getSerializableExtra("yhInfo");
            if (resultYhInfo.getTag() == 0) {
                // Tag 0 means promotion: the promotion discounts stored by applyBestDiscount are
                // summed again and rounded half-even to two places. Example: a sum of 0.125
                // becomes 0.12.
                selectedGoods.setSellType(0);
                double price = 0;
                for (SalesPromotion salesPromotion : selectedGoods.getPromotionList()) {
                    if (salesPromotion.getPromotion() != null && !TextUtils.isEmpty(salesPromotion.getPromotion().getDiscountPrice())) {
                        try {
                            price += Double.valueOf((salesPromotion.getPromotion().getDiscountPrice()));
                        } catch (Exception ignored) {
                        }
                    }
                }

                BigDecimal bigDecimalA = new BigDecimal(price);
                bigDecimalA.setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
                selectedGoods.setSellMoney(bigDecimalA.setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue());

            } else if (resultYhInfo.getTag() == 1) {
                // 优惠劵
                selectedGoods.setSellType(1);
                selectedGoods.setSelectCoupon(resultYhInfo);
                // Tag 1 takes the returned coupon and its fee; tag 2 only changes the sell type
                // and keeps the previous sellMoney.
                selectedGoods.setSellMoney(resultYhInfo.getProps().getFee());
            } else if (resultYhInfo.getTag() == 2) {
                // 手工定价
                selectedGoods.setSellType(2);
            }
            goodsAdapter.setSelectedPosition(selectedGoodsIndex);
        }

        if (requestCode == payRequestCode && resultCode == RESULT_OK) {
            String errCode;// 当贝支付能力方返回值
            String orderNO;// 当贝商户订单号

            Bundle extras = data.getExtras();
            // The int under "back" is turned into text for the log only.
            errCode = extras.getInt("back") + "";
            orderNO = extras.getString("Out_trade_no");

            AppLogger.logDebug(TAG, "当贝支付返回值：" + errCode + "   订单号：" + orderNO);

            refreshVipStatus();

        }
    }

    @Override
    public void onBackPressed() {

        AppLogger.logDebug(TAG, "返回操作");
        // The screen is closed before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    /**
     * Only the login button is handled: it opens login and closes this screen. Every click is also
     * passed to the analytics helper.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button_rl:
                //跳转登录
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
                break;
            default:
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Chooses the phone or landscape layout, starts the billing client with purchaseListener,
     * reads login and VIP state, builds views, loads goods, then refreshes the user group.
     * initViews must follow the state reads, and billing starts before loadGoodsOnStart may query
     * product details.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (InvpnApplication.isPhone) {
            setContentView(R.layout.activity_myvip);
        } else {
            setContentView(R.layout.activity_myvip_h);
        }

        isGooglePayEnabled = true;
        if (isGooglePayEnabled) {
            // 设置底层支付SDK
            GooglePayManager.init2(getApplicationContext(), purchaseListener);
        }

        appMessage = new AppMessage();
        // Must exist before loadGoodsOnStart, whose discount queries post to it.
        countHandler = new GoodsCountHandler(this);

        isLoggedIn = UserCache.getInstance().isLoggedIn(getApplicationContext());

        isVip = UserCache.getInstance().isVip(getApplicationContext());

        initViews();

        // 首先加载本地
        loadGoodsOnStart();

        // 然后刷新分组
        BackendService.refreshUserGroup(getApplicationContext(), groupRefreshHandler);
    }

    @Override
    protected void onDestroy() {
        // Drops pending count messages so none arrive after destruction.
        countHandler.removeCallbacksAndMessages(null);
        finish();
        super.onDestroy();
    }

    /**
     * Scales a view up on focus and down on blur; the login button also swaps its background and
     * sends downward focus to the goods list.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AppLogger.logDebug(TAG, "改变焦点的控件的 id=" + v.getId());
        if (hasFocus) {
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_big_2));
        } else {
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_small_2));
        }

        switch (v.getId()) {
            case R.id.login_button_rl:
                if (hasFocus) {
                    this.loginButton.setBackground(getResources().getDrawable(R.drawable.vip_login_button_focus));
                } else {
                    this.loginButton.setBackground(getResources().getDrawable(R.drawable.vip_login_button));
                }
                this.loginButton.setNextFocusDownId(R.id.id_vip_goods_list);
                break;

        }
    }

    /**
     * Runs deferred work: the flagged price query once goods exist, and the verification flagged
     * by purchaseListener. The price flag stays set while the list is empty; the verify flag is
     * cleared before verification starts, so it runs once per purchase.
     */
    @Override
    protected void onResume() {

        if (pendingGoodsQuery) {
            if (vipGoodsList != null && vipGoodsList.size() > 0) {
                pendingGoodsQuery = false;
                queryGoodsPrices(vipGoodsList, getApplicationContext(), 167);
            }
        }
        // 验签
        if (pendingVerify) {
            pendingVerify = false;
            verifyGooglePurchase(purchaseSignature, purchaseSignData);
        }
        super.onResume();
    }

    /**
     * Builds a JavaScript-enabled WebView that is not added to any layout here, registers
     * PayWebBridge under "HtmlViewer" and loads the pay.html asset; setupPayTracking later calls
     * into that page.
     */
    public void initPayWebView() {
        // 重新设置web
        payWebView = new WebView(this);
        payWebView.getSettings().setJavaScriptEnabled(true);
        payWebView.addJavascriptInterface(new PayWebBridge(), "HtmlViewer");//注册支付结果有用
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                AppLogger.logDebug(TAG, "initPayTracking 结束");
                super.onPageFinished(view, url);
            }
        });

        WebView webView = this.payWebView;
        String h5FilePath = "file:///android_asset/pay.html";
        webView.loadUrl(h5FilePath);
        SensorsDataAutoTrackHelper.loadUrl2(webView, h5FilePath);
    }

    /**
     * Passes order data to the pay page's setData, then calls its registerSale. It needs
     * orderFields and payWebView; with no orderFields it does nothing. The goods name is shortened
     * for the page, so "30天*1" becomes "30d", and every argument is quoted by JSONObject.quote
     * into a JS string literal.
     */
    public void setupPayTracking() {
        AppLogger.logDebug(TAG, "支付方式跟踪 1 ");
        if (this.orderFields != null) {
            String replace = this.orderFields.getGoodsName().replace("天", "d").replace("*1", "");
            // 参数以 JS 字符串字面量形式传入，防止引号等字符破坏脚本
            String h5FilePath = "javascript:setData(" + JSONObject.quote(String.valueOf(this.orderFields.getSalePrice())) + ", " + JSONObject.quote(String.valueOf(this.orderFields.getOrderCode())) + ", " + JSONObject.quote(String.valueOf(replace)) + ", " + JSONObject.quote(String.valueOf(UserCache.getInstance().getUserId(getApplicationContext()))) + ", " + JSONObject.quote(String.valueOf(DeviceInfoUtils.getVersionName(getApplicationContext()))) + ")";
            AppLogger.logDebug(TAG, "网页源码: " + h5FilePath);

            WebView webView = this.payWebView;
            webView.loadUrl(h5FilePath);
            SensorsDataAutoTrackHelper.loadUrl2(webView, h5FilePath);
            webView = this.payWebView;
            h5FilePath = "javascript:registerSale()";
            webView.loadUrl(h5FilePath);
            SensorsDataAutoTrackHelper.loadUrl2(webView, h5FilePath);
            AppLogger.logDebug(TAG, "支付方式跟踪 2 " + replace);
        }

    }

    /**
     * JavaScript bridge exposed to the pay page; its only method logs the values it receives.
     */
    private class PayWebBridge {
        PayWebBridge() {
        }

        @JavascriptInterface
        public void showToast(String totalCost, String OrderID, String ProductID) {
            AppLogger.logDebug(TAG, "网页源码 TotalCost=" + totalCost + "  OrderID=" + OrderID + "  ProductID=" + ProductID);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Result of PayHelper.cancelOrder from handlePayFailure; success is silent, 4097 shows a
     * network toast and other codes show the server message.
     */
    private Handler cancelOrderHandler = new Handler(msg -> {
        appMessage.cancelProgress();
        switch (msg.what) {
            case 4097:
                ToastUtil.showShortToastText(getApplicationContext(), this.getString(R.string.common_bad_net));
                break;
            case 1:

                break;
            default:
                CommonUtils.showBadServerToast(getApplicationContext(), (String) msg.obj);
                break;
        }
        return true;
    });

    /**
     * Listener for the banner set up in initViews; every callback only logs, except a URL open,
     * which is routed through SchemeRouter with the banner's name.
     */
    public BannerInAdListener createBannerListener() {
        return new BannerInAdListener() {
            @Override
            public void onAdReady(BannerInAdView paramBannerInAdView) {
                AppLogger.logDebug(TAG, "--onAdLoaded---");
            }

            @Override
            public void onAdFailed(BannerInAdView paramBannerInAdView, com.evtatix.ad.AdErrorCode paramAdErrorCode) {
                AppLogger.logDebug(TAG, "--onError---" + paramAdErrorCode.getCode() + "  " + paramAdErrorCode.getMessage());

            }

            //关闭Banner广告
            @Override
            public void onAdClosed(BannerInAdView paramBannerInAdView) {
                AppLogger.logDebug(TAG, "--onBannerDismissed---");

            }

            @Override
            public void onAdShown(BannerInAdView paramBannerInAdView) {
                AppLogger.logDebug(TAG, "--onShowBanner--2-");

            }

            @Override
            public void onAdClicked(BannerInAdView paramBannerInAdView) {
                AppLogger.logDebug(TAG, "--onLoggingImpression---");

            }

            @Override
            public void onAdUrlOpen(BannerInAdView paramBannerInAdView, String paramString) {
                AppLogger.logDebug(TAG, "---onAdClicked--" + paramString);
                SchemeRouter.openUrl(MyVipActivity.this, paramString, paramBannerInAdView.getName());

            }
        };
    }
}
