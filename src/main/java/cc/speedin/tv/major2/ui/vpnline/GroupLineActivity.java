/*
 * Shows the VPN lines of one group, picked by intent extras, and lets the user choose one as the
 * manually selected line. onCreate reads the group id, VIP flag and region flag, takes the
 * region's full line list from VpnLineManager, keeps its size for signal grading, then filters it
 * to the group and hands it to LineAdapter. A click goes through handleLineClick, then
 * applyLineSelection, which checks the line's mode, the user's VIP status and privilege. An
 * accepted line is saved as the manual selection, after a confirmation dialog when
 * InvpnApplication.isEnabled is true or directly otherwise, and a handler message then refreshes
 * the list, sets RESULT_OK and finishes.
 */
package cc.speedin.tv.major2.ui.vpnline;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.entity.GroupLine;
import cc.speedin.tv.major2.entity.VipGroups;
import cc.speedin.tv.major2.entity.VpnLine;
import cc.speedin.tv.major2.entity.VpnLineName;
import cc.speedin.tv.major2.ui.MyVipActivity;
import cc.speedin.tv.major2.view.AppMessage;
import cc.speedin.tv.major2.view.MyListView;
import cc.speedin.tv.major2.view.SweetAlert.CommonDlg;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

public class GroupLineActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {

    /**
     * Keys for VpnLineManager.getLines: the B key is used when the isAbroad extra is true, the A
     * key otherwise.
     */
    public static final String FRAGMENT_A_KEY = "fragmentA";
    public static final String FRAGMENT_B_KEY = "fragmentB";
    /**
     * Size of the region's whole line list before group filtering; updateSignalIcon scales its
     * cutoffs by lineCount + 1, so onCreate must set it before the adapter binds rows.
     */
    private int lineCount = 0;

    /**
     * Routes a clicked line by its mode. Mode 0 lines are accepted for anyone. Mode 1 lines need a
     * VIP user who also has privilege for the line; a VIP without it gets a toast, a background
     * line refresh and a LineNoAuth event, and a non-VIP is sent to MyVipActivity. Any other mode
     * does nothing. Accepted lines go to the confirmation dialog when InvpnApplication.isEnabled
     * is true, else are switched at once.
     */
    private void applyLineSelection(final VpnLine vpnLine) {
        if (vpnLine.getMode() == 0) {
            if (InvpnApplication.isEnabled) {
                showSelectServiceDialog(vpnLine);
            } else {
                switchLineDirectly(vpnLine);
            }
        } else if (vpnLine.getMode() == 1) {
            if (UserCache.getInstance().isVip(getApplicationContext())) {
                if (!VpnLineManager.getInstance().hasPrivilegeForLine(vpnLine)) {
                    ToastUtil.showLongToastText(getApplicationContext(), getResources().getString(R.string.select_privilege_toast));
                    VpnLineManager.getInstance().refreshLinesAsync(getApplicationContext());
                    VipGroups vipGroups = UserCache.getInstance().getVipGroup(getApplicationContext());
                    // The event is tracked only when the user's VIP group is known; the line's
                    // group fields are added only when findGroupById finds that group.
                    if (vipGroups != null) {
                        HashMap<String, Object> eventsMap = new HashMap<>();
                        eventsMap.put("user_group_id", vipGroups.getGroupId());
                        eventsMap.put("user_group_name", vipGroups.getGroupName());
                        GroupLine currentGroupLine = VpnLineManager.getInstance().findGroupById(vpnLine.getGroupId());
                        if (currentGroupLine != null) {
                            eventsMap.put("line_group_id", currentGroupLine.getGroupId());
                            eventsMap.put("line_group_name", currentGroupLine.getGroupName());
                        }
                        eventsMap.put("ip", vpnLine.getHost());
                        trackEvent("LineNoAuth", eventsMap);
                    }
                } else {
                    if (InvpnApplication.isEnabled) {
                        showSelectServiceDialog(vpnLine);
                    } else {
                        switchLineDirectly(vpnLine);
                    }
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), MyVipActivity.class);
                startActivity(intent);
            }
        }
    }


    /**
     * Null items are ignored. In auto mode every click is applied. In manual mode a click is
     * skipped only when it hits the saved line while InvpnApplication.isEnabled is true; tapping
     * the saved line with isEnabled false still re-applies it.
     */
    private void handleLineClick(final VpnLine vpnLine) {
        if (vpnLine == null) {
            return;
        }
        boolean isAuto = VpnLineManager.isAutoMode(getApplicationContext());
        AppLogger.logDebug(TAG, "isAutoSelect: " + isAuto + " currentLine:" + vpnLine);

        if (isAuto) {
            applyLineSelection(vpnLine);
        } else {
            VpnLine selectedVpn = VpnLineManager.getSelectedLine(getApplicationContext());
            AppLogger.logDebug(TAG, "selectedLine:" + selectedVpn);

            if (selectedVpn == null || !selectedVpn.equals(vpnLine) || !InvpnApplication.isEnabled) {
                applyLineSelection(vpnLine);
            }
        }
    }


    /**
     * Binds VpnLine entries to row views; a null list shows as an empty list.
     */
    private class LineAdapter extends BaseAdapter {

        private List<VpnLine> lines;
        private int selectedType;
        private VpnLine selectedLine;

        @Override
        public int getCount() {
            return lines == null ? 0 : lines.size();
        }

        @Override
        public VpnLine getItem(int i) {
            return lines == null ? null : lines.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            VpnLine vpnLine = getItem(i);
            // The saved line and selection mode are re-read only when row 0 is bound and cached in
            // fields for the rows after it, so rows rebound without row 0 use the values read at
            // the last row-0 bind.
            if (i == 0) {
                selectedLine = VpnLineManager.getSelectedLine(getApplicationContext());
                selectedType = VpnLineManager.getSelectMode(getApplicationContext());
            }
            // Recycled views are reused as they are; the check mark, name and signal views below
            // are set on every call, so state from an earlier row is overwritten.
            if (view == null) {
                view = View.inflate(getApplicationContext(), InvpnApplication.isPhone ? R.layout.layout_group_line_item : R.layout.layout_group_line_item_h, null);
            }
            // A row is checked only in manual mode and only when it equals the saved line.
            if (selectedType == VpnLineManager.MODE_MANUAL && (selectedLine != null && selectedLine.equals(vpnLine))) {
                view.findViewById(R.id.id_iv_line_checked).setBackgroundResource(R.drawable.line_btn_checked);
            } else {
                view.findViewById(R.id.id_iv_line_checked).setBackgroundResource(R.drawable.line_btn_unchecked);
            }
            ((TextView) view.findViewById(R.id.id_tv_line_name)).setText(getChineseLineName(vpnLine.getLineName()));
            updateSignalIcon(vpnLine, view);
            return view;
        }

        public void setLines(List<VpnLine> lines) {
            this.lines = lines;
        }
    }

    /**
     * Returns the name of the first entry whose language contains zh_cn, or an empty string when
     * the list is null, empty or has no match.
     */
    private String getChineseLineName(List<VpnLineName> names) {
        String name = "";
        if (names == null || names.size() <= 0) {
            return name;
        }
        for (VpnLineName vpnLineName : names) {
            if (vpnLineName.getLanguage().contains("zh_cn")) {
                name = vpnLineName.getName();
                break;
            }
        }
        return name;
    }

    /**
     * A test speed that is null or lacks "P" counts as not yet measured and shows the progress
     * view instead of the signal icon. A measured line whose test speed contains the fixed string
     * checked below gets the no-signal icon; the rest are graded by clientSignal against lineCount
     * + 1. Example: with lineCount 9 the cutoffs are 3 and 10, so signal 2 gets icon a, 5 gets b,
     * and 10 or more gets c.
     */
    private void updateSignalIcon(VpnLine vpnLine, View view) {
        int value = vpnLine.getClientSignal();
        String testSpeed = vpnLine.getClientTestSpeed();
        if (testSpeed == null || !testSpeed.contains("P")) {
            view.findViewById(R.id.id_iv_line_signal).setVisibility(View.GONE);
            view.findViewById(R.id.load_data_progress).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.load_data_progress).setVisibility(View.GONE);
            view.findViewById(R.id.id_iv_line_signal).setVisibility(View.VISIBLE);
            if (testSpeed.contains("\u8d85\u65f6")) {
                ((ImageView) view.findViewById(R.id.id_iv_line_signal)).setImageResource(R.drawable.delay_signal_no);
            } else {
                // Signal thresholds scale with the number of lines
                if (value <= 0.3 * (lineCount + 1)) {
                    ((ImageView) view.findViewById(R.id.id_iv_line_signal)).setImageResource(R.drawable.delay_signal_a);
                } else if (value > 0.3 * (lineCount + 1) && value < 1.0 * (lineCount + 1)) {
                    ((ImageView) view.findViewById(R.id.id_iv_line_signal)).setImageResource(R.drawable.delay_signal_b);
                } else {
                    ((ImageView) view.findViewById(R.id.id_iv_line_signal)).setImageResource(R.drawable.delay_signal_c);
                }
            }
        }
    }

    private String groupName;
    /**
     * Read from the groupId extra, -1 when absent, and used to filter the region's lines.
     */
    private int groupId;
    private boolean isVip;
    private boolean isAbroad;
    /**
     * Whether the list holds focus; onItemSelected restyles rows only while this is true.
     */
    private boolean listFocused;
    private MyListView linesList;
    private LineAdapter lineAdapter;
    private AppMessage appMessage;
    private CommonDlg confirmDialog;
    /**
     * Row last highlighted by onItemSelected, kept so it can be restored and shrunk when another
     * row is selected.
     */
    private View selectedItemView;

    /**
     * Created in the activity, so it runs on the main thread. Any message first cancels the
     * progress display. 257 comes from the dialog confirm path and also dismisses the dialog; 258
     * comes from the direct path. Both refresh the list, set RESULT_OK and finish.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (appMessage != null) {
                appMessage.cancelProgress();
            }
            switch (msg.what) {
                case 257:
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    lineAdapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 258:
                    lineAdapter.notifyDataSetChanged();
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (InvpnApplication.isPhone) {
            setContentView(R.layout.layout_group_line);
        } else {
            setContentView(R.layout.layout_group_line_h);
        }

        // The four extras below decide which lines appear: region list, group, and whether VIP
        // lines are kept.
        groupName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getIntExtra("groupId", -1);
        isVip = getIntent().getBooleanExtra("isVIP", false);
        isAbroad = getIntent().getBooleanExtra("isAbroad", false);
        AppLogger.logDebug(TAG, "groupName = " + groupName + "   groupId = " + groupId);

        appMessage = new AppMessage();

        linesList = findViewById(R.id.lines_list);
        linesList.setOnItemClickListener(this);
        linesList.setOnFocusChangeListener(this);
        linesList.setOnItemSelectedListener(this);
        linesList.setItemsCanFocus(true);

        VpnLineManager vpnLineManager = VpnLineManager.getInstance();
        List<VpnLine> vpnLines;
        if (isAbroad) {
            vpnLines = vpnLineManager.getLines(FRAGMENT_B_KEY);
        } else {
            vpnLines = vpnLineManager.getLines(FRAGMENT_A_KEY);
        }
        // Counted before filtering, so signal cutoffs depend on the region's full list, not on how
        // many rows this group shows.
        lineCount = vpnLines == null ? 0 : vpnLines.size();
        // Filtering by group and VIP flag decides the rows; lineCount above stays unaffected.
        vpnLines = vpnLineManager.filterLinesByGroup(vpnLines, groupId, isVip);
        lineAdapter = new LineAdapter();
        lineAdapter.setLines(vpnLines);
        linesList.setAdapter(lineAdapter);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the list's own focus changes are recorded.
        switch (view.getId()) {
            case R.id.lines_list:
                listFocused = hasFocus;
                break;
            default:
                break;
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item comes from the adapter, so a click maps straight to the VpnLine bound at that
        // position.
        VpnLine vpnLine = lineAdapter.getItem(i);
        handleLineClick(vpnLine);
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
    }

    @Override
    @SensorsDataInstrumented
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Restyling runs only with list focus, so selections made while focus is elsewhere leave
        // rows as they are and selectedItemView keeps the last highlighted row.
        if (listFocused) {
            if (selectedItemView != null) {
                View viewType = selectedItemView.findViewById(R.id.id_group_line_item_layout);
                if (viewType != null) {
                    viewType.setBackground(getResources().getDrawable(R.drawable.shape_line_card));
                }
                selectedItemView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_small_2));

            }

            if (view != null) {
                // Brought to front so the enlarged row is drawn over its neighbours.
                view.bringToFront();
                View viewType = view.findViewById(R.id.id_group_line_item_layout);
                if (viewType != null) {
                    viewType.setBackground(getResources().getDrawable(R.drawable.shape_line_card_foucs));
                }
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_big_2));
                selectedItemView = view;
            }
        }
        // The auto-track helper records the selection whether or not the list has focus.
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * A showing dialog is dismissed before a new one replaces confirmDialog, so at most one is on
     * screen. Only the confirm callback saves anything: it sets manual mode, saves the line and
     * posts 257, which dismisses the dialog and closes the activity.
     */
    private void showSelectServiceDialog(final VpnLine vpnLine) {
        Dialog dialog = confirmDialog;
        if (dialog != null && dialog.isShowing()) {
            confirmDialog.dismiss();
        }
        AnalyticsUtils.showStringResAlert(R.string.select_service_toast);
        confirmDialog = new CommonDlg(this)
                .setTitleText(getResources().getString(R.string.select_service_toast))
                .setCancelText(getResources().getString(R.string.cancel))
                .setConfirmText(getResources().getString(R.string.confirm))
                .setSureClickListener(new CommonDlg.onSureClickListener() {

                    @Override
                    public void onSure(String vcCode) {
                        VpnLineManager.setSelectMode(getApplicationContext(), VpnLineManager.MODE_MANUAL);
                        VpnLineManager.saveSelectedLine(getApplicationContext(), vpnLine);
                        handler.sendEmptyMessage(257);
                    }
                });
        confirmDialog.show();
    }

    /**
     * Same save as the dialog's confirm callback but without asking; it posts 258, which skips the
     * dialog dismissal before closing.
     */
    private void switchLineDirectly(VpnLine vpnLine) {
        VpnLineManager.setSelectMode(getApplicationContext(), VpnLineManager.MODE_MANUAL);
        VpnLineManager.saveSelectedLine(getApplicationContext(), vpnLine);
        handler.sendEmptyMessage(258);
    }
}
