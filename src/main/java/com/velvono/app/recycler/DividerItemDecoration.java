/*
 * Paints dividers under RecyclerView items with a drawable, usually a solid color. getItemOffsets
 * gives every item the same padding taken from rect, whose bottom is the divider height. onDraw
 * then paints a full-width bar below each attached child except the last. Under a
 * GridLayoutManager it also paints a side strip beside each child, using the left or right inset
 * as the width.
 */
package com.velvono.app.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 功能描述：RecyclerView 色彩分割线<br>
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int mDividerHeight;
    private final Rect rect;

    public DividerItemDecoration(int color, int height) {
        divider = new ColorDrawable(color);
        mDividerHeight = height;
        // The rect's bottom holds the divider height, so each item is pushed down by exactly that
        // many pixels.
        rect = new Rect(0, 0, 0, mDividerHeight);
    }

    public DividerItemDecoration(int color, int left, int top, int right, int height) {
        divider = new ColorDrawable(color);
        mDividerHeight = height;
        // The top argument only offsets items. Nothing is drawn in that space.
        rect = new Rect(left, top, right, mDividerHeight);
    }

    public DividerItemDecoration(Drawable drawable, int height) {
        divider = drawable;
        mDividerHeight = height;
        rect = new Rect(0, 0, 0, mDividerHeight);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft() + 0;
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        final boolean isGridLayoutManager = parent.getLayoutManager() instanceof GridLayoutManager;

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDividerHeight;
            // Skipping the last attached child leaves no bar below the bottom visible item.
            if (null != divider && i != childCount - 1) {
                // The bar spans the parent's width inside its padding. It starts at the child's
                // bottom edge plus its bottom margin, which is the space reserved through
                // rect.bottom.
                divider.setBounds(left + 0, top, right - 0, bottom);
                divider.draw(c);
            }
            if (isGridLayoutManager) {
                if (null != divider) {
                    int leftRect = child.getLeft() + params.leftMargin;
                    int rightRect = child.getRight() + params.rightMargin;
                    // Only one side strip is drawn, and the left inset wins. Example with
                    // rect.left 8: a child whose left edge and margin sum to 100 gets a strip from
                    // x 92 to 100, at the child's full height.
                    if (rect.left != 0) {
                        divider.setBounds(leftRect - rect.left, child.getTop(), leftRect, child.getBottom());
                        divider.draw(c);
                    } else if (rect.right != 0) {
                        divider.setBounds(rightRect, child.getTop(), rightRect + rect.right, child.getBottom());
                        divider.draw(c);
                    }
                }
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every item gets identical offsets regardless of its position or layout manager.
        outRect.left = rect.left;
        outRect.top = rect.top;
        outRect.right = rect.right;
        outRect.bottom = rect.bottom;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHorizontal(c, parent);
    }
}
