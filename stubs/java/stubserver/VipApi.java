// Stand-in for the back end's VIP shop: goods categories, goods, coupons and promotions, orders, pay orders, Google Play purchase verification and order cancel.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * data.json "vip": {"categories": [{categoryId, name, parentCategoryId}], "goods": [the app's Goods
 * fields, plus the server's own "vipDays", "groupId", "groupName" (what a payment gives) and
 * "googleSku" (the Play product id a GOOGLE purchase must name)], "coupons": [Coupon fields, plus
 * "userId" (owner), "expireDays" (from server start) and "goodsIds" (what it applies to)],
 * "promotions": [{title, mode, discountPrice, goodsIds}]}.
 *
 * <p>Orders are kept in {@link #orders}, open to the other areas (PayApi's OrderDetail reads
 * them; a QR payment calls {@link #pay}). Status: {@link #UNPAID}, {@link #PAID} (2, what
 * OrderDetail's callers wait for), {@link #CANCELLED}.
 */
public class VipApi implements StubServer.Api {

    private static final long DAY = 24L * 3600 * 1000;

    public static final int UNPAID = 1;
    public static final int PAID = 2;
    public static final int CANCELLED = 3;

    public static final class Order {
        public long orderId;
        public String orderCode;
        public long userId;
        /** The seed goods (with its server-only fields). */
        public JsonObject goods;
        public String salePrice;
        /** 0 when no coupon was used. */
        public long couponId;
        /** Set by PayOrder. */
        public String payPlatform;
        public int status = UNPAID;
    }

    /** Every order placed since the server started, by orderId. */
    public static final Map<Long, Order> orders = new LinkedHashMap<>();
    private static long nextOrderId = 1001;

    /** Coupons spent on an order that is not cancelled. */
    private final Set<Long> usedCoupons = new HashSet<>();
    /** Play purchase tokens already verified. */
    private final Set<String> usedTokens = new HashSet<>();

    /** Marks the order paid and adds the goods' VIP days to its account (from now when not VIP). */
    public static void pay(Accounts accounts, Order order) {
        order.status = PAID;
        Accounts.Account a = accounts.get(order.userId);
        long now = System.currentTimeMillis();
        if (!accounts.isVip(a)) {
            a.vipStart = now;
            a.vipEnd = now;
        }
        a.vipEnd += order.goods.get("vipDays").getAsLong() * DAY;
        a.groupId = order.goods.get("groupId").getAsLong();
        a.groupName = order.goods.get("groupName").getAsString();
        StubServer.log("order " + order.orderId + " paid (" + order.payPlatform + "): user " + a.userId + " is " + a.groupName + " until " + new java.util.Date(a.vipEnd));
    }

    @Override
    public void register(StubServer s) {
        JsonObject vip = s.section("vip");
        JsonArray categories = StubServer.array(vip, "categories");
        JsonArray goodsList = StubServer.array(vip, "goods");
        JsonArray coupons = StubServer.array(vip, "coupons");
        JsonArray promotions = StubServer.array(vip, "promotions");

        s.handle("v4/mall/goodsCategory/list.do", r -> {
            long parent = r.lng("parentCategoryId", 0);
            if (parent != 0 && find(categories, "categoryId", parent) == null) {
                return r.refuse(-1, "No such category: " + parent);
            }
            JsonArray children = new JsonArray();
            for (JsonElement e : categories) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("parentCategoryId").getAsLong() == parent) {
                    JsonObject out = new JsonObject();
                    out.add("categoryId", c.get("categoryId"));
                    out.add("name", c.get("name"));
                    children.add(out);
                }
            }
            JsonObject f = new JsonObject();
            f.add("categorys", page(children, r.lng("page", 1), r.lng("pageSize", 10)));
            return StubServer.ok(f);
        });

        s.handle("v4/mall/goods/list.do", r -> {
            long categoryId = r.lng("categoryId", -1);
            if (find(categories, "categoryId", categoryId) == null) {
                return r.refuse(-1, "No such category: " + r.str("categoryId"));
            }
            JsonArray goods = new JsonArray();
            for (JsonElement e : goodsList) {
                if (e.getAsJsonObject().get("categoryId").getAsLong() == categoryId) {
                    JsonObject g = e.getAsJsonObject().deepCopy();
                    for (String own : new String[]{"vipDays", "groupId", "groupName", "googleSku"}) {
                        g.remove(own);
                    }
                    goods.add(g);
                }
            }
            JsonObject f = new JsonObject();
            f.add("goods", page(goods, r.lng("page", 1), r.lng("pageSize", 30)));
            return StubServer.ok(f);
        });

        // The user's unused, unexpired coupons that apply to one of the asked goods.
        s.handle("v4/mall/coupons/cash/select.do", r -> {
            Accounts.Account a = s.accounts.session(r);
            if (a == null) {
                return r.loggedOut();
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : coupons) {
                JsonObject c = e.getAsJsonObject();
                if (usable(s, c, a.userId) && appliesTo(c, r.params.getAsJsonArray("goods"))) {
                    out.add(couponFields(s, c));
                }
            }
            JsonObject f = new JsonObject();
            f.add("coupons", out);
            return StubServer.ok(f);
        });

        s.handle("v4/mall/salespromotion/select.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : promotions) {
                JsonObject p = e.getAsJsonObject();
                if (appliesTo(p, r.params.getAsJsonArray("goods"))) {
                    JsonObject promotion = new JsonObject();
                    promotion.add("discountPrice", p.get("discountPrice"));
                    promotion.add("goodsList", new JsonArray());
                    JsonObject sp = new JsonObject();
                    sp.addProperty("triggered", true);
                    sp.add("mode", p.get("mode"));
                    sp.add("title", p.get("title"));
                    sp.add("promotion", promotion);
                    out.add(sp);
                }
            }
            JsonObject f = new JsonObject();
            f.add("salesPromotions", out);
            return StubServer.ok(f);
        });

        // The first goods is the one bought (later ones are a promotion's gifts). rootCategoryId
        // must be its category or one above it.
        s.handle("v4/mall/order.do", r -> {
            Accounts.Account a = s.accounts.session(r);
            if (a == null) {
                return r.loggedOut();
            }
            JsonArray asked = r.params.has("goods") ? r.params.getAsJsonArray("goods") : new JsonArray();
            if (asked.size() == 0) {
                return r.refuse(-1, "No goods in the order");
            }
            JsonObject item = asked.get(0).getAsJsonObject();
            JsonObject goods = find(goodsList, "goodsId", item.get("goodsId").getAsLong());
            if (goods == null) {
                return r.refuse(-1, "No such goods: " + item.get("goodsId"));
            }
            if (!within(categories, goods.get("categoryId").getAsLong(), r.lng("rootCategoryId", -1))) {
                return r.refuse(-1, "Goods " + goods.get("goodsId") + " is not in category " + r.str("rootCategoryId"));
            }
            BigDecimal price = new BigDecimal(goods.get("discountPrice").getAsString());
            if ("true".equals(r.str("salesPromotion"))) {
                for (JsonElement e : promotions) {
                    JsonObject p = e.getAsJsonObject();
                    int mode = p.get("mode").getAsInt();
                    if ((mode == 1 || mode == 2) && appliesTo(p, asked)) {
                        price = price.subtract(new BigDecimal(p.get("discountPrice").getAsString()));
                    }
                }
            }
            long couponId = r.lng("couponId", 0);
            if (couponId != 0) {
                JsonObject c = find(coupons, "id", couponId);
                if (c == null || !usable(s, c, a.userId) || !appliesTo(c, asked)) {
                    return r.refuse(-1, "Coupon " + couponId + " cannot be used for this order");
                }
                price = price.subtract(BigDecimal.valueOf(c.getAsJsonObject("props").get("fee").getAsDouble()));
                usedCoupons.add(couponId);
            }
            Order o = new Order();
            o.orderId = nextOrderId++;
            o.orderCode = "SP" + (s.startTime / 1000) + o.orderId;
            o.userId = a.userId;
            o.goods = goods;
            o.salePrice = price.max(new BigDecimal("0.01")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            o.couponId = couponId;
            orders.put(o.orderId, o);
            StubServer.log("order " + o.orderId + " placed by user " + a.userId + ": " + goods.get("name").getAsString() + ", " + o.salePrice);
            JsonObject f = new JsonObject();
            f.addProperty("orderId", o.orderId);
            f.addProperty("orderCode", o.orderCode);
            f.addProperty("salePrice", o.salePrice);
            return StubServer.ok(f);
        });

        // A QR platform's payData.codeUrl is "pay/qr.do" on this server, for PayApi to serve.
        s.handle("v4/pay/payOrder.do", r -> {
            Accounts.Account a = s.accounts.session(r);
            if (a == null) {
                return r.loggedOut();
            }
            Order o = unpaidOrder(r, a);
            if (o == null) {
                return r.refuse(-1, "No unpaid order " + r.str("orderId") + " / " + r.str("orderCode"));
            }
            String platform = r.str("payPlatform");
            if (!offers(o.goods, platform)) {
                return r.refuse(-1, platform + " is not offered for " + o.goods.get("name").getAsString());
            }
            o.payPlatform = platform;
            JsonObject payData = new JsonObject();
            if (!"GOOGLE".equals(platform)) {
                payData.addProperty("codeUrl", r.baseUrl() + "pay/qr.do?orderCode=" + o.orderCode + "&payPlatform=" + platform);
            }
            JsonObject f = new JsonObject();
            f.add("payData", payData);
            f.addProperty("currencyName", "CNY");
            f.addProperty("salePrice", o.salePrice);
            return StubServer.ok(f);
        });

        // A Google Play purchase: its JSON (verifyData.signData) must name the order's Play product
        // and a purchase token not verified before, and come with a signature.
        s.handle("v4/pay/payVerify.do", r -> {
            Accounts.Account a = s.accounts.session(r);
            if (a == null) {
                return r.loggedOut();
            }
            Order o = unpaidOrder(r, a);
            if (o == null) {
                return r.refuse(-1, "No unpaid order " + r.str("orderId") + " / " + r.str("orderCode"));
            }
            if (!"GOOGLE".equals(r.str("payPlatform")) || !"GOOGLE".equals(o.payPlatform)) {
                return r.refuse(-1, "Order " + o.orderId + " has no Google Play payment to verify");
            }
            JsonObject verifyData = r.params.has("verifyData") ? r.params.getAsJsonObject("verifyData") : new JsonObject();
            JsonObject purchase;
            try {
                purchase = JsonParser.parseString(verifyData.get("signData").getAsString()).getAsJsonObject();
            } catch (RuntimeException e) {
                return r.refuse(-1, "The purchase data is unreadable");
            }
            String token = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : "";
            String productId = purchase.has("productId") ? purchase.get("productId").getAsString() : "";
            if (!verifyData.has("signature") || verifyData.get("signature").getAsString().isEmpty()) {
                return r.refuse(-1, "The purchase is not signed");
            }
            if (!productId.equals(o.goods.has("googleSku") ? o.goods.get("googleSku").getAsString() : null)) {
                return r.refuse(-1, "The purchase is for " + productId + ", not for order " + o.orderId);
            }
            if (token.isEmpty() || !usedTokens.add(token)) {
                return r.refuse(-1, "The purchase token is missing or already used");
            }
            pay(s.accounts, o);
            return StubServer.ok(null);
        });

        s.handle("v4/mall/order/cancel.do", r -> {
            Accounts.Account a = s.accounts.session(r);
            if (a == null) {
                return r.loggedOut();
            }
            Order o = orders.get(r.lng("orderId", -1));
            if (o == null || o.userId != a.userId) {
                return r.refuse(-1, "No such order: " + r.str("orderId"));
            }
            if (o.status != UNPAID) {
                return r.refuse(-1, "Order " + o.orderId + " is " + (o.status == PAID ? "paid" : "already cancelled"));
            }
            o.status = CANCELLED;
            usedCoupons.remove(o.couponId);
            StubServer.log("order " + o.orderId + " cancelled");
            return StubServer.ok(null);
        });
    }

    /** The request's orderId and orderCode name one unpaid order of the account; else null. */
    private static Order unpaidOrder(StubServer.Request r, Accounts.Account a) {
        Order o = orders.get(r.lng("orderId", -1));
        return o != null && o.userId == a.userId && o.orderCode.equals(r.str("orderCode")) && o.status == UNPAID ? o : null;
    }

    private static boolean offers(JsonObject goods, String platform) {
        for (String p : goods.get("payPlatform").getAsString().split(",")) {
            if (p.trim().equals(platform)) {
                return true;
            }
        }
        return false;
    }

    /** Whether category id is top or lies below it. */
    private static boolean within(JsonArray categories, long id, long top) {
        for (JsonObject c = find(categories, "categoryId", id); c != null; c = find(categories, "categoryId", c.get("parentCategoryId").getAsLong())) {
            if (c.get("categoryId").getAsLong() == top) {
                return true;
            }
        }
        return false;
    }

    private boolean usable(StubServer s, JsonObject coupon, long userId) {
        return coupon.get("userId").getAsLong() == userId && !usedCoupons.contains(coupon.get("id").getAsLong())
                && System.currentTimeMillis() < expireTime(s, coupon);
    }

    private static long expireTime(StubServer s, JsonObject coupon) {
        return s.startTime + coupon.get("expireDays").getAsLong() * DAY;
    }

    /** The Coupon fields the app reads. */
    private static JsonObject couponFields(StubServer s, JsonObject c) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "title", "props", "giftable", "source", "sourceName"}) {
            out.add(key, c.get(key));
        }
        out.addProperty("startTime", s.startTime);
        out.addProperty("expireTime", expireTime(s, c));
        return out;
    }

    /** Whether the item's "goodsIds" name a goodsId of the asked goods. */
    private static boolean appliesTo(JsonObject item, JsonArray asked) {
        if (asked == null) {
            return false;
        }
        for (JsonElement g : asked) {
            long goodsId = g.getAsJsonObject().get("goodsId").getAsLong();
            for (JsonElement id : item.getAsJsonArray("goodsIds")) {
                if (id.getAsLong() == goodsId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject find(JsonArray list, String key, long value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsLong() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray page(JsonArray all, long page, long pageSize) {
        JsonArray out = new JsonArray();
        for (long i = Math.max(0, (page - 1) * pageSize); i < all.size() && out.size() < pageSize; i++) {
            out.add(all.get((int) i));
        }
        return out;
    }
}
