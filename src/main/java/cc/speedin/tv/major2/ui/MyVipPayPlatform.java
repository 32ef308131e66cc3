/*
 * Runs the VIP purchase screen. It places an order for the goods passed in the intent, asks the
 * backend for a payment code for the chosen method, and then either draws a QR code or shows a
 * Google purchase button. Network work runs on CachedThreadPool or a Timer thread and reports back
 * through Handler callbacks, which update the activity's fields and views on the main thread. For
 * QR payments a timer polls the order every 5 seconds until it is paid or the code expires, while
 * Google purchases are verified with the backend instead. An off-screen WebView page receives sale
 * data after a Google payment succeeds.
 */
package cc.speedin.tv.major2.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DeviceInfoUtils;
import cc.speedin.tv.major2.common.util.GooglePayHelper;
import cc.speedin.tv.major2.common.util.HtmlUtil;
import cc.speedin.tv.major2.common.util.PayHelper;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.common.util.googlePayUtil.GooglePayManager;
import cc.speedin.tv.major2.qrcode.encode.QrCodeEncoder;
import cc.speedin.tv.major2.entity.Fields;
import cc.speedin.tv.major2.javaBean.Goods;
import cc.speedin.tv.major2.javaBean.GoodsForReq;
import cc.speedin.tv.major2.entity.Order;
import cc.speedin.tv.major2.entity.OrderFields;
import cc.speedin.tv.major2.javaBean.PayData;
import cc.speedin.tv.major2.entity.PromotionGoods;
import cc.speedin.tv.major2.entity.Property;
import cc.speedin.tv.major2.entity.RepMsg;
import cc.speedin.tv.major2.entity.SalesPromotion;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.entity.Sku;
import cc.speedin.tv.major2.entity.VerifyData;
import cc.speedin.tv.major2.view.AppMessage;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click and focus listener for the four method buttons, the refresh text and the
 * confirm button. Focus alone reloads a method's code for the current order, while a click places
 * a new order.
 */
public class MyVipPayPlatform extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener {

    private TextView weixinFocusLine; //微信焦点视图
    /**
     * The item being bought, read from the "goods" intent extra in onCreate; every order request
     * and tracking event is built from it.
     */
    Goods goods = null;
    /**
     * Copy of the placed order made in OrderHandlerCallback, with currency fixed to CNY.
     * trackPayment, Google verification and order cancelling all read it, so they need a
     * successful order first.
     */
    OrderFields orderFields;
    /**
     * 支付方式
     */
    String payPlatform = "WEIXIN_QR_CODE";

    /**
     * 当前支付的支付账号
     */
    private String payAccount ="";

    /**
     * 谷歌支付的交易号
     */
    private String tradeId;

    /**
     * Created in onCreate; starts Google purchases and receives their activity results through
     * onActivityResult.
     */
    private GooglePayHelper payHelper;

    private LinearLayout payCodeLayout;

    /**
     * Poll limit after which a QR code counts as expired: 40 × 5000 ms = 200000 ms, so a code
     * shown for more than 200 s is replaced by the failure prompt.
     */
    static long maxRetries = 40L;
    /**
     * 二维码显示的时间
     */
    long codeStartTime = 0L;
    /**
     * Drives CodePollingTask. A cancelled Timer cannot take new tasks, so each cancel here also
     * sets the field to null and startCodePolling makes a new one.
     */
    Timer refreshTimer = new Timer();

    /**
     * Shared, reused map of tracking attributes. setPayResult and VerifyHandlerCallback clear it
     * before filling it, while trackEnterPayment adds to whatever is already there.
     */
    HashMap<String, Object> trackParams = new HashMap<String, Object>();

    TextView notifyText;
    TextView codeInvalidText;
    private ImageView codeImage;
    TextView codeRefreshText;

    View weixinButton;
    private View zhifubaoButton;
    private View zhifubaoGlobalButton;
    private View googlePlayButton;

    private TextView zhifubaoFocusLine;
    private TextView zhifubaoGlobalFocusLine;
    private TextView googleFocusLine;

    private TextView goodsNameText;
    private TextView priceText;
    private TextView priceCurrencyText;

    private TextView confirmPayButton;

    View paymentLayout;
    View paySuccessLayout;
    View paySuccessBackButton;

    /**
     * Order returned by the backend. Null means no order exists yet, which makes loadPayCode place
     * one instead of fetching a code; it is set back to null after a Google order is cancelled.
     */
    Fields fields;

    /**
     * Shows and hides the loading indicator; each background request opens it and its handler
     * callback closes it.
     */
    AppMessage appMessage;

    /**
     * 获取订单的handler
     */
    private Handler orderHandler = new Handler(new OrderHandlerCallback(this));

    /**
     * Each handler is built while the activity is constructed on the main thread, so its callback
     * runs there even when the message comes from a pool or Timer thread.
     */
    Handler verifyHandler = new Handler(new VerifyHandlerCallback(this));

    /**
     * Receives one message per poll from CodePollingTask.
     */
    Handler pollHandler = new Handler(new PollHandlerCallback(this));

    /**
     * Receives payment-code results from LoadPayCodeRunnable.
     */
    Handler progressHandler = new Handler(new ProgressHandlerCallback(this));

    /**
     * Receives the cancel-order result from GoogleCancelCheckRunnable.
     */
    Handler configHandler = new Handler(new ConfigHandlerCallback(this));


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logDebug(TAG, "onActivityResult  --> requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        // Only request code 12289 is handled here. The account name goes into payAccount, which
        // setPayResult later copies into VerifyData, and the data is then passed to payHelper.
        if (requestCode == 12289) {
            // 获取相应的账号名称信息
            payAccount = GooglePayHelper.getAccountName(data);
            payHelper.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // Method buttons change payPlatform and place a fresh order on each click; the order
        // result then loads that method's code.
        switch (v.getId()) {
            case R.id.id_google_pay_button:

                // Starts the Google purchase for the current goods; the outcome comes back through
                // GooglePayResultCallback to setPayResult.
                payHelper.purchase(goods, new GooglePayResultCallback(this));
                break;
            case R.id.vip_platform_weixin:
                payPlatform = "WEIXIN_QR_CODE";
                submitOrder(goods);
                break;
            case R.id.vip_platform_zhifubao:
                payPlatform = "ALI_QR_CODE";
                submitOrder(goods);
                break;
            case R.id.vip_platform_zhifubao_global:
                payPlatform = "ALI_GLOBAL_QR_CODE";
                submitOrder(goods);
                break;
            case R.id.vip_platform_google_play:
                // If Google Play services are unavailable, the click does nothing and payPlatform
                // stays unchanged.
                if (GooglePayManager.checkGooglePlayServices(this)) {
                    payPlatform = "GOOGLE";
                    submitOrder(goods);
                }
                break;
            case R.id.id_code_refresh:
                // The refresh text only moves focus back to the current QR method's button. That
                // button's focus change then reloads the code for the existing order.
                if (payPlatform.equals("WEIXIN_QR_CODE")) {
                    weixinButton.requestFocus();
                } else if (payPlatform.equals("ALI_GLOBAL_QR_CODE")) {
                    zhifubaoGlobalButton.requestFocus();;
                } else if (payPlatform.equals("ALI_QR_CODE")) {
                    zhifubaoButton.requestFocus();
                }
                break;
        }

        // Reports the click to the SensorsData tracker after handling, whatever the view id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_vip_pay_platform);

        // The screen relies on this extra being present, since submitOrder below and most later
        // steps read its fields.
        goods = (Goods) getIntent().getSerializableExtra("goods");

        paymentLayout = findViewById(R.id.id_payment_layout);
        // The screen starts on the payment view; showPaySuccess later swaps the two layouts.
        paymentLayout.setVisibility(View.VISIBLE);
        paySuccessLayout = findViewById(R.id.pay_success_layout);
        paySuccessLayout.setVisibility(View.GONE);
        paySuccessBackButton = findViewById(R.id.pay_success_back_button);
        paySuccessBackButton.setOnClickListener(new PaySuccessBackListener(this));


        weixinButton = findViewById(R.id.vip_platform_weixin);
        weixinButton.setOnClickListener(this);
        weixinButton.setOnFocusChangeListener(this);
        zhifubaoButton = findViewById(R.id.vip_platform_zhifubao);
        zhifubaoButton.setOnClickListener(this);
        zhifubaoButton.setOnFocusChangeListener(this);
        zhifubaoGlobalButton = findViewById(R.id.vip_platform_zhifubao_global);
        zhifubaoGlobalButton.setOnClickListener(this);
        zhifubaoGlobalButton.setOnFocusChangeListener(this);
        googlePlayButton = findViewById(R.id.vip_platform_google_play);
        googlePlayButton.setOnClickListener(this);
        googlePlayButton.setOnFocusChangeListener(this);

        weixinFocusLine = findViewById(R.id.id_wx_focus_line);
        zhifubaoGlobalFocusLine = findViewById(R.id.id_zfb_g_focus_line);
        zhifubaoFocusLine = findViewById(R.id.id_zfb_focus_line);
        googleFocusLine =findViewById(R.id.id_google_focus_line);

        payCodeLayout = findViewById(R.id.pay_code_layout);
        codeImage = this.findViewById(R.id.id_code_bitmap);
        notifyText = this.findViewById(R.id.id_platform_notify);
        codeInvalidText = this.findViewById(R.id.id_code_invalid);
        codeRefreshText = this.findViewById(R.id.id_code_refresh);

        goodsNameText = findViewById(R.id.id_goods_name);
        priceCurrencyText = findViewById(R.id.id_goods_price_currency);
        priceCurrencyText.setTypeface(Typeface.createFromAsset(getAssets(),
                "DIN-Black.otf"));
        priceText = findViewById(R.id.id_goods_price);
        priceText.setTypeface(Typeface.createFromAsset(getAssets(),
                "DIN-Black.otf"));
        codeRefreshText.setOnClickListener(this);
        codeRefreshText.setOnFocusChangeListener(this);

        confirmPayButton = findViewById(R.id.id_google_pay_button);
        confirmPayButton.setOnClickListener(this);
        confirmPayButton.setOnFocusChangeListener(this);

        appMessage = new AppMessage();

        UserCache userSession = UserCache.getInstance();

        // 判断时候需要初始化谷歌支付，并进行支付
        if (userSession.isGooglePayEnabled(getApplicationContext())) {

            // The Google pay key is refreshed at most about once a day, judged by the stored
            // update time (default 0). No handler is passed, so the result is not reported to this
            // screen.
            long updateTime = CommonUtils.getLongPreference(getApplicationContext(), "key_pay_resource_update", 0L);

            if (CommonUtils.isOlderThanOneDay(updateTime)) {

                PayHelper.fetchGooglePublicKey(getApplicationContext(), null);
            }

        }

        payHelper = new GooglePayHelper(this);

        // The WebView is set up before ordering, so pay.html can load while the first order is
        // being placed.
        initWebView();
        // The first order uses the default payPlatform, so the screen opens on the WEIXIN_QR_CODE
        // code.
        submitOrder(goods);
    }

    @Override
    protected void onDestroy() {

        // Stops polling so that no task keeps posting to the handlers after the activity is gone.
        if (refreshTimer != null) {

            refreshTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Focus on a method button highlights its line. On gaining focus it loads that method's
        // code for the current order, or places an order when none exists.
        switch (v.getId()) {
            case R.id.vip_platform_weixin:
                // 获取焦点时设置焦点标志，失去焦点时取消焦点标志
                setFocusHighlight(hasFocus, weixinFocusLine);
                if (hasFocus) {
                    AppLogger.logDebug(TAG, "微信支付获得焦点");
                    payPlatform = "WEIXIN_QR_CODE";
                    loadPayCode(payPlatform, fields);
                }
                break;
            case R.id.vip_platform_zhifubao:
                // 获取焦点时设置焦点标志，失去焦点时取消焦点标志
                setFocusHighlight(hasFocus, zhifubaoFocusLine);
                if (hasFocus) {
                    AppLogger.logDebug(TAG, "支付宝支付获得焦点");
                    payPlatform = "ALI_QR_CODE";
                    loadPayCode(payPlatform, fields);
                }
                break;
            case R.id.vip_platform_zhifubao_global:
                // 获取焦点时设置焦点标志，失去焦点时取消焦点标志
                setFocusHighlight(hasFocus, zhifubaoGlobalFocusLine);
                if (hasFocus) {
                    AppLogger.logDebug(TAG, "支付宝国际版支付获得焦点");
                    payPlatform = "ALI_GLOBAL_QR_CODE";
                    loadPayCode(payPlatform, fields);
                }
                break;
            case R.id.vip_platform_google_play: // google支付
                // 获取焦点时设置焦点标志，失去焦点时取消焦点标志
                setFocusHighlight(hasFocus, googleFocusLine);
                if (hasFocus) {
                    AppLogger.logDebug(TAG, "Google支付获得焦点");
                    payPlatform = "GOOGLE";
                    loadPayCode(payPlatform, fields);
                }
                break;
            case R.id.id_code_refresh: // 刷新二维码
                AppLogger.logDebug(TAG, " 刷新二维码按钮获取焦点");
                // 获取焦点时设置焦点标志，失去焦点时取消焦点标志
                if (payPlatform.equals("WEIXIN_QR_CODE")) {
                    setFocusHighlight(hasFocus, weixinFocusLine);
                } else if (payPlatform.equals("ALI_GLOBAL_QR_CODE")) {
                    setFocusHighlight(hasFocus, zhifubaoGlobalFocusLine);
                } else if (payPlatform.equals("ALI_QR_CODE")) {
                    setFocusHighlight(hasFocus, zhifubaoFocusLine);
                }
                // 设置下一个焦点位置（按左键或者右键），给予默认值
                if (hasFocus) {
                    if (payPlatform.equals("WEIXIN_QR_CODE")) {
                        codeRefreshText.setNextFocusRightId(R.id.vip_platform_zhifubao_global);
                    } else if (payPlatform.equals("ALI_GLOBAL_QR_CODE")) {
                        codeRefreshText.setNextFocusLeftId(R.id.vip_platform_weixin);
                        codeRefreshText.setNextFocusRightId(R.id.vip_platform_zhifubao);
                    } else if (payPlatform.equals("ALI_QR_CODE")) {
                        codeRefreshText.setNextFocusLeftId(R.id.vip_platform_zhifubao_global);
                        codeRefreshText.setNextFocusRightId(R.id.vip_platform_google_play);
                    }
                }

                break;

            case R.id.id_google_pay_button: // 确认支付
                AppLogger.logDebug(TAG, " 确认支付按钮获取焦点");
                // The confirm button belongs to the Google method, so it lights the Google line.
                setFocusHighlight(hasFocus, googleFocusLine);
                break;
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
    }



    /**
     * Replaces the code with the failure text and refresh prompt, and moves focus to the refresh
     * text so pressing OK there reloads the code. Called on expiry and on failed code requests.
     */
    final void showCodeFailure() {

        codeInvalidText.setVisibility(View.VISIBLE);
        codeInvalidText.setText(getResources().getString(R.string.code_get_fail));
        codeRefreshText.setVisibility(View.VISIBLE);
        notifyText.setVisibility(View.GONE);
        codeRefreshText.requestFocus();

    }

    /**
     * 支付成功：停止轮询，显示成功界面，并刷新用户的VIP信息
     */
    final void showPaySuccess() {
        // The timer is cancelled before the visibility check, so even a repeated report leaves no
        // timer running.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // A poll already under way can report the payment once more.
        if (paySuccessLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        paymentLayout.setVisibility(View.GONE);
        paySuccessLayout.setVisibility(View.VISIBLE);
        paySuccessBackButton.requestFocus();
        // Asks the backend to refresh the user's group so the new VIP status is picked up; no
        // result is sent back here.
        BackendService.refreshUserGroup(getApplicationContext(), null);
    }

    /**
     * 请求失败的提示：-5/-12 登录失效，257/4097 没有回复，258/4098 回复没有内容，其余为服务器的消息
     */
    final void showRequestError(int what, Object msg) {
        switch (what) {
            case -5:
            case -12:
                handleErrorCode(what);
                break;
            case 257:
            case 4097:
                ToastUtil.showShortToastText(getApplicationContext(), getString(R.string.common_bad_net));
                break;
            case 258:
            case 4098:
                ToastUtil.showShortToastText(getApplicationContext(), getString(R.string.common_bad_server));
                break;
            default:
                // Any other code shows the server's message, turned into text with String.valueOf,
                // or null when there is none.
                CommonUtils.showBadServerToast(getApplicationContext(), msg != null ? String.valueOf(msg) : null);
                break;
        }
    }

    /**
     * 支付配置更新
     */
    final void requestPayConfig() {

        // 支付之前提示配置更新
        appMessage.showProgress(this, getString(R.string.common_loading));
        // The result goes to PayConfigCallback, which closes the progress indicator and reports
        // only failures.
        PayHelper.fetchGooglePublicKey(getApplicationContext(), new Handler(new PayConfigCallback(this)));
    }

    public void startCodePolling() {

        // 调用轮询
        CodePollingTask task = new CodePollingTask(this);

        // A timer cancelled by expiry, by success or by choosing Google is null here and is
        // recreated.
        if (refreshTimer == null) {

            refreshTimer = new Timer();
        }

        // The first poll runs after 5 s, then one runs every 5 s until the timer is cancelled.
        refreshTimer.schedule(task, 5000L, 5000L);
    }

    private WebView webView;

    /**
     * 统一加载方法
     */
    public void initWebView() {
        // The WebView is never added to the layout; it exists only to run pay.html's script.
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);// 支持JS
        HtmlViewerBridge bridge = new HtmlViewerBridge();
        // Exposes the bridge to the page as HtmlViewer; only its @JavascriptInterface methods are
        // callable from script.
        webView.addJavascriptInterface(bridge, "HtmlViewer");
        webView.setWebViewClient(new PayWebViewClient(this));

        webView.loadUrl("file:///android_asset/pay.html");
    }


    /**
     * 跟踪支付方式
     */
    public void trackPayment() {
        AppLogger.logDebug(TAG, "支付方式跟踪 1 ");
        // Shortens the goods name for the page, e.g. "30天*1" becomes "30d".
        String good_name = orderFields.getGoodsName();
        good_name = good_name.replace("天","d");
        good_name = good_name.replace("*1", "");

        // Builds a javascript: URL that calls setData with price, currency, order code, name, user
        // id and Android id. Each value is escaped so quotes or line breaks in it cannot end the
        // JS string literal.
        String TotalCost = "javascript:setData(\"" + escapeJs(orderFields.getSalePrice()) + "\", \"" + escapeJs(orderFields.getCurrency()) + "\", \""
                 + escapeJs(orderFields.getOrderCode()) + "\", \"" + escapeJs(good_name) + "\", \"" +
                escapeJs(UserCache.getInstance().getUserId(getApplicationContext())) + "\", \"" + escapeJs(DeviceInfoUtils.getAndroidId(getApplicationContext())) + "\")";
        AppLogger.logDebug(TAG, "网页源码: " + TotalCost);

        webView.loadUrl(TotalCost);
        // registerSale runs in a second loadUrl, after the setData call.
        webView.loadUrl("javascript:registerSale()");
        AppLogger.logDebug(TAG, "支付方式跟踪 2 " + good_name);

    }

    /**
     * 转义放入 JavaScript 字符串中的值
     */
    private static String escapeJs(Object value) {
        // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
        // doubled again. For example, a"b\c becomes a\"b\\c, and a null value becomes the text
        // null.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 通过回调获取到的Html
     */
    private class HtmlViewerBridge {
        HtmlViewerBridge() {
        }

        /**
         * Called by the page script; it only logs the three values.
         */
        @JavascriptInterface
        public void showToast(String TotalCost, String OrderID, String ProductID) {
            AppLogger.logDebug(TAG, "网页源码 TotalCost=" + TotalCost + "  OrderID=" + OrderID + "  ProductID=" + ProductID);
        }
    }

    /**
     * 生成订单
     */
    private void submitOrder(Goods goods) {
        // The progress indicator is closed by OrderHandlerCallback once placeOrder posts its
        // result.
        appMessage.showProgress(this, getString(R.string.common_loading));
        // 生成订单
        CachedThreadPool.execute(new SubmitOrderRunnable(this, goods));
    }

    /**
     * 请求创建订单，结果发送给 orderHandler
     */
    private void placeOrder(Goods goods) {
        // Runs on a pool thread and blocks on network calls. It ends by sending one message to
        // orderHandler: what 1 with Fields on success, otherwise an error code with a message.
        Message message = orderHandler.obtainMessage();
        // 先获取根分类信息
        RepMsg rootCategory = new BackendService().getRootCategory(getApplicationContext(), "SpeedinVIP");
        AppLogger.logDebug(TAG, "rootCategory:" + rootCategory);
        // Orders need the root category id; any state other than 1 is forwarded as the error code,
        // with strA as the message.
        if (rootCategory.getState() == 1) {
            long rootCategoryId = rootCategory.getLongA();
            // 先创建要购买的商品实体
            GoodsForReq goodsForReq = new GoodsForReq();
            // The bought item always goes first in the list, with count 1.
            goodsForReq.setGoodsId(goods.getGoodsId());
            goodsForReq.setCount(1);
            goodsForReq.setCategoryId(goods.getCategoryId());
            if (goods.getProperties() != null && goods.getProperties().size() > 0) {
                List<Long> propertyIds = new ArrayList<>();
                for (Property property : goods.getProperties()) {
                    propertyIds.add(property.getId());
                }
                goodsForReq.setPropertyIds(propertyIds);
                // Property ids are sent both as a list and as the string joined by
                // HtmlUtil.joinIds.
                goodsForReq.setPropIds(HtmlUtil.joinIds(propertyIds));
            }
            List<GoodsForReq> goodsForReqList = new ArrayList<GoodsForReq>();
            goodsForReqList.add(goodsForReq);

            Map<String, Object> paras = new HashMap<String, Object>();
            paras.put("userId", UserCache.getInstance().getUserId(getApplicationContext()));
            paras.put("token", UserCache.getInstance().getToken(getApplicationContext()));

            paras.put("avaiablePoint", 0);
            paras.put("rootCategoryId", rootCategoryId);
            // 订单参数中增加商品的促销规则
            if (goods.getSellType() == 0) {
                paras.put("salesPromotion", true);
                // 先判断是否有商品赠送的促销
                List<SalesPromotion> promotionList = goods.getPromotionList();
                if (promotionList != null && promotionList.size() > 0) {
                    for (SalesPromotion salesPromotion : promotionList) {
                        if (salesPromotion.getMode() == 3) {
                            // 先获取赠送的商品列表
                            List<PromotionGoods> promotionGoodsList = salesPromotion.getPromotion().getGoodsList();
                            if (promotionGoodsList != null && promotionGoodsList.size() > 0) {
                                for (PromotionGoods promotionGoods : promotionGoodsList) {
                                    // 选中的商品参与赠送
                                    if (promotionGoods.isSelected()) {
                                        GoodsForReq giftGoods = new GoodsForReq();
                                        giftGoods.setCategoryId(promotionGoods.getCategoryId());
                                        giftGoods.setGoodsId(promotionGoods.getGoodsId());
                                        giftGoods.setCount(promotionGoods.getCount());
                                        List<Property> giftGoodsProperties = promotionGoods.getProps();
                                        if (giftGoodsProperties != null && giftGoodsProperties.size() > 0) {
                                            List<Long> giftGoodsPropertyIds = new ArrayList<>();
                                            for (Property giftGoodsProperty : giftGoodsProperties) {
                                                giftGoodsPropertyIds.add(giftGoodsProperty.getId());
                                            }
                                            giftGoods.setPropertyIds(giftGoodsPropertyIds);
                                        }
                                        AppLogger.logDebug(TAG, "购买" + goods.getName() + "赠送 " + promotionGoods.getName());
                                        goodsForReqList.add(giftGoods);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (goods.getSellType() == 1) {
                // 单点优惠券销售
                paras.put("couponId", goods.getSelectCoupon().getId());
            }
            // 商品留言
            paras.put("remark", "");

            paras.put("goods", goodsForReqList);
            // 默认人民币
            paras.put("currency", "CNY");
            // Result mapping: a null reply gives 4097, status 1 without fields gives 258, and any
            // other status gives that status with its message. showRequestError turns these codes
            // into toasts.
            ServiceData serviceData = new BackendService().requestService(getApplicationContext(), ServicePath.UrlTypeEnum.PlaceOrder, paras);
            if (serviceData != null) {
                if (serviceData.getStatus() == 1) {
                    if (serviceData.getFields() != null) {
                        message.obj = serviceData.getFields();
                        message.what = 1;
                    } else {
                        message.what = 258;
                    }
                } else {
                    message.what = serviceData.getStatus();
                    message.obj = serviceData.getMsg();
                }
            } else {
                message.what = 4097;
            }

        } else {
            message.what = rootCategory.getState();
            message.obj = rootCategory.getStrA();
        }
        orderHandler.sendMessage(message);
    }


    /**
     * 加载支付二维码
     */
    private void loadPayCode(String platform, Fields fields) {

        // With no order yet, one is placed; its callback calls loadPayCode again with the new
        // Fields.
        if (fields == null) {
            AppLogger.logDebug(TAG, "fields == null 订单还没有生成");
            // 订单还未生成
            submitOrder(goods);
        } else {

            try {
                // A failure to show the progress indicator is only logged, so the code request
                // still starts.
                appMessage.showProgress(this, getString(R.string.common_loading));
            } catch (Exception e) {

                AppLogger.logDebug(TAG, "showProgress err");
            }

            // The platform is captured now, so a later change of payPlatform does not alter this
            // request.
            CachedThreadPool.execute(new LoadPayCodeRunnable(this, fields, platform));
        }
    }

    /**
     * 弹出二维码或者谷歌支付
     */
    private void showPayment(Fields fields) {

        if (fields != null) {

            trackEnterPayment(fields.getSalePrice());
        }

        // The branch follows the current payPlatform, not the platform of the request. For GOOGLE,
        // polling stops because there is no QR code to watch, and focus goes to the confirm
        // button.
        if ("GOOGLE".equalsIgnoreCase(payPlatform)) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            payCodeLayout.setVisibility(View.GONE);
            confirmPayButton.setVisibility(View.VISIBLE);
            confirmPayButton.requestFocus();
        } else if ("ALI_QR_CODE".equalsIgnoreCase(payPlatform)) {
            showQrCode(fields, payPlatform);
        } else if ("ALI_GLOBAL_QR_CODE".equalsIgnoreCase(payPlatform)) {
            showQrCode(fields, payPlatform);
        } else if ("WEIXIN_QR_CODE".equalsIgnoreCase(payPlatform)) {
            showQrCode(fields, payPlatform);
        } else if ("DANGBEI_QR_CODE".equalsIgnoreCase(payPlatform)) {
            // 当贝市场支付不做处理
        }

    }


    /**
     * 设置当前支付二维码
     *
     * @param payPlatform
     */
    private void showQrCode(Fields fields, String payPlatform) {
        AppLogger.logDebug(TAG, "showTowDimensionCode " + payPlatform);
        // If payData or its code URL is missing, only the layout switches; the old image and texts
        // stay and no polling starts.
        PayData payData = fields.getPayData();
        payCodeLayout.setVisibility(View.VISIBLE);
        confirmPayButton.setVisibility(View.GONE);
        if (payData != null && payData.getCodeUrl() != null) {
            String weChatCodeUrl = payData.getCodeUrl();
            AppLogger.logDebug(TAG, "二维码地址：" + weChatCodeUrl);
            // Encodes the payment URL as a 400×400 QR bitmap.
            Bitmap bitmap = QrCodeEncoder.createQrCode(weChatCodeUrl, 400, 400, null);
            codeImage.setImageBitmap(bitmap);
            codeImage.setVisibility(View.VISIBLE);
            notifyText.setVisibility(View.VISIBLE);
            codeInvalidText.setVisibility(View.GONE);
            codeRefreshText.setVisibility(View.GONE);

            if (payPlatform.equals("WEIXIN_QR_CODE")) {
                notifyText.setText(R.string.pay_platform_notify_wx);
            } else if (payPlatform.equals("ALI_QR_CODE") || payPlatform.equals("ALI_GLOBAL_QR_CODE")) {
                notifyText.setText(R.string.pay_platform_notify_zfb);
            }

            goodsNameText.setText(goods.getName());
            priceCurrencyText.setText(fields.getCurrencyName());
            priceText.setText(fields.getSalePrice());

            // Expiry in PollHandlerCallback is measured from this moment, so each new code
            // restarts the 200 s window.
            codeStartTime = System.currentTimeMillis();
            startCodePolling(); // 开始轮询
        }
    }

    /**
     * 处理谷歌支付返回
     *
     * @param payState
     * @param responseString
     * @param responseCode
     */
    final void setPayResult(int payState, String responseString, int responseCode, String signature, String originalJson) {

        // payState 1 means the purchase returned signed data to verify; anything else is a failure
        // described by responseCode.
        if (payState == 1) {

            AppLogger.logDebug(TAG, "signature=" + signature + "   originalJson=" + originalJson);

            VerifyData verifyData = new VerifyData();
            verifyData.setSignature(signature);
            verifyData.setSignData(originalJson);
            verifyData.setPayAccount(payAccount);
            verifyData.setEdition("TV");
            // Along with the signed purchase data, the backend gets the account from
            // onActivityResult and the current method.
            verifyData.setPayPlatform(payPlatform);

            // 支付方式跟踪
            trackPayment();

            // tradeId is read from the purchase JSON for the later ConfirmPayment event.
            tradeId = PayHelper.parseOrderId(originalJson);


            appMessage.showProgress(this, getString(R.string.common_loading));
            // 谷歌支付通知服务器验证订单
            CachedThreadPool.execute(new VerifyPayRunnable(this, verifyData));

        } else {

            // Failure tracking sends status 0 and the response text, or an empty string when it is
            // null.
            trackParams.clear();
            trackParams.put("status", 0);
            trackParams.put("msg", responseString != null ? responseString : "");
            trackConfirmPayment(trackParams);

            handlePayError(responseCode, responseString);
        }
    }


    private void handlePayError(int responseCode, String responseString) {
        // -1002 shows a Google pay error toast. -1005 (user cancelled) cancels the unpaid order on
        // the server. Other codes show nothing.
        if (responseCode == -1002) {
            ToastUtil.showShortToastText(getApplicationContext(), getString(R.string.my_vip_google_play_pay_err));
        } else if (responseCode == -1005) { // 用户取消
            AppLogger.logDebug(TAG, "用户取消了google");
            appMessage.showProgress(this, getString(R.string.common_loading));
            CachedThreadPool.execute(new GoogleCancelCheckRunnable(this));
        }
    }

    /**
     * 跟踪进入购买页面
     */
    private void trackEnterPayment(String salePrice) {

        try {

            if (goods != null) {
                // Double.valueOf throws on a null or non-numeric price; the catch then skips the
                // EnterPaymentPage event for this call.
                trackParams.put("pay_price", Double.valueOf(salePrice));
                trackParams.put("unit_price", Double.valueOf(goods.getDiscountPrice()));
                trackParams.put("category_id", goods.getCategoryId());
                trackParams.put("goods_id", goods.getGoodsId());
                trackParams.put("goods_name", goods.getName());
                trackParams.put("goods_price", Double.valueOf(goods.getDiscountPrice()));
                trackParams.put("pay_platform", payPlatform != null ? payPlatform : "");
            }

            trackEvent("EnterPaymentPage", trackParams);
        } catch (Exception e) {

        }

    }

    /**
     * 跟踪支付操作
     */
    private void trackConfirmPayment(final HashMap<String, Object> params) {

        try {
            Goods goods = this.goods;
            if (goods != null) {

                // trade_id is added only after a Google purchase has supplied one.
                if (!TextUtils.isEmpty(tradeId)) {

                    params.put("trade_id", tradeId);
                }

                params.put("order_code", fields.getOrderCode());
                // A later put at the end sets the final pay_platform value to the current
                // payPlatform.
                params.put("pay_platform", "GOOGLE");
                params.put("unit_price", Double.valueOf(goods.getDiscountPrice()));
                params.put("category_id", goods.getCategoryId());
                params.put("goods_id", goods.getGoodsId());
                params.put("goods_name", goods.getName());
                params.put("goods_quantity", 1);
                params.put("discount_price", goods.getSellMoney());

                if (goods.getSkues() != null) {

                    // Only the first SKU is used for goods_price, while pay_price comes from
                    // orderFields.
                    Sku sku = (Sku) goods.getSkues().get(0);
                    if (sku != null) {
                        params.put("goods_price", Double.valueOf(sku.getDiscountPrice()));
                        params.put("pay_price", orderFields.getSalePrice());
                    }
                }

                params.put("pay_platform", payPlatform != null ? payPlatform : "");

                // discount_way is 2 for promotion sales (sellType 0), 1 for coupons (sellType 1)
                // and 0 otherwise.
                int discountWay = 0;
                if (goods.getSellType() == 0) {
                    // 促销
                    discountWay = 2;
                } else if (goods.getSellType() == 1) {
                    // 优惠券
                    discountWay = 1;
                }

                params.put("discount_way", discountWay);
            }

            // Any exception while building the map skips the event silently.
            trackEvent("ConfirmPayment", params);
        } catch (Exception e) {

        }
    }

    /**
     * 生成订单明细
     */
    private void trackOrderDetail(int status, String msg, String orderCode) {
        // Sent after each order attempt: status 1 with the order code, or 0 with the error
        // message.
        Goods goods = this.goods;
        if (goods != null) {
            Map<String, Object> attr = new HashMap<String, Object>(6);
            attr.put("status", status);
            attr.put("msg", msg);
            attr.put("order_code", orderCode);
            attr.put("category_id", goods.getCategoryId());
            attr.put("goods_id", goods.getGoodsId());
            attr.put("goods_name", goods.getName());
            attr.put("goods_quantity", 1);

            if (goods.getSkues() != null) {

                Sku sku = (Sku) goods.getSkues().get(0);
                if (sku != null) {

                    BigDecimal goodsPrice = null;
                    try {

                        // A price that BigDecimal cannot parse is tracked as 0, so both price
                        // attributes still appear.
                        goodsPrice = new BigDecimal(sku.getDiscountPrice());
                    } catch (Exception e) {

                        goodsPrice = new BigDecimal(0);
                    }

                    // 商品单价
                    attr.put("unit_price", goodsPrice);
                    // 商品总价
                    attr.put("goods_price", goodsPrice);
                }

            }

            // 订单明细
            trackEvent("GenerateOrderDetail", attr);
        }
    }

    /**
     * Focused lines get the cl3ae4a2 colour and unfocused ones get white_41.
     */
    private void setFocusHighlight(final boolean hasFocus, final View view) {

        if (hasFocus) {

            view.setBackgroundColor(getResources().getColor(R.color.cl3ae4a2));
        } else {

            view.setBackgroundColor(getResources().getColor(R.color.white_41));
        }
    }

    /**
     * 下单结果：成功后保存订单并加载当前支付方式的支付码
     */
    static class OrderHandlerCallback implements Handler.Callback {
        /**
         * Callbacks and tasks below hold the activity directly and reach its package-private
         * fields and methods.
         */
        private final MyVipPayPlatform activity;

        OrderHandlerCallback(MyVipPayPlatform activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            MyVipPayPlatform a = activity;
            a.appMessage.cancelProgress();
            // On success the order is stored in both fields and orderFields before the code is
            // loaded, because polling, verification and cancelling read them.
            if (msg.what == 1) {
                Fields fields = (Fields) msg.obj;
                a.fields = fields;
                OrderFields orderFields = new OrderFields();
                orderFields.setOrderId(fields.getOrderId());
                orderFields.setOrderCode(fields.getOrderCode());
                orderFields.setSalePrice(fields.getSalePrice());
                orderFields.setGoodsCode(a.goods.getGoodsCode());
                orderFields.setGoodsName(a.goods.getName());
                orderFields.setDiscountPrice(a.goods.getDiscountPrice());
                orderFields.setCurrency("CNY");
                a.orderFields = orderFields;
                a.trackOrderDetail(1, "", fields.getOrderCode());
                // Loads the code for whatever payPlatform is current when the order arrives.
                a.loadPayCode(a.payPlatform, fields);
            } else {
                a.trackOrderDetail(0, String.valueOf(msg.obj), "");
                a.showRequestError(msg.what, msg.obj);
            }
            return true;
        }
    }

    /**
     * 谷歌支付验签结果（PayHelper.reportVerifyResult）
     */
    static class VerifyHandlerCallback implements Handler.Callback {
        private final MyVipPayPlatform activity;

        VerifyHandlerCallback(MyVipPayPlatform activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            MyVipPayPlatform a = activity;
            a.appMessage.cancelProgress();
            if (msg.what == 1) {
                a.showPaySuccess();
            } else {
                a.showRequestError(msg.what, msg.obj);
            }
            // Tracking runs for both outcomes after the UI is updated: status 1, or 0 with the
            // error text.
            a.trackParams.clear();
            a.trackParams.put("status", msg.what == 1 ? 1 : 0);
            a.trackParams.put("msg", msg.what == 1 ? "" : String.valueOf(msg.obj));
            a.trackConfirmPayment(a.trackParams);
            return true;
        }
    }

    /**
     * 轮询结果：1 已支付；否则二维码显示超过 maxRetries 次轮询（每次 5 秒）即失效
     */
    static class PollHandlerCallback implements Handler.Callback {
        private final MyVipPayPlatform activity;

        PollHandlerCallback(MyVipPayPlatform activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            MyVipPayPlatform a = activity;
            // An unpaid poll is ignored until the code is older than 200 s. The refreshTimer null
            // check stops a poll that was already running from showing the failure a second time.
            if (msg.what == 1) {
                a.showPaySuccess();
            } else if (a.refreshTimer != null && System.currentTimeMillis() - a.codeStartTime > maxRetries * 5000L) {
                a.refreshTimer.cancel();
                a.refreshTimer = null;
                a.showCodeFailure();
            }
            return true;
        }
    }

    /**
     * 支付码结果（PayOrder）：显示二维码或谷歌支付按钮，失败时显示刷新
     */
    static class ProgressHandlerCallback implements Handler.Callback {
        private final MyVipPayPlatform activity;

        ProgressHandlerCallback(MyVipPayPlatform activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            MyVipPayPlatform a = activity;
            a.appMessage.cancelProgress();
            if (msg.what == 1) {
                a.showPayment((Fields) msg.obj);
            } else if (msg.what == -5 || msg.what == -12) {
                a.handleErrorCode(msg.what);
            } else {
                a.showCodeFailure();
            }
            return true;
        }
    }

    /**
     * 取消谷歌订单的结果：订单已取消则下次重新下单，并先更新支付配置
     */
    static class ConfigHandlerCallback implements Handler.Callback {
        private final MyVipPayPlatform activity;

        ConfigHandlerCallback(MyVipPayPlatform activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            MyVipPayPlatform a = activity;
            a.appMessage.cancelProgress();
            // Clearing fields makes the next method focus place a new order instead of reusing the
            // cancelled one, and the pay config is then reloaded.
            if (msg.what == 1) {
                a.fields = null;
                a.requestPayConfig();
            } else {
                a.showRequestError(msg.what, msg.obj);
            }
            return true;
        }
    }

    /**
     * 支付配置更新结果（PayHelper.fetchGooglePublicKey）
     */
    static class PayConfigCallback implements Handler.Callback {
        private final MyVipPayPlatform activity;

        PayConfigCallback(MyVipPayPlatform activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            MyVipPayPlatform a = activity;
            a.appMessage.cancelProgress();
            // Success is silent; only failures produce a toast.
            if (msg.what != 1) {
                a.showRequestError(msg.what, msg.obj);
            }
            return true;
        }
    }

    /**
     * 谷歌支付结果
     */
    static class GooglePayResultCallback implements GooglePayHelper.PayResultCallback {
        private final MyVipPayPlatform activity;

        GooglePayResultCallback(MyVipPayPlatform activity) {
            this.activity = activity;
        }

        @Override
        public void onPayResult(int payState, String responseString, int responseCode, String signature, String originalJson) {
            // Forwards the helper's result unchanged to the activity.
            activity.setPayResult(payState, responseString, responseCode, signature, originalJson);
        }
    }

    /**
     * 支付成功界面的返回按钮
     */
    static class PaySuccessBackListener implements View.OnClickListener {
        private final MyVipPayPlatform activity;

        PaySuccessBackListener(MyVipPayPlatform activity) {
            this.activity = activity;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Leaves the screen from the success view.
            activity.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * 轮询订单状态（OrderDetail，2 = 已支付），结果交给 pollHandler
     */
    static class CodePollingTask extends TimerTask {
        private final MyVipPayPlatform activity;

        CodePollingTask(MyVipPayPlatform activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the Timer thread and blocks on the network. Each run ends by posting one
            // message, with what 0 unless the order status is 2.
            MyVipPayPlatform a = activity;
            Fields fields = a.fields;
            Message message = a.pollHandler.obtainMessage();
            message.what = 0;
            // With no order, 0 is still posted, so the expiry check keeps running.
            if (fields != null) {
                Map<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("userId", UserCache.getInstance().getUserId(a.getApplicationContext()));
                paramMap.put("token", UserCache.getInstance().getToken(a.getApplicationContext()));
                paramMap.put("orderId", fields.getOrderId());
                paramMap.put("currency", "CNY");
                // The order id comes from the latest fields, so a newly placed order replaces the
                // one being polled.
                ServiceData orderDetailData = new BackendService().requestServiceLenient(a.getApplicationContext(), ServicePath.UrlTypeEnum.OrderDetail, paramMap);
                if (orderDetailData != null && orderDetailData.getFields() != null
                        && orderDetailData.getFields().getStatus() == 2) {
                    message.what = 1;
                }
            }
            a.pollHandler.sendMessage(message);
        }
    }

    /**
     * pay.html 加载完成
     */
    static class PayWebViewClient extends WebViewClient {
        private final MyVipPayPlatform activity;

        PayWebViewClient(MyVipPayPlatform activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppLogger.logDebug(activity.TAG, "pay.html 加载结束 " + url);
            super.onPageFinished(view, url);
        }
    }

    /**
     * 后台下单
     */
    static class SubmitOrderRunnable implements Runnable {
        private final MyVipPayPlatform activity;
        private final Goods goods;

        SubmitOrderRunnable(MyVipPayPlatform activity, Goods goods) {
            this.activity = activity;
            this.goods = goods;
        }

        @Override
        public void run() {
            // Moves placeOrder's blocking network calls off the main thread.
            activity.placeOrder(goods);
        }
    }

    /**
     * 后台请求支付码（PayOrder），结果交给 progressHandler
     */
    static class LoadPayCodeRunnable implements Runnable {
        private final MyVipPayPlatform activity;
        private final Fields fields;
        private final String platform;

        LoadPayCodeRunnable(MyVipPayPlatform activity, Fields fields, String platform) {
            this.activity = activity;
            this.fields = fields;
            this.platform = platform;
        }

        @Override
        public void run() {
            MyVipPayPlatform a = activity;
            Map<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("userId", UserCache.getInstance().getUserId(a.getApplicationContext()));
            mapParam.put("token", UserCache.getInstance().getToken(a.getApplicationContext()));
            mapParam.put("payPlatform", platform);
            // Requests the code for the order captured at submit time, with the goods name as
            // subject.
            mapParam.put("orderCode", fields.getOrderCode());
            mapParam.put("orderId", fields.getOrderId());
            mapParam.put("subject", a.goods.getName());
            mapParam.put("edition", "TVGG1");
            ServiceData serviceData = new BackendService().requestServiceStrict(a.getApplicationContext(), ServicePath.UrlTypeEnum.PayOrder, mapParam);
            Message msg = a.progressHandler.obtainMessage();
            // A null reply gives 257, a status other than 1 gives that status and message, missing
            // fields give 258, and otherwise 1 with Fields.
            if (serviceData == null) {
                msg.what = 257;
            } else if (serviceData.getStatus() != 1) {
                msg.what = serviceData.getStatus();
                msg.obj = serviceData.getMsg();
            } else if (serviceData.getFields() == null) {
                msg.what = 258;
            } else {
                msg.what = 1;
                msg.obj = serviceData.getFields();
            }
            a.progressHandler.sendMessage(msg);
        }
    }

    /**
     * 后台提交谷歌支付验签，结果交给 verifyHandler
     */
    static class VerifyPayRunnable implements Runnable {
        private final MyVipPayPlatform activity;
        private final VerifyData verifyData;

        VerifyPayRunnable(MyVipPayPlatform activity, VerifyData verifyData) {
            this.activity = activity;
            this.verifyData = verifyData;
        }

        @Override
        public void run() {
            MyVipPayPlatform a = activity;
            // Sends the verification with the order copy and the current method; the result
            // arrives at verifyHandler.
            PayHelper.reportVerifyResult(a.getApplicationContext(), verifyData, a.orderFields, a.payPlatform, a.verifyHandler, null, 0L);
        }
    }

    /**
     * 用户取消了谷歌支付：后台取消这个未支付的订单，结果交给 configHandler
     */
    static class GoogleCancelCheckRunnable implements Runnable {
        private final MyVipPayPlatform activity;

        GoogleCancelCheckRunnable(MyVipPayPlatform activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Relies on orderFields from an earlier successful order.
            Order order = new Order();
            order.setOrderId(activity.orderFields.getOrderId());
            PayHelper.cancelOrder(activity.getApplicationContext(), order, activity.configHandler);
        }
    }
}
