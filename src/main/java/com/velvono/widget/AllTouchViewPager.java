package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvono.util.UIUtils;

public class AllTouchViewPager extends WrapContentHeightViewPager {
	
	public AllTouchViewPager(Context context) {
		super(context);
		init();
	}
	
	public AllTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		// Run at construction and again at each touch down so ancestors are asked not to steal this pager's touches.
		UIUtils.requestDisallowInterceptTouchEventAllViewParent(this);
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			UIUtils.requestDisallowInterceptTouchEventAllViewParent(this);
		}
		return super.onInterceptTouchEvent(ev);
    }
	
}
