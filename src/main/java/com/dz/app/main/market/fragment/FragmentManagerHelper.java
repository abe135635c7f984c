/*
 * Keeps two maps keyed by the same tag, one holding fragments and one holding their container
 * views, so that showing one tag hides every other registered pair. add, remove and clear always
 * change both maps together. show first runs hideAll, then makes the chosen container visible and
 * calls onFragmentShown on its fragment. A null or empty tag is ignored by add and remove, and
 * makes get and getContainerView return null.
 */
package com.dz.app.main.market.fragment;

import android.text.TextUtils;
import android.view.View;

import com.dz.app.base.BaseFragment;

import java.util.HashMap;
import java.util.Set;

public class FragmentManagerHelper {
    private final HashMap<String, BaseFragment> mFragments = new HashMap<>();
    private final HashMap<String ,View> mContainerMap = new HashMap<>();

    /**
     * A repeated tag replaces the earlier pair. Either argument may be null, and show, hide and
     * hideAll then skip that side.
     */
    public void add(String tag, View containerView, BaseFragment fragment){
        if(!TextUtils.isEmpty(tag)) {
            mFragments.put(tag, fragment);
            mContainerMap.put(tag, containerView);
        }
    }

    public BaseFragment get(String tag){
        if(!TextUtils.isEmpty(tag)){
            return mFragments.get(tag);
        }
        return null;
    }

    public View getContainerView(String tag){
        if(!TextUtils.isEmpty(tag)){
            return mContainerMap.get(tag);
        }
        return null;
    }

    public void remove(String tag){
        if(!TextUtils.isEmpty(tag)){
            mFragments.remove(tag);
            mContainerMap.remove(tag);
        }
    }

    public void clear(){
        mFragments.clear();
        mContainerMap.clear();
    }

    /**
     * Also hides the pair that show is about to reveal, so the target fragment gets
     * onFragmentHidden just before onFragmentShown.
     */
    private void hideAll(){
        Set<String> keySet = mFragments.keySet();
        for(String key : keySet) {
            BaseFragment fragment = mFragments.get(key);
            View container = mContainerMap.get(key);
            if (fragment != null) {
                fragment.onFragmentHidden();
            }
            if(container != null){
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An unknown or empty tag still hides everything and leaves no container visible.
     */
    public void show(String tag){
        hideAll();
        BaseFragment fragment = get(tag);
        View container = getContainerView(tag);
        if(container != null){
            container.setVisibility(View.VISIBLE);
        }
        if(fragment != null){
            fragment.onFragmentShown();
        }
    }

    public void hide(String tag) {
        BaseFragment fragment = get(tag);
        View container = getContainerView(tag);
        if (fragment != null) {
            fragment.onFragmentHidden();
        }
        if(container != null){
            container.setVisibility(View.GONE);
        }
    }
}
