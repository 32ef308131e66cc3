/*
 * Lets the user pick a discount for a Goods item passed in the "goods" extra, and returns the
 * choice to the caller. onCreate builds one list: a summary row for all promotions (tag 0) if
 * there are any, then the goods' own coupons, then a "no discount" row (tag 2), which
 * CouponAdapter draws. Focus and selection listeners share selectedView and itemHasFocus to move a
 * highlight background under remote control. A click returns the chosen Coupon as "yhInfo" with
 * RESULT_OK and finishes.
 */
package cc.speedin.tv.major2.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.entity.Coupon;
import cc.speedin.tv.major2.javaBean.Goods;
import cc.speedin.tv.major2.entity.SalesPromotion;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectCouponActivity extends BaseActivity {

    /**
     * The row last highlighted by onItemSelected; the focus listener clears its highlight when the
     * list loses focus.
     */
    private View selectedView;
    /**
     * Mirrors the list's focus state, so selection changes repaint highlights only while the list
     * is focused.
     */
    private boolean itemHasFocus;
    private Goods goods = null;
    private List<Coupon> coupons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phone and non-phone devices get different layouts, and both must contain
        // select_promotion_coupon.
        if(InvpnApplication.isPhone){
            setContentView(R.layout.activity_select_coupon);
        }else{
            setContentView(R.layout.activity_select_coupon_h);
        }
        // The caller must pass a Goods under "goods"; getPromotionList is called on it without a
        // null check.
        goods = (Goods) getIntent().getSerializableExtra("goods");
        // 活动
        List<SalesPromotion> promotionList = goods.getPromotionList();
        if(promotionList != null && promotionList.size() > 0){
            Coupon couponPromition = new Coupon();
            couponPromition.setTag(0);
            String title_promition = "";
            String priceStr_promition = "";
            // All promotions fold into one row, one line per promotion. For two promotions titled
            // A and B with discounts 5 and 10, the title is "活动1:A\r\n活动2:B" and the price text is
            // "- <currency_unit> 5\r\n- <currency_unit> 10", with no separator after the last
            // line.
            for(int i = 0;i < promotionList.size(); i++){
                title_promition += "活动"+(i+1)+":"+ promotionList.get(i).getTitle();
                priceStr_promition += "- "+getResources().getString(R.string.currency_unit)+" "+ promotionList.get(i).getPromotion().getDiscountPrice();
                if(i != promotionList.size()-1){
                    title_promition += "\r\n";
                    priceStr_promition += "\r\n";
                }
            }
            couponPromition.setTitle(title_promition);
            couponPromition.setActivityPrice(priceStr_promition);
            // coupons is still empty at this point, so the summary row is first whenever it
            // exists.
            coupons.add(0,couponPromition);// 活动添加到优惠列表
        }
        List<Coupon> couponsFromGoods = goods.getCoupons();
        final ListView listView = (ListView) findViewById(R.id.select_promotion_coupon);
        if(couponsFromGoods != null && couponsFromGoods.size() > 0){
            coupons.addAll(couponsFromGoods);
        }
        Coupon noCoupon = new Coupon();
        // Tag 2 marks the "no discount" row. It is appended last, so the list has at least one row
        // even with no promotions or coupons.
        noCoupon.setTag(0 + 2);
        noCoupon.setTitle("不使用优惠");
        coupons.add(noCoupon);// 不使用优惠
        CouponAdapter couponAdapter = new CouponAdapter(this, coupons);
        listView.setAdapter(couponAdapter);

        // 列表项可获得焦点；列表获得焦点时高亮首项，失去焦点时取消当前选中项的高亮
        listView.setItemsCanFocus(true);
        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                itemHasFocus = hasFocus;
                if(hasFocus){
                    // getChildAt(0) is the first visible row, which is not necessarily the first
                    // item if the list is scrolled. This highlight does not set selectedView.
                    listView.getChildAt(0).findViewById(R.id.select_coupon_item).setBackground(getResources().getDrawable(R.drawable.vip_goods_item_focus));
                }else if(selectedView != null){
                    selectedView.findViewById(R.id.select_coupon_item).setBackground(getResources().getDrawable(R.drawable.vip_goods_item));
                }
            }

        });

        // 选中项变化时，取消上一项的高亮并高亮新选中项
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // While the list is unfocused, the selection still changes but no background is
                // repainted.
                if(itemHasFocus){
                    if(selectedView != null){
                        selectedView.findViewById(R.id.select_coupon_item).setBackground(getResources().getDrawable(R.drawable.vip_goods_item));
                    }
                    if(view != null){
                        selectedView = view;
                        view.findViewById(R.id.select_coupon_item).setBackground(getResources().getDrawable(R.drawable.vip_goods_item_focus));
                    }
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes the same list the adapter shows, since CouponAdapter holds this
                // list object. The cast requires each Coupon, including the two built here, to be
                // Serializable at runtime.
                data.putExtra("yhInfo", (Serializable) coupons.get(position));
                setResult(RESULT_OK, data);
                // finish only schedules closing, so the tracking call after it still runs.
                finish();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

    }

    /**
     * Draws each Coupon as a select_coupon_item row, reusing recycled rows through the
     * CouponViewHolder kept in the view's tag.
     */
    class CouponAdapter extends BaseAdapter {
        private Context context;
        private List<Coupon> coupons = new ArrayList<>();

        public CouponAdapter(Context context, List<Coupon> coupons) {
            this.context = context;
            // Keeps the caller's list object itself, replacing the empty default, so positions
            // here match coupons in the activity.
            this.coupons = coupons;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponViewHolder couponViewHolder;
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.select_coupon_item, parent, false);
                couponViewHolder = new CouponViewHolder(convertView);
                convertView.setTag(couponViewHolder);
            }else{
                couponViewHolder = (CouponViewHolder) convertView.getTag();
            }

            Coupon coupon = getItem(position);

            couponViewHolder.titleView.setText(coupon.getTitle());
            // Only promotion rows (tag 0) get price text, but priceView is set to GONE in both
            // branches, so no row shows a price. The title is always shown.
            if(coupon.getTag() == 0){// 活动
                couponViewHolder.priceView.setText(coupon.getActivityPrice());
                couponViewHolder.priceView.setVisibility(View.GONE);
            }else{
                couponViewHolder.priceView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public Coupon getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class CouponViewHolder {
        private TextView titleView;
        private TextView priceView;

        public CouponViewHolder(View view) {
            this.titleView = (TextView) view.findViewById(R.id.id_coupon_title);
            this.priceView = (TextView) view.findViewById(R.id.id_coupon_price);
        }
    }
}
