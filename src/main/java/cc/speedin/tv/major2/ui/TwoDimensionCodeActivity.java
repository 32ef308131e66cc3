/*
 * Shows a payment QR code built from the "pay_url" extra and polls the backend every five seconds,
 * on a Timer thread, for the order's status. When the order-detail reply reports status 2, the
 * task refreshes the stored user info and posts message 1 to messageHandler. The handler runs on
 * the main thread, swaps in the success layout and cancels the timer. Once more than
 * invalidTimeSeconds have passed since onCreate set startTime, the task posts message 2, which
 * shows the expired notice and also stops polling. onDestroy cancels the timer so no task keeps
 * running after the screen is gone.
 */
package cc.speedin.tv.major2.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.entity.ServiceData;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import cc.speedin.tv.major2.qrcode.encode.QrCodeEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 此Activity用以显示支付二维码信息，同时每隔五秒，轮询一次订单的支付状态
 */

public class TwoDimensionCodeActivity extends BaseActivity{

    /**
     * 二维码链接的地址
     */
    private String payUrl;

    /**
     * The polling task runs on this timer's own background thread. The timer is cancelled on
     * success, on expiry or in onDestroy, and a cancelled java.util.Timer cannot be given new
     * tasks.
     */
    private Timer timer = new Timer();

    /**
     * 支付订单编号
     */
    private long orderId = 0;
    /**
     * 默认二维码失效的时长（单位秒）
     */
    private static long invalidTimeSeconds = 15 * 60;

    /**
     * 记录开始计时的时间
     */
    private long startTime = 0;

    /**
     * The two layouts are toggled so only one is visible: the code layout from the start, the
     * success layout after message 1.
     */
    private View payCodeLayout;
    private View paySuccessLayout;

    /**
     * The back button on the success layout; it takes focus on success, so a D-pad user can press
     * it straight away.
     */
    private View payBackButton;
    /**
     * 二维码失效的View
     */
    private TextView codeInvalidView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_dimension_code);
        Intent intent = getIntent();
        payUrl = intent.getStringExtra("pay_url");
        String platform = intent.getStringExtra("pay_platform");
        // A missing extra gives 0, which is still sent as the orderId in every poll.
        orderId = intent.getLongExtra("order_id", 0);
        AppLogger.logDebug(TAG,"二维码地址：" + payUrl);
        payCodeLayout = findViewById(R.id.pay_code_layout);
        payCodeLayout.setVisibility(View.VISIBLE);
        paySuccessLayout = findViewById(R.id.pay_success_layout);
        paySuccessLayout.setVisibility(View.GONE);

        payBackButton = findViewById(R.id.pay_success_back_button);
        payBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MyVipActivity.class);
                intent.putExtra("refresh", true);
                startActivity(intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        codeInvalidView = (TextView) findViewById(R.id.id_code_invalid);
        codeInvalidView.setVisibility(View.GONE);
        // The QR image is encoded at 400x400 pixels straight from payUrl.
        Bitmap qrcode = QrCodeEncoder.createQrCode(payUrl,400,400, null);
        ImageView codeView = (ImageView) findViewById(R.id.id_code_bitmap);
        codeView.setImageBitmap(qrcode);
        codeView.setVisibility(View.VISIBLE);

        ImageView platformLogo = (ImageView) findViewById(R.id.id_platform_logo);
        TextView platformNotify = (TextView) findViewById(R.id.id_platform_notify);

        // "WEIXIN_QR_CODE" selects the weixin logo and hint, and either ALI code selects the
        // zhifubao ones. Any other value leaves the layout's defaults in place.
        if(platform.equals("WEIXIN_QR_CODE")){
            platformLogo.setImageResource(R.drawable.weixin);
            platformNotify.setText(R.string.pay_platform_notify_wx);
        }else if(platform.equals("ALI_QR_CODE") || platform.equals("ALI_GLOBAL_QR_CODE")){
            platformLogo.setImageResource(R.drawable.zhifubao);
            platformNotify.setText(R.string.pay_platform_notify_zfb);
        }
        // Expiry is measured from here, just before polling starts. With 15*60 = 900 s, the notice
        // appears on the first run after 900000 ms have elapsed, roughly the 180th or 181st
        // five-second run.
        startTime = System.currentTimeMillis();
        startPolling();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 开始轮询
     */
    public void startPolling(){
        // The network calls run on the timer thread, not the UI thread, so every view change is
        // routed through messageHandler.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Map<String,Object> paramMap = new HashMap<String,Object>();
                // The user id and token are read afresh on each run, so a change to the cached
                // login is picked up by the next poll.
                paramMap.put("userId", UserCache.getInstance().getUserId(getApplicationContext()));
                paramMap.put("token", UserCache.getInstance().getToken(getApplicationContext()));
                paramMap.put("orderId", orderId);
                paramMap.put("currency", "CNY");

                BackendService backendService = new BackendService();
                ServiceData orderDetailData = backendService.requestServiceLenient(getApplicationContext(), ServicePath.UrlTypeEnum.OrderDetail,  paramMap  );

                // Only status 2 counts as paid here. A null reply or null fields simply wait for
                // the next run.
                if(orderDetailData != null && orderDetailData.getFields() != null
                        && orderDetailData.getFields().getStatus() == 2) {
                    Map<String,Object> paramMap2 = new HashMap<String,Object>();
                    paramMap2.put("userId", UserCache.getInstance().getUserId(getApplicationContext()));
                    paramMap2.put("token", UserCache.getInstance().getToken(getApplicationContext()));
                    ServiceData serviceData = backendService.requestService(getApplicationContext(), ServicePath.UrlTypeEnum.Refresh, paramMap2);
                    // The refreshed user info is saved only when the refresh call reports status
                    // 1. The success message below is sent whatever the refresh returned.
                    if (serviceData !=null && serviceData.getStatus() == 1) {
                        AuthUtils.saveUserInfo(getApplicationContext(), serviceData.getFields(), "");
                        AppLogger.logDebug(TAG, "得到的刷新信息：" + serviceData);
                    }
                    messageHandler.sendEmptyMessage(1);
                }
                long endTime = System.currentTimeMillis();
                AppLogger.logDebug(TAG,"endTime=" + endTime + "  startTiem=" + startTime + "  invalidTime=" + invalidTimeSeconds);
                // Elapsed milliseconds are compared with the limit converted from seconds, e.g.
                // 905000 > 900 * 1000, which sends message 2.
                if( (endTime - startTime) > (invalidTimeSeconds * 1000L)){
                    messageHandler.sendEmptyMessage(2);
                }
            }
        };
        // The first run comes after 5000 ms, then runs repeat every 5000 ms with fixed delay, so a
        // slow request pushes later runs back.
        timer.schedule(task, 5 * 1000,5 * 1000);
    }


    /**
     * 通知消息用的Handler
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        // The Handler is created while the activity is being constructed on the main thread, so
        // this callback may touch views.
        @Override
        public boolean handleMessage(Message msg) {
            AppLogger.logDebug(TAG,"msg.what=" + msg.what);
            if(msg.what == 1){
                payCodeLayout.setVisibility(View.GONE);
                paySuccessLayout.setVisibility(View.VISIBLE);
                payBackButton.requestFocus();
                // Cancelling here stops further polls after payment; a run already in progress
                // still finishes.
                timer.cancel();
            }else if(msg.what == 2){
                // On expiry the QR image stays on screen and the invalid notice is shown over it;
                // no further polls run.
                codeInvalidView.setVisibility(View.VISIBLE);
                timer.cancel();
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
}
