/*
 * Vertical scroll view that forwards each scroll change to a listener and to its LinkageAdapter,
 * hands mostly sideways drags to its children, and detects when scrolling has stopped. Every
 * onScrollChanged records the positions and reposts this view as a Runnable 50 ms later, so run
 * executes only after a pause in scrolling, reports the stop, and checks whether the last child's
 * bottom has been reached.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.velvono.util.LogUtils;

public class SyncScrollView extends ScrollView implements Runnable {

    private LinkageAdapter mAdapter;

    private float firstX;
    private float firstY;

    private OnScrollBottomListener mListener;
    /**
     * Main-looper handler used only to delay the stop check in run.
     */
    private Handler handler;
    private Point newLeftTop;
    private Point oldLeftTop;
    private int lastY = 0;

    /**
     * 同步ScrollView
     * @param context
     */
    public SyncScrollView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mAdapter = new LinkageAdapter(this);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setFadingEdgeLength(0);
        handler = new Handler(Looper.getMainLooper());
        newLeftTop = new Point();
        oldLeftTop = new Point();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            firstX = ev.getX();
            firstY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {

            float absX = Math.abs(ev.getX() - firstX);
            float absY = Math.abs(ev.getY() - firstY);
            double degree = Math.toDegrees(30);
            double tan = Math.tan(degree);
            double atan = absY != 0 ? absX / absY : 0;
            int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Once both offsets from the down point exceed the touch slop and the drag leans
            // horizontal by this test, the view returns false and asks its ancestors not to
            // intercept, leaving the gesture to its children.
            if (absX >= touchSlop && absY >= touchSlop &&
                    (absX > absY || (absX < absY && atan > tan))) {
                requestDisallowInterceptTouchEvent(true);
                return false;
            }
        }
        requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        newLeftTop.set(l, t);
        oldLeftTop.set(oldl, oldt);
        lastY = t;
        // Removing the pending callback before reposting means a steady scroll keeps pushing run
        // back, so it fires 50 ms after the last change.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 50);

        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
        mAdapter.linkage(l, t);
    }

    @Override
    public void run() {
        if (mListener != null) {
            mListener.onScrollStopped(SyncScrollView.this, lastY);
            int bottom = getChildAt(getChildCount() - 1).getBottom();
            // The bottom is reached when the last child's bottom equals the visible height plus
            // the scroll offset, e.g. child bottom 2000, height 800, scrollY 1200.
            if (bottom - (getHeight() + getScrollY()) == 0) {
                LogUtils.DEBUG.d("SyncScrollView", "触发滚动到底部操作");
                mListener.onScrollBottom(this,
                        newLeftTop.x, newLeftTop.y,
                        oldLeftTop.x, oldLeftTop.y);
            }
        }
    }

    public SyncScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinkageAdapter getLinkage() {
        return mAdapter;
    }

    public void setOnScrollBottomListener(OnScrollBottomListener listener) {
        this.mListener = listener;
    }

    public interface OnScrollBottomListener extends OnScrollChangeListener2 {
        void onScrollStopped(View view, int y);
        void onScrollBottom(View view,
                            int newl, int newt, int oldl, int oldt);
    }
}
