/*
 * Base for pluggable drawing strategies. A host view passes its canvas, its paint and itself to
 * draw, along with the payload of type T held here. Subclasses may also override the empty touch
 * hooks and read the color stored by setColor.
 */
package com.dz.app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public abstract class AbsCustomCanvas<T> {
    protected T t;
    protected int mColor;

    public AbsCustomCanvas(T t) {
        this.t = t;
    }

    public abstract void draw(Canvas canvas, Paint paint, View view, T t);

    public final float getPaintHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();        //获取paint的FontMetrics类对象
        // ascent is negative above the baseline, so an ascent of -10 and a bottom of 3 give a
        // height of 13.
        float Height = fontMetrics.bottom - fontMetrics.ascent;
        return Height;                                                //文字的高度
    }

    public T get() {
        return t;
    }

    protected void onActionUp(MotionEvent event) {
    }

    protected void onActionDown(MotionEvent event) {
    }

    protected void onActionMove(MotionEvent event) {
    }

    public void set(T t) {
        this.t = t;
    }

    public void setColor(int color) {
        this.mColor = color;
    }
}
