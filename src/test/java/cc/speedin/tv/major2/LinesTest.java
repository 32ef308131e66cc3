/*
 * Follows a line choice across three screens. mainScreen goes through the launcher's splash to
 * InvpnActivity, openGroup opens SelectServiceActivity and then the named group's
 * GroupLineActivity, and pickRow clicks a row in its list. Since each screen is built on its own,
 * results travel back by hand with returnResult: first from the group to the selector, then from
 * the selector to the main screen. The fields main and select keep the screens openGroup opened,
 * so the test can hand results into them.
 */
package cc.speedin.tv.major2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.ui.MyVipActivity;
import cc.speedin.tv.major2.ui.vpnline.GroupLineActivity;
import cc.speedin.tv.major2.ui.vpnline.SelectServiceActivity;

/** Choosing a line: main screen -> SelectServiceActivity -> a group -> GroupLineActivity. */
public class LinesTest extends AppTestBase {

    /**
     * The main screen as the launcher reaches it on a later start (protocol accepted before):
     * SplashActivity, then InvpnActivity, which logs the device in as a guest and loads the lines.
     */
    static ActivityController<InvpnActivity> mainScreen() {
        CommonUtils.saveBooleanPreference(app(), "user_agree_protocol", true);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // 2.5 s lets the splash finish and record its start of InvpnActivity; that intent then
        // builds the main screen.
        idle(2500);
        Intent next = shadowOf(app()).getNextStartedActivity();
        ActivityController<InvpnActivity> main = Robolectric.buildActivity(InvpnActivity.class, next).setup();
        // 2 s for the guest login and the line list to arrive.
        idle(2000);
        return main;
    }

    /** Hands a screen's result to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        // The caller receives the result as the answer to the callee's own start intent, with the
        // code and data the callee set.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private ActivityController<InvpnActivity> main;
    private SelectServiceActivity select;

    /** The line list of a group, opened from the main screen through the group's card. */
    private GroupLineActivity openGroup(String groupName) {
        main = mainScreen();
        main.get().findViewById(R.id.rl_current_line).performClick();
        select = (SelectServiceActivity) startNext();
        idle(2000);
        // Each child of root_view is a group card; only a card whose name text matches exactly is
        // clicked, and cards without a name view are passed over.
        ViewGroup cards = select.findViewById(R.id.root_view);
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView name = cards.getChildAt(i).findViewById(R.id.id_tv_group_name);
            if (name != null && groupName.contentEquals(name.getText())) {
                cards.getChildAt(i).performClick();
                GroupLineActivity group = (GroupLineActivity) startNext();
                idle(100);
                return group;
            }
        }
        throw new AssertionError("no group " + groupName);
    }

    /** Presses the line in the given row; returns the row. */
    private static View pickRow(GroupLineActivity group, int row) {
        ListView list = group.findViewById(R.id.lines_list);
        View view = list.getChildAt(row);
        // The row index is used as both position and id; a child index equals the list position
        // only while the list is unscrolled, so rows are counted from the top.
        list.performItemClick(view, row, row);
        idle(100);
        return view;
    }

    @Test
    public void pickedLineIsSavedAndShownOnTheMainScreen() {
        GroupLineActivity group = openGroup("Free abroad");
        View row = pickRow(group, 0);
        assertEquals("Abroad 1", ((TextView) row.findViewById(R.id.id_tv_line_name)).getText().toString());
        // the ping has answered: the signal icon shows instead of the progress
        assertEquals(View.VISIBLE, row.findViewById(R.id.id_iv_line_signal).getVisibility());

        returnResult(group, select);
        returnResult(select, main.get());
        // Pausing and resuming puts the main screen through onResume again before its text is
        // read.
        main.pause().resume();
        // contains, not equals, since the saved text holds more than the line's name.
        assertTrue(CommonUtils.getStringPreference(app(), "user_select_line", "").contains("Abroad 1"));
        assertEquals("Abroad 1", ((TextView) main.get().findViewById(R.id.text_current_line)).getText().toString());
    }

    @Test
    public void vipLineForFreeUserLeadsToTheVipShop() {
        GroupLineActivity group = openGroup("VIP");
        pickRow(group, 0);
        // A free guest picking a VIP row is sent to the VIP shop, and no line is saved.
        assertEquals(MyVipActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", CommonUtils.getStringPreference(app(), "user_select_line", ""));
    }
}
