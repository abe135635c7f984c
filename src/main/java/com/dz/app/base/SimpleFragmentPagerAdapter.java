/*
 * Pager adapter that serves a fixed list of fragments and optional page titles to a ViewPager
 * through FragmentPagerAdapter.
 */
package com.dz.app.base;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvono.app.AbsBaseFragment;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter{
    private final List<? extends AbsBaseFragment> data;
    private final String[] titles;
    /**
     * Pages built this way have no titles.
     */
    public SimpleFragmentPagerAdapter(FragmentManager fm, List<? extends AbsBaseFragment> data) {
        this(fm, data, null);
    }

    public SimpleFragmentPagerAdapter(FragmentManager fm, List<? extends AbsBaseFragment> data, String[] titles) {
        super(fm);
        this.data = data;
        this.titles = titles;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // A titles array shorter than the list yields null for the extra pages, e.g. 2 titles with
        // position 2.
        if (titles == null || titles.length <= position) {
            return null;
        }
        return titles[position];
    }

    @NotNull
    @Override
    public AbsBaseFragment getItem(int position) {
        // A null list fails with NullPointerException "no fragments."; an out-of-range position
        // fails with, e.g., "fragment size=3, position=3".
        if (data == null || position < 0 || position >= data.size()) {
            Objects.requireNonNull(data, "no fragments.");
            int size = data == null? 0: data.size();
            throw new IndexOutOfBoundsException("fragment size=" + size + ", position=" + position);
        }
        return data.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return data == null? 0: data.size();
    }
}
