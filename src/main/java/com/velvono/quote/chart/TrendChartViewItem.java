/*
 * Chart item that draws two BrokenLine layers on mChartViewImp: a filled price line and an
 * unfilled average-price line. setPriceData rebuilds the children and loads both series, either
 * from a map or by parsing through TrendHelper. setAllMaxMinValue gives both lines and the chart's
 * Y axis one shared range. changeParameter copies the price line's point count, draw index and
 * width into the cross line so the crosshair tracks that line.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.velvono.quote.chart.canvas.BrokenLine;
import com.velvono.quote.chart.canvas.CrossLine;
import com.velvono.quote.chart.canvas.InjectionObject;
import com.velvono.util.UIUtils;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TrendChartViewItem extends ChartViewItem {
    private BrokenLine mPriceLineElement;
    private BrokenLine mAverageLineElement;

    /**
     * Uses a default bottom offset of 10 dp, converted to pixels.
     */
    public TrendChartViewItem(@NotNull Context context) {
        this(context, UIUtils.dp2px(context, 10.0F));
    }

    /**
     * The view's own bottom padding becomes the lines' bottom offset.
     */
    public TrendChartViewItem(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initLines(context, getPaddingBottom());
    }

    public TrendChartViewItem(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLines(context, getPaddingBottom());
    }

    /**
     * bottomOffset, in pixels, is applied to both lines.
     */
    public TrendChartViewItem(@NonNull Context context, int bottomOffset) {
        super(context, true, bottomOffset);
        initLines(context, bottomOffset);
    }

    /**
     * Both lines turn off setCalculateDataExtremum, and setAllMaxMinValue is where this class
     * gives them their range.
     */
    private void initLines(Context context, int bottomOffset) {
        Charts.ColorAdapter adapter = Charts.INSTANCE.getColorAdapter();//获取颜色方案
        mPriceLineElement = new BrokenLine();
        mPriceLineElement.setPaddingBottom(bottomOffset);
        mPriceLineElement.setFill(true);
        int startFillColor = adapter.getTrendLineStartColor();
        int centerColor = adapter.getTrendLineCenterColor();
        int endFillColor = adapter.getTrendLineEndColor();
        mPriceLineElement.setLineColor(adapter.getTrendLineColor());//折线的颜色
        // The area under the price line uses a three-stop fill of start, centre and end colours.
        mPriceLineElement.setLineFillColor(startFillColor, centerColor, endFillColor);
        mPriceLineElement.setCalculateDataExtremum(false);
        mPriceLineElement.setLineStrokeWidth(2.5f);
        mPriceLineElement.setShow(true);

        mAverageLineElement = new BrokenLine();
        mAverageLineElement.setPaddingBottom(bottomOffset);
        mAverageLineElement.setFill(false);
        mAverageLineElement.setLineColor(adapter.getTrendLineAvgPriceColor());//折线的颜色

        mAverageLineElement.setCalculateDataExtremum(false);
        mAverageLineElement.setLineStrokeWidth(2.5f);
        mAverageLineElement.setShow(true);

        // The cross line starts at draw index 0, the same index setPriceData gives both lines.
        CrossLine crossLine = getCrossLine();
        crossLine.setDrawPointIndex(0);

        crossLine.setCrossLineName("TrendChartView");
    }

    /**
     * No title view is shown, so the title-click hook below does nothing.
     */
    @Override
    protected boolean needTitleView() {
        return false;
    }

    @Override
    protected void onTitleClicked(String title) {

    }

    /**
     * Reads only the price line; the average line shares its settings because
     * setDefaultShowPointNumbers and setPriceData set both lines alike.
     */
    public void changeParameter() {
        int pointNums = mPriceLineElement.getShowPointNumbers();
        //让十字线显示的点数和显示的线的点数相等
        mChartViewImp.getCrossLine().setMaxPointNums(pointNums);
        mChartViewImp.getCrossLine().setDrawPointIndex(mPriceLineElement.getDrawPointIndex());
        mChartViewImp.getCrossLine().setPxWidth(mPriceLineElement.getPxWidth() / 2);
    }

    public final BrokenLine getPriceLineElement() {
        return mPriceLineElement;
    }

    @Override
    public final int getDrawPointIndex() {
        return mPriceLineElement.getDrawPointIndex();
    }

    /**
     * Both lines and the Y axis get one range, so the price and average lines share a scale.
     */
    public void setAllMaxMinValue(float maxValue, float minValue, int dotNumbers) {
        mPriceLineElement.setAllMaxMinValue(maxValue, minValue, dotNumbers);
        mAverageLineElement.setAllMaxMinValue(maxValue, minValue, dotNumbers);
        mChartViewImp.setYMax(maxValue);
        mChartViewImp.setYMin(minValue);
    }

    public final void setDefaultShowPointNumbers(int numbers) {
        mPriceLineElement.setDefaultShowPointNumbers(numbers);
        mAverageLineElement.setDefaultShowPointNumbers(numbers);
    }

    @Override
    public void setInjectionObject(InjectionObject stock) {
        super.setInjectionObject(stock);
        if(mPriceLineElement != null){
            mPriceLineElement.setInjectionObject(stock);
        }
        if(mAverageLineElement != null){
            mAverageLineElement.setInjectionObject(stock);
        }
    }

    /**
     * Both lines get the same break indexes so their gaps line up.
     */
    public void setLineBreakList(List<Integer> indexes) {
        if (mPriceLineElement != null) {
            mPriceLineElement.setBreakIndex(indexes);
        }
        if (mAverageLineElement != null) {
            mAverageLineElement.setBreakIndex(indexes);
        }
    }

    /**
     * Removing all children first stops repeated calls from stacking duplicate lines. Each series
     * is looked up in the map on its own, so a map holding only "price_list" still takes the
     * average from trendHelper, which must be non-null whenever either key is missing. The chart's
     * coordinates follow the price list.
     */
    public void setPriceData(TrendHelper trendHelper, Map<String, List<String>> minMap) {
        mChartViewImp.removeAllChildren();
        mChartViewImp.addChild(mPriceLineElement);
        mChartViewImp.addChild(mAverageLineElement);
        List<String> prices = null;
        List<String> avgLists = null;
        if (minMap != null) {
            prices = minMap.get("price_list");
            avgLists = minMap.get("avg_price_list");
        }

        if (prices == null) {
            prices = trendHelper.parseTimeSharingPrice();
        }

        if (avgLists == null) {
            avgLists = trendHelper.parseTimeSharingAverage();
        }

        mPriceLineElement.setDataList(prices);
        mPriceLineElement.setDrawPointIndex(0);
        mAverageLineElement.setDataList(avgLists);
        mAverageLineElement.setDrawPointIndex(0);
        mChartViewImp.setCoordinateDataList(prices);
    }


    /**
     * Passed straight to the chart's coordinate grid.
     */
    public void setTrendDrawRightestLongitude(boolean drawRightestLine) {
        mChartViewImp.getCoordinates().setDrawRightestLongitude(drawRightestLine);
    }

}
