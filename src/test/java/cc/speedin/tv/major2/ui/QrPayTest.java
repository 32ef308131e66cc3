/*
 * A VIP account opens MyVipPayPlatform with a goods item, and the order that screen creates in
 * VipApi.orders must be on WEIXIN_QR_CODE. That order must stay UNPAID while a QR image shows and
 * the success layout is hidden. TwoDimensionCodeActivity is then opened on the same order, with
 * its extras copied from it, so the order must exist first. After PayApi marks the order paid and
 * time passes, both screens must show success, so each notices the payment on its own.
 */
package cc.speedin.tv.major2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cc.speedin.tv.major2.AppTestBase;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.JsonUtils;
import cc.speedin.tv.major2.javaBean.Goods;
import stubserver.PayApi;
import stubserver.VipApi;

/** Paying with a QR code: MyVipPayPlatform and TwoDimensionCodeActivity, started with their extras. */
public class QrPayTest extends AppTestBase {

    @Test
    public void qrCodeStaysUnpaidUntilTheOrderIsPaidThenBothScreensShowSuccess() {
        VipShopTest.logIn("vip@example.com", "vip12345");
        // payPlatform lists GOOGLE first, yet the order is expected on WEIXIN_QR_CODE, so this
        // goods item drives the screen's QR path, not the Google one.
        Goods goods = JsonUtils.fromJson("{\"goodsId\":101,\"categoryId\":11,\"goodsCode\":\"cc.speedin.tv.major2.30d\",\"name\":\"VIP 30 days\",\"discountPrice\":\"30.00\",\"payPlatform\":\"GOOGLE,WEIXIN_QR_CODE,ALI_QR_CODE\"}", Goods.class);
        MyVipPayPlatform platform = Robolectric.buildActivity(MyVipPayPlatform.class,
                new Intent(app(), MyVipPayPlatform.class).putExtra("goods", goods)).setup().get();
        idle(7000);
        // The order the screen polls (after a first poll).
        VipApi.Order order = VipApi.orders.get(platform.fields.getOrderId());
        assertEquals("WEIXIN_QR_CODE", order.payPlatform);
        assertNotNull(((ImageView) platform.findViewById(R.id.id_code_bitmap)).getDrawable());
        assertEquals(VipApi.UNPAID, order.status);
        assertEquals(View.GONE, platform.findViewById(R.id.pay_success_layout).getVisibility());

        // The path is appended straight to the speedin.server property, so that property must end
        // with a slash.
        TwoDimensionCodeActivity qr = Robolectric.buildActivity(TwoDimensionCodeActivity.class,
                new Intent(app(), TwoDimensionCodeActivity.class).putExtra("pay_url", System.getProperty("speedin.server") + "pay/qr.do?orderCode=" + order.orderCode)
                        .putExtra("pay_platform", order.payPlatform).putExtra("order_id", order.orderId)).setup().get();
        assertNotNull(((ImageView) qr.findViewById(R.id.id_code_bitmap)).getDrawable());

        assertTrue(PayApi.markPaid(order.orderId));
        idle(6000);
        assertEquals(View.VISIBLE, platform.findViewById(R.id.pay_success_layout).getVisibility());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.pay_success_layout).getVisibility());
    }
}
