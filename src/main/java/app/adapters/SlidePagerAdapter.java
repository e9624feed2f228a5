/*
 * Builds one pager page per entry in positions. Each page is a PermissionSlideFragment that gets
 * the entry's value as its slide index and the list size as its count.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.permissions.PermissionSlideFragment;

import java.util.List;

public class SlidePagerAdapter extends FragmentPagerAdapter {

    /**
     * Entry i is the slide index shown on page i. For example, [0, 2, 6] shows three pages and
     * skips the other slides.
     */
    private List<Integer> positions;

    public SlidePagerAdapter(FragmentManager manager, int behavior, List<Integer> positions) {
        super(manager, behavior);
        this.positions = positions;
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Fragment getItem(int position) {
        return PermissionSlideFragment.newInstance(positions.get(position), getCount());
    }

}
