/*
 * Adds fixed spacing around every item from a single rect. Under a GridLayoutManager, items in the
 * last column get no right spacing.
 */
package com.velvono.app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 功能描述：RecyclerView item 间隔<br>
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final Rect rect;

    public SpaceItemDecoration() {
        this(0, 0, 0, 0);
    }

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        rect = new Rect(left, top, right, bottom);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = rect.left;
        outRect.top = rect.top;
        outRect.right = rect.right;
        outRect.bottom = rect.bottom;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {    // 判断是否为GridLayoutManager
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            int itemPos;
            itemPos = parent.getChildAdapterPosition(view);               // 获取RecyclerView中View的位置
            int spanCount = gridLayoutManager.getSpanCount();  // 获取列数
            // The column is taken as the position modulo the span count. Example with 3 spans:
            // positions 2, 5 and 8 get a right offset of 0. A position of -1 gives -1 and keeps
            // its right offset.
            if (itemPos % gridLayoutManager.getSpanCount() == spanCount - 1) {// 每行最后一个则右边不留白
                outRect.right = 0;
            }
        }
    }
}
