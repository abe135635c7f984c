/*
 * Hosts a two-page ViewPager, OptionalFragment then QuotationFragment, under a ScrollTabView
 * header that also has theme, search and message buttons. initLayout finds the views and view
 * models. initData then wires the listeners, observes the unread message count and posts
 * initFragments 10 ms later, so mFragments stays null until that post runs. Page changes go
 * through showFragment, which calls onFragmentShown on the selected child and onFragmentHidden on
 * the others. This fragment's own shown and hidden callbacks use the same method, where -1 hides
 * every page. Activity results are forwarded to the current page, and message events refresh the
 * quote permission or the network state.
 */
package com.dz.app.main.market.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.dz.app.R;
import com.dz.app.base.BaseFragment;
import com.dz.app.base.SimpleFragmentPagerAdapter;
import com.dz.app.main.market.widget.QuoteStateDescView;
import com.dz.app.main.optional.fragment.OptionalFragment;
import com.dz.app.main.optional.presenter.NewOptionalPresenter;
import com.dz.app.main.search.GlobalSearchActivity;
import com.dz.app.main.service.viewmodel.SettingViewModel;
import com.dz.app.main.service.viewmodel.UserViewModel;
import com.dz.app.manager.Setting;
import com.dz.app.net.NetHelper;
import com.dz.common.DzUtilsKt;
import com.velvono.app.MessageEvent;
import com.velvono.util.LogUtils;
import com.velvono.widget.ScrollTabView;

import java.util.ArrayList;
import java.util.List;

public class MarketFragment extends BaseFragment {

    private ViewPager mViewPager = null;
    private TextView mHeaderIv = null;
    private ImageView mSearchIv = null;
    private TextView mMessageIv = null;
    private View unReadMsgView = null;
    private ScrollTabView mScrollTabView = null;

    private List<BaseFragment> mFragments;
    private UserViewModel userViewModel;
    private SettingViewModel settingViewModel;
    private QuoteStateDescView mQuoteStateDescView;

    private View mNetView;
    private NetHelper mNetHelper = null;

    public static MarketFragment create() {
        MarketFragment fragment = new MarketFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fragmentShow", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Setting the offscreen limit to the page count (2) keeps both pages alive, so switching tabs
     * does not recreate them.
     */
    private void initFragments() {
        int size = 2;
        mFragments = new ArrayList<>(size);
        mFragments.add(new OptionalFragment());
        mFragments.add(new QuotationFragment());

        mViewPager.setOffscreenPageLimit(mFragments.size());
        // Every swipe or setCurrentItem call reaches showFragment, so the children's shown state
        // follows the visible page.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showFragment(position);
            }
        });
        mViewPager.setAdapter(new SimpleFragmentPagerAdapter(getChildFragmentManager(), mFragments));
    }

    @Override
    public int getLayoutResource() {
        return R.layout.dz_fragment_market;
    }

    @Override
    public boolean isNeedEventBus() {
        return true;
    }


    @Override
    public void initData() {
        // The group popup is closed before the page switch. An exception here, such as a null
        // pager after initLayout returned early, is only logged.
        mScrollTabView.setOnItemSelectedListener((view, item, position) -> {
            try {
                NewOptionalPresenter.Companion.dismissMoreGroupPopupWindow();
                mViewPager.setCurrentItem(position);
            } catch (Exception e) {
                LogUtils.ERROR.e("行情","切换自选&行情异常，原因是："+e);
            }
        });

        mHeaderIv.setOnClickListener(this::onHeaderClicked);
        mSearchIv.setOnClickListener(this::onSearchClicked);
        // 消息
        mMessageIv.setOnClickListener(this::onMessageClicked);
        // The 10 ms post runs page creation after the rest of initData. Until it runs, mFragments
        // is null.
        post(this::initFragments, 10);
        // The red dot is visible only for a positive count.
        userViewModel.getUnreadMsgCount().observe(this, count -> {
            unReadMsgView.setVisibility(count > 0
                    ? View.VISIBLE
                    : View.GONE);
        });
    }

    protected void onHeaderClicked(View v) {
        // The value s from the callback is saved as the theme item of the general settings. The
        // callback must return a value, so it returns null.
        DzUtilsKt.switchTheme(getContext(), s -> {
            settingViewModel.updateItemSetting(Setting.GENERAL, "theme", s);
            return null;
        });
    }

    protected void onSearchClicked(View v) {
        GlobalSearchActivity.Companion.start(getContext(), -1,0);
    }

    protected void onMessageClicked(View view){
        DzUtilsKt.clickMessageIcon(getContext());
    }

    /**
     * Returns early and leaves every field null when the view or activity is missing. Both view
     * models are scoped to the host activity, so they are shared with other fragments of that
     * activity.
     */
    @Override
    public void initLayout(View view) {
        if (view == null) {
            return;
        }
        if (getMyActivity() == null) {
            return;
        }
        userViewModel = new ViewModelProvider(requireActivity()).get(UserViewModel.class);
        settingViewModel = new ViewModelProvider(getMyActivity()).get(SettingViewModel.class);
        mViewPager = view.findViewById(R.id.view_pager_id);
        mHeaderIv = view.findViewById(R.id.market_header_iv_id);
        mSearchIv = view.findViewById(R.id.market_search_iv_id);
        mMessageIv = view.findViewById(R.id.market_message_iv_id);
        unReadMsgView = view.findViewById(R.id.market_red_point_msg_id);
        mScrollTabView = view.findViewById(R.id.market_title_layout_id);
        mQuoteStateDescView = view.findViewById(R.id.bottom_level_tip_layout_id);

        mNetView = view.findViewById(R.id.cl_net);
        // The cl_net view is driven by NetHelper, whose state is set from type 36 message events.
        mNetHelper = new NetHelper(getContext(), mNetView);
    }

    /**
     * Only the visible page receives the result. If mFragments is still null or the index is out
     * of range, the exception is printed and the result still reaches super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            int index = mViewPager.getCurrentItem();
            BaseFragment fragment = mFragments.get(index);
            fragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentHidden(boolean firstShow) {
        // -1 matches no page, so every child that is currently shown gets onFragmentHidden and
        // none is shown.
        showFragment(-1);
        // Drops pending posts, including the delayed retry in onFragmentShown; a page setup that
        // has not run yet is posted again.
        getHandler().removeCallbacksAndMessages(null);
        if (mFragments == null && mViewPager != null) {
            post(this::initFragments, 10);
        }
        LogUtils.DEBUG.i(getClass().getSimpleName(),"onFragmentHidden()");
    }

    /**
     * Only children whose shown state differs from the target are changed, so repeating the same
     * index touches just the tab and the popup. Example: index 1 while page 0 is shown hides page
     * 0 and shows page 1. The popup is dismissed in finally, even when mFragments is null and the
     * loop throws.
     */
    private void showFragment(int index) {
        try {
            if (index >= 0) {
                mScrollTabView.setCurrentItem(index);
            }
            int size = mFragments.size();
            for (int i = 0; i < size; i++) {
                BaseFragment baseFragment = mFragments.get(i);
                if (i == index && !baseFragment.isFragmentShown()) {
                    baseFragment.onFragmentShown();
                } else if (i != index && baseFragment.isFragmentShown()) {
                    baseFragment.onFragmentHidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NewOptionalPresenter.Companion.dismissMoreGroupPopupWindow();
        }
    }

    @Override
    public void onFragmentShown(boolean firstShow) {
        super.onFragmentShown(firstShow);
        if (firstShow) {
            showFragment(mViewPager == null ? 0
                    : mViewPager.getCurrentItem());
            if(mQuoteStateDescView != null) {
                mQuoteStateDescView.getQuotePermission();
            }
        }else{
            post(() -> onFragmentShown(isInitDone()),500);
        }
        LogUtils.DEBUG.i(getClass().getSimpleName(),"onFragmentShown() ");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onMessageEvent(@Nullable MessageEvent event) {
        if(event.getType() == 31){
            if(mQuoteStateDescView != null) {
                mQuoteStateDescView.getQuotePermission();
            }
        }

        if(event.getType() == 36) {
            mNetHelper.setState(event.getWhat());
        }
    }
}
