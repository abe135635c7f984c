/*
 * Bridges a SwipeRefreshLayout to an IRefresh callback and adds a timeout. A pull forwards to the
 * listener and schedules this object as a Runnable, which stops the spinner after 10000 ms. The
 * caller should call finishRefreshing when loading completes; this cancels the pending timeout and
 * hides the spinner.
 */
package com.velvono.app;

import android.graphics.Color;
import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvono.common.IRefresh;

/**
 * 一般而言{@link SwipeRefreshLayout}可能直接在layout中定义，
 * 在使用前需要传入的第一必要参数{@code SwipeRefreshLayout}就不容易取到，
 * 所以可以在配置ColorSchemeColors之后就放到当前Adapter内部
 */
public class SwipeRefreshAdapter implements SwipeRefreshLayout.OnRefreshListener, Runnable {
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final Handler mHandler;
    private final IRefresh mListener;

    public SwipeRefreshAdapter(SwipeRefreshLayout swipeRefreshLayout, Handler mHandler, IRefresh listener) {
        this(swipeRefreshLayout, mHandler, listener, new int[]{Color.BLUE});
    }

    /**
     * @param swipeRefreshLayout SwipeRefreshLayout
     * @param mHandler           Handler
     * @param listener           IRefresh
     * @param colors             ColorSchemeColor
     */
    public SwipeRefreshAdapter(SwipeRefreshLayout swipeRefreshLayout, Handler mHandler, IRefresh listener, int[] colors) {
        this.mSwipeRefreshLayout = swipeRefreshLayout;
        this.mHandler = mHandler;
        this.mListener = listener;

        // With a null layout or null colors, no refresh listener is registered, so onRefresh runs
        // only if the caller invokes it.
        if (mSwipeRefreshLayout != null && colors != null) {
            mSwipeRefreshLayout.setColorSchemeColors(colors);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    public IRefresh getListener() {
        return mListener;
    }

    /**
     * 关闭刷新任务
     */
    private void removeCallbacks() {
        if (mHandler != null) {
            // Removes every pending post of this Runnable from that Handler, so only this
            // adapter's timeout is cancelled.
            mHandler.removeCallbacks(this);
        }
    }

    /**
     * 结束刷新
     */
    public void finishRefreshing() {
        // 中断刷新任务
        removeCallbacks();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 启动刷新
     */
    @Override
    public void onRefresh() {
        // The timeout is scheduled before the listener runs, so a listener that finishes
        // synchronously through finishRefreshing still cancels it.
        if (mHandler != null) {
            // 10秒时限如果超时就结束刷新
            mHandler.postDelayed(this, 10000);
        }
        if (mListener != null) {
            mListener.onRefresh(mSwipeRefreshLayout);
        }
    }

    /**
     * 刷新超时任务
     */
    @Override
    public void run() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
