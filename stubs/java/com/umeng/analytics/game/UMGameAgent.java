// Stand-in for the Umeng game analytics SDK's UMGameAgent (SDK not available here): accepts the call, sends nothing.
package com.umeng.analytics.game;

import android.content.Context;

public class UMGameAgent {

    public static void init(Context context) {
    }
}
