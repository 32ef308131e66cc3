/*
 * Sends status messages as broadcasts limited to the host app's own package, aimed at either the
 * background service or the UI by action string. Both public senders feed one private method that
 * packs a key, a code and a message text into the intent.
 */
package com.evtatix.inesdk.util;

import android.content.Context;
import android.content.Intent;

import com.evtatix.inesdk.AppConfig;

import org.jetbrains.annotations.NotNull;

public class MessageUtil {
    public static final MessageUtil INSTANCE = new MessageUtil();

    private MessageUtil() {
    }

    /**
     * The action and package strings come from AppConfig, so they must be set before any send. Any
     * exception while building or sending is logged and swallowed, so callers never see a failure.
     */
    private final void sendMsg(Context context, String sendType, int key, int code, String message) {
        try {
            Intent intent = new Intent();
            intent.setAction(sendType);
            intent.setPackage(AppConfig.ANG_PACKAGE);
            intent.putExtra("key", key);
            intent.putExtra("code", code);
            intent.putExtra("message", message);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogRay.error("MessageUitil.sendMsg", "发生异常 " + e.toString());
            e.printStackTrace();
        }
    }

    public final void sendMsg2Service(@NotNull Context context, int key, int code) {
        // Service-bound messages always carry an empty message text.
        sendMsg(context, AppConfig.BROADCAST_ACTION_SERVICE, key, code, "");
    }

    public final void sendMsg2UI(@NotNull Context context, int key, int code, String message) {
        sendMsg(context, AppConfig.BROADCAST_ACTION_ACTIVITY, key, code, message);
    }
}
