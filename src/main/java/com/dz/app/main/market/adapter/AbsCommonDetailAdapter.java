/*
 * Serves a fragment pager from a private copy of a stock list, creating each page lazily through
 * the subclass hook createFragment and caching it by position. getItem adds the stock under
 * "object" and its index under "arg" to the new fragment's arguments before caching it, so later
 * getItem and getFragment calls return that same instance. showFragment walks the cached pages and
 * tells each BaseFragment whether it is the current one.
 */
package com.dz.app.main.market.adapter;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dz.app.base.BaseFragment;
import com.dz.app.base.BaseStock;
import com.dz.common.BUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCommonDetailAdapter<T extends BaseStock> extends FragmentPagerAdapter {

    private final List<T> mList;
    private final SparseArray<Fragment> mFragments;

    /**
     * size only sets the initial capacity of the new list; it holds exactly the given stocks, so
     * later changes to the caller's list do not affect getCount.
     */
    public AbsCommonDetailAdapter(FragmentManager fm, List<T> stocks, int size) {
        super(fm);
        mList = new ArrayList<>(size);
        mList.addAll(stocks);
        mFragments = new SparseArray<>(stocks.size());
    }

    @Override
    public Fragment getItem(int position) {
        T data = mList.get(position);
        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            fragment = createFragment(data, position);
            // A null fragment is returned without being cached, so the next call for this position
            // tries createFragment again.
            if (fragment == null) {
                return null;
            }
            // Arguments the subclass already set are kept and extended, not replaced.
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putParcelable("object", data);
            bundle.putInt("arg", position);
            fragment.setArguments(bundle);
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public T getItemData(int position) {
        if (position >= 0 && position < getCount()) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    public void showFragment(int position) {
        if (position >= 0) {
            // Only positions already created are visited; if position is not cached yet, every
            // cached BaseFragment gets onFragmentHidden.
            for (int index : BUtils.keys(mFragments)) {
                Fragment currentFragment = mFragments.get(index);
                if (currentFragment == null || !(currentFragment instanceof BaseFragment)) {
                    continue;
                }
                BaseFragment fragment = (BaseFragment) currentFragment;
                if (index != position) {
                    fragment.onFragmentHidden();
                } else {
                    fragment.onFragmentShown();
                }
            }
        }
    }

    protected abstract Fragment createFragment(T data, int position);

    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }

    public List<T> getList() {
        return mList;
    }
}
