/*
 * Measures download speed by fetching each URL in AppConstants.SPEED_TEST_IMAGE_URLS in turn on an
 * AsyncTask, and reports one analytics event per URL. startSpeedTest builds a fresh SpeedTestTask.
 * Its doInBackground times each download, formats the speed in KB/s, attaches device, carrier, VPN
 * line and wlan0 MAC details, and sends the event. onPostExecute then shows the joined speeds and
 * makes the button clickable again. The per-URL byte counter lives on the task, so each URL must
 * reset it before reading.
 */
package cc.speedin.tv.major2.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.entity.VpnLine;
import cc.speedin.tv.major2.ui.vpnline.VpnLineManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * NetworkSpeed speed test.
 *
 * 网络测速工具，测速结果上报统计。
*/

public class NetworkSpeedTester {
    private static final String logTag = "NetworkSpeedTester";
    private Context context;

    /**
     * Holds only the most recent task; each startSpeedTest call replaces it without touching a
     * task that is already running.
     */
    private SpeedTestTask task = null;

    public NetworkSpeedTester(Context context){
        // Stores the application context, which the task uses for preferences, analytics and
        // device queries.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取 wlan0 网卡的 mac 地址（去掉冒号，小写）
     * @return
     */
    public static String getWlanMac() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the wlan0 interface is examined; if it is absent the loop ends and the
                // fixed fallback string is returned, as it is for any exception.
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    // An interface without a hardware address yields an empty string rather than
                    // the fallback.
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }

                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }

                String macStr = buf.toString();
                // Bytes become uppercase colon-separated hex, then the colons are dropped and the
                // letters lowered, e.g. bytes 0x0A 0xB1 ... give "0ab1...".
                return macStr.replace(":", "").toLowerCase();
            }
        } catch (Exception e) {
            // for now eat exceptions
            return "020000000000";
        }

        return "020000000000";
    }

    /**
     * 请求运营商信息<br>
     */
    public String getOperatorInfo(Context c) {
        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        String operatorNames = telephonyManager.getSimOperatorName();
        String simContryIso = telephonyManager.getSimCountryIso();

        // The SIM operator string is MCC followed by MNC; MCC is taken as the first three
        // characters and MNC as the last two, e.g. "46001" gives MCC 460 and MNC 01. At least four
        // characters are required.
        if (null != operator && operator.length() > 3) {
            String mcc = operator.substring(0, 3);
            String mnc = operator.substring(operator.length() - 2);
            return "运营商名称:" + operatorNames
                    + " 移动国家码MCC:(" + mcc
                    + ")    移动网络码MNC:(" + mnc
                    + ")   ISO国家代码:(" + simContryIso + ")";
        } else {
            return "运营商名称:  移动国家码MCC:()  移动网络码MNC:() ISO国家代码: ()";
        }
    }

    public void startSpeedTest(ImageView view, TextView textView, String keyText){
        // AsyncTask.execute must be called on the main thread, and a task instance can run only
        // once, hence a new instance on each call.
        task = new SpeedTestTask(view, textView, keyText);
        task.execute();
    }

    /**
     * 异步测速任务：依次下载各测速地址，计算速度并上报
     */
    private class SpeedTestTask extends AsyncTask<String, Long, String>{
        private ImageView imageView;//按钮
        private TextView textView;//显示的网络信息文字
        private String speedType;
        private String speedText;
        private String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/invpn/";//存储文件的路径
        private long downloadedBytes = 0L;//已下载的字节数

        public SpeedTestTask(ImageView imageView, TextView textView, String speedType) {
            this.imageView = imageView;
            this.textView = textView;
            this.speedType = speedType;
        }
        @Override
        protected String doInBackground(String... strs) {
            String result = "";

            for(int netIdx = 0; netIdx < AppConstants.SPEED_TEST_IMAGE_URLS.length; netIdx++){
                // The start time is taken before connecting, so connection setup and the 3-second
                // timeouts count toward the measured duration.
                long startTime = System.currentTimeMillis();
                InputStream inputStream = null;
                String url = AppConstants.SPEED_TEST_IMAGE_URLS[netIdx];
                // Reset before connecting so each URL's byte count starts from zero, a failed one's
                // too.
                downloadedBytes = 0;
                try {
                    URL imageURl = new URL(url);
                    HttpURLConnection httpConnection = (HttpURLConnection) imageURl.openConnection();
                    //设置请求的方式
                    httpConnection.setRequestMethod("GET");
                    httpConnection.setReadTimeout(3000);// 读取超时
                    httpConnection.setConnectTimeout(3000);//连接超时

                    //读取的字节数
                    int bytesRead = 0;
                    //每次读取的字节的内容
                    byte[] tempByte = new byte[1024 * 4];

                    inputStream = httpConnection.getInputStream();
                    while ((bytesRead = inputStream.read(tempByte)) != -1) {
                        downloadedBytes += bytesRead;
                        tempByte = new byte[1024 * 4];
                    }

                    inputStream.close();
                    httpConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long endTime = System.currentTimeMillis();
                //计算速度speed，单位是KB/s
                long useTime = endTime - startTime;
                // Bytes are first integer-divided to whole KB, then divided by seconds; e.g.
                // 512000 bytes in 2000 ms gives 500 / 2.0 = 250.00KB/s. Because the divisor is a
                // double, a zero elapsed time yields Infinity or NaN rather than an exception.
                float speed = (float) (downloadedBytes / 1024 / (useTime / 1000.0));

                // The CHINA symbols fix the decimal separator to a dot, whatever the device
                // locale.
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.CHINA));
                speedText = df.format(speed) + "KB/s";

                Map<String, Object> field = new HashMap<>();
                field.put("smart_mode", AuthUtils.isSmartModelsEnabled(context) ? 1 : 0);//智能模式，1选, 0未选中
                field.put("operator", DeviceInfoUtils.getSimOperatorNameSafe(context));//运营商名称
                field.put("mcc", DeviceInfoUtils.getMcc(context));
                field.put("mnc", DeviceInfoUtils.getMnc(context));
                field.put("start_time", DateTimeUtil.formatDateTimeSeconds(startTime));
                field.put("finish_time", DateTimeUtil.currentDateTime());
                field.put("speed_test", speedText);//测试结果，单位：KB/s
                field.put("latitude", "");
                field.put("longitude", "");
                // This is measured again after the fields are set up, so speed_time can slightly
                // exceed the duration used for the speed.
                field.put("speed_time", (System.currentTimeMillis() - startTime)/1000f + "");//测速时间，单位 S
                field.put("download_url", url);//测试使用的完整的url
                field.put("size", String.valueOf(downloadedBytes/1024));//测速所下载的大小，单位 kb
                // add vpn switch state, if enabled, add line info.
                if(InvpnApplication.isEnabled){
                    VpnLine line = VpnLineManager.getSelectedLine(context);
                    field.put("vpn", true); //是否处于vpn通道内
                    if(line != null){
                        field.put("line_name", AnalyticsUtils.getChineseLineName(line.getLineName()));
                        field.put("line", line.getHost());
                        field.put("port", line.getPort());
                    }
                }else{
                    field.put("vpn", false); //是否处于vpn通道内
                }
                field.put("mac", getWlanMac());
                AppLogger.logDebug(logTag, "测速事件：" + field);
                //report speed test info
                AnalyticsUtils.track(context, AnalyticsUtils.AUTOMATIC_DETECTION_NETWORK, field);
                // Results are joined as "a.bcKB/s " per URL in URL order, which leaves a trailing
                // space.
                result += speedText + " ";
            }

            // 记录下次可测速的时间（一天后）
            if("speed_type_after_vpn".equalsIgnoreCase(speedType) || "Speed_type_before_vpn".equalsIgnoreCase(speedType)){
                CommonUtils.saveLongPreference(context, speedType, System.currentTimeMillis() + 86400000L);
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
        }
        /**
         * Runs on the main thread after all URLs finish; both views are optional.
         */
        @Override
        protected void onPostExecute(String result) {
            //测速结束的时候
            if (null != imageView) {
                imageView.setClickable(true);
            }
            if (null != textView) {
                textView.setText(result);
            }
        }
        @Override
        protected void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
        }
    }
}
