/*
 * Scrolls two groups of views together: positive views go to the same scroll position, and
 * negative views go to its mirror, maxScrollX minus scrollX.
 */
package com.velvono.quote.list;

import android.view.View;
import android.widget.FrameLayout;

public class LinkageAdapter implements LinkageHelper.Linkage {

    private final FrameLayout mLayout;
    private final LinkageHelper mPositiveHelper;
    private final LinkageHelper mNegativeHelper;


    private int mItemWidth;
    private int mVisibleCount;

    LinkageAdapter(FrameLayout frameLayout) {
        mLayout = frameLayout;
        mPositiveHelper = new LinkageHelper();
        mNegativeHelper = new LinkageHelper();
    }


    @Override
    public int getMaxScrollX() {
        if (mLayout == null || mLayout.getChildCount() == 0) {
            return 0;
        }

        View child = mLayout.getChildAt(0);
        int childWidth = child.getWidth();
        // The scroll range is the first child's width minus the visible columns. A width of 1200
        // with item width 200 and 4 visible gives 400, so scrollX 100 sends negative views to 300.
        return childWidth - mItemWidth * mVisibleCount;
    }

    @Override
    public void linkage(int scrollX, int scrollY) {
        mPositiveHelper.linkage(scrollX, scrollY);

        // Positive views always follow; the mirrored group moves only when the layout holds
        // exactly one child.
        if (mLayout == null || mLayout.getChildCount() != 1) {
            return;
        }
        int maxScrollX = getMaxScrollX();
        mNegativeHelper.linkage(maxScrollX - scrollX, scrollY);


    }

    @Override
    public void addNegativeLinkageView(View view) {
        mNegativeHelper.addLinkageView(view);
    }

    @Override
    public void addPositiveLinkageView(View view) {
        mPositiveHelper.addLinkageView(view);
    }

    @Override
    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
    }

    @Override
    public void setVisibleCount(int visibleCount) {
        // Clamped to at least 1 so getMaxScrollX always subtracts at least one item width.
        if (visibleCount <= 0) {
            visibleCount = 1;
        }
        mVisibleCount = visibleCount;
    }


}
