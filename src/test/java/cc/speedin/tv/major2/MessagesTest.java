package cc.speedin.tv.major2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.SchemeRouter;
import cc.speedin.tv.major2.ui.message.MessageDetailActivity;
import cc.speedin.tv.major2.ui.message.MyMsgActivity;
import cc.speedin.tv.major2.ui.user.LoginActivity;

/** Issue 12: the message list (speedin://myMessage), its detail, the unread count (stub seed of data.json). */
public class MessagesTest extends AppTestBase {

    @Test
    public void listShowsTheUsersMessagesAndOpeningOneMarksItRead() {
        // This account's seed has three unread messages, so there are three rows and the count
        // starts at 3.
        Activity list = openList("vip@example.com", "vip12345");
        ListView lv = list.findViewById(R.id.lv);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Your VIP is active", title(lv, 0));
        assertEquals(3, CommonUtils.getIntPreference(app(), "unread_count", 0));

        // Clicking row 1 records its id in read_msg_list as "[102]" and lowers the count from 3 to
        // 2 by the time the detail screen has been created from the started intent.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup().get();
        assertEquals("Keep your account safe", ((TextView) detail.findViewById(R.id.message_detail_title)).getText().toString());
        assertEquals("[102]", CommonUtils.getStringPreference(app(), "read_msg_list", ""));
        assertEquals(2, CommonUtils.getIntPreference(app(), "unread_count", 0));

        detail.onBackPressed();
        // Passes the detail's result code and intent back to the list as the system would on
        // return; the colour checks below depend on this hand-off.
        shadowOf(list).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle(100);
        // The read row's title takes my_msg_time's colour, while unread row 0 keeps a different
        // one, so both checks compare against that resource.
        int readColour = app().getColor(R.color.my_msg_time);
        assertEquals(readColour, ((TextView) lv.getChildAt(1).findViewById(R.id.messagecenter_listitem_title)).getCurrentTextColor());
        assertTrue(readColour != ((TextView) lv.getChildAt(0).findViewById(R.id.messagecenter_listitem_title)).getCurrentTextColor());
    }

    @Test
    public void emptyListShowsTheEmptyText() {
        // An account with no messages gets an empty adapter, and the empty-list text appears as a
        // toast rather than as a view.
        Activity list = openList("free@example.com", "free12345");
        assertEquals(0, ((ListView) list.findViewById(R.id.lv)).getAdapter().getCount());
        assertEquals(app().getString(R.string.mine_message_empty), ShadowToast.getTextOfLatestToast());
    }

    /** speedin://mymessagedetail?messageId=N loads that message from the server (a guest sees 104-105); a url shows in the WebView. */
    @Test
    public void detailLinkLoadsTheMessageById() {
        // No login comes first, so this runs as the guest, whose messages include 104.
        SchemeRouter.navigate(app(), "speedin://mymessagedetail?messageId=104");
        Activity detail = startNext();
        idle(1000);
        WebView web = detail.findViewById(R.id.id_wb_message);
        assertEquals(View.VISIBLE, web.getVisibility());
        // Only the path's end is checked, because the host comes from the server address chosen at
        // run time.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/messages/page/104.html"));
    }

    /** The main screen's guest login asks the module switches; with messages on, the unread count is kept (104-105). */
    @Test
    public void startKeepsTheUnreadCount() {
        // Nothing is logged in or routed; building the main screen and waiting 2.5 s is enough for
        // its startup requests to store the guest's count of 2.
        Robolectric.buildActivity(InvpnActivity.class).setup();
        idle(2500);
        assertEquals(2, CommonUtils.getIntPreference(app(), "unread_count", 0));
    }

    /** Logs in on the login screen's password tab, then opens the list by its link. */
    private static Activity openList(String email, String password) {
        // The tab click comes first so that the password form is the one filled and submitted.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.id_login_tab).performClick();
        ((EditText) login.findViewById(R.id.id_et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.id_et_login_pwd)).setText(password);
        login.findViewById(R.id.id_btn_login_submit).performClick();
        idle(1500);
        // A finishing login screen shows the login succeeded; clearing what it started makes
        // startNext return the list and not a screen the login opened.
        assertTrue(login.isFinishing());
        shadowOf(app()).clearNextStartedActivities();

        SchemeRouter.navigate(app(), "speedin://myMessage");
        Activity list = startNext();
        assertTrue(list instanceof MyMsgActivity);
        idle(1500);
        return list;
    }

    /**
     * Reads a row by child position, which matches the adapter position only while the list is
     * unscrolled; all the rows here fit on screen.
     */
    private static String title(ListView lv, int row) {
        return ((TextView) lv.getChildAt(row).findViewById(R.id.messagecenter_listitem_title)).getText().toString();
    }
}
