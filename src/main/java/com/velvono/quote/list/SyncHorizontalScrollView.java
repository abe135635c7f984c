/*
 * Horizontal scroll view that reports each scroll position change to its own LinkageAdapter and to
 * an optional listener, and can be told to stop intercepting touch gestures from its children.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 同步HorizontalScrollView
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

    private LinkageAdapter mAdapter;
    private boolean isCanScrollSelf = true;
    private OnScrollChangeListener2 mListener;

    public SyncHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The adapter is created with this view and receives each new scroll offset from
        // onScrollChanged.
        mAdapter = new LinkageAdapter(this);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When self-scrolling is turned off, the view never claims a gesture from its children;
        // when it is on, the normal HorizontalScrollView decision applies.
        if (isCanScrollSelf) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mAdapter.linkage(l, t);
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinkageAdapter getLinkage() {
        return mAdapter;
    }

    public void setCanScrollSelf(boolean canScrollSelf) {
        this.isCanScrollSelf = canScrollSelf;
    }

    public void setOnScrollChangeListener2(OnScrollChangeListener2 listener) {
        this.mListener = listener;
    }
}
