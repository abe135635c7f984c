/*
 * Scroll container that decides per gesture whether to keep a drag or leave it to its children,
 * and reports scroll progress to an OnScrollBottomListener. Every scroll change marks the view as
 * scrolling and restarts a 50 ms timer that uses the view itself as the Runnable. When no change
 * arrives for 50 ms, run clears the flag and reports a stop with the last vertical offset. While
 * the flag is set every touch is intercepted; otherwise interception depends on the
 * TouchInterceptHelper and an angle test, and the helper is unregistered on detach.
 */
package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.velvono.quote.list.SyncScrollView;

public class NewNestedScrollView extends NestedScrollView implements Runnable {
    private OnScrollBottomListener mListener;
    private TouchInterceptHelper mHelper;

    private int lastY = 0;
    private float firstX;
    private float firstY;

    private boolean isScrollEnable = true;
    /**
     * Set on each scroll change and cleared by run.
     */
    private boolean isScrolling = false;

    public NewNestedScrollView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public NewNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mHelper = new TouchInterceptHelper(context, 1);
    }

    public final TouchInterceptHelper getTouchInterceptHelper() {
        return mHelper;
    }

    @SuppressWarnings("unused")
    public OnScrollBottomListener getOnScrollBottomListener() {
        return mListener;
    }

    public void setOnScrollBottomListener(OnScrollBottomListener listener) {
        this.mListener = listener;
    }

    public void setScrollEnable(boolean enable) {
        this.isScrollEnable = enable;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mHelper.unregister();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a scroll is still moving, every touch goes to this view instead of a child.
        if (isScrolling) {
            return true;
        }

        if (mHelper.needIntercept()) {
            int action = ev.getAction();
            float y;
            float x;

            if (action == MotionEvent.ACTION_DOWN) {
                firstX = ev.getX();
                firstY = ev.getY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                x = ev.getX();
                y = ev.getY();
                float offsetX = Math.abs(x - firstX);
                float offsetY = Math.abs(y - firstY);
                // The angle test compares the x/y ratio with tan 30°, about 0.577.
                double pi = Math.toRadians(30);
                double tan = Math.tan(pi);
                // A purely horizontal move has offsetY zero, so the ratio is set to 0 instead of
                // dividing.
                double divide = offsetY != 0 ? offsetX / offsetY : 0;
                ViewConfiguration configuration = ViewConfiguration.get(getContext());
                float slop = configuration.getScaledTouchSlop();
                // Moves shorter than the system touch slop on either axis fall through to the
                // default handling below.
                if (offsetX < slop || offsetY < slop) {
                    // 不满足滑动距离
                } else {
                    // Horizontal-dominant moves, and vertical moves whose x/y ratio exceeds tan
                    // 30°, are left to the children: x 40 and y 60 give 0.667 and pass, while x 20
                    // and y 60 give 0.333 and fall through.
                    if (offsetX > offsetY) {
                        // 斜率判断角度 > 30度
                        requestDisallowInterceptTouchEvent(true);
                        return false;
                    } else if (offsetY > offsetX && divide > tan) {
                        // 斜率判断角度 > 30度
                        requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                }
            }

            // Lets ancestors intercept again after an earlier move may have blocked them, then
            // lets NestedScrollView decide.
            requestDisallowInterceptTouchEvent(false);
            return super.onInterceptTouchEvent(ev);
        }

        // When the helper does not allow interception, children receive the whole gesture.
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        isScrolling = true;
        // Grab the last child placed in the ScrollView, we need it to determinate the bottom position.
        View view = (View) getChildAt(getChildCount() - 1);

        // Calculate the scrolldiff
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        lastY = t;

        // Cancelling before reposting makes run fire only 50 ms after the latest change, so a
        // continuous scroll reports a single stop.
        removeCallbacks(this);
        postDelayed(this, 50);

        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }

        // diff is zero exactly at the bottom: a child bottom of 2000 with height 800 and scrollY
        // 1200 gives 0. With a listener set, onScrollBottom is reported and super.onScrollChanged
        // is not called.
        if (diff == 0) {
            if (mListener != null) {
                mListener.onScrollBottom(this, l, t, oldl, oldt);
                return;
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, touches are consumed without reaching NestedScrollView, so the user
        // cannot drag it; interception above still runs.
        if (!isScrollEnable) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Posted from onScrollChanged, so it reports the vertical offset of the latest scroll change.
     */
    @Override
    public void run() {
        isScrolling = false;
        if (mListener != null) {
            mListener.onScrollStopped(this, lastY);
        }
    }

    public interface OnScrollBottomListener extends SyncScrollView.OnScrollBottomListener {
    }

    /**
     * Implements every callback as a no-op.
     */
    public static final class DefaultScrollBottomListener implements OnScrollBottomListener {

        @Override
        public void onScrollBottom(View v, int l, int t, int oldl, int oldt) {

        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {

        }

        @Override
        public void onScrollStopped(View v, int y) {

        }
    }

    /**
     * Forwards each callback to the wrapped listener, which may be null, and tracks whether a
     * scroll is in progress; the constructor installs it on the given view, replacing any listener
     * set earlier.
     */
    public static class DefaultNewNestedScrollHandler implements OnScrollBottomListener {
        private final OnScrollBottomListener mListener;

        private boolean isScrolling = false;

        public DefaultNewNestedScrollHandler(NewNestedScrollView view, OnScrollBottomListener listener) {
            mListener = listener;
            if (view != null) {
                view.setOnScrollBottomListener(this);
            }
        }

        @Override
        public void onScrollBottom(View v, int l, int t, int oldl, int oldt) {
            if (mListener != null) {
                mListener.onScrollBottom(v, l, t, oldl, oldt);
            }
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            isScrolling = true;
            if (mListener != null) {
                mListener.onScrollChanged(l, t, oldl, oldt);
            }
        }

        @Override
        public void onScrollStopped(View v, int y) {
            isScrolling = false;
            if (mListener != null) {
                mListener.onScrollStopped(v, y);
            }
        }

        /**
         * True from a scroll change until the view reports the next stop.
         */
        public boolean isScrolling() {
            return isScrolling;
        }
    }
}
