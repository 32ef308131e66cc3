/*
 * Lists AppInfo entries for a ListView and puts a section header above the first row of each group
 * of equal sort keys. Each row shows the app name, its cached icon, and a delete or add picture
 * depending on whether the sort key is 1. The header logic compares each row only with the one
 * before it. Groups therefore stay together only if the list is already ordered by sort key.
 */
package cc.speedin.tv.major2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.entity.AppInfo;
import cc.speedin.tv.major2.ui.intelligentmodel.AppListCache;

import java.util.List;

@SuppressWarnings("unused")
public class StickyAdapter2 extends BaseAdapter {

    private static String TAG = "StickyAdapter2";
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;
    public static final int FIRST_STICKY_VIEW = 1;
    private Context context;
    private List<AppInfo> mAppInfos;
    private StateChangeListener mStateChangeListener;

    public StickyAdapter2(Context context, List<AppInfo> appInfos, StateChangeListener stateChangeListener) {
        this.context = context;
        this.mAppInfos = appInfos;
        this.mStateChangeListener = stateChangeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            // Each row view is inflated once and its ViewHolder kept in the tag, and recycled rows
            // reuse that holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_info, null, false);        //convertView为null，则inflate一个
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        AppInfo appInfo = mAppInfos.get(position);
        viewHolder.nameView.setText(appInfo.getAppName());
        viewHolder.logoView.setImageDrawable(AppListCache.getInstance().getIcon(context, appInfo.getPackageName()));
        // Sort key 1 shows the delete picture and any other key shows the add picture.
        if(appInfo.getSortKey() == 1){
            viewHolder.selectedView.setBackgroundResource(R.drawable.pic_item_del);
        }else{
            viewHolder.selectedView.setBackgroundResource(R.drawable.pic_item_add);
        }
        //按sort排序的，当前sort和前一个sort不同，就得header显示出来（position = 0 直接显示header）
        if(position == 0){
            viewHolder.headerView.setVisibility(View.VISIBLE);
            viewHolder.headerView.setText(appInfo.getCategoryName(context));
        }else{
            // Example: sort keys [1, 1, 0] show the category name as a header on rows 0 and 2. Row
            // 1 hides its header with GONE, so it takes no space. This branch also clears a header
            // left visible on a recycled view.
            if(appInfo.getSortKey() != mAppInfos.get(position - 1).getSortKey()){
                viewHolder.headerView.setVisibility(View.VISIBLE);
                viewHolder.headerView.setText(appInfo.getCategoryName(context));
            }else{
                viewHolder.headerView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public AppInfo getItem(int position) {
        return mAppInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view never asks getView for a position.
        return mAppInfos == null ? 0 : mAppInfos.size();
    }

    public class ViewHolder {
        public TextView headerView;
        public ImageView logoView;
        public TextView nameView;
        public ImageView selectedView;

        /**
         * Looks up the four child views once; they are public so code holding the holder can read
         * them.
         */
        public ViewHolder(View itemview) {
            headerView = itemview.findViewById(R.id.tv_sticky_header_view);
            logoView = itemview.findViewById(R.id.id_iv_app_logo);
            nameView = itemview.findViewById(R.id.id_tv_app_name);
            selectedView = itemview.findViewById(R.id.id_iv_app_selected);
        }
    }

    @SuppressWarnings("unused")
    public interface StateChangeListener {

        void onAppAdded(AppInfo appInfo);

        void onAppRemoved(AppInfo appInfo);

    }

}
