/*
 * Hosts four list pages in a ViewPager, each an HSHKPagerFragment built with its own StockType,
 * and keeps them in step with a ScrollTabView strip. A launch bundle carries the starting tab and
 * the sort settings. initContentView builds the pages, links the tabs and the pager in both
 * directions, then selects the starting page. Selecting a page moves the tab highlight and calls
 * showFragment, so only the selected page is marked shown. Scroll callbacks from the list
 * fragments switch the pager's touch interception on and off.
 */
package com.dz.app.main.market.hkstock.hkhs.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dz.app.R;
import com.dz.app.base.AppBaseActivity;
import com.dz.app.base.BaseActivity;
import com.dz.app.base.BaseFragment;
import com.dz.app.base.SimpleFragmentPagerAdapter;
import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.fragment.AbsBasicListStockQuoteFragment;
import com.dz.app.main.market.hkstock.hkhs.fragment.HSHKPagerFragment;
import com.velvono.quote.StockType;
import com.velvono.quote.chart.Intercept;
import com.velvono.quote.entity.ViewItem;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.widget.NewViewPager;
import com.velvono.widget.ScrollTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 港股通
 */
public class HSHKStockActivity extends AppBaseActivity implements Intercept, AbsBasicListStockQuoteFragment.OnBasicScrollListener {

    /**
     * Tab indexes that must match the order in which initContentView adds the fragments (0 and 1
     * first, then 2 and 3), because the launch index is compared against them.
     */
    public static final int HGT_POSITION = 2;
    public static final int SGT_POSITION = 3;
    public static final int GGT_H_POSITION = 0;
    public static final int GGT_S_POSITION = 1;

    private ScrollTabView mScrollTabView;
    private NewViewPager mViewPager;
    /**
     * Number of pages, also used as the offscreen limit so every page stays alive once created.
     */
    private static final int MAX_TABS = 4;
    private final List<BaseFragment> mFragments = new ArrayList<>(MAX_TABS);

    /**
     * Wraps createBundle with the resolved title string; type is the page's own index when it is
     * the launch page, otherwise -1.
     */
    private HSHKPagerFragment createFragment(int titleId, int type, ViewSimpleStock stock, int sortType, int desc) {
        HSHKPagerFragment fragment = new HSHKPagerFragment();
        fragment.setArguments(createBundle(getString(titleId), type, stock, sortType, desc));
        return fragment;
    }

    private Bundle createBundle(String title, int type, ViewSimpleStock stock, int sortType, int desc) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("object", new SimpleStock(stock));
        arguments.putString("title", title);
        arguments.putInt("type", type);
        arguments.putInt("arg1", sortType);
        arguments.putInt("arg2", desc);
        return arguments;
    }

    /**
     * Hides every other page that still reports itself shown, then shows page i, so at most one
     * page is active after the call; i must be within 0..size-1 or get throws.
     */
    private void showFragment(int i) {
        int size = mFragments.size();
        for (int k = 0; k < size; k++) {
            BaseFragment fragment = mFragments.get(k);
            //两个都显示了，让当前的先显示
            if (k != i && fragment.isFragmentShown()) {
                fragment.onFragmentHidden();
            }
        }

        BaseFragment fragment = mFragments.get(i);
        if (fragment != null) {
            fragment.onFragmentShown();
        }
    }

    /**
     * Opens on the first tab with sortType 2 and desc 1, the same values initContentView uses when
     * there are no extras.
     */
    public static void start(Context context) {
        start(context, 0, 2, 1);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_market_hshk;
    }

    @Override
    protected void initContentView(View parent) {
        Bundle bundle = getIntent().getExtras();
        // These defaults apply only when there are no extras; if a bundle lacks arg1 or arg2,
        // Bundle.getInt yields 0 instead.
        int index = 0, sortType = 2, desc = 1;
        if (bundle != null) {
            index = bundle.getInt("arg", 0);
            sortType = bundle.getInt("arg1");
            desc = bundle.getInt("arg2");
        }

        mViewPager = parent.findViewById(R.id.view_pager_id);
        mScrollTabView = parent.findViewById(R.id.hshkScrollTabViewId);

        //初始化列数据
        //沪港通
        mFragments.add(createFragment(R.string.hk_sh, GGT_H_POSITION == index ? index : -1, StockType.HK_HKSH_STOCK, sortType, desc));
        //深港通
        mFragments.add(createFragment(R.string.hk_sz, GGT_S_POSITION == index ? index : -1, StockType.HK_HKSZ_STOCK, sortType, desc));
        //港沪
        mFragments.add(createFragment(R.string.sh_hk, HGT_POSITION == index ? index : -1, StockType.HS_SHHK_STOCK, sortType, desc));
        //港深
        mFragments.add(createFragment(R.string.sz_hk, SGT_POSITION == index ? index : -1, StockType.HS_SZHK_STOCK, sortType, desc));

        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), mFragments);

        // With four pages, a limit of four keeps all of them attached, so switching tabs does not
        // recreate the fragments.
        mViewPager.setOffscreenPageLimit(MAX_TABS);
        mViewPager.setAdapter(adapter);

        String[] strings = getResources().getStringArray(R.array.hshk_tabs);

        List<ViewItem> items = new ArrayList<>();
        List<Float> weightList = new ArrayList<>();

        for (int i = 0; i < strings.length; i++) {
            // The first two tabs get weight 1.2 and the rest get 0.8, giving the first two wider
            // slots; each item's id is its index as a string.
            float weight = i < 2 ? 1.2f : 0.8f;
            items.add(ViewItem.Companion.createItem(strings[i], String.valueOf(i), false));
            weightList.add(weight);
        }
        mScrollTabView.setWeightList(weightList);

        // Tab clicks move the pager, and the page listener below moves the tab back, so both stay
        // on the same position.
        mScrollTabView.addTabsStretchText(items, (view, item, position) -> mViewPager.setCurrentItem(position));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mScrollTabView.setCurrentItem(position);
                mScrollTabView.clickItem(position);
                showFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // An out-of-range launch index falls back to the first page, e.g. 5 or -1 gives 0; passing
        // false jumps straight there without smooth scrolling.
        int currentItem = index >= mFragments.size() || index < 0 ? 0 : index;
        mViewPager.setCurrentItem(currentItem, false);
    }

    @Override
    protected void initContentData() {
        setTitle(R.string.hs_hk);
    }

    @Override
    public void onScrollChanged(boolean parentScroll, boolean down) {
        if (mViewPager != null) {
            mViewPager.getTouchInterceptHelper().setNeedIntercept(false);
            if (down) {
                mViewPager.getTouchInterceptHelper().setNeedIntercept(true);
            }
        }
    }

    @Override
    public void onScrollStop() {
        if (mViewPager != null) {
            mViewPager.getTouchInterceptHelper().setNeedIntercept(true);
        }
    }

    @Override
    public void setNeedIntercept(boolean needIntercept) {
        if (mViewPager != null) {
            mViewPager.getTouchInterceptHelper().setNeedIntercept(needIntercept);
        }
    }

    /**
     * Packs index, sortType and desc under arg, arg1 and arg2, the keys that initContentView reads
     * back.
     */
    public static void start(Context context, int index, int sortType, int desc) {
        Bundle arguments = new Bundle();
        arguments.putInt("arg", index);
        arguments.putInt("arg1", sortType);
        arguments.putInt("arg2", desc);
        BaseActivity.start(context, arguments, HSHKStockActivity.class);
    }
}
