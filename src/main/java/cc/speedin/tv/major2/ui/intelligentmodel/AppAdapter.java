/*
 * Shows a mixed list of section titles and apps, choosing each row's layout from its AppInfo's
 * type. Title rows get only their text. App rows also get an icon from AppListCache and click and
 * focus handlers that call back into AppSelectListener. The list is held by reference, not copied,
 * so the owner must call the adapter's notify methods after changing it.
 */
package cc.speedin.tv.major2.ui.intelligentmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.javaBean.AppInfo;

import java.util.List;

/**
 * CommonApp's grid: type 0 rows are section titles, type 1 rows are apps. Clicking an app reports
 * it with isAdd = true unless it is already a common app (sortKey 1).
 */
public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<AppInfo> appList;
    private final AppSelectListener listener;

    public AppAdapter(Context context, List<AppInfo> appList, AppSelectListener listener) {
        this.context = context;
        this.appList = appList;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The AppInfo's type is used directly as the view type, and onCreateViewHolder knows only
        // 0 and everything else.
        return appList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 gets the app row layout.
        int layout = viewType == 0 ? R.layout.item_common_app_title : R.layout.item_common_app;
        // An anonymous ViewHolder subclass is enough, because views are looked up by id on each
        // bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppInfo appInfo = appList.get(position);
        ((TextView) holder.itemView.findViewById(R.id.id_tv_app_name)).setText(appInfo.getAppName());
        // Title rows stop here, so they get no icon, no click handler and no focus handler.
        if (getItemViewType(position) == 0) {
            return;
        }
        ((ImageView) holder.itemView.findViewById(R.id.id_iv_app_logo)).setImageDrawable(AppListCache.getInstance().getIcon(context, appInfo.getPackageName()));
        // The listeners are set on every bind, replacing those of the earlier item in a recycled
        // holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // sortKey 1 gives isAdd false; every other value, including 0, gives true.
                    listener.onAppSelected(appInfo, appInfo.getSortKey() != 1);
                }
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The background follows every focus change, and only app rows have this handler.
                v.setBackgroundResource(hasFocus ? R.drawable.main_item_focus : R.drawable.main_item_normal);
                // Only gaining focus is reported, and only when a listener is set.
                if (hasFocus && listener != null) {
                    listener.onAppFocused(appInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public interface AppSelectListener {
        void onAppFocused(AppInfo appInfo);

        void onAppSelected(AppInfo appInfo, boolean isAdd);
    }
}
