/*
 * Binds coupons to ticket rows in a ListView and styles every row from the single type value given
 * to the constructor. Each row shows the expiry time, the content of the coupon's props, its title
 * and, in some cases, the source name as the reason. A gift button can appear only on type 0 rows,
 * and clicking it passes that row's coupon to the ShareClickListener.
 */
package cc.speedin.tv.major2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.DateTimeUtil;
import cc.speedin.tv.major2.entity.Coupon;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class TicketsLVAdapter extends BaseAdapter {

    private Context context;
    private List<Coupon> mData;
    private int mType;
    private ShareClickListener mshareClick;


    public TicketsLVAdapter(Context context, List<Coupon> data, int type, ShareClickListener shareClickListener) {
        super();
        this.mData = data;
        this.context = context;
        this.mType = type;
        this.mshareClick = shareClickListener;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row caches its six child views in a ViewHolder stored as the tag, and a recycled
        // row reads them back instead of searching again.
        if (convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_tickets, parent, false);
            vh.reasonView = convertView.findViewById(R.id.id_tv_get_reason);
            vh.sourceView = convertView.findViewById(R.id.id_coupon_source);
            vh.giftView = convertView.findViewById(R.id.id_view_gift_able);
            vh.durationView = convertView.findViewById(R.id.id_tv_duration);
            vh.backgroundView = convertView.findViewById(R.id.id_rl_up_item);
            vh.endTimeView = convertView.findViewById(R.id.id_tv_end_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Coupon coupon = mData.get(position);
        // types 1 and -1 show the faded ticket, type 0 the active one
        if(mType==1||mType==-1){
            vh.backgroundView.setBackgroundResource(R.drawable.pic_ticket_item_past);
        }else if(mType==0){
            vh.backgroundView.setBackgroundResource(R.drawable.pic_ticket_item);
            // Giftable 1 or 2 shows the gift button. Giftable 0 hides it with INVISIBLE, so its
            // space stays, and any other value leaves the button as the recycled view had it.
            if (coupon.getGiftable() == 1 || coupon.getGiftable() == 2) {
                vh.giftView.setVisibility(View.VISIBLE);
                // A new listener is set on each bind, so the captured coupon is the one at the
                // current position and not the one the recycled view showed before.
                vh.giftView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        if (mshareClick != null) {
                            mshareClick.onShareClick(coupon);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            } else {
                if (coupon.getGiftable() == 0) {
                    vh.giftView.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The expiry time is formatted by DateTimeUtil to minutes, and the props content is turned
        // into text with String.valueOf.
        vh.endTimeView.setText(DateTimeUtil.formatDateTimeMinutes(coupon.getExpireTime()));
        vh.durationView.setText(String.valueOf(coupon.getProps().getContent()));
        // A reason appears only when the source name is non-empty and the source is not 5. For
        // example, source 3 with a name shows it, and source 5 never does. The highlight colour is
        // added only for type 0 rows.
        if (!TextUtils.isEmpty(coupon.getSourceName()) && coupon.getSource() != 5) {
            vh.reasonView.setText(coupon.getSourceName());
            if (mType == 0){
                vh.reasonView.setBackgroundColor(context.getResources().getColor(R.color.cl30bo9e));
            }
        } else {
            // a recycled row drops the previous coupon's reason and highlight
            vh.reasonView.setText("");
            vh.reasonView.setBackground(null);
        }
        vh.sourceView.setText(coupon.getTitle());

        return convertView;
    }

    @Override
    public int getCount() {
        // A null coupon list gives zero rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions.
        return position;
    }

    public interface ShareClickListener {
        void onShareClick(Coupon coupon);
    }

    private class ViewHolder {
        private View backgroundView;
        private TextView reasonView;
        private TextView sourceView;
        private View giftView;
        private TextView durationView;
        private TextView endTimeView;
    }
}
