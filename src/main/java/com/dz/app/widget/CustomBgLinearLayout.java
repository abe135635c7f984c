/*
 * LinearLayout whose background is painted by an attached AbsCustomCanvas strategy, which also
 * receives this view's down, move, up and cancel touch events. The layout owns one Paint, gray and
 * stroked by default, and hands it to the strategy on each draw. Style changes the strategy makes
 * to that paint therefore carry over into later draws.
 */
package com.dz.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class CustomBgLinearLayout extends LinearLayout {
    private Paint mPaint;
    private AbsCustomCanvas mAbsCustomCanvas;

    public CustomBgLinearLayout(Context context) {
        super(context);
        init();
    }

    public CustomBgLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomBgLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xff444444);
        mPaint.setStyle(Paint.Style.STROKE);
        // LinearLayout skips onDraw by default, so without this the strategy would never be
        // called.
        setWillNotDraw(false);
    }

    protected void onDraw(Canvas canvas) {
        if (mAbsCustomCanvas != null) {
            // Replaces any set background with transparent, so only the strategy's drawing shows
            // beneath the children.
            setBackgroundColor(0);
            mAbsCustomCanvas.draw(canvas, mPaint, this, mAbsCustomCanvas.get());
        }
        super.onDraw(canvas);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (mAbsCustomCanvas != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mAbsCustomCanvas.onActionDown(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mAbsCustomCanvas.onActionMove(ev);
                    break;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture is treated like a lift, so the strategy gets its up hook for
                // either way a gesture ends.
                case MotionEvent.ACTION_CANCEL:
                    mAbsCustomCanvas.onActionUp(ev);
                    break;
            }
        }

        // The hooks never consume the event; the result is whatever LinearLayout itself returns.
        return super.onTouchEvent(ev);
    }

    public <T> void setAbsCustomCanvas(AbsCustomCanvas<T> absCustomCanvas) {
        mAbsCustomCanvas = absCustomCanvas;
        postInvalidate();
    }

    public final Paint getPaint() {
        return mPaint;
    }
}
