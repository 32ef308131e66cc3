/*
 * Shows a list of string maps as single-line rows, each displaying the map's "address" value and
 * cut off with an ellipsis at the end.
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

import java.util.List;
import java.util.Map;

public class IntelliMyRuleAdapter extends BaseAdapter {

    private Context context;

    private List<Map<String, String>> mData;


    public IntelliMyRuleAdapter(Context context, List<Map<String, String>> data) {
        super();
        this.mData = data;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A new row is inflated and its holder stored as the tag; a recycled row fetches the
        // holder back, so findViewById runs once per row view.
        if (convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.intelli_my_rule_list_item, parent, false);
            TextView address = convertView.findViewById(R.id.intelli_rule_item_address);
            vh.addressView = address;
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = mData.get(position);
        String addressStr = map.get("address");
        vh.addressView.setText(addressStr);
        // Ellipsizing and single-line mode are applied on every bind, so a long address ends in an
        // ellipsis instead of wrapping.
        vh.addressView.setEllipsize(TextUtils.TruncateAt.END);
        vh.addressView.setSingleLine();
        return convertView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever rows shift.
        return position;
    }

    private class ViewHolder {
        private TextView addressView;
    }
}
