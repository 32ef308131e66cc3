/*
 * Base fragment that inflates a subclass layout, hands the view to initViews, and drives lazyLoad
 * from visibility hints. setUserVisibleHint and onViewCreated share the rootView, hasUserHintSet
 * and lazyLoaded state. A hint that arrives before the view exists is only stored by the
 * superclass and is picked up in onViewCreated, while later hints call lazyLoad directly.
 * onDestroyView clears that state so a recreated view loads again. Tracking calls go to the host
 * BaseActivity, and the lifecycle overrides report to the SensorsData auto-track helper.
 */
package cc.speedin.tv.major2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Map;

public abstract class BaseFragment extends Fragment {
    /**
     * getClass() runs on the concrete subclass, so each subclass logs under its own simple name.
     */
    protected final String tag = getClass().getSimpleName();

    protected BaseActivity activity;
    protected View rootView;

    private boolean hasUserHintSet;
    private boolean lazyLoaded;

    protected abstract int getLayoutId();

    /**
     * lazy load called when 1) setUserVisibleHint() gets called after the view was created
     * 2) onViewCreated() runs while no user hint has been set and the fragment is visible
     * @param isVisibleToUser
     */
    protected abstract void lazyLoad(boolean isVisibleToUser);

    protected abstract void initViews(View view, @Nullable Bundle savedInstanceState);

    protected void trackEvent(String event, Map<String, Object> params) {
        // Events raised before onAttach, while activity is still null, are dropped.
        if (activity != null) {
            activity.trackEvent(event, params);
        }
    }

    protected void trackEventWithString(String event, String key, String value) {
        // default do nothing
    }

    protected void trackEventWithBoolean(String event, String key, boolean value) {
        // default do nothing
    }

    protected void trackEventWithTwoStrings(String event, String key1, String key2) {
        // default do nothing
    }

    protected void trackEventWithInt(String event, String key, int value) {
        // default do nothing
    }

    /**
     * 检查当前activity状态是否存活
     */
    protected void checkActivityAlive() {
        if (activity != null && !activity.isFinishing()) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other Context makes this cast throw
        // ClassCastException.
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasUserHintSet = false;
        lazyLoaded     = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set up before lazyLoad so the load can use them.
        initViews(view, savedInstanceState);
        // hasUserHintSet becomes true only when a hint arrives while a view exists, so here the
        // stored hint decides; getUserVisibleHint is true unless a false hint was given, so a
        // fragment outside a pager loads as soon as its view exists.
        if (!hasUserHintSet && getUserVisibleHint()) {
            lazyLoad(true);
            lazyLoaded = true;
        }
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view starts unloaded, as a new one does.
        rootView = null;
        hasUserHintSet = false;
        lazyLoaded = false;
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Without a view there is nothing to load yet; super has already stored the hint, and
        // onViewCreated reads it later.
        if (rootView == null) {
            SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
            return;
        }

        hasUserHintSet = true;
        // Each visible hint calls lazyLoad(true), even when already loaded, while a hidden hint
        // calls lazyLoad(false) only after a load, so hide calls stay paired with loads. Example:
        // visible gives load(true) and lazyLoaded true; hidden gives load(false) and false; a
        // second hidden does nothing.
        if (isVisibleToUser) {
            lazyLoad(true);
            lazyLoaded = true;
        } else if (lazyLoaded) {
            lazyLoad(false);
            lazyLoaded = false;
        }
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }
}
