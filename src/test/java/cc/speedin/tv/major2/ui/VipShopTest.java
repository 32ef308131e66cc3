/*
 * Drives MyVipActivity against the stubserver VipApi and the BillingClient in stubs, whose billing
 * flow fails with BILLING_UNAVAILABLE unless a test purchase was set. Logged out, clicking a goods
 * item must lead to LoginActivity and finish the shop. Logged in, a plain buy must end in the
 * Google Play error toast and a CANCELLED order. A buy with setTestPurchase set must, after a
 * pause and resume, leave the order PAID and show the new VIP end. The other screen tests reuse
 * logIn.
 */
package cc.speedin.tv.major2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cc.speedin.tv.major2.AppTestBase;
import cc.speedin.tv.major2.InvpnActivity;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DateTimeUtil;
import cc.speedin.tv.major2.common.util.SchemeRouter;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.ui.user.LoginActivity;
import stubserver.VipApi;

/** The VIP shop (MyVipActivity): goods, and buying through Google Play (the unpaid stand-in). */
public class VipShopTest extends AppTestBase {

    @Test
    public void mainScreenOpensTheGoodsAndBuyingLoggedOutOpensLogin() {
        Activity main = Robolectric.buildActivity(InvpnActivity.class).setup().get();
        idle(2000);
        main.findViewById(R.id.ll_vip_info).performClick();
        Activity shop = startNext();
        idle(3000);
        RecyclerView list = shop.findViewById(R.id.id_vip_goods_list);
        List<String> names = new ArrayList<>();
        // getChildCount counts only the rows the RecyclerView has laid out, so the expected list
        // is what fits on screen, not necessarily every goods item.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.id_vip_goods_name)).getText().toString());
        }
        // Only the goods sold through Google Play.
        assertEquals(List.of("VIP 30 days", "VIP 90 days", "VIP 180 days", "VIP 360 days"), names);

        list.getChildAt(1).findViewById(R.id.id_vip_goods_item).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shop.isFinishing());
    }

    @Test
    public void buyingEndsUnpaidAndTheOrderIsCancelled() {
        logIn("free@example.com", "free12345");
        MyVipActivity shop = openShop().get();
        buyFirstGoods(shop);

        // BillingClient.launchBillingFlow answers BILLING_UNAVAILABLE when no test purchase is
        // waiting, so the shop must show this toast and cancel its order.
        assertEquals(shop.getString(R.string.my_vip_google_play_pay_err), ShadowToast.getTextOfLatestToast());
        assertEquals(VipApi.CANCELLED, lastOrder().status);
    }

    @Test
    public void purchaseSetOnTheStoreIsVerifiedAndTheExpiryShows() throws Exception {
        logIn("vip@example.com", "vip12345");
        ActivityController<MyVipActivity> controller = openShop();
        TextView expiry = controller.get().findViewById(R.id.vip_valid);
        String before = expiry.getText().toString();

        // productId matches the code of "VIP 30 days", the first row, which buyFirstGoods clicks.
        // nanoTime keeps the token unique because BillingClient keeps owned purchases in a static
        // map keyed by token.
        BillingClient.setTestPurchase("{\"productId\":\"cc.speedin.tv.major2.30d\",\"purchaseToken\":\"shop-" + System.nanoTime() + "\"}", "signed");
        buyFirstGoods(controller.get());
        // The store's purchase screen is left: MyVipActivity verifies in onResume.
        controller.pause().resume();
        idle(2000);

        assertEquals(VipApi.PAID, lastOrder().status);
        // The expected text is rebuilt from the user_vip_end_time preference, so it passes only if
        // verification stored the new end and the screen redrew from it.
        long end = CommonUtils.getLongPreference(app(), "user_vip_end_time", 0);
        assertEquals(DateTimeUtil.formatDateTimeMinutes(end), expiry.getText().toString());
        assertNotEquals(before, expiry.getText().toString());
    }

    /** Logs in with an account as LoginActivity does: BackendService.login, then login state 2. */
    static void logIn(String account, String password) {
        // A one-slot array, because the handler lambda can capture only effectively final locals;
        // 0 means no message yet.
        int[] status = {0};
        new BackendService().login(app(), account, password, new Handler(Looper.getMainLooper(), msg -> {
            status[0] = msg.what;
            return true;
        }));
        // Waits at most 100 × 50 ms, and any nonzero what ends the loop early. Only 1 passes the
        // check below, so a timeout leaves 0 and fails.
        for (int i = 0; i < 100 && status[0] == 0; i++) {
            idle(50);
        }
        assertEquals(1, status[0]);
        UserCache.getInstance().setLoginState(app(), 2);
    }

    /** speedin://myVip; the goods and their Play products (asked for after 3 s) are loaded. */
    private static ActivityController<MyVipActivity> openShop() {
        SchemeRouter.openUrl(app(), SchemeRouter.URL_MY_VIP, "");
        Intent intent = shadowOf(app()).getNextStartedActivity();
        ActivityController<MyVipActivity> controller = Robolectric.buildActivity(MyVipActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.id_vip_goods_list);
        // Waits up to 300 × 50 ms for the first goods row. The fixed 3.5 s after that outlasts the
        // 3 s delay before the Play product query.
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            idle(50);
        }
        idle(3500);
        return controller;
    }

    private static void buyFirstGoods(MyVipActivity shop) {
        RecyclerView list = shop.findViewById(R.id.id_vip_goods_list);
        list.getChildAt(0).findViewById(R.id.id_vip_goods_item).performClick();
        idle(2000);
    }

    static VipApi.Order lastOrder() {
        // Keeps the final value in iteration order, or null when there is no order; it is the
        // newest only if VipApi.orders iterates in insertion order.
        VipApi.Order last = null;
        for (VipApi.Order o : VipApi.orders.values()) {
            last = o;
        }
        return last;
    }
}
