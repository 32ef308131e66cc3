/*
 * Turns events from the INE SDK into Handler messages for the owner of a single shared callback.
 * Each callback logs its code and, for the codes it recognises, posts one of the INE_* what values
 * to the Handler most recently passed to getInstance. Start failures and stop errors carry the SDK
 * code in arg1 and its text in obj, while start and stop success arrive as empty messages.
 */
package cc.speedin.tv.major2.callback;

import android.os.Handler;
import android.os.Message;

import cc.speedin.tv.major2.common.util.AppLogger;

import com.evtatix.inesdk.INECallback;
import com.evtatix.inesdk.util.Const;

public class MyINECallback implements INECallback{
    private static MyINECallback callback;
    /**
     * Message what values read by the Handler's owner; they belong to this class, not to the SDK.
     */
    public static final int INE_START_SUCCESS = 257;
    public static final int INE_START_FAILED = 258;
    public static final int INE_STOP_SUCCESS = 259;
    public static final int INE_ERR_STOP = 260;
    public static final int INE_BIND_SERVICE = 261;
    /**
     * Static and replaced on every getInstance call, so even though the callback object is created
     * once, messages go to the last Handler given.
     */
    private static Handler mHandler;

    private MyINECallback() {
    }

    public static MyINECallback getInstance(Handler handler) {
        mHandler = handler;
        if (callback == null) {
            synchronized (MyINECallback.class){
                if (callback == null) {
                    callback = new MyINECallback();
                }
            }
        }
        return callback;
    }

    private static final String TAG = "MyINECallback";

    @Override
    public void proxyServerStatusChanged(int errorCode, String message) {
        AppLogger.logDebug(TAG, errorCode + " proxyServerStatusChanged " +  message);

        // Only the codes listed here produce INE_ERR_STOP; any other status code is only logged.
        if (errorCode == 3030 ||
                errorCode == 3031 ||
                errorCode == 3032 ||
                errorCode == 3033 ||
                errorCode == 3034 ||
                errorCode == 3035 ||
                errorCode == 3036 ||
                errorCode == 3042
                ) {
            sendMsg(INE_ERR_STOP, errorCode, message);
        }

    }

    @Override
    public void vpnStartError(int errorCode, String message) {
        AppLogger.logDebug(TAG, errorCode + "vpnStartError  " +  message);
        // Codes outside this list are logged, but no INE_START_FAILED is sent, so the owner hears
        // nothing for them.
        if (errorCode == 3004 ||
                errorCode == 3005 ||
                errorCode == 3006 ||
                errorCode == 3007 ||
                errorCode == 3009 ||
                errorCode == 3025 ||
                errorCode == 3012 ||
                errorCode == 3041 ||
                errorCode == 3044
                ) {
            sendMsg(INE_START_FAILED, errorCode, message);
        }
    }

    @Override
    public void vpnStatusChanged(int statusCode, String message) {
        AppLogger.logDebug(TAG, statusCode + "vpnStatusChanged  " + message);
        // The two checks are independent: status 3022 yields INE_START_SUCCESS and the SDK's
        // disconnect constant yields INE_STOP_SUCCESS, each with no code or text.
        if (statusCode == 3022) {
            mHandler.sendEmptyMessage(INE_START_SUCCESS);
        }

        if(statusCode == Const.ErrorCode.INE_DISCONNECT_SUCCESS) {
            mHandler.sendEmptyMessage(INE_STOP_SUCCESS);
        }
    }

    @Override
    public void currentRate(String uploadRate, String downloadRate) {

    }

    @Override
    public void currentTotalTrafficData(long uploadTraffic, long downloadTraffic) {

    }

    /**
     * Drops the event when no Handler has been given yet.
     */
    private void sendMsg(int what, int code, String message) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.arg1 = code;
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void bindServiceBack(boolean isSuccess) {
        AppLogger.logDebug("----->", "收到绑定成功 " + 1);
        // The bind outcome travels only as arg1, 1 for success and 0 for failure.
        sendMsg(INE_BIND_SERVICE, isSuccess ? 1 : 0, null);
    }
}
