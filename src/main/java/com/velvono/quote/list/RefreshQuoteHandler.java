/*
 * Briefly highlights a view's background by price direction, then restores the default color after
 * a delay on the main thread. Each handleMessage call cancels the pending restore and schedules it
 * again for the latest view. isShowing reports whether a highlight is still pending.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class RefreshQuoteHandler {

    private final Handler handler;
    private int mUpResId;
    private int mDownResId;
    private int mEvenResId;
    private View mView;
    private int defColor;

    // 是否正在显示
    private boolean isShowing = false;

    public final static long DEF_DELAY_TIME = 500;

    private long delayTime = DEF_DELAY_TIME;

    private Runnable recoverTask = ()->{
        if(mView != null){
            mView.setBackgroundColor(defColor);
        }
        isShowing = false;
    };

    public RefreshQuoteHandler(Context context, int defColor){
        this.handler = new Handler(Looper.getMainLooper());
        this.defColor = defColor;
    }

    private int getDrawableResId(int state){
        // States 0, 1 and -1 pick the even, up and down resources; any other state returns -1, and
        // handleMessage then falls back to the default color.
        int resId = -1;
        switch (state){
            case 0:
                resId = mEvenResId;
                break;
            case 1:
                resId = mUpResId;
                break;
            case -1:
                resId = mDownResId;
                break;
        }
        return resId;
    }

    public boolean handleMessage(View view, int state) {
        isShowing = true;
        mView = view;
        int resId = getDrawableResId(state);
        if(resId != -1){
            view.setBackgroundResource(resId);
        }else{
            view.setBackgroundColor(defColor);
        }
        handler.removeCallbacks(recoverTask);
        handler.postDelayed(recoverTask, delayTime);
        return true;
    }

    public final void setDrawableResId(int up, int down, int even) {
        mUpResId = up;
        mDownResId = down;
        mEvenResId = even;
    }

    public final boolean isShowing() {
        return isShowing;
    }

    public final void setDelayTime(long time) {
        // Delays under 500 ms are raised to 500: 200 gives 500, and 800 stays 800.
        delayTime = time < DEF_DELAY_TIME ? DEF_DELAY_TIME : time;
    }
}
