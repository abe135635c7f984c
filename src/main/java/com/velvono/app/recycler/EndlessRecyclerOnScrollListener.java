/*
 * Triggers onLoadMore when the user stops scrolling with the last item in view. onScrolled runs on
 * each scroll and records the first and last visible adapter positions. onScrollStateChanged reads
 * the stored last position when scrolling settles. Because of that shared state, the check only
 * reflects where the list was at the most recent onScrolled call. Linear, grid and staggered grid
 * layout managers are supported. Any other manager makes onScrolled throw.
 */
package com.velvono.app.recycler;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public enum LayoutManagerType {
        LinearLayout, StaggeredGridLayout, GridLayout,
    }
    private LayoutManagerType layoutManagerType;

    /**
     * Written only by onScrolled. It is 0 until the first scroll.
     */
    private int               lastVisibleItemPosition;
    private int               firstVisibleItemPosition;
    private int[]             lastPositions;

    public int getFirstVisibleItemPosition() {
        return firstVisibleItemPosition;
    }

    public int getLastVisibleItemPosition() {
        return lastVisibleItemPosition;
    }

    /**
     * Returns the largest value. The array must have at least one element. For example, {4, 7, 5}
     * gives 7.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Returns the smallest value by the same scan. For example, {4, 7, 5} gives 4.
     */
    private int findMin(int[] lastPositions) {
        int min = lastPositions[0];
        for (int value : lastPositions) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    protected abstract void onLoadMore(View view);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Fires only when the list settles in the idle state, has attached children, and the last
        // visible position reaches the final adapter index. Example with 20 items: a last visible
        // position of 19 fires, but 18 does not.
        if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition >= totalItemCount - 1) {
            onLoadMore(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The type is detected once and cached for all later scrolls.
        if (layoutManagerType == null) {
            // GridLayoutManager is tested before LinearLayoutManager because it is a subclass of
            // it, so the other order would record a grid as linear.
            if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GridLayout;
            } else if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LinearLayout;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.StaggeredGridLayout;
            } else {
                throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }
        switch (layoutManagerType) {
            case LinearLayout:
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                break;
            case GridLayout:
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                break;
            case StaggeredGridLayout:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Allocated once, sized to the span count at the first staggered scroll, and
                // reused after that.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                // Each span reports its own last visible item. The furthest one, the maximum,
                // stands for the list's last visible position.
                lastVisibleItemPosition = findMax(lastPositions);

                int[] firsitionPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findFirstVisibleItemPositions(firsitionPositions);
                // The earliest position across all spans, the minimum, stands for the first
                // visible position.
                firstVisibleItemPosition = findMin(firsitionPositions);
                break;
            default:
                break;
        }
    }
}
