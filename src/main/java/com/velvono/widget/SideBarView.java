/*
 * Draws the category labels in a column, each centred in an equal slice of the padded height, and
 * turns a touch into the index of the slice under the finger. updateCategoryList copies the labels
 * and clears the selection, onMeasure sizes the view from the text, and onDraw and onTouchEvent
 * both divide by itemHeight, so the drawn rows and the touch areas always match. mChoose is the
 * state they share: touch sets it, drawing highlights it, and lifting or cancelling resets it.
 */
package com.velvono.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical letter index beside a list: the categories are drawn one under another, top to bottom;
 * touching or sliding over one reports it (once per change) and lifting the finger reports
 * onTouchUp. The touched letter is drawn in the choose colour.
 */
public class SideBarView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);

        void onTouchUp();
    }

    private final List<String> mCategories = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTextColor = Color.GRAY;
    private int mTextChooseColor = Color.BLUE;
    /**
     * Index of the touched category, or -1 when none; onDraw compares it with each row index, so
     * -1 highlights nothing.
     */
    private int mChoose = -1;
    private OnTouchingLetterChangedListener mListener;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setTextChooseColor(int color) {
        mTextChooseColor = color;
        invalidate();
    }

    /**
     * Null lists and null entries are skipped. The labels go into this view's own list, so adding
     * to or removing from the caller's list later has no effect here.
     */
    public void updateCategoryList(List<? extends CharSequence> categories) {
        mCategories.clear();
        if (categories != null) {
            for (CharSequence c : categories) {
                if (c != null) {
                    mCategories.add(c.toString());
                }
            }
        }
        // The old index may not exist in the new list, so the selection is cleared; the size
        // depends on the labels, so layout is redone.
        mChoose = -1;
        requestLayout();
        invalidate();
    }

    public void setTouchLetterListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        int count = mCategories.size();
        // Height of one row; for example 520 px tall with 10 px padding above and below and 20
        // labels gives 25 px. It is 0 for an empty list, which makes both drawing and touch do
        // nothing.
        return count == 0 ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float maxWidth = 0;
        for (String c : mCategories) {
            maxWidth = Math.max(maxWidth, mPaint.measureText(c));
        }
        // Width is the widest label plus one text height as margin; height gives each label 1.5
        // text heights. resolveSize lets an exact or at-most size from the parent win.
        int w = (int) (maxWidth + textHeight) + getPaddingLeft() + getPaddingRight();
        int h = (int) (textHeight * 1.5f * mCategories.size()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        if (itemHeight <= 0) {
            return;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < mCategories.size(); i++) {
            mPaint.setColor(i == mChoose ? mTextChooseColor : mTextColor);
            mPaint.setFakeBoldText(i == mChoose);
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2f;
            // Moving the baseline by half of ascent plus descent centres the glyphs vertically on
            // centerY.
            canvas.drawText(mCategories.get(i), x, centerY - (fm.ascent + fm.descent) / 2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = itemHeight();
        if (itemHeight <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent from taking over the slide along the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                // For example y = 60, top padding 10 and row 25 give 50 / 25 = 2. The clamp maps
                // touches above or below the rows to the first or last label.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                index = Math.max(0, Math.min(mCategories.size() - 1, index));
                // Reports only on a change, so sliding within one row calls the listener once.
                if (index != mChoose) {
                    mChoose = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(mCategories.get(index));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onTouchUp();
                }
                return true;
            default:
                return true;
        }
    }
}
