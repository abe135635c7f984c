/*
 * Draws the strike price column, one string per row. Each row uses the same line-height dimension
 * as OptionTableView, so the rows of the two views line up. The column is as wide as the strip
 * OptionTableView subtracts from the screen width. drawRow paints the background, an optional
 * divider, the at-the-money line and the selection, and drawItem adds an inset box behind the text
 * on the at-the-money row. State comes in through setNewData and setSelectedPosition.
 */
package com.dz.app.main.market.hkstock.hkoption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dz.app.R;
import com.velvono.quote.list.BivariateTableView;
import com.velvono.util.UIUtils;

import java.util.List;

public class StrikePriceTableView extends BivariateTableView<String> {
    /**
     * Row that gets the inset box and, if enabled, the bottom line; -1 means none.
     */
    private int avgOptionPosition;
    private int selectedPosition;

    private int divideColor;
    private int strokeWidth;

    private int selectedColor;
    private int avgOptionColor;
    private int avgOptionLineColor;
    private int strikePriceBgColor;

    private int divideHeight;
    private int padding;

    private boolean hasAvgOptionLine = false;
    private boolean hasDivideLine = false;

    public StrikePriceTableView(Context context) {
        super(context);
    }

    public StrikePriceTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StrikePriceTableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int calculateItemHeight() {
        return (int) UIUtils.getDimen(getContext(), R.dimen.hk_option_line_height);
    }

    @Override
    public int calculateItemWidth() {
        return (int) UIUtils.getDimen(getContext(), R.dimen.hk_option_strike_price_line_width);
    }

    @Override
    public void initChild(Context context) {
        // Inset on every side of the at-the-money box drawn in drawItem.
        padding = UIUtils.dp2px(mContext, 5);
        strokeWidth = UIUtils.dp2px(getContext(), 2);

        divideHeight = 1;
        int isMarketOptionAvgBg = UIUtils.getColorByAttr(context, R.attr.market_hk_option_strike_price_item_bg);
        avgOptionColor = isMarketOptionAvgBg;
        mDefaultTextColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_item_title);
        avgOptionLineColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_avg_option_divide);
        strikePriceBgColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_strike_price_layout_bg);
        selectedColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_item_selected);
        divideColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_divide);

        // -1 turns off both highlights until setNewData or setSelectedPosition sets them.
        selectedPosition = -1;
        avgOptionPosition = -1;
    }

    public void setHasAvgOptionLine(boolean hasAvgOptionLine) {
        this.hasAvgOptionLine = hasAvgOptionLine;
    }

    /**
     * Off by default, so rows have no bottom divider unless this is enabled.
     */
    public void setHasDivideLine(boolean hasDivideLine) {
        this.hasDivideLine = hasDivideLine;
    }

    @Override
    public int getTextSize() {
        return 12;
    }

    public void setNewData(List<String> strings, int avgOptionPosition) {
        this.avgOptionPosition = avgOptionPosition;
        // The head index is fixed at 1 here, whereas OptionTableView takes it from the caller.
        setData(strings, 1);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        postInvalidate();
    }

    @Override
    public void drawItem(Canvas canvas, int left, int itemHeight, int i, int j, Paint textPaint, String item) {
        // The box is inset by padding on all four sides. Example: with padding of 10 px and a cell
        // 100 px wide, it spans left + 10 to left + 90.
        if (avgOptionPosition != -1 && i == avgOptionPosition) {//平值
            mBackgroundPaint.setColor(avgOptionColor);
            canvas.drawRect(left + padding, itemHeight + padding,
                    left + getItemWidth() - padding, itemHeight + getItemHeight() - padding, mBackgroundPaint);//中间框
        }
        textPaint.setColor(mDefaultTextColor);
        checkTextWidth(item, textPaint);
        PointF point = calculateItemTextXY(item, left, itemHeight);
        canvas.drawText(item, point.x, point.y, textPaint);
    }

    @Override
    public void drawRow(Canvas canvas, int itemHeight, int i, int width, Paint paint, String item) {
        // Widened by 1 dp, so every fill in this row reaches slightly past the width passed in.
        width += UIUtils.dp2px(getContext(), 1);
        paint.setColor(strikePriceBgColor);
        canvas.drawRect(0, itemHeight, width, itemHeight + getItemHeight(), paint);//主背景色

        if (hasDivideLine) {
            //底边分隔线
            paint.setColor(divideColor);
            canvas.drawRect(0, itemHeight + getItemHeight() - divideHeight,
                    width, itemHeight + getItemHeight(), paint);//下分隔线
        }

        // Drawn over the optional divider, then covered by the selection fill, which is drawn
        // last.
        if (hasAvgOptionLine && i == avgOptionPosition && avgOptionPosition != -1) {//底部平值线
            paint.setColor(avgOptionLineColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRect(0, itemHeight + getItemHeight() - strokeWidth,
                    width, itemHeight + getItemHeight(), paint);
        }

        if (selectedPosition != -1 && selectedPosition == i) {//被选
            paint.setColor(selectedColor);
            canvas.drawRect(0, itemHeight, width, itemHeight + getItemHeight(), paint);
        }
    }
}
