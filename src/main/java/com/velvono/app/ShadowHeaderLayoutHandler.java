/*
 * Implements a sticky header. The header children sit in a source LinearLayout and move into a
 * separate floating LinearLayout once scrolling passes a threshold. They move back when scrolling
 * returns to or above it. setSourceHeaderLayout must supply the source layout, its height and the
 * threshold; until then handleShadowHeaderLayout does nothing. An optional listener hears only
 * real shown or hidden transitions.
 */
package com.velvono.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The method {@code handleShadowHeaderLayout(int scrollY, int oldScrollY)} moves the header
 * child views between the source header layout and the floating shadow header layout
 * according to the scroll position.<br>
 */
public final class ShadowHeaderLayoutHandler {
    private final LinearLayout mShadowHeaderLayout;

    private int mDivideTop = -1;     //开始可以处理头部布局的最小scrollY值
    private int mSourceHeaderHeight; //原始头部布局（mSourceHeaderLayout）的高度。
    private LinearLayout mSourceHeaderLayout;
    private OnStateChangeListener mListener;

    private boolean isShowShadowHeader = false;

    public ShadowHeaderLayoutHandler(LinearLayout shadowHeaderLayout) {
        mShadowHeaderLayout = shadowHeaderLayout;
        // A null floating layout makes the constructor throw a NullPointerException with this
        // message, so later methods use the field without checks.
        Objects.requireNonNull(shadowHeaderLayout, "浮动布局不能为null。");
    }

    /**
     * --将mSourceHeaderLayout中的itemView转移到mShadowHeaderLayout中展示<br>
     * --将mShadowHeaderLayout中的itemView转移到mSourceHeaderLayout中。
     */
    private void transferChildView(LinearLayout from, LinearLayout to) {
        // If the target already has children, the move counts as done and only a relayout is
        // requested. This keeps repeated scroll events cheap and stops children from being moved
        // twice.
        int topCount = to.getChildCount();
        if (topCount > 0) {
            to.requestLayout();
            return;
        }

        int bottomCount = from.getChildCount();
        // Children are first copied into a list, because removing them while indexing the parent
        // would shift the indices and skip views.
        final List<View> views = new ArrayList<>(bottomCount);
        // 将itemView转移到view
        to.removeAllViews();
        for (int i = 0; i < bottomCount; i++) {
            views.add(from.getChildAt(i));
        }
        for (View v : views) {
            from.removeView(v);
            to.addView(v);
        }
    }

    /**
     * 处理头部布局状态。
     *
     * @param scrollY    当前的滚动距离。
     * @param oldScrollY 上次的滚动距离。
     */
    public void handleShadowHeaderLayout(int scrollY, int oldScrollY) {
        if (mDivideTop == -1) {
            return;
        }

        // Children move only when the scroll grew and reached the threshold. With divideTop 200,
        // going from 190 to 205 moves them into the floating layout. Going from 210 to 205 matches
        // neither branch, and nothing changes.
        if (scrollY > oldScrollY && scrollY >= mDivideTop) {
            if (mSourceHeaderLayout == null) {
                return;
            }

            transferChildView(mSourceHeaderLayout, mShadowHeaderLayout);
            mShadowHeaderLayout.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = mShadowHeaderLayout.getLayoutParams();
            // The floating layout takes the source height so the header keeps its size.
            // setLayoutParams is called only when the height differs, which avoids needless layout
            // passes.
            if (layoutParams != null && layoutParams.height != mSourceHeaderHeight) {
                layoutParams.height = mSourceHeaderHeight;
                mShadowHeaderLayout.setLayoutParams(layoutParams);
            }

            // The flag makes the listener fire once per transition instead of on every scroll
            // event.
            if (!isShowShadowHeader) {
                isShowShadowHeader = true;
                if (mListener != null) {
                    mListener.onStateChanged(true);
                }
            }
        } else if (oldScrollY > scrollY && scrollY <= mDivideTop) {
            if (mSourceHeaderLayout != null) {
                transferChildView(mShadowHeaderLayout, mSourceHeaderLayout);
            }
            mShadowHeaderLayout.setVisibility(View.GONE);
            if (isShowShadowHeader) {
                isShowShadowHeader = false;
                if (mListener != null) {
                    mListener.onStateChanged(false);
                }
            }
        }
    }

    /**
     * 设置原始头布局。
     *
     * @param sourceHeaderLayout 原始头布局。
     * @param sourceHeaderHeight 原始头布局的高度。
     * @param divideTop          开始可以处理的scrollY。
     */
    public void setSourceHeaderLayout(LinearLayout sourceHeaderLayout
            , int sourceHeaderHeight, int divideTop) {
        mSourceHeaderLayout = sourceHeaderLayout;
        mSourceHeaderHeight = sourceHeaderHeight;
        mDivideTop = divideTop;
    }

    /**
     * 判断浮动布局是不是正在展示。
     *
     * @return 返回true表示正在展示。
     */
    public boolean isShadowHeaderLayoutShown() {
        return mShadowHeaderLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置头布局状态变化监听器。
     */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * 头布局状态监听器。
     */
    public interface OnStateChangeListener {
        void onStateChanged(boolean isShown);
    }
}
