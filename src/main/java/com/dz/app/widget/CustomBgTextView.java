/*
 * TextView whose background is painted by an attached AbsCustomCanvas strategy before the text is
 * drawn on top. It owns a gray stroked Paint that it passes to the strategy on each draw. Unlike
 * CustomBgLinearLayout, it does not forward touch events to the strategy.
 */
package com.dz.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class CustomBgTextView extends AppCompatTextView {
    private Paint mPaint;
    private AbsCustomCanvas mAbsCustomCanvas;

    public CustomBgTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomBgTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomBgTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xff444444);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    protected void onDraw(Canvas canvas) {
        if (mAbsCustomCanvas != null) {
            // Clears any set background to transparent, so the strategy's drawing is what shows
            // behind the text.
            setBackgroundColor(0);
            mAbsCustomCanvas.draw(canvas, mPaint, this, mAbsCustomCanvas.get());
        }
        super.onDraw(canvas);
    }

    public <T> void setAbsCustomCanvas(AbsCustomCanvas<T> absCustomCanvas) {
        this.mAbsCustomCanvas = absCustomCanvas;
        // postInvalidate schedules a redraw so the new strategy gets painted, and it may be called
        // from any thread.
        postInvalidate();
    }
}
