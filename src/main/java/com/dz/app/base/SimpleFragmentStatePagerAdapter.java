/*
 * Pager adapter like the plain fragment one but built on FragmentStatePagerAdapter, which saves
 * and destroys off-screen fragments. It reports every page as changed, so the pager rebuilds pages
 * from the list.
 */
package com.dz.app.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SimpleFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final List<? extends BaseFragment> data;
    private final String[] titles;
    /**
     * Pages built this way have no titles.
     */
    public SimpleFragmentStatePagerAdapter(FragmentManager fm, List<? extends BaseFragment> data) {
        this(fm, data, null);
    }

    public SimpleFragmentStatePagerAdapter(FragmentManager fm, List<? extends BaseFragment> data, String[] titles) {
        super(fm);
        this.data = data;
        this.titles = titles;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // A titles array shorter than the list yields null for the extra pages.
        if (titles == null || titles.length <= position) {
            return null;
        }
        return titles[position];
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and recreate every page through getItem, so
     * changes to the backing list appear.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NotNull
    @Override
    public BaseFragment getItem(int position) {
        // A null list fails with NullPointerException "no fragments."; an out-of-range position
        // fails with IndexOutOfBoundsException giving size and position.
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
