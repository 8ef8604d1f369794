/*
 * Backs a ViewPager with a list of fragments filled by addFragment. getItem and getCount read
 * straight from that list, so all fragments should be added before the adapter is set on the
 * pager.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, one fragment each, in the order they are added.
 */
public class RecyclerViewFragmentAdapter extends FragmentPagerAdapter {
    protected List<Fragment> fragments = new ArrayList<>();

    public RecyclerViewFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
