/*
 * Draws one side of an option chain as a grid, with one row per ViewQuotation and cells filled
 * from quote fields that Stocks.getValueBy looks up by numeric id. Cell size comes from
 * calculateItemHeight and calculateItemWidth. drawRow paints each row's backdrop, dividers and
 * highlights, and drawItem writes each cell's coloured text. Callers supply rows through the
 * five-argument setData, which also sets the call/put flags and the at-the-money row, and they
 * move the highlight with setSelectedPosition.
 */
package com.dz.app.main.market.hkstock.hkoption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dz.app.R;
import com.dz.app.base.SimpleStock;
import com.dz.app.main.market.util.Stocks;
import com.dz.common.ThemeUtil;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.list.BivariateTableView;
import com.velvono.util.UIUtils;

import java.util.List;

public class OptionTableView extends BivariateTableView<ViewQuotation> {
    /**
     * Index of the at-the-money row, or -1 when there is none; drawRow uses it for both the shaded
     * band and the thicker line under that row.
     */
    private int avgOptionPosition = -1;
    /**
     * Chooses the column mirroring in drawItem: true reads fields from j = 0 upward, false reads
     * the same fields from j = 14 downward.
     */
    private boolean isCallData;

    /**
     * Row drawn with selectedColor over it, or -1 for no selection.
     */
    private int selectedPosition;
    private int optionBg;
    private int mAvgOptionColor;
    private int mAvgOptionColor2;
    private int avgOptionLineColor;
    private int strokeWidth;
    private int selectedColor;
    private int divideColor;
    private int divideHeight;

    /**
     * Chooses which side of avgOptionPosition drawRow shades, independently of isCallData.
     */
    private boolean isCallColor;
    private boolean isLandscape = false; //不是横屏
    private boolean hasAvgOptionLine = false;
    private SimpleStock mStock;

    public OptionTableView(Context context) {
        super(context);
    }

    public OptionTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionTableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int calculateItemHeight() {
        return (int) UIUtils.getDimen(getContext(), R.dimen.hk_option_line_height);
    }

    @Override
    public int calculateItemWidth() {
        // Cells share whatever screen width the strike price column leaves, so this uses the
        // display width rather than the view's own width. Example: a 1080 px screen with a 200 px
        // strike column in portrait gives (1080 - 200) / 6 = 146 px per cell, with the remainder
        // truncated.
        int hk_option_strike_price_line_width = (int) UIUtils.getDimen(getContext(), R.dimen.hk_option_strike_price_line_width);
        int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
        widthPixels -= hk_option_strike_price_line_width;
        return widthPixels / getColumnCount();
    }

    @Override
    public int getCanvasColor() {
        return optionBg;
    }

    // 横屏时显示更多列；上下文不是回调时按竖屏处理
    private int getColumnCount() {
        int columnCount = 6;
        try {
            // Only a context implementing GettingLandscapeCallback can switch to 14 columns; with
            // any other context the cast throws, the empty catch swallows it and the count stays
            // 6.
            if (((GettingLandscapeCallback) getContext()).isLandscape()) {
                columnCount = 14;
            }
        } catch (Exception e) {
        }
        return columnCount;
    }

    /**
     * Half the visible column count: 3 in portrait and 7 in landscape.
     */
    public int getMinColumnCount() {
        return getColumnCount() / 2;
    }

    @Override
    public void initChild(Context context) {
        final boolean isRedColorUp = ThemeUtil.isRedColorUp(context);
        int optionColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_avg_option_bg);
        int optionColor2 = UIUtils.getColorByAttr(context, R.attr.market_hk_option_avg_option_bg2);

        // The two shading colours swap with the red-up theme setting, so which colour drawRow uses
        // for each side follows that setting.
        mAvgOptionColor = isRedColorUp ? optionColor : optionColor2;
        mAvgOptionColor2 = isRedColorUp ? optionColor2 : optionColor;
        mDefaultTextColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_item_title);

        avgOptionLineColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_avg_option_divide);

        selectedColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_item_selected);
        divideColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_divide);

        optionBg = UIUtils.getColorByAttr(context, R.attr.market_hk_option_bg);
        // Height of the at-the-money line, which drawRow draws as a filled rectangle of this
        // height.
        strokeWidth = UIUtils.dp2px(getContext(), 2);

        divideHeight = 1;

        // -1 means no selection and no at-the-money row until setData or setSelectedPosition
        // supplies one.
        selectedPosition = -1;
        avgOptionPosition = -1;
    }

    public void setHasAvgOptionLine(boolean hasAvgOptionLine) {
        this.hasAvgOptionLine = hasAvgOptionLine;
    }

    @Override
    public int getTextSize() {
        return 12;
    }

    /**
     * The flags and the at-the-money index are stored before the base setData runs, so they are
     * already in place for later draws; an avgOptionPosition of -1 turns off both the band and the
     * line.
     */
    public void setData(List<ViewQuotation> list, int headIndex, boolean isCallColor, boolean isCallData, int avgOptionPosition) {
        this.isCallData = isCallData;
        this.isCallColor = isCallColor;
        this.avgOptionPosition = avgOptionPosition;
        setData(list, headIndex);
    }

    public void setSimpleStock(SimpleStock mStock) {
        this.mStock = mStock;
    }

    /**
     * postInvalidate schedules a redraw and may be called off the UI thread; pass -1 to clear the
     * highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        postInvalidate();
    }

    @Override
    public void drawItem(Canvas canvas, int left, int itemHeight, int i, int j, Paint textPaint, ViewQuotation item) {
        // Stays "--" when j matches none of the branches.
        String value = "--";
        Context context = getContext();
        int textColor = mDefaultTextColor;
        // 认购列顺序与认沽列顺序相反
        if ((isCallData && j == 0) || (!isCallData && j == 14)) {
            value = Stocks.getValueBy(context, item, 76, null);
        } else if ((isCallData && j == 1) || (!isCallData && j == 13)) {
            value = Stocks.getValueBy(context, item, 75, null);
        } else if ((isCallData && j == 2) || (!isCallData && j == 12)) {
            value = Stocks.getValueBy(context, item, 58, null);
        } else if ((isCallData && j == 3) || (!isCallData && j == 11)) {
            value = Stocks.getValueBy(context, item, 77, null);
        } else if ((isCallData && j == 4) || (!isCallData && j == 10)) {//最低
            // Only the low, the high and the three getPrice columns take a colour from comparing a
            // value with the previous close; every other column keeps the default text colour.
            textColor = Stocks.getColor(context, item.getLow(), item.getPrevClose(), mDefaultTextColor);
            value = Stocks.getValueBy(context, item,  57, null);
        } else if ((isCallData && j == 5) || (!isCallData && j == 9)) {//最高
            textColor = Stocks.getColor(context, item.getHigh(), item.getPrevClose(), mDefaultTextColor);
            value = Stocks.getValueBy(context, item,  56, null);
        } else if ((isCallData && j == 6) || (!isCallData && j == 8)) {
            value = Stocks.getValueBy(context, item,  33, null);
        } else if ((isCallData && j == 7) || (!isCallData && j == 7)) {
            value = Stocks.getValueBy(context, item,  91, null);
        } else if ((isCallData && j == 8) || (!isCallData && j == 6)) {
            value = Stocks.getValueBy(context, item,  4, null);
        } else if ((isCallData && j == 9) || (!isCallData && j == 5)) {
            value = Stocks.getValueBy(context, item, 5, null);
        } else if ((isCallData && j == 10) || (!isCallData && j == 4)) {
            value = Stocks.getValueBy(context, item,  74, null);
        } else if ((isCallData && j == 11) || (!isCallData && j == 3)) {
            value = Stocks.getValueBy(context, item,  73, null);
        } else if ((isCallData && j == 12) || (!isCallData && j == 2)) {
            textColor = Stocks.getColor(context, item.getPrice(), item.getPrevClose(), mDefaultTextColor);
            value = Stocks.getValueBy(context, item,  2, null);
        } else if ((isCallData && j == 13) || (!isCallData && j == 1)) {
            textColor = Stocks.getColor(context, item.getPrice(), item.getPrevClose(), mDefaultTextColor);
            value = Stocks.getValueBy(context, item,  3, null);
        } else if ((isCallData && j == 14) || (!isCallData && j == 0)) {
            textColor = Stocks.getColor(context, item.getPrice(), item.getPrevClose(), mDefaultTextColor);
            value = Stocks.getValueBy(context, item,  1, null);
        }
        checkTextWidth(value, textPaint);
        PointF point = calculateItemTextXY(value, left, itemHeight);
        textPaint.setColor(textColor);
        canvas.drawText(value, point.x, point.y, textPaint);
    }

    @Override
    public void drawRow(Canvas canvas, int itemHeight, int i, int width, Paint paint, ViewQuotation item) {
        paint.setAlpha(255);
        if (avgOptionPosition != -1) {//平值
            // With call colouring the band covers rows 0 through avgOptionPosition; with put
            // colouring it covers the rows after it. Example: an avgOptionPosition of 3 shades
            // rows 0–3 for calls and rows 4 onward for puts.
            if ((isCallColor && i <= avgOptionPosition) || (!isCallColor && i > avgOptionPosition)) {
                paint.setColor(isCallColor ? mAvgOptionColor : mAvgOptionColor2);
            } else {
                // When a band is active, rows outside it are filled with the plain background so
                // every row gets a full-width fill.
                paint.setColor(optionBg);
            }
            canvas.drawRect(0, itemHeight, width, itemHeight + getItemHeight(), paint);
        }

        //底边分隔线
        paint.setColor(divideColor);
        // A strip divideHeight pixels high along the row's bottom edge; itemHeight here is the
        // row's top y, not a height.
        canvas.drawRect(0, itemHeight + getItemHeight() - divideHeight,
                width, itemHeight + getItemHeight(), paint);//下分隔线
        // Drawn after the divider, so on the at-the-money row the strokeWidth-high line covers it.
        if (hasAvgOptionLine && i == avgOptionPosition && avgOptionPosition != -1) {//底部平值线
            paint.setColor(avgOptionLineColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRect(0, itemHeight + getItemHeight() - strokeWidth,
                    width, itemHeight + getItemHeight(), paint);
        }

        // Drawn last, so the selection fill lies over the band and both lines.
        if (selectedPosition != -1 && selectedPosition == i) {//被选
            paint.setColor(selectedColor);
            canvas.drawRect(0, itemHeight, width, itemHeight + getItemHeight(), paint);
        }
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }
}
