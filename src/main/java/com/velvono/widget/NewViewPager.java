/*
 * Pager whose swipe interception needs both setCanLeftRightScroll(true) and permission from its
 * TouchInterceptHelper. Exceptions from ViewPager touch handling are printed and the event is
 * reported as not handled.
 */
package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class NewViewPager extends ViewPager {
    private TouchInterceptHelper mHelper;
    private boolean canLeftRightScroll = true;

    public NewViewPager(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public NewViewPager(@NonNull Context context, @Nullable AttributeSet set) {
        super(context, set);
        initView(context);
    }

    private void initView(Context context) {
        mHelper = new TouchInterceptHelper(context, 0);
    }

    public final TouchInterceptHelper getTouchInterceptHelper() {
        return mHelper;
    }

    public void setCanLeftRightScroll(boolean can) {
        this.canLeftRightScroll = can;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHelper.unregister();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Evaluation short-circuits: with scrolling turned off or the helper refusing,
            // ViewPager never sees the event and children keep the gesture.
            return canLeftRightScroll && mHelper.needIntercept() && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
