/*
 * Draws a list of items as a table of equal-size cells, one row per item, with setData's title
 * count as the number of columns. Subclasses paint each row and cell through drawRow and drawItem.
 * By default a cell is a quarter of the screen width wide and 50dp high, and a shared text paint
 * is set up at construction before initChild runs. The ACTION_DOWN point of each touch is stored,
 * and a later click maps that point to a row and column for the selection listeners.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多列表格View。
 */

public abstract class BivariateTableView<T> extends View  {

    /**
     * Text size in sp. The default of 14 is what init reads through getTextSize.
     */
    protected int mTextSize = 14;
    /**
     * Measured from the text paint in init only; setTextSize does not update it.
     */
    private float mTextHeight;
    protected Paint mTextPaint;
    protected Paint mBackgroundPaint;
    protected Context mContext;
    protected int mDefaultTextColor;
    private int mItemWidth, mItemHeight;

    /**
     * One shared point that calculateItemTextXY overwrites and returns on every call.
     */
    protected final PointF mItemTextPoint = new PointF();


    public interface OnItemCellSelectedListener<T> {
        void onItemCellSelected(View view, T data, int index, int cell);
    }

    private OnItemCellSelectedListener<T> mOnItemCellSelectedListener;
    private OnItemSelectedListener<T> mOnItemSelectedListener;
    /**
     * -1 means no touch has been recorded yet. The values are never reset, so a click maps to the
     * latest down point.
     */
    private float moveY = -1;
    private float moveX = -1;

    public void setOnItemCellSelectedListener(OnItemCellSelectedListener<T> listener) {
        mOnItemCellSelectedListener = listener;
        if (mOnItemCellSelectedListener != null) {
            // Both setters install the same click listener, so a single click notifies whichever
            // listeners are set.
            setOnClickListener((v) -> {
                doOnItemSelectedListener(v);
            });
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        mOnItemSelectedListener = listener;
        if (mOnItemSelectedListener != null) {
            setOnClickListener((v) -> {
                doOnItemSelectedListener(v);
            });
        }
    }

    /**
     * 选中回调函数。
     * @param view 当前的View。
     */
    private void doOnItemSelectedListener(View view) {
        if (mOnItemCellSelectedListener != null) {
            if (moveY != -1 && moveX != -1) {
                // Row and cell come from integer division of the touch point, e.g. y 130 with rows
                // 50 high gives row 2. A touch below the last row is ignored.
                int position = (int) (moveY / (float) getItemHeight());
                int cell = (int) (moveX / (float) getItemWidth());
                if (position < getCount()) {
                    mOnItemCellSelectedListener.onItemCellSelected(this, mList.get(position), position, cell);
                }
            }
        }
        // The row listener needs only the Y position; X is ignored.
        if (mOnItemSelectedListener != null) {
            if (moveY != -1) {
                int position = (int) (moveY / (float) getItemHeight());
                if (position < getCount()) {
                    mOnItemSelectedListener.onItemSelected(view, mList.get(position), position);
                }
            }
        }
    }



    /**
     * 触摸位置所在的列。-1代表没有触发。
     */
    public int getItemCellSelectedPosition() {
        // For example, x 250 with 100px cells gives column 2.
        return moveX != -1 ? (int)(moveX / getItemWidth()) : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down point is stored, so the selected cell is where the finger first landed,
        // not where it was lifted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            moveY = event.getY();
            moveX = event.getX();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 获取文本在单元格内居中绘制的坐标。
     * @param text 文本。
     */
    public final PointF calculateItemTextXY(String text, int x, int y) {
        // The text is centered horizontally. The baseline sits three quarters of the text height
        // below the top of the vertically centered text box; for example, a 50px cell and 20px
        // text give y + 15 + 15 = y + 30.
        float textW = mTextPaint.measureText(text);
        float xx = x + (mItemWidth - textW) / 2f;
        float yy = y + (mItemHeight - mTextHeight) / 2f + mTextHeight * 3f / 4f;
        mItemTextPoint.set(xx, yy);
        return mItemTextPoint;
    }

    /**
     * Shrinks the given paint's size 1sp at a time from mTextSize until the text fits one cell
     * width. mTextSize itself stays unchanged.
     */
    public final void checkTextWidth(String text, Paint paint) {
        int oldT = this.mTextSize;
        paint.setTextSize(UIUtils.sp2px(mContext, oldT));
        if (paint.measureText(text) > getItemWidth()) {
            do {
                oldT--;
                paint.setTextSize(UIUtils.sp2px(mContext, oldT));
            } while(paint.measureText(text) > getItemWidth());
        }
    }

    public void setTextSize(int size) {
        mTextSize = size;
        mTextPaint.setTextSize(UIUtils.sp2px(getContext(), mTextSize));
    }
    public int getTextSize() {
        return mTextSize;
    }


    public final float getTextHeight() {
        return mTextHeight;
    }

    public void setDefaultTextColor(int color) {
        mDefaultTextColor = color;
    }

    public void setItemWidth(int width) {
        mItemWidth = width;
    }

    public void setItemHeight(int height) {
        mItemHeight = height;
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    private int mTitleCount;
    private List<T> mList;

    protected int calculateItemWidth() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Four equal columns fit exactly across the screen.
        return (width + 0) / 4;
    }

    protected int calculateItemHeight() {
        return UIUtils.dp2px(mContext, 50f);
    }

    private void init(Context context) {
        mContext = context;
        mItemWidth = calculateItemWidth();
        mItemHeight = calculateItemHeight();
        mDefaultTextColor = Color.parseColor("#333333");
        // At this point getTextSize returns the field's default of 14, unless a subclass overrides
        // it.
        mTextSize = getTextSize();
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mDefaultTextColor);
        mTextPaint.setStrokeWidth(UIUtils.dp2px(mContext, 1.5f));
        mTextPaint.setTextSize(UIUtils.sp2px(mContext, mTextSize));
        mTextHeight = UIUtils.getPaintHeight(mTextPaint);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(Color.WHITE);

        // initChild runs inside this base constructor, so subclass field initializers have not run
        // yet when it is called.
        initChild(context);
    }

    protected abstract void initChild(Context context);

    public BivariateTableView(Context context) {
        super(context);
        init(context);
    }

    public BivariateTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BivariateTableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected int getCanvasColor() {
        return Color.WHITE;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getCanvasColor());
        final int count = getCount();
        int top = 0;
        // tc is the full row width passed to drawRow as len; for example, 4 titles of 100px give
        // 400.
        final int tc = mTitleCount * mItemWidth,
                iw = mItemWidth, ih = mItemHeight;
        T data;
        for (int i = 0; i < count; i++) {
            // Rows stack from the top with no gaps, each one item height tall.
            top = i * ih;
            data = mList.get(i);
            drawRow(canvas, top, i, tc, mBackgroundPaint, data);
            for (int j = 0; j < mTitleCount; j++) {
                drawItem(canvas, j * iw, top, i, j, mTextPaint, data);
            }
            // Runs once per row, after all of its cells are drawn.
            afterDrawingRow(data);
        }
    }

    protected void afterDrawingRow(T data) {
    }

    protected abstract void drawRow(Canvas canvas, int top, int row, int len
            , Paint paint, T data);
    protected abstract void drawItem(Canvas canvas, int xx, int top, int row, int cell
            , Paint paint, T data);

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    public final T getItem(int position) {
        // Returns null for any position outside the current list, instead of throwing.
        return position >= 0 && position < getCount() ? mList.get(position) : null;
    }

    /**
     * The caller's items are copied into an internal list. A null list keeps the previous rows,
     * but the title count is still updated and a redraw still requested.
     */
    public void setData(List<T> list, int titleCount) {
        mTitleCount = titleCount;
        if (list != null) {
            if (mList == null) {
                mList = new ArrayList<>(list.size());
            }
            mList.clear();
            mList.addAll(list);
        }
        // postInvalidate can be called from any thread and schedules onDraw on the UI thread.
        postInvalidate();
    }
}
