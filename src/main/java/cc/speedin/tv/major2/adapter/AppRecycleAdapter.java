/*
 * Binds a list of AppInfo entries into a RecyclerView of focusable app rows, each showing the
 * app's cached icon, its name and a category label. The adapter itself is the click and focus
 * listener for every row. onBindViewHolder stores the row position as the view tag, and onClick
 * reads it back to report that position to the OnItemClickListener. Focus changes swap the row
 * background and play a scale animation, and setPendingFocus asks the next bound row to take
 * focus.
 */
package cc.speedin.tv.major2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.entity.AppInfo;
import cc.speedin.tv.major2.ui.intelligentmodel.AppListCache;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class AppRecycleAdapter extends RecyclerView.Adapter<AppRecycleAdapter.AppViewHolder> implements View.OnClickListener,
        View.OnFocusChangeListener {

    private String tag = "RecycleViewAdapter";
    private List<AppInfo> appInfos;
    private Context context;
    private int layoutResId;
    private int pendingFocusPosition = -1;
    private OnItemClickListener clickListener;

    public AppRecycleAdapter(Context context, int layoutId, List<AppInfo> data){
        this.context = context;
        layoutResId = layoutId;
        appInfos = data;
    }

    /**
     * Returns null instead of throwing when the list is null or pos is at or past its end; for a
     * list of 3 entries, pos 3 gives null.
     */
    public AppInfo getAppInfo(int pos){
        if(appInfos!=null&&appInfos.size()>pos){
            return appInfos.get(pos);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo appInfo = appInfos.get(position);
        holder.logoView.setImageDrawable(AppListCache.getInstance().getIcon(context, appInfo.getPackageName()));
        holder.nameView.setText(appInfo.getAppName());
        holder.selectedView.setText(appInfo.getCategoryName(context));
        // Sort key 1 gets the checked label background and every other key gets the plain one.
        if(appInfo.getSortKey() == 1){
            holder.selectedView.setBackground(context.getResources().getDrawable(R.drawable.app_item_select_bg_check));
        }else{
            holder.selectedView.setBackground(context.getResources().getDrawable(R.drawable.app_item_select_bg));
        }
        // onClick reports this tag, so it is reset on every bind because holders are reused for
        // other positions.
        holder.rootView.setTag(position);
        // Only -1 means no request. Any other value makes whichever row binds next request focus,
        // and the field is then cleared so later binds do not take focus again.
        if(pendingFocusPosition != -1){
            holder.rootView.requestFocus();
            pendingFocusPosition = -1;
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(context).inflate(layoutResId, null);
        // Listeners are attached once per created view, not on each bind, so the position has to
        // come from the tag.
        itemview.setFocusable(true);
        itemview.setOnFocusChangeListener(this);
        itemview.setOnClickListener(this);
        return new AppViewHolder(itemview);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only the view with id_app_item_layout is reported, and the analytics tracking call runs
        // whether or not a listener is set.
        if(clickListener != null){
            int id = v.getId();
            if(id == R.id.id_app_item_layout){
                clickListener.onItemClick(v, (int)v.getTag());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Rows without list_view_item_layout are ignored. Otherwise gaining focus sets the focus
        // background and scales the row up, and losing focus restores the normal background and
        // scales it back down.
        View rootView = v.findViewById(R.id.list_view_item_layout);
        if(rootView == null){
            return;
        }
        if(hasFocus){
            rootView.setBackground(context.getResources().getDrawable(R.drawable.main_item_focus));
            rootView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_scale_big_2));
        }else{
            rootView.setBackground(context.getResources().getDrawable(R.drawable.main_item_normal));
            rootView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_scale_small_2));
        }
    }

    public void setPendingFocus(int position){
        pendingFocusPosition = position;
    }

    public void setOnItemClickListener(AppRecycleAdapter.OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    class AppViewHolder extends RecyclerView.ViewHolder{

        private View rootView;
        private ImageView logoView;
        private TextView nameView;
        private TextView selectedView;

        public AppViewHolder(View itemview){
            super(itemview);
            rootView = itemview;
            logoView = itemview.findViewById(R.id.id_iv_app_logo);
            nameView = itemview.findViewById(R.id.id_tv_app_name);
            selectedView = itemview.findViewById(R.id.id_iv_app_selected);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return appInfos.size();
    }

}
