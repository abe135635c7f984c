/*
 * Pages through a caller-supplied list of fragments held by reference and returned by position.
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page's fragment is resumed, while
 * the others stay at STARTED.
 */
package com.dz.app.main.launcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GuideAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public GuideAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NotNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


}
