/*
 * Serves a fixed list of fragments as the pages of a FragmentPagerAdapter, one page per entry in
 * list order.
 */
package cc.speedin.tv.major2.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is copied, so later changes to the caller's list do not change the pages or
        // their count.
        this.fragments = new ArrayList<>();
        this.fragments.addAll(fragments);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


}
