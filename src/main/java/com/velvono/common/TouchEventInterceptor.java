package com.velvono.common;

import android.view.MotionEvent;

/**
 * Lets a component take over touch events before they reach a child view or dialog.
 */
public interface TouchEventInterceptor {

    /**
     * Called when an event was to be dispatched to a child view or Dialog.
     * @param event The event being dispatched.
     * @return true If you want to intercept the dispatch
     */
    boolean onInterceptTouchEvent(MotionEvent event);
}
