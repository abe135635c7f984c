/*
 * Debounces View clicks: onClick forwards to onAvoidDoubleClick only when more than
 * minClickDelayTime ms have passed since the previous click.
 */
package com.velvono.util;

import android.view.View;

public abstract class AvoidDoubleClickListener implements View.OnClickListener {

    public final static int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;
    private final long minClickDelayTime;

    public AvoidDoubleClickListener() {
	this(MIN_CLICK_DELAY_TIME);
    }

    public AvoidDoubleClickListener(long delayTime) {
	// Delays at or below 500 ms are raised to 500, so the window is never shorter than that.
	minClickDelayTime = (delayTime <= MIN_CLICK_DELAY_TIME) ? MIN_CLICK_DELAY_TIME : delayTime;
    }

    public abstract void onAvoidDoubleClick(View v);

    @Override
    public final void onClick(View v) {
	long clickTime = System.currentTimeMillis();
	long delayTime = clickTime - lastClickTime;
	if (delayTime > minClickDelayTime) {
	    onAvoidDoubleClick(v);
	}
	// Updated even for suppressed clicks, so with a 500 ms window, clicks at 1000, 1300 and 1700
	// fire only the first, because each gap is measured from the last click, not the last handled
	// one.
	lastClickTime = clickTime;
    }
}
