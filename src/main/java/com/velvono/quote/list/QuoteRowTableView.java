/*
 * Table row view that draws each cell on a canvas with data from a pluggable IDataProvider. The
 * provider sets row height and column width, draws rows and cell backgrounds, and returns a
 * ColCell of text, color and optional icon for each column. drawItem lays that text out as one
 * line or as several lines split on CRLF, and places the icon beside the text or in place of it.
 * Without a provider the row is filled with the canvas color and cell drawing is skipped.
 */
package com.velvono.quote.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;

import com.velvono.util.UIUtils;

/**
 * 通用的行表格
 */
public class QuoteRowTableView<T> extends BivariateTableView<T> {


    /**
     * Stays 0 when the view is built through the attribute-set constructors, until setCanvasColor
     * is called.
     */
    private int mCanvasColor;

    protected IDataProvider<T> mProvider;

    public QuoteRowTableView(Context context, IDataProvider<T> provider, int canvasColor) {
        super(context);
        mCanvasColor = canvasColor;
        setDataProvider(provider);
    }

    public QuoteRowTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setDataProvider(null);
    }

    public QuoteRowTableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDataProvider(null);
    }


    @Override
    protected void initChild(Context context) {
    }

    /**
     * Right-aligns text with a 15 dp right margin and centers it vertically, using a baseline at
     * three quarters of the text height: with item height 90 and text height 40, y is top + 25 +
     * 30 = top + 55. The returned point is the shared mItemTextPoint, so callers read it before
     * the next call.
     */
    private PointF calculateItemTextXYForRightCenter(String text, int left, int top) {
        float textWidth = mTextPaint.measureText(text);
        float itemWidth = getItemWidth() - textWidth - UIUtils.dp2px(getContext(), 15);
        float startX = left + itemWidth;
        float startY = top + (getItemHeight() - getTextHeight()) / 2.0f + getTextHeight() * 3 / 4.0f;
        mItemTextPoint.set(startX, startY);
        return mItemTextPoint;
    }


    private PointF calculateItemXY(String text, int left, int top) {
        // Only called from drawItem after the provider null check; any gravity other than END with
        // CENTER_VERTICAL uses the parent's placement.
        if(mProvider.getItemGravity() == (Gravity.CENTER_VERTICAL|Gravity.END)) {
            return calculateItemTextXYForRightCenter(text, left, top);
        }else {
            return calculateItemTextXY(text, left, top);
        }

    }

    @Override
    protected void afterDrawingRow(T row) {
        if (mProvider != null) {
            mProvider.afterDrawingRow(row);
        }
    }

    @Override
    protected int calculateItemHeight() {
        return mProvider != null ? mProvider.getRowHeight() : super.calculateItemHeight();
    }

    @Override
    protected int calculateItemWidth() {
        return mProvider != null ? mProvider.getColItemWidth() : super.calculateItemWidth();
    }

    @Override
    protected int getCanvasColor() {
        return mCanvasColor;
    }

    public void drawDefaultCanvasColor(Canvas canvas) {
        setDefaultCanvasColor();
        canvas.drawColor(mCanvasColor);
    }


    @Override
    protected void drawItem(Canvas canvas, int left, int top, int rowIndex, int column, Paint paint, T row) {

        if (mProvider != null) {
            mProvider.drawCell(canvas, left, top, rowIndex, column, paint, row);
            // "--" is shown when the provider gives no cell or empty text.
            String text = "--";
            Bitmap bitmap =null;
            ColCell colCell = mProvider.getData(row, column);
            if (colCell != null) {
                if (!TextUtils.isEmpty(colCell.data)) {
                    text = colCell.data;
                }
                paint.setColor(colCell.color);
                bitmap = colCell.bitmap;
            }



            // Multi-line cells start half a text height above the single-line baseline plus 10 px,
            // and each later line steps down one text height: baseline 60 and text height 30 put
            // the lines at 55 and 85.
            String[] split = text.split("\r\n");
            if (split.length > 1) {
                float itemY = 0;
                float textHeight = UIUtils.getPaintHeight(paint);

                for (int i = 0, length = split.length; i < length; i++) {
                    String str = split[i];
                    PointF pointF = calculateItemXY(str, left, top);
                    float itemX = pointF.x;

                    if (i == 0) {
                        itemY = pointF.y - textHeight / 2 + 10;
                    } else {
                        itemY += textHeight;
                    }
                    checkTextWidth(str, paint);
                    canvas.drawText(str, itemX, itemY, paint);
                }
            } else {
                // A placeholder with an icon shows the icon alone.
                if(text.equals("--") && bitmap != null){
                    text = "";
                }
                checkTextWidth(text, paint);
                PointF pointF = calculateItemXY(text, left, top);
                canvas.drawText(text, pointF.x, pointF.y, paint);
                if(bitmap != null){
                    // The icon's top sits 4/5 of its height above the baseline, so a 20 px icon
                    // starts 16 px above it. With no text the icon is centered on the text x;
                    // otherwise its right edge sits 5 dp left of the text x.
                    float bitmapY = pointF.y - bitmap.getHeight() + bitmap.getHeight()/5f;
                    float bitmapX = pointF.x;
                    if(TextUtils.isEmpty(text)){
                        bitmapX -= bitmap.getWidth() / 2f ;
                    }else{
                        bitmapX -= bitmap.getWidth();
                        bitmapX -= UIUtils.dp2px(getContext(),5);
                    }

                    canvas.drawBitmap(bitmap, bitmapX, bitmapY, paint);
                }
            }


        }
    }


    @Override
    protected void drawRow(Canvas canvas, int left, int top, int right, Paint paint, T row) {
        if (mProvider != null) {
            // The provider receives this table so it can draw the whole row itself.
            mProvider.drawRow(this, canvas, left, top, right, paint, row);
        } else {
            canvas.drawColor(mCanvasColor);
        }
    }


    public final void setCanvasColor(int canvasColor) {
        mCanvasColor = canvasColor;
    }

    public final void setDefaultCanvasColor() {
        setCanvasColor(mCanvasColor);
    }

    /**
     * Recomputes item height and width from the new provider, falling back to the parent's values
     * when it is null.
     */
    public void setDataProvider(IDataProvider<T> provider) {
        mProvider = provider;
        setItemHeight(calculateItemHeight());
        setItemWidth(calculateItemWidth());
    }


    public interface IDataProvider<T> {

        void drawRow(QuoteRowTableView<T> table, Canvas canvas, int left, int top, int right, Paint paint, T row);

        void drawCell(Canvas canvas, int left, int top, int right, int bottom, Paint paint, T row);

        int getColItemWidth();

        int getRowHeight();

        int getItemGravity();

        ColCell getData(T row, int column);

        void afterDrawingRow(T row);
    }

    public static class ColCell {
        public String data;
        public int color;
        public Bitmap bitmap;
    }

}
