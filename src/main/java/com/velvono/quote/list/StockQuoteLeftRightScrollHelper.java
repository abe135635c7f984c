/*
 * Turns raw horizontal scroll events into start and stop signals. The first non-zero x of a
 * gesture reports a start, and every event reschedules this runnable 250 ms later, so a stop with
 * the last x fires once the events pause. Events are also forwarded to the callback's own
 * listener, which is read once in the constructor.
 */
package com.velvono.quote.list;

import android.os.Handler;
import android.os.Looper;

public final class StockQuoteLeftRightScrollHelper implements Runnable {


    private final Callback mCallback;
    private final Handler mHandler;
    private OnScrollChangeListener2 mListener;

    private int startScrollLeft = 0;
    private int lastScrollLeft = 0;


    public StockQuoteLeftRightScrollHelper(Callback callback, Handler handler) {
        mCallback = callback;
        // Without a handler the main looper is used.
        mHandler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        if (mCallback != null) {
            mListener = mCallback.getOnScrollChangeListener2();
        }
    }


    @Override
    public void run() {
        if (mCallback != null) {
            mCallback.stopLeftRightScroll(lastScrollLeft);
        }
        // Resetting lets the next non-zero scroll report a new start.
        startScrollLeft = 0;
        lastScrollLeft = 0;
    }

    public OnScrollChangeListener2 getSimpleOnScrollChangeListener2() {

        return new OnScrollChangeListener2() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                if(startScrollLeft == 0 && x != 0) {
                    startScrollLeft = x;
                    if(mCallback != null){
                        mCallback.startLeftRightScroll(x);
                    }
                }
                lastScrollLeft = x;
                // Removing first keeps at most one stop pending.
                mHandler.removeCallbacks(StockQuoteLeftRightScrollHelper.this);
                mHandler.postDelayed(StockQuoteLeftRightScrollHelper.this,250);


                if(mListener != null){
                    mListener.onScrollChanged(x,y,oldX,oldY);
                }
            }
        };

    }

    public interface Callback {

        OnScrollChangeListener2 getOnScrollChangeListener2();

        void startLeftRightScroll(int startScrollLeft);

        void stopLeftRightScroll(int lastScrollLeft);
    }


}
