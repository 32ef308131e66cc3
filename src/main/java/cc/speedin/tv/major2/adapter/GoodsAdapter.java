/*
 * Binds a list of Goods into RecyclerView cards that show a monthly price and a total. The prices
 * come from Google Play one-time offer details when present, and otherwise from the goods' own
 * discount price labelled CNY. onCreateViewHolder picks a layout, and onBindViewHolder fills a
 * GoodsViewHolder, sets coupon or promotion info and, on TV builds (InvpnApplication.isPhone
 * false), attaches focus listeners that scale cards and swap backgrounds. On TV, selectedPosition
 * decides which card requests focus at bind, and the fields focusedHolder and focusedPriceView
 * carry state between the card and coupon focus listeners. A single onClick sends clicks to an
 * OnGoodsClickListener, choosing the callback by view id and reading the position from the view's
 * tag.
 */
package cc.speedin.tv.major2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.javaBean.Goods;
import cc.speedin.tv.major2.javaBean.GoodsTag;
import cc.speedin.tv.major2.entity.SalesPromotion;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.android.billingclient.api.ProductDetails;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Acts as both the adapter and the one click listener for every bound card, price area and coupon
 * area.
 */
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> implements View.OnClickListener {
    private final String TAG = "RecycleViewAdapter";
    private final Context context;
    private final List<Goods> goods;
    /**
     * Position whose card requests focus at bind on TV. It starts at 0 so the first card is
     * focused, and only setSelectedPosition changes it.
     */
    private int selectedPosition = 0;
    private OnGoodsClickListener listener;
    /**
     * Holder that last gained card focus on TV, kept so that card's coupon row can be hidden when
     * focus moves to a card at another position.
     */
    private GoodsViewHolder focusedHolder;
    private final int fewItemsLayoutRes;
    private final int manyItemsLayoutRes;
    /**
     * A value of -1 makes onCreateViewHolder choose between the few-items and many-items layouts
     * by list size; any other value is inflated for every item.
     */
    private int layoutRes;
    /**
     * Price area of the most recently focused card. The card focus listener sets it, and the
     * coupon focus listener restyles it.
     */
    private View focusedPriceView = null;

    public GoodsAdapter(Context context, int fewItemsLayoutRes, int manyItemsLayoutRes,int layoutRes, List<Goods> goods) {
        this.context = context;
        this.fewItemsLayoutRes = fewItemsLayoutRes;
        this.manyItemsLayoutRes = manyItemsLayoutRes;
        this.layoutRes = layoutRes;
        this.goods = goods;
    }

    /**
     * Returns {total, monthly integer part, monthly fraction with its dot} from the discount price
     * string. A code containing 360d, 180d or 90d divides the total by 12, 6 or 3; other codes
     * keep the monthly price equal to the total. Example: "360" with a 360d code gives "360.00",
     * and monthly 30 formats to "30.00", which splits at index 2 into "30" and ".00".
     */
    private String[] splitDiscountPrice(Goods model) {
        String[] priceArray = new String[]{"00", "00", "00"};
        DecimalFormat df = new DecimalFormat("#0.00");
        // Float.parseFloat throws NumberFormatException on a non-numeric string, so the discount
        // price must be a plain decimal number.
        float price = Float.parseFloat(model.getDiscountPrice());
        String text = df.format(price);
        if (model.getGoodsCode().contains("360d")) {
            price = price / 12.0f;
        } else if (model.getGoodsCode().contains("180d")) {
            price = price / 6.0f;
        }else if (model.getGoodsCode().contains("90d")) {
            price = price / 3.0f;
        }
        String text2 = df.format(price);

        priceArray[0] = text;
        // DecimalFormat uses the default locale's symbols. If the text has no dot, for example
        // with a comma separator, the else branch puts the whole text into the integer part and
        // the fraction keeps its default.
        int index = text2.indexOf(".");
        if (index > 0) {
            priceArray[1] = text2.substring(0, index);
            priceArray[2] = text2.substring(index);
        } else if (index == 0) {
            priceArray[2] = text2;
        } else {
            priceArray[1] = text2;
        }
        return priceArray;
    }

    /**
     * Same split as splitDiscountPrice, but from a Play Billing price in micros (millionths of the
     * currency unit). The monthly division is integer division on micros, followed by
     * DecimalFormat's default half-even rounding. Example: 119990000 micros with a 180d code gives
     * total "119.99", and 119990000 / 6 = 19998333 micros = 19.998333, formatted "20.00", so the
     * parts are "119.99", "20", ".00".
     */
    private String[] splitMicrosPrice(Goods model,long priceMicros) {
        // Unlike in splitDiscountPrice, the fraction default here already includes the dot.
        String[] priceArray = new String[]{"00", "00",".00"};
        AppLogger.logDebug(TAG, "----->" + priceMicros);

        double price = priceMicros / 1000000.0;
        DecimalFormat df = new DecimalFormat("#0.00");
        String text = df.format(price);
        if (model.getGoodsCode().contains("360d")) {
            priceMicros = priceMicros / 12;
        }else if (model.getGoodsCode().contains("180d")) {
            priceMicros = priceMicros / 6;
        }else if (model.getGoodsCode().contains("90d")) {
            priceMicros = priceMicros / 3;
        }
        price = priceMicros / 1000000.0;
        String text2 = df.format(price);

        priceArray[0] = text;
        int index = text2.indexOf(".");
        if (index > 0) {
            priceArray[1] = text2.substring(0, index);
            priceArray[2] = text2.substring(index);
        } else if (index == 0) {
            priceArray[2] = text2;
        } else {
            priceArray[1] = text2;
        }
        return priceArray;
    }

    /**
     * Price texts come from the Play one-time offer when the goods carry ProductDetails with such
     * an offer, otherwise from splitDiscountPrice labelled CNY. The monthly text is the fraction
     * followed by /月, and the total line is 总价 plus the currency code plus the total. The method
     * then sets the coupon state, position tags, listeners and the label image, and on TV focuses
     * the selected card.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(GoodsViewHolder holder, @SuppressLint("RecyclerView") int position) {

        final Goods goodsItem = goods.get(position);
        // Stores the position on the holder so the focus listener can tell whether focus moved to
        // a different card.
        holder.setPosition(position);
        holder.nameText.setText(goodsItem.getName());
        holder.descText.setText(goodsItem.getDesc());

        AppLogger.logDebug(TAG, "1 goods.getGoodsCode() = " + goodsItem.getGoodsCode() +" mSkuMap.size()= "  );

        if (goodsItem.getGoogleSku() != null) {
            AppLogger.logDebug(TAG, "2 goods.getGoodsCode() = " + goodsItem.getGoodsCode());
            ProductDetails googleSku = goodsItem.getGoogleSku();
            // ProductDetails returns null one-time offer details for products that are not
            // one-time purchases, and such goods fall back to the stored discount price.
            if (googleSku != null  &&   googleSku.getOneTimePurchaseOfferDetails() != null ) {
                ProductDetails.OneTimePurchaseOfferDetails
                        sku = googleSku.getOneTimePurchaseOfferDetails();

                holder.currencyText.setText(sku.getPriceCurrencyCode());
                long priceMicros = sku.getPriceAmountMicros();

                AppLogger.logDebug(TAG, "sku.getPriceAmountMicros()=" + priceMicros + "   sku.getFormattedPrice()=" + sku.getFormattedPrice());

                String[] parts = splitMicrosPrice(goodsItem,priceMicros);

                holder.priceText.setText(parts[1]);
                holder.monthlyPriceText.setText(parts[2] + "/月");

                holder.totalPriceText.setText("总价 " + sku.getPriceCurrencyCode() + parts[0]);

            } else {
                holder.currencyText.setText("CNY");
                String[] parts = splitDiscountPrice(goodsItem);
                holder.priceText.setText(parts[1]);
                holder.monthlyPriceText.setText(parts[2] + "/月");
                holder.totalPriceText.setText("总价 CNY" + parts[0]);
            }
        } else {
            AppLogger.logDebug(TAG, "1 goods.getGoodsCode() = " + goodsItem.getGoodsCode() +" mSkuMap.size()= " + 0 );
            holder.currencyText.setText("CNY");
            String[] parts = splitDiscountPrice(goodsItem);
            holder.priceText.setText(parts[1]);
            holder.monthlyPriceText.setText(parts[2] + "/月");
            holder.totalPriceText.setText("总价 CNY" + parts[0]);
        }

        // A positive sell money marks the holder as selected, which later decides whether the
        // coupon row is visible.
        if (goodsItem.getSellMoney() > 0) {
            // 当有优惠券时，有优惠券的会选中
            holder.setSelected(true);
            holder.sellMoneyText.setText(  goodsItem.getSellMoney() + "");
            // Type 0 lists the promotions, type 1 shows the chosen coupon's title, and type 2
            // shows a fixed no-discount label and clears the amount. Any other type changes
            // neither view.
            if (goodsItem.getSellType() == 0) {
                holder.promotionList.setVisibility(View.VISIBLE);
                holder.couponNameText.setVisibility(View.GONE);
                PromotionAdapter adapter = new PromotionAdapter(context, goodsItem.getPromotionList());
                holder.promotionList.setAdapter(adapter);
            } else if (goodsItem.getSellType() == 1) {
                holder.promotionList.setVisibility(View.GONE);
                holder.couponNameText.setVisibility(View.VISIBLE);
                // For type 1 goods, getSelectCoupon must return a coupon.
                holder.couponNameText.setText(goodsItem.getSelectCoupon().getTitle());
            } else if (goodsItem.getSellType() == 2) {
                holder.promotionList.setVisibility(View.GONE);
                holder.couponNameText.setVisibility(View.VISIBLE);
                holder.couponNameText.setText("不使用优惠");
                holder.sellMoneyText.setText("");
            }
        } else {
            // 当优惠券为0时，未选中
            holder.setSelected(false);
        }

        // These tags carry the position that onClick casts back to int.
        holder.cardView.setTag(position);
        holder.priceView.setTag(position);

        // Phones show the coupon row straight from the selected flag. On TV it is refreshed only
        // when the card gains focus.
        if (InvpnApplication.isPhone) {
            holder.refreshCouponVisibility();
        }

        holder.cardView.setOnClickListener(this);
        holder.priceView.setOnClickListener(this);
        if (!InvpnApplication.isPhone) {
            // A new listener is attached on each bind, replacing the previous one and capturing
            // this bind's position, goods and holder.
            holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @SuppressLint("UseCompatLoadingForDrawables")
                @Override
                public void onFocusChange(View cardView, boolean focused) {
                    if (focused) {
                        AppLogger.logDebug("#####","--position-"+position+" -->goods.getDesc()="+goodsItem.getName());
                        // 设置每个item获取焦点之后的高度
                        if (focusedHolder != null &&
                                holder.getBoundPosition() != focusedHolder.getBoundPosition()) {
                            // Only a different card's coupon row is hidden, so a rebind at the
                            // same position does not hide its own row.
                            focusedHolder.hideCouponInfo();
                        }
                        focusedHolder = holder;
                        holder.refreshCouponVisibility();

                        // The coupon focus listener later gives this price area a second focus
                        // background.
                        focusedPriceView = cardView.findViewById(R.id.item_goods_price);
                        focusedPriceView.setBackground(context.getResources().getDrawable(R.drawable.vip_goods_item_focus));
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_big_2);
                        cardView.startAnimation(animation);
                    } else {
                        // 设置每个item失去焦点之后的高度
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_small_2);
                        cardView.startAnimation(animation);
                        View view = cardView.findViewById(R.id.item_goods_price);

                        view.setBackground(context.getResources().getDrawable(R.drawable.vip_goods_item));
                    }
                }
            });
        }

        holder.couponInfoView.setTag(position);
        holder.couponInfoView.setOnClickListener(this);
        if (!InvpnApplication.isPhone) {
            // When focus moves from a card to its coupon row, the card's price area switches to
            // vip_goods_item_focus_2 so it still looks marked. Losing focus resets both
            // backgrounds.
            holder.couponInfoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @SuppressLint("UseCompatLoadingForDrawables")
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (focused) {
                        view.setBackground(context.getResources().getDrawable(R.drawable.vip_goods_item_focus));
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_big_2);
                        view.startAnimation(animation);

                        if (focusedPriceView != null) {
                            focusedPriceView.setBackground(context.getResources().getDrawable(R.drawable.vip_goods_item_focus_2));
                        }

                    } else {
                        focusedPriceView.setBackground(context.getResources().getDrawable(R.drawable.vip_goods_item));
                        view.setBackground(context.getResources().getDrawable(R.drawable.vip_goods_item));

                        // 设置每个item失去焦点之后的高度
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_small_2);
                        view.startAnimation(animation);

                    }
                }
            });
        }

        // Only the first tag's image is shown. Glide loads it asynchronously, and any exception
        // thrown while starting the load is ignored; the label is made visible regardless.
        if (goodsItem.getTags() != null && goodsItem.getTags().size() > 0) {

            GoodsTag tag = goodsItem.getTags().get(0);
            try {
                Glide.
                        with(context).
                        load(tag.getTitleImageUrl()).
                        into(holder.labelImage);
            } catch (Exception ex) {

            }
            holder.labelImage.setVisibility(View.VISIBLE);
        } else {
            holder.labelImage.setVisibility(View.GONE);
        }

        // On TV the selected card takes focus, which runs its focus listener, and every other card
        // hides its coupon row.
        if (!InvpnApplication.isPhone) {
            // 默认会第一个是选中的
            if (position == selectedPosition) {
                holder.cardView.requestFocus();
            } else {
                holder.hideCouponInfo();
            }

        }
    }

    /**
     * With layoutRes -1, more than three goods selects manyItemsLayoutRes: five goods use the
     * many-items layout, three use the few-items one. The choice reads the list size when each
     * holder is created.
     */
    @NonNull
    @Override
    public GoodsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View goodsView = null;
        if (layoutRes != -1) {
            goodsView = LayoutInflater.from(context).inflate(layoutRes,null);
        } else {
            // 根据子项数量显示不同布局
            if (goods.size() > 3) {
                goodsView = LayoutInflater.from(context).inflate(manyItemsLayoutRes,null);
            } else {
                goodsView = LayoutInflater.from(context).inflate(fewItemsLayoutRes,null);
            }
        }

        return new GoodsViewHolder(goodsView);
    }

    /**
     * Redraws every item, for example after the list or its store prices changed.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        if (!InvpnApplication.isPhone) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (this.listener != null) {
            if (view.getId() == R.id.item_goods_price) {
                int position = (int) view.getTag();
                if (InvpnApplication.isPhone) {
                    // 手机端支持直接点击进行购买
                    this.listener.onGoodsClick(view, position);
                } else {
                    // On TV the price area needs two clicks. The first, on an unselected card,
                    // moves the selection and focus there; the second, on the now selected card,
                    // reports the goods click.
                    if (selectedPosition == position) {
                        this.listener.onGoodsClick(view, position);
                    } else {
                        // 焦点切换
                        setSelectedPosition(position);
                    }
                }
            } else if (view.getId() == R.id.id_vip_goods_item) {
                this.listener.onGoodsClick(view,(int)view.getTag());
            } else if (view.getId() == R.id.goods_yh_info) {
                this.listener.onCouponInfoClick(view,(int)view.getTag());
            }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setOnGoodsClickListener(OnGoodsClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    /**
     * Lists a goods' sales promotions inside its card. Each row is numbered from 1 after 活动 and
     * shows the title and a minus discount amount in the app's currency unit.
     */
    static class PromotionAdapter extends BaseAdapter {
        private final Context context;
        private final List<SalesPromotion> promotions;

        public PromotionAdapter(Context context, List<SalesPromotion> promotions) {
            this.context = context;
            this.promotions = promotions;
        }

        @SuppressLint({"ViewHolder", "SetTextI18n"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SalesPromotion item = getItem(position);

            // A new row is inflated for every call, and convertView is not reused.
            View promotionActivityView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_select_order_promotion_item, parent, false);
            TextView idPromotionDesc = promotionActivityView.findViewById(R.id.id_promotion_desc);
            idPromotionDesc.setText("活动" + (position + 1) + ":" + item.getTitle());
            TextView idPromotionPrice = promotionActivityView.findViewById(R.id.id_promotion_price);

            // Mode 3 hides the amount with INVISIBLE, so the row keeps its space but shows no
            // price.
            if (item.getMode() == 3) {
                idPromotionPrice.setVisibility(View.INVISIBLE);
            } else {
                idPromotionPrice.setText("- " + context.getResources().getString(R.string.currency_unit) + " " + item.getPromotion().getDiscountPrice());
                idPromotionPrice.setVisibility(View.VISIBLE);
            }

            return promotionActivityView;
        }

        @Override
        public SalesPromotion getItem(int position) {
            return promotions.get(position);
        }

        @Override
        public int getCount() {
            // A null promotion list counts as empty, so the ListView draws no rows.
            return promotions == null ? 0 : promotions.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * An inner class, so it can use the adapter's context to load the DIN-Black font asset. It
     * caches the card's views, the position of its last bind and the selected flag set from sell
     * money.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView nameText;
        private final TextView descText;
        private final TextView currencyText;
        private final TextView priceText;
        private final TextView monthlyPriceText;
        private final TextView totalPriceText;
        private final ImageView labelImage;
        private final View cardView;
        private final View priceView;
        private final View couponInfoView;
        private final TextView couponNameText;
        private final TextView sellMoneyText;
        private final ListView promotionList;

        /**
         * setPosition writes this on every bind, and the focus listener reads it through
         * getBoundPosition.
         */
        private int position = 0;

        private boolean selected = false;

        public GoodsViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.id_vip_goods_item);
            priceView = itemView.findViewById(R.id.item_goods_price);
            couponInfoView = itemView.findViewById(R.id.goods_yh_info);
            nameText = itemView.findViewById(R.id.id_vip_goods_name);
            descText = itemView.findViewById(R.id.id_vip_goods_desc);
            currencyText = itemView.findViewById(R.id.currency_unit);
            priceText = itemView.findViewById(R.id.id_vip_goods_price);
            monthlyPriceText = itemView.findViewById(R.id.id_vip_goods_price_2);
            totalPriceText = itemView.findViewById(R.id.id_vip_goods_price_total);
            labelImage = itemView.findViewById(R.id.id_vip_goods_label);
            couponNameText = itemView.findViewById(R.id.coupon_name);
            promotionList = itemView.findViewById(R.id.promotion_activity);
            sellMoneyText = itemView.findViewById(R.id.sell_money);
            priceText.setTypeface(Typeface.createFromAsset(context.getAssets(), "DIN-Black.otf"));
            monthlyPriceText.setTypeface(Typeface.createFromAsset(context.getAssets(), "DIN-Black.otf"));
            totalPriceText.setTypeface(Typeface.createFromAsset(context.getAssets(), "DIN-Black.otf"));
        }

        /**
         * Shows the coupon row only when this holder's last bind had positive sell money.
         */
        public void refreshCouponVisibility() {
            if (selected) {
                couponInfoView.setVisibility(View.VISIBLE);
            } else {
                couponInfoView.setVisibility(View.GONE);
            }
        }

        public int getBoundPosition() {
            return position;
        }

        public void hideCouponInfo() {
            couponInfoView.setVisibility(View.GONE);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }


    public interface OnGoodsClickListener {
        void onGoodsClick(View view, int position);
        void onCouponInfoClick(View view, int position);
    }
}
