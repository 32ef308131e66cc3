// Stand-in for the back end's QR payment side: the order state the QR pay screens poll (OrderDetail) and the pay page a QR code names; a payment is a test's own call to markPaid.
package stubserver;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The orders are VipApi's ({@link VipApi#orders}): VipApi places them (PlaceOrder) and answers
 * PayOrder, whose codeUrl for a QR platform is this server's "pay/qr.do". Nobody pays by scanning
 * here: an order with a QR code stays unpaid until {@link #markPaid(long)} is called, as the
 * wallet's payment would.
 */
public class PayApi implements StubServer.Api {

    static final List<String> QR_PLATFORMS = Arrays.asList("WEIXIN_QR_CODE", "ALI_QR_CODE", "ALI_GLOBAL_QR_CODE");

    private static StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;

        // status: 1 unpaid, 2 paid, 3 cancelled (VipApi's).
        s.handle("v4/mall/order/detail.do", r -> {
            Accounts.Account a = s.accounts.session(r);
            if (a == null) {
                return r.loggedOut();
            }
            VipApi.Order o = VipApi.orders.get(r.lng("orderId", -1));
            if (o == null || o.userId != a.userId) {
                return r.refuse(-1, "No such order: " + r.str("orderId"));
            }
            JsonObject f = new JsonObject();
            f.addProperty("orderId", o.orderId);
            f.addProperty("orderCode", o.orderCode);
            f.addProperty("salePrice", o.salePrice);
            f.addProperty("status", o.status);
            return StubServer.ok(f);
        });

        // What a phone that scans the code opens: the order and its state. It pays nothing.
        s.handleRaw("pay/qr.do", r -> {
            String orderCode = query(r.query, "orderCode");
            for (VipApi.Order o : VipApi.orders.values()) {
                if (o.orderCode.equals(orderCode)) {
                    String state = o.status == VipApi.PAID ? "paid" : o.status == VipApi.CANCELLED ? "cancelled" : "unpaid";
                    return StubServer.Raw.text("Order " + o.orderCode + ": " + o.salePrice + " CNY with " + o.payPlatform + ", " + state + "\n");
                }
            }
            return new StubServer.Raw(404, "text/plain; charset=utf-8", ("No such order: " + orderCode + "\n").getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * The test hook: pays an unpaid order that PayOrder gave a QR code, as the wallet's payment
     * would (VipApi.pay: status 2 and the goods' VIP days). False when there is no such order.
     */
    public static boolean markPaid(long orderId) {
        synchronized (server) {
            VipApi.Order o = VipApi.orders.get(orderId);
            if (o == null || o.status != VipApi.UNPAID || !QR_PLATFORMS.contains(o.payPlatform)) {
                StubServer.log("markPaid " + orderId + ": no unpaid order with a QR code");
                return false;
            }
            VipApi.pay(server.accounts, o);
            return true;
        }
    }

    private static String query(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }
}
