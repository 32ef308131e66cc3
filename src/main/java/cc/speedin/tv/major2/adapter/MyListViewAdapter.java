/*
 * Binds a list of Goods to price-card rows for a BaseAdapter. getView inflates a new row on each
 * call, then fills in the name, an optional description, the currency unit, a per-month price and
 * a total after the coupon, and shows the first tag's image as a corner label. countPrice does the
 * arithmetic with BigDecimal, and it writes a default discount price back into the goods when one
 * is missing. The static changeFontColor restyles a row that is already bound, to show focus, and
 * it relies on the same view ids the holder looks up. The list is held by reference, not copied,
 * so changes to it appear on the next getView.
 */
package cc.speedin.tv.major2.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.PriceUtil;
import cc.speedin.tv.major2.javaBean.Goods;
import cc.speedin.tv.major2.javaBean.GoodsTag;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.List;

public class MyListViewAdapter extends BaseAdapter {
    private Context mContext;
    private int resourceIDBig;
    /**
     * Held by reference; getCount, getItem and getView read it directly, so it must not be null.
     */
    private List<Goods> goodsList;
    private int goodsType = 0;
    private OnItemClickListener mOnItemClickListener;

    private int selectedIndex = 0;

    private String TAG = "MyListViewAdapter";
    public MyListViewAdapter(Context context, int resourceIDBig,
                             List<Goods> data) {
        super();
        this.mContext = context;
        this.resourceIDBig = resourceIDBig;
        this.goodsList = data;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    public int getGoodsType() {
        return goodsType;
    }

    @Override
    public Goods getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call and convertView is not reused, so every row starts
        // from the layout's default visibility. For that reason the coupon branch below only ever
        // needs to hide the note, never show it again.
        convertView = View.inflate(mContext, resourceIDBig, null);
        GoodsViewHolder gvh = new GoodsViewHolder(convertView);
        convertView.setTag(gvh);
        Goods goods = goodsList.get(position);
        gvh.nameView.setText(goods.getName());
        // A null or whitespace-only description sets the view to GONE, so it takes no space in the
        // row.
        if (goods.getDesc() != null && !TextUtils.isEmpty(goods.getDesc().trim())) {
            gvh.descView.setVisibility(View.VISIBLE);
            gvh.descView.setText(goods.getDesc());
        } else {
            gvh.descView.setVisibility(View.GONE);
        }
       String unit = mContext.getResources().getString(R.string.currency_unit);
        gvh.unitView.setText(unit);
        // Index 0 holds the total after the coupon and index 1 the per-month price; index 1 stays
        // empty when no tag supplies a divisor.
        String[] strPrice = countPrice(goods);
        gvh.priceView.setText(strPrice[1]);
        gvh.price2View.setText("/月");
        // Shows the label "总价 ", then the currency unit, then the formatted total.
        gvh.totalPriceView.setText("总价 " + unit + strPrice[0]);
        AppLogger.logDebug(TAG, "goods.getSellMoney() = " + goods.getSellMoney()+ "  "+goods.getName());
        // A coupon amount of zero or less hides the coupon note entirely.
        if (goods.getSellMoney() > 0) {
            gvh.couponView.setText("券已减￥" + goods.getSellMoney());
        } else {
            gvh.couponView.setVisibility(View.GONE);
        }
        /*相关角标*/
        if(goods.getTags() != null && goods.getTags().size() > 0){
            // Only the first tag supplies the label image, while countPrice scans every tag on its
            // own.
            GoodsTag goodsTag = goods.getTags().get(0);
            // Any exception thrown while starting the image load is swallowed, and the label is
            // still made visible below.
            try {
                Glide.with(mContext).load(goodsTag.getTitleImageUrl()).into(gvh.labelView);
            }catch (Exception e){
            }
            gvh.labelView.setVisibility(View.VISIBLE);
        }else{
            gvh.labelView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * itemView   焦点item
     * hasFocus    是否有焦点
     */
    public static void changeFontColor(Context mContext, View itemView,
                                       boolean hasFocus) {
        // itemView must come from a layout that has every id used here; otherwise findViewById
        // returns null and the cast or call fails. Focused rows switch all text to cl594009, and
        // the coupon text to clcdae67, the same color as the focused first background. Unfocused
        // rows use clf2d28b, and their coupon text takes cl594009.
        if (hasFocus) {
            ((TextView) itemView.findViewById(R.id.id_vip_goods_name)).setTextColor(mContext.getResources().getColor(R.color.cl594009));
            ((TextView) itemView.findViewById(R.id.id_vip_goods_desc)).setTextColor(mContext.getResources().getColor(R.color.cl594009));
            ((TextView) itemView.findViewById(R.id.currency_unit)).setTextColor(mContext.getResources().getColor(R.color.cl594009));
            ((TextView) itemView.findViewById(R.id.id_vip_goods_price)).setTextColor(mContext.getResources().getColor(R.color.cl594009));
            ((TextView) itemView.findViewById(R.id.id_vip_goods_price_2)).setTextColor(mContext.getResources().getColor(R.color.cl594009));
            ((TextView) itemView.findViewById(R.id.id_vip_goods_price_total)).setTextColor(mContext.getResources().getColor(R.color.cl594009));
            ((TextView) itemView.findViewById(R.id.id_coupon_price)).setTextColor(mContext.getResources().getColor(R.color.clcdae67));

            // The coupon note's background drawable changes with focus, as its text color does.
            itemView.findViewById(R.id.id_coupon_price).setBackground(mContext.getResources().getDrawable(R.drawable.shape_coupon_note_facous));

            // Both layout backgrounds change together, so the whole card reflects focus.
            itemView.findViewById(R.id.id_goods_layout_1).setBackgroundColor(mContext.getResources().getColor(R.color.clcdae67));
            itemView.findViewById(R.id.id_goods_layout_2).setBackgroundColor(mContext.getResources().getColor(R.color.cleed8a6));

        } else {
            ((TextView) itemView.findViewById(R.id.id_vip_goods_name)).setTextColor(mContext.getResources().getColor(R.color.clf2d28b));
            ((TextView) itemView.findViewById(R.id.id_vip_goods_desc)).setTextColor(mContext.getResources().getColor(R.color.clf2d28b));
            ((TextView) itemView.findViewById(R.id.currency_unit)).setTextColor(mContext.getResources().getColor(R.color.clf2d28b));
            ((TextView) itemView.findViewById(R.id.id_vip_goods_price)).setTextColor(mContext.getResources().getColor(R.color.clf2d28b));
            ((TextView) itemView.findViewById(R.id.id_vip_goods_price_2)).setTextColor(mContext.getResources().getColor(R.color.clf2d28b));
            ((TextView) itemView.findViewById(R.id.id_vip_goods_price_total)).setTextColor(mContext.getResources().getColor(R.color.clf2d28b));
            ((TextView) itemView.findViewById(R.id.id_coupon_price)).setTextColor(mContext.getResources().getColor(R.color.cl594009));

            itemView.findViewById(R.id.id_coupon_price).setBackground(mContext.getResources().getDrawable(R.drawable.shape_coupon_note));

            itemView.findViewById(R.id.id_goods_layout_1).setBackgroundColor(mContext.getResources().getColor(R.color.cl2e5073));
            itemView.findViewById(R.id.id_goods_layout_2).setBackgroundColor(mContext.getResources().getColor(R.color.cl224161));

        }
    }

    /**
     * Looks up each child view once per inflated row and keeps the result; getView stores the
     * holder as the row's tag.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView nameView, descView, priceView, price2View, totalPriceView, couponView, unitView;
        private ImageView arrowView;
        /**角标*/
        private ImageView labelView;
        private int state = 0;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.id_vip_goods_name);
            descView = itemView.findViewById(R.id.id_vip_goods_desc);
            unitView = itemView.findViewById(R.id.currency_unit);
            priceView = itemView.findViewById(R.id.id_vip_goods_price);
            price2View = itemView.findViewById(R.id.id_vip_goods_price_2);
            totalPriceView = itemView.findViewById(R.id.id_vip_goods_price_total);
            couponView = itemView.findViewById(R.id.id_coupon_price);
            // The three numeric views use the DIN-Black.otf font from assets, and
            // Typeface.createFromAsset throws if that asset is missing.
            priceView.setTypeface(Typeface.createFromAsset(MyListViewAdapter.this.mContext.getAssets(), "DIN-Black.otf"));
            price2View.setTypeface(Typeface.createFromAsset(MyListViewAdapter.this.mContext.getAssets(), "DIN-Black.otf"));
            totalPriceView.setTypeface(Typeface.createFromAsset(MyListViewAdapter.this.mContext.getAssets(), "DIN-Black.otf"));
            labelView = itemView.findViewById(R.id.id_vip_goods_label);
            arrowView = itemView.findViewById(R.id.id_qr_code_arrow);
        }
    }

    /**
     * Returns {total, monthly} as formatted strings. Example: if the formatted discount price is
     * 100.00 and sellMoney is 10, b1 becomes 90.00. A matching tag whose desc is 12 then gives
     * 90.00 / 12 = 7.50, at scale 2 with half-up rounding.
     */
    private String[] countPrice(Goods goods) {
        AppLogger.logDebug(TAG, "goods --->" + goods.toString());
        AppLogger.logDebug(TAG, "goods --->" + goods.getDiscountPrice());
        String[] price= {"",""};

        // A missing discount price is written back into the goods as "0", so the goods object
        // itself changes and later reads see "0".
        if (null == goods.getDiscountPrice()) {
            goods.setDiscountPrice("0");
        }
        /*缺省的总价格*/
        String strTotalPrice = PriceUtil.format(goods.getDiscountPrice());
        // new BigDecimal throws NumberFormatException if PriceUtil.format returns a non-numeric
        // string, and nothing in this method catches it.
        BigDecimal b1 = new BigDecimal(strTotalPrice);
        if (goods.getSellMoney() > 0) {
            BigDecimal b2 = BigDecimal.valueOf(goods.getSellMoney());
            AppLogger.logDebug(TAG, "小数点精度 1  fee=" + b2 + "  totalPrice=" + b1 + "   goods.getSellMoney()=" + goods.getSellMoney());
            b1 = b1.subtract(b2);// 减去优惠券
        }
        // The total's scale is kept so the monthly price is rounded to the same number of decimal
        // places.
        int ii =  b1.scale();
        String s2 = b1.toString();
        price[0] = PriceUtil.format(s2);
        AppLogger.logDebug(TAG, "小数点精度 " + ii + "  totalPrice=" + b1);
        /*缺省获取是按月获取*/
        List<GoodsTag> goodTags = goods.getTags();

        if (goodTags != null && goodTags.size() > 0) {
            for (GoodsTag goodsTag : goodTags) {
                // Only tags whose title contains "computePrice" supply a divisor, which is read
                // from the tag's desc.
                if (goodsTag.getTitle() == null || !goodsTag.getTitle().contains("computePrice")) {
                    continue;
                }
                String desc = goodsTag.getDesc();
                // A null, non-numeric or zero desc throws inside the try and is only logged, so
                // price[1] keeps its previous value. If several tags match, the last one that
                // divides successfully wins.
                try {
                    BigDecimal b2 = new BigDecimal(desc);
                    price[1] = PriceUtil.format(b1.divide(b2, ii, BigDecimal.ROUND_HALF_UP).toString());
                } catch (Exception je) {
                    je.printStackTrace();
                }
            }
        }
        return price;
    }

    /**
     * Callbacks that carry the goods together with either its focus state, or its position and a
     * length on add or remove.
     */
    public interface OnItemClickListener {
        void onItemFocusChanged(View itemView, boolean hasFocus, Goods goods);

        void onGoodsAdded(Goods goods,int position,int length);

        void onGoodsRemoved(Goods goods,int position,int length);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
