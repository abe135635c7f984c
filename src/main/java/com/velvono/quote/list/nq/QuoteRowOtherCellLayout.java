/*
 * Holds a row's scrolling cells side by side and moves them with a Scroller, keeping the reported
 * position between 0 and the content width minus the view width. startScroll starts an animation,
 * and computeScroll advances it on each draw, reporting position, direction and edge hits to one
 * OnScrollStopListener. When a scroll ends with isActionUp false, the end report is delayed 500ms
 * through run(), and each new report restarts that delay. As a ViewCell, handlerCell passes the
 * data list to every child cell held in a view tag.
 */
package com.velvono.quote.list.nq;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.velvono.util.UIUtils;

import java.util.List;

public class QuoteRowOtherCellLayout extends LinearLayout implements ViewCell, Runnable {

    private Scroller mScroller;

    /**
     * Signed distance of the last startScroll; a value above 0 is reported as scrolling right.
     */
    private int lastScrollDistance = 0;

    /**
     * True from startScroll until the animation first reaches an edge, so that first edge hit is
     * reported once through checkScrollStop.
     */
    private boolean isStartingScroll = false;

    private OnScrollStopListener mOnScrollStopListener;

    /**
     * Size of one child cell; the content width is the child count times this width.
     */
    private Rect mRect;

    /**
     * Chooses, when a scroll ends, between an immediate onScrollStop and the delayed
     * onScrollFinalFinished.
     */
    private boolean isActionUp = false;

    /**
     * Returns true only for the first edge hit after startScroll, after reporting the scroller's
     * final position, so computeScroll skips its own reports for that frame.
     */
    private boolean checkScrollStop() {
        if(isStartingScroll) {
            isStartingScroll = false;
            doCallScrollListener(mScroller.getFinalX(), mScroller.getFinalY());

            return true;
        }

        return false;
    }

    private void doCallScrollListener(int scrollX, int scrollY) {

        if(mOnScrollStopListener != null) {

            int newScrollX = getNewScrollX(scrollX);

            mOnScrollStopListener.onScrollChanged(this, newScrollX, scrollY);

            mOnScrollStopListener.onScrollLeftRightChanged(this, lastScrollDistance > 0,
                    (newScrollX == 0) || (newScrollX == getMaxScroll()));

            doCallScrollStopListener(newScrollX, scrollY);

        }
    }

    /**
     * Without isActionUp, or without a listener, the delayed run is scheduled again. Removing the
     * pending callback first keeps a single run queued, 500ms after the latest call.
     */
    private void doCallScrollStopListener(int newScrollX, int scrollY) {

        if(isActionUp && mOnScrollStopListener != null) {

            mOnScrollStopListener.onScrollStop(this, newScrollX, scrollY);

        } else {
            removeCallbacks(this);

            postDelayed(this, 500);
        }
    }

    /**
     * Example: 6 cells of 270px in an 810px-wide layout give 1620 - 810 = 810px of scroll range.
     */
    private int getMaxScroll() {

        int measureWidth = this.getMeasuredWidth();

        int childRealWidth = this.getChildCount() * mRect.width();

        int screenWidth = measureWidth;

        int maxScroll = childRealWidth - screenWidth;

        return maxScroll;
    }

    /**
     * Clamps into the scroll range. With a range of 810, -30 gives 0, 900 gives 810, and 400 is
     * returned unchanged.
     */
    private int getNewScrollX(int x) {
        int maxScroll = getMaxScroll();

        int newScrollX = Math.max(x, 0);

        if(newScrollX >= maxScroll) {
            newScrollX = Math.min(newScrollX, maxScroll);
        }

        return newScrollX;
    }

    /**
     * A null rect is replaced by the 90dp by 55dp default in createCellView.
     */
    public QuoteRowOtherCellLayout(Context context, Rect rect) {
        super(context);

        mRect = rect;

        createCellView(context);
    }

    public QuoteRowOtherCellLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        createCellView(context);
    }

    public QuoteRowOtherCellLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        createCellView(context);
    }


    /**
     * Runs during drawing. While the scroller runs, a position past either edge is pinned to that
     * edge, and only the mid-range branch calls invalidate to ask for the next frame. Once the
     * scroller is idle, each call reports the final position again.
     */
    @Override
    public void computeScroll() {
        if(mScroller.computeScrollOffset()) {

            boolean scrollEnd = false;

            int screenWidth = this.getMeasuredWidth();

            int mChildWidth = this.getChildCount() * mRect.width();

            if (mScroller.getCurrX() <= 0) {
                scrollTo(0, mScroller.getCurrY());
                scrollEnd = checkScrollStop();

            } else if ((mScroller.getCurrX() + screenWidth) >= mChildWidth) {
                // The right edge is the content width minus the view width, the same value
                // getMaxScroll returns.
                scrollTo(mChildWidth - screenWidth, mScroller.getCurrY());
                scrollEnd = checkScrollStop();
            } else {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                invalidate();
            }

            int newScrollX = getNewScrollX(mScroller.getCurrX());

            if(! scrollEnd && mOnScrollStopListener != null) {

                mOnScrollStopListener.onScrollChanged(this, newScrollX, mScroller.getCurrY());

                mOnScrollStopListener.onScrollLeftRightChanged(this, lastScrollDistance > 0,
                        (newScrollX == 0) || (newScrollX == getMaxScroll()));

            }

            // Frames at an edge after the first hit has been used up report the edge as reached
            // and go through the stop handling again.
            if(!scrollEnd && (mScroller.getCurrX() <= 0 || (mScroller.getCurrX() + screenWidth) >= mChildWidth)) {

                if(mOnScrollStopListener != null) {
                    mOnScrollStopListener.onScrollLeftRightChanged(this, lastScrollDistance > 0, true);
                }

                doCallScrollStopListener(newScrollX, mScroller.getCurrY());
            }

        } else {
            doCallScrollListener(mScroller.getFinalX(), mScroller.getFinalY());
        }
    }

    /**
     * Runs from every constructor, and QuoteRow calls it a second time. The scroller is created
     * only once; later calls just reset its final position to zero.
     */
    @Override
    public void createCellView(Context context) {

        if(mScroller == null) {
            mScroller = new Scroller(context);
        }

        mScroller.setFinalX(0);
        mScroller.setFinalY(0);

        if(mRect == null) {
            mRect = getDefaultSize();
        }

    }

    @Override
    public QuoteRowOtherCellLayout getCellView() {
        return this;
    }

    public Rect getDefaultSize() {

        int width = UIUtils.dp2px(getContext(), 90);

        int height = UIUtils.dp2px(getContext(), 55);

        return new Rect(0, 0, width, height);

    }

    public Rect getRect() {
        return mRect == null ? getDefaultSize() : mRect;
    }

    /**
     * Each child whose tag is a ViewCell receives the same list; other children are skipped.
     */
    public void handlerCell(List<? extends DataCell> data) {

        if(getChildCount() > 0) {

            int count = getChildCount();

            for(int i = 0; i < count; i ++) {

                View view = getChildAt(i);

                if(view == null || view.getTag() == null) continue;

                if(view.getTag() instanceof ViewCell) {
                    ViewCell ehCell = (ViewCell) view.getTag();

                    ehCell.handlerCell(data);
                }

            }

        }

    }

    /**
     * Both end checks read the scroller's current X, so a jump made with scrollToX does not change
     * their result.
     */
    public boolean isScrollLeftEnd() {
        return getNewScrollX(mScroller.getCurrX()) == 0;
    }

    public boolean isScrollRightEnd() {
        return getNewScrollX(mScroller.getCurrX()) == getMaxScroll();
    }

    /**
     * Posted by doCallScrollStopListener; reports the scroller's clamped final X.
     */
    @Override
    public void run() {

        if(mOnScrollStopListener != null) {

            int newScrollX = getNewScrollX(mScroller.getFinalX());

            mOnScrollStopListener.onScrollFinalFinished(this, newScrollX, mScroller.getFinalY());

        }
    }

    public void scrollToX(int x) {

        this.scrollTo(x, getScrollY());
    }

    public void setOnScrollStopListener(OnScrollStopListener onScrollStopListener) {
        this.mOnScrollStopListener = onScrollStopListener;
    }

    /**
     * @param lastScrollDistance distance > 0 ,scroll to right
     */
    public void startScroll(int lastScrollDistance, int duration, boolean isActionUp) {

        this.isActionUp = isActionUp;

        this.lastScrollDistance = lastScrollDistance;

        isStartingScroll = true;

        // Animates horizontally only, from the present offset by lastScrollDistance pixels over
        // duration ms. The invalidate call leads to computeScroll driving the animation.
        mScroller.startScroll(getScrollX(), getScrollY(), lastScrollDistance, 0, duration);

        this.invalidate();
    }

    public int getNewScrollX() {
        return getNewScrollX(mScroller.getFinalX());
    }

    /**
     * startScroll moves Y by 0, so this is the Y offset at which the last scroll started.
     */
    public int getNewScrollY() {
        return mScroller.getFinalY();
    }

    /**
     * onScrollChanged follows each position step, onScrollStop marks a finished scroll made with
     * isActionUp set, and onScrollFinalFinished is the delayed report otherwise.
     */
    public interface OnScrollStopListener {
        public void onScrollChanged(QuoteRowOtherCellLayout view, int scrollX, int scrollY);
        public void onScrollStop(QuoteRowOtherCellLayout view, int scrollX, int scrollY);
        public void onScrollFinalFinished(QuoteRowOtherCellLayout view, int scrollX, int scrollY);

        /**
         * onScrollLeftRightChanged 用于监听左右是否到头
         *
         * @param isScrollingRight  是否正在向“右”滚动
         * @param isScrollLeftRightEnd  是否已经到头了
         *
         * */
        public void onScrollLeftRightChanged(QuoteRowOtherCellLayout view, boolean isScrollingRight, boolean isScrollLeftRightEnd);
    }
}
