/*
 * Swipe-to-refresh container whose interception can be forced on with needIntercept(true) or is
 * otherwise gated by its TouchInterceptHelper, which is unregistered on detach.
 */
package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class NewSwipeRefreshLayout extends SwipeRefreshLayout {
    private TouchInterceptHelper mHelper;
    private boolean needIntercept = false;

    public NewSwipeRefreshLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public NewSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mHelper = new TouchInterceptHelper(context, 2);
    }

    public final TouchInterceptHelper getTouchInterceptHelper() {
        return mHelper;
    }

    public void needIntercept(boolean need) {
        this.needIntercept = need;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHelper.unregister();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When forced, every event is intercepted and children get none; otherwise
        // SwipeRefreshLayout's own check runs only if the helper allows it.
        return needIntercept || (mHelper.needIntercept() && super.onInterceptTouchEvent(ev));
    }
}
