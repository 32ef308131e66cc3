/*
 * Logs in as the VIP account and opens VipActivityNew. It then checks the custom-VIP line against
 * the account's VIP group end, the two tab titles, and the goods on the pager's current page.
 * Moving focus to the second tab must switch the pager to the SVIP goods. tabText and shownGoods
 * read straight from the view tree: the first child of a tab, and the goods list in the current
 * page's fragment.
 */
package cc.speedin.tv.major2.ui;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import cc.speedin.tv.major2.AppTestBase;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.DateTimeUtil;
import cc.speedin.tv.major2.common.util.UserCache;

/** VipActivityNew (nothing in the app starts it): the VIP and SVIP pages of "SpeedinVIP", and a VIP group's end. */
public class VipTabsTest extends AppTestBase {

    @Test
    public void vipAndSvipTabsShowTheirGoods() {
        VipShopTest.logIn("vip@example.com", "vip12345");
        VipActivityNew screen = Robolectric.buildActivity(VipActivityNew.class).setup().get();
        idle(2000);
        // Both sides use UserCache's VIP group end, so the check holds for whatever end the login
        // cached.
        assertEquals("Custom VIP until " + DateTimeUtil.formatDateTimeMinutes(UserCache.getInstance().getVipGroup(app()).getEnd()),
                ((TextView) screen.findViewById(R.id.id_vip_customized_limit)).getText().toString());
        ViewGroup tabs = screen.findViewById(R.id.id_tab_layout);
        assertEquals(List.of(screen.getString(R.string.vip_tap_name_0), screen.getString(R.string.vip_tap_name_1)), List.of(tabText(tabs, 0), tabText(tabs, 1)));
        ViewPager pager = screen.findViewById(R.id.vip_viewpager);
        // The first five of the VIP page (its own category, then VIP_SUBSCRIPTION's "VIP monthly").
        assertEquals(List.of("VIP 30 days", "VIP 90 days", "VIP 180 days", "VIP 360 days", "VIP 7 days"), shownGoods(pager));

        // The remote moves the focus to the second tab.
        tabs.getChildAt(1).requestFocus();
        // Only focus is moved, with no click; this wait lets the tab's focus handling switch the
        // pager page.
        idle(500);
        assertEquals(List.of("SVIP 30 days", "SVIP 360 days"), shownGoods(pager));
    }

    private static String tabText(ViewGroup tabs, int position) {
        // Each tab must be a ViewGroup whose first child is its TextView; any other layout throws
        // ClassCastException here.
        return ((TextView) ((ViewGroup) tabs.getChildAt(position)).getChildAt(0)).getText().toString();
    }

    /** The goods names on the page the pager shows. */
    private static List<String> shownGoods(ViewPager pager) {
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // requireView throws IllegalStateException if the fragment that getItem returns has no
        // view. As in the shop test, only laid-out rows are read.
        RecyclerView list = adapter.getItem(pager.getCurrentItem()).requireView().findViewById(R.id.id_vip_goods_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.id_vip_goods_name)).getText().toString());
        }
        return names;
    }
}
