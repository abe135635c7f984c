/*
 * Gathers every curve of one chart indicator into a single container, holding reusable child
 * layers per kind (broken lines, point lines, text lines, bar histograms, candle-style bars and
 * icons) in maps keyed by slot number. setIndexData hides all layers, then walks the indicator's
 * result arrays alongside their cell descriptions, gives each drawable cell the next free slot of
 * its kind, converts its values and shows that layer. Settings pushed into the container (Y range,
 * data extremes, decimal digits, point counts, zoom interface, padding) are forwarded to the
 * children and kept in fields, so layers created later pick them up through setup. Zoom and move
 * events go to every child, after which the coordinate listener gets the container's Y range.
 */
package com.velvono.quote.chart.canvas;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.velvono.quote.chart.Charts;
import com.velvono.quote.index.IndexCellBean;
import com.velvono.quote.index.IndexResult;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 集合所有曲线的View容器
 */
public class CurveSet extends BaseViewContainer {

    // 缓存数据
    private static final int CACHE_COUNT = 5;
    /**
     * Only the initial capacity of the maps; the number of layers created up front is CACHE_COUNT,
     * and the maps grow past either value when setIndexData asks for a higher slot.
     */
    private static final int MAX_CACHE_COUNT = 8;
    private static final int MAX_STICK_LINE_COUNT = MAX_CACHE_COUNT;

    private final Context context;
    /**
     * Copied into each new layer by setup and overwritten by setMinPointNumbers.
     */
    private int minPointNumbers = 30; //最小显示点数
    private static final float LINE_WIDTH = 1.5f; //线宽
    /**
     * -1 means no digit count has been set yet; setup then leaves a new layer's own value alone.
     */
    private int dec = -1;

    /**
     * Each map is keyed by slot: the n-th cell of a given kind in an index result is drawn by the
     * layer stored under key n.
     */
    private final SparseArray<PointLine> pointLineMap;
    private final SparseArray<BrokenLine> brokenLineMap;
    private final SparseArray<TextLine> textLineMap;
    private final SparseArray<Histogram> stickLineMap;
    private final SparseArray<TraderLine> stickLineMap2;
    private final SparseArray<IconLine> iconMap;
    /**
     * One shared empty list handed to the String-based layers when they are hidden, instead of
     * allocating a new list per layer on every reset.
     */
    private static final List<String> EMPTY_LIST = new ArrayList<String>(0);

    /**
     * Kept so that layers created after setZoomAndMoveCalculateInterface get the same interface in
     * setup.
     */
    private ViewContainer.ZoomAndMoveCalculateInterface calculateInterface;

    /**
     * 绘制图表时，重要的点索引的位置
     */
    private int drawPointIndex;

    /**
     * 一屏中显示点数
     */
    private int showPointNumber;

    /**
     * 一屏中默认显示点数
     */
    private int defaultShowPointNumbers;

    /**
     * The application context is kept rather than the passed one, so the layers holding it do not
     * tie themselves to a short-lived context.
     */
    public CurveSet(Context context) {
        this.context = context.getApplicationContext();

        pointLineMap = new SparseArray<>(CACHE_COUNT);
        brokenLineMap = new SparseArray<>(MAX_CACHE_COUNT);
        textLineMap = new SparseArray<>(MAX_CACHE_COUNT);
        stickLineMap = new SparseArray<>(MAX_CACHE_COUNT);
        stickLineMap2 = new SparseArray<>(MAX_CACHE_COUNT);
        iconMap = new SparseArray<>(MAX_CACHE_COUNT);

        // Five slots of each kind are created up front; each create call registers the layer as a
        // child and leaves it hidden.
        for (int i = 0; i < CACHE_COUNT; i++) {
            PointLine pointLine = createPointLine();
            BrokenLine brokenLine = createBrokenLine();
            TextLine textLine = createTextLine();
            IconLine iconLine = createIconLine();

            pointLineMap.put(i, pointLine);
            brokenLineMap.put(i, brokenLine);
            textLineMap.put(i, textLine);
            iconMap.put(i, iconLine);
        }

        for (int i = 0; i < CACHE_COUNT; i++) {
            Histogram histogram = createStickLine();
            TraderLine traderLine = createStickLine2();

            stickLineMap.put(i, histogram);
            stickLineMap2.put(i, traderLine);
        }
    }

    /**
     * Returns the indices whose value is at or above Charts.INVALID_VALUE, so the broken line can
     * leave a gap there; for example data {1, INVALID, 3} gives [1].
     */
    private List<Integer> createBreakList(double[] data) {
        List<Integer> breakList = new ArrayList<>(data.length);
        for (int i = 0, length = data.length; i < length; i++) {
            double value = data[i];
            if (value >= Charts.INVALID_VALUE)
                breakList.add(i);
        }
        // null, not an empty list, means the series has no gaps.
        return breakList.size() == 0 ? null : breakList;
    }

    private BrokenLine createBrokenLine() {
        BrokenLine brokenLine = new BrokenLine();
        brokenLine.setFill(false);
        brokenLine.setLineColor(parseColor("#d79e15"));
        setup(brokenLine);
        addChildren(brokenLine);
        return brokenLine;
    }

    /**
     * Builds one bar per value of values1; each bar spans from the smaller to the larger of the
     * two values at that index, so values1 = 5 with values2 = 3 gives a bar from 3 to 5, and with
     * only one series the bar runs from 0 to the value.
     */
    private List<Histogram.HistogramBean> createHistogramData(IndexCellBean cellBean, int spaceColor) {
        double[] data1 = cellBean.values1;
        if (data1 == null) return new ArrayList<>(0);
        int length = data1.length;
        double[] data2 = cellBean.values2;
        // values2 is read only when the cell declares at least two value series.
        boolean calculateData2Maxed = NumberUtils.toInt(cellBean.ValueNum) >= 2;
        List<Histogram.HistogramBean> histogramBeanList = new ArrayList<>(length);
        boolean useColorHisList = cellBean.isStickLineVol();// 是否使用分时柱状图颜色信息
        int[] colors = null;
        double[] isUps = null;

        Charts charts = Charts.INSTANCE;

        // Volume-style bars take their per-bar colors and up/down flags from the candle connector,
        // so they match the candles, and always ignore values2.
        if (useColorHisList) {
            CandleLineConnector connector = (CandleLineConnector) charts.getCandleConnector().get();
            CandleLineConnector.Connector connector1;
            if (connector != null && (connector1 = connector.getConnector()) != null) {
                isUps = connector1.isUps;
                colors = connector1.colors;
            }
            calculateData2Maxed = false;
        }

        // -1 is the up flag used until a flag from the connector is available.
        double isUp = -1;
        for (int i = 0; i < length; i++) {
            double d1 = data1[i];
            double d2 = 0;
            // Invalid values in either series are drawn as 0 instead of being skipped, so the bar
            // list stays the same length as values1.
            if (calculateData2Maxed && (d2 = data2[i]) >= Charts.INVALID_VALUE)
                d2 = 0;
            if (d1 >= Charts.INVALID_VALUE)
                d1 = 0;
            // 超出颜色列表范围时沿用上一个颜色
            spaceColor = useColorHisList && colors != null && i < colors.length ?
                    colors[i] : spaceColor;
            isUp = useColorHisList && isUps != null && i < isUps.length ? isUps[i] : isUp;
            double max = Math.max(d1, d2);
            double min = Math.min(d1, d2);
            Histogram.HistogramBean histogramBean = new Histogram.HistogramBean(
                    isUp, spaceColor, (float) max, (float) min);
            histogramBeanList.add(histogramBean);
        }
        return histogramBeanList;
    }

    private IconLine createIconLine() {
        IconLine iconLine = new IconLine(context);
        iconLine.setTextValue("");
        iconLine.setLineStrokeWidth(LINE_WIDTH);
        setup(iconLine);
        addChildren(iconLine);
        return iconLine;
    }

    private PointLine createPointLine() {
        PointLine pointLine = new PointLine();
        pointLine.setLineColor(Color.RED);
        pointLine.setLineStrokeWidth(LINE_WIDTH);
        setup(pointLine);
        addChildren(pointLine);
        return pointLine;
    }

    /**
     * The red defaults are replaced by the cell's color in setStickLineData before the layer is
     * ever shown.
     */
    private Histogram createStickLine() {
        Histogram histogram = new Histogram();
        histogram.setFill(true);
        histogram.setColor(Color.RED, Color.RED, Color.RED);
        setup(histogram);
        addChildren(histogram);
        return histogram;
    }

    private TraderLine createStickLine2() {
        TraderLine traderLine = new TraderLine(context);
        traderLine.setFill(true);
        traderLine.setUpColor(Color.parseColor("#ffff00"));
        traderLine.setEvenColor(Color.parseColor("#ffff00"));
        traderLine.setDownColor(Color.parseColor("#0000ff"));
        setup(traderLine);
        addChildren(traderLine);
        return traderLine;
    }

    private TextLine createTextLine() {
        TextLine textLine = new TextLine(context);
        textLine.setTextValue("");
        textLine.setLineStrokeWidth(LINE_WIDTH);
        setup(textLine);
        addChildren(textLine);
        return textLine;
    }

    /**
     * Turns two value series into candle beans, one per index up to the shorter series; fewer than
     * two declared series or a missing array gives an empty list.
     */
    private List<TraderLine.CandleLineBean> createTraderLineCandleData(IndexCellBean cellBean) {
        if (NumberUtils.toInt(cellBean.ValueNum) < 2)
            return new ArrayList<>(0);
        double[] data1 = cellBean.values1;
        if (data1 == null)
            return new ArrayList<>(0);
        double[] data2 = cellBean.values2;
        if (data2 == null)
            return new ArrayList<>(0);
        // Taking the shorter length keeps data2[i] in range when the series differ in size.
        int length = Math.min(data1.length, data2.length);
        List<TraderLine.CandleLineBean> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            double d1 = data1[i];
            double d2 = data2[i];
            TraderLine.CandleLineBean candleLineBean = new TraderLine.CandleLineBean();

            // If either value at an index is invalid, all four prices are 0 for that bar.
            if ((d1 >= Charts.INVALID_VALUE) || (d2 >= Charts.INVALID_VALUE)) {
                candleLineBean.setClosePrice(0);
                candleLineBean.setOpenPrice(0);
                candleLineBean.setHeightPrice(0);
                candleLineBean.setLowPrice(0);
            } else {
                // Equal values would give a body of zero height, so the first is raised by one
                // five-hundredth: 100 and 100 become 100.2 and 100.
                if(d1==d2) {
                    d1+=d1/500;
                }
                // The larger value is both close and high and the smaller both open and low, so
                // each bar is a plain body between the two values with no separate wick.
                double max = Math.max(d1, d2);
                double min = Math.min(d1, d2);
                candleLineBean.setClosePrice((float) max);
                candleLineBean.setHeightPrice((float) max);
                candleLineBean.setOpenPrice((float) min);
                candleLineBean.setLowPrice((float) min);
            }
            list.add(candleLineBean);
        }
        return list;
    }

    /**
     * Normalises the cell's color text for Color.parseColor and falls back to #666666 when the
     * text is null, empty, not '#'-prefixed after conversion, or fails to parse.
     */
    private int parseColor(String colorString) {
        try {
            if (!TextUtils.isEmpty(colorString)) {
                // A "0x" or "0X" prefix is turned into '#', so "0xFF112233" becomes "#FF112233".
                if (colorString.startsWith("0x"))
                    colorString = colorString.replace("0x", "#");
                else if (colorString.startsWith("0X"))
                    colorString = colorString.replace("0X", "#");
                if (colorString.startsWith("#")) {
                    // A '#' plus seven digits keeps only the last six, so "#1234567" becomes
                    // "#234567"; more than eight digits keeps the last eight; exactly six or eight
                    // are passed through.
                    if (colorString.length() == 8) {
                        colorString = "#" + colorString.substring(colorString.length() - 6);
                    } else if (colorString.length() > 9) {
                        colorString = "#" + colorString.substring(colorString.length() - 8);
                    }
                }
                if (colorString.startsWith("#"))
                    return Color.parseColor(colorString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both after an exception and when no usable color string was given.
        return Color.parseColor("#666666");
    }

    /**
     * 把所有View隐藏，下次加载时，如果还需要用到再重新显示出来
     */
    private void resetLines() {
        // Layers are only hidden and emptied, never removed, so the next setIndexData can reuse
        // the same slots.
        for (int i : QuoteUtils.keys(brokenLineMap)) {
            BrokenLine brokenLine = brokenLineMap.get(i);
            if (brokenLine != null) {
                brokenLine.setDataList(EMPTY_LIST);
                brokenLine.setShow(false);
            }
        }

        for (int i : QuoteUtils.keys(pointLineMap)) {
            PointLine pointLine = pointLineMap.get(i);
            if (pointLine != null) {
                pointLine.setDataList(EMPTY_LIST);
                pointLine.setShow(false);
            }
        }

        for (int i : QuoteUtils.keys(textLineMap)) {
            TextLine textLine = textLineMap.get(i);
            if (textLine != null) {
                textLine.setDataList(EMPTY_LIST);
                // Text layers also drop their label so a reused slot does not briefly show the
                // previous text.
                textLine.setTextValue("");
                textLine.setShow(false);
            }
        }

        for (int i : QuoteUtils.keys(stickLineMap)) {
            Histogram histogram = stickLineMap.get(i);
            if (histogram != null) {
                // The bar and candle layers take typed bean lists, so each gets its own empty list
                // rather than the shared String list.
                histogram.setDataList(new ArrayList<Histogram.HistogramBean>(0));
                histogram.setShow(false);
            }
        }

        for (int i : QuoteUtils.keys(stickLineMap2)) {
            TraderLine traderLine = stickLineMap2.get(i);
            if (traderLine != null) {
                traderLine.setDataList(new ArrayList<TraderLine.CandleLineBean>(0));
                traderLine.setShow(false);
            }
        }

        for (int i : QuoteUtils.keys(iconMap)) {
            IconLine iconLine = iconMap.get(i);
            if (iconLine != null) {
                iconLine.setDataList(EMPTY_LIST);
                iconLine.setShow(false);
            }
        }
    }

    /**
     * Fills the broken-line slot with a converted series and its gap indices, creating and
     * registering the layer if this slot has not been used before.
     */
    private void setBrokenLineData(IndexCellBean cellBean, int brokenLineIndex,
                                   List<String> result, List<Integer> breakList, String firstMinuteString) {
        BrokenLine brokenLine = brokenLineMap.get(brokenLineIndex);
        if (brokenLine == null) {
            brokenLine = createBrokenLine();
            brokenLineMap.put(brokenLineIndex, brokenLine);
        }
        handleBrokenLineMessage(cellBean, brokenLine, firstMinuteString);
        // The width is only changed for thickness above 1; otherwise the layer keeps whatever
        // width it already has.
        if (cellBean.getThick() > 1) {
            brokenLine.setLineStrokeWidth(LINE_WIDTH * cellBean.getThick());
        }
        brokenLine.setDataList(result);
        brokenLine.setBreakIndex(breakList);
        brokenLine.setShow(true);
        // The color is set last, after the hook, so it replaces any color the hook may have set.
        int brokeLineColor = parseColor(cellBean.LColor);
        brokenLine.setLineColor(brokeLineColor);
    }

    /**
     * Empty hooks run before data is applied; subclasses can override them to adjust a layer using
     * the cell and firstMinuteString.
     */
    protected void handleBrokenLineMessage(IndexCellBean cellBean, BrokenLine brokenLine, String firstMinuteString) {
    }

    protected void handleHistogramMessage(IndexCellBean cellBean, Histogram histogram, String firstMinuteString) {
    }

    protected void handleIconLineMessage(IndexCellBean cellBean, IconLine iconLine, String firstMinuteString) {
    }

    /**
     * Like setBrokenLineData but for icon markers, with a bitmap chosen by getBitmapResource.
     */
    private void setDrawIconData(IndexCellBean cellBean, int iconIndex, double[] values, String firstMinuteString) {
        IconLine iconLine = iconMap.get(iconIndex);
        if (iconLine == null) {
            iconLine = createIconLine();
            iconMap.put(iconIndex, iconLine);
        }
        handleIconLineMessage(cellBean, iconLine, firstMinuteString);
        List<String> result = transferDouble(values);
        iconLine.setShow(true);
        // A showPointNumber of 0 means not set yet, so the default count is used.
        iconLine.setShowPointNumber(showPointNumber == 0 ? defaultShowPointNumbers : showPointNumber);
        // getBitmapResource is called twice, once to test for -1 (no image) and once to decode;
        // both calls also set the icon's up/down flag.
        if (getBitmapResource(iconLine, cellBean, firstMinuteString) != -1) {
            iconLine.setBitmap(BitmapFactory.decodeResource(context.getResources(), getBitmapResource(iconLine, cellBean, firstMinuteString)));
        }
        iconLine.setDataList(result);
        iconLine.setLineStrokeWidth(LINE_WIDTH * cellBean.getThick());
        iconLine.setCalculateDataExtremum(isCalculateDataExtremum);
        int lineColor = parseColor(cellBean.LColor);
        iconLine.setLineColor(lineColor);
    }

    /**
     * Has a side effect: stores the cell's draw-up flag on the icon before returning the color
     * adapter's resource id for up or down icons.
     */
    protected int getBitmapResource(IconLine iconLine, IndexCellBean cellBean, String firstMinuteString) {
        boolean isDrawUp = cellBean.isDrawUp();
        iconLine.setDrawUp(isDrawUp);
        return isDrawUp ? Charts.INSTANCE.getColorAdapter().getDrawUpBitmapResourceId() :
                Charts.INSTANCE.getColorAdapter().getDrawDownBitmapResourceId();
    }

    /**
     * Fills a point-line slot; the dots use three times the cell's thickness as their stroke width
     * instead of LINE_WIDTH.
     */
    private void setDrawPointData(IndexCellBean cellBean, int pointLineIndex, double[] values) {
        PointLine pointLine = pointLineMap.get(pointLineIndex);
        if (pointLine == null) {
            pointLine = createPointLine();
            pointLineMap.put(pointLineIndex, pointLine);
        }
        List<String> result = transferDouble(values);
        pointLine.setShow(true);
        pointLine.setShowPointNumber(showPointNumber == 0 ? defaultShowPointNumbers : showPointNumber);
        pointLine.setDataList(result);
        pointLine.setLineStrokeWidth(cellBean.getThick() * 3.0f);
        pointLine.setCalculateDataExtremum(isCalculateDataExtremum);
        int lineColor = parseColor(cellBean.LColor);
        pointLine.setLineColor(lineColor);
    }

    /**
     * Fills a bar-histogram slot for stick lines that have spacing, taking fill, thickness, dash
     * and volume style from the cell.
     */
    private void setStickLineData(IndexCellBean cellBean, int histogramIndex, String firstMinuteString) {
        Histogram histogram = stickLineMap.get(histogramIndex);
        if (histogram == null) {
            histogram = createStickLine();
            stickLineMap.put(histogramIndex, histogram);
        }
        int spaceColor = parseColor(cellBean.LColor);
        // The hook runs before setColor, so a color it sets on the histogram is replaced by the
        // cell's color.
        handleHistogramMessage(cellBean, histogram, firstMinuteString);
        histogram.setColor(spaceColor, spaceColor, spaceColor);
        histogram.setShow(true);
        histogram.setFill(cellBean.isStickLineFill());
        // Thick stick lines get a space multiple of 2, others 0.
        if (cellBean.isThickStickLine()) {
            histogram.setSpaceMultiple(2);
        } else {
            histogram.setSpaceMultiple(0);
        }
        histogram.setDashPathEffect(cellBean.isStickLineDash());
        histogram.setTurnover(cellBean.isStickLineVol());
        // The same parsed color is passed in as the default bar color, and is kept for bars beyond
        // the connector's color list.
        histogram.setDataList(createHistogramData(cellBean, spaceColor));
    }

    /**
     * Fills a candle-style slot for stick lines without spacing, using the two-series data from
     * createTraderLineCandleData.
     */
    private void setStickLineData2(IndexCellBean cellBean, int traderLineIndex) {
        TraderLine traderLine = stickLineMap2.get(traderLineIndex);
        if (traderLine == null) {
            traderLine = createStickLine2();
            stickLineMap2.put(traderLineIndex, traderLine);
        }
        int spaceColor = parseColor(cellBean.LColor);
        traderLine.setShow(true);
        traderLine.setColor(spaceColor, spaceColor, spaceColor);
        traderLine.setDashPathEffect(cellBean.isStickLineDash());
        traderLine.setFill(cellBean.isStickLineFill());
        traderLine.setDataList(createTraderLineCandleData(cellBean));
    }

    /**
     * Copies the container's current settings into a new layer; because getYMax and getYMin are
     * overridden, the range given is the union over the shown children at that moment.
     */
    private void setup(BaseViewContainer viewContainer) {
        if (viewContainer != null) {
            if(calculateInterface!=null){
                viewContainer.setZoomAndMoveCalculateInterface(calculateInterface);
            }
            // Digits are only pushed once setDec has stored a value other than -1.
            if (dec != -1)
                viewContainer.setDec(dec);
            viewContainer.setYMax(getYMax());
            viewContainer.setYMin(getYMin());
            viewContainer.setMaxDataValue(getMaxDataValue());
            viewContainer.setMinDataValue(getMinDataValue());
            viewContainer.setDefaultShowPointNumbers(defaultShowPointNumbers);
            viewContainer.setDrawPointIndex(drawPointIndex);
            // New layers start hidden until a set...Data method shows them.
            viewContainer.setShow(false);
            viewContainer.setMinPointNumbers(minPointNumbers);
            viewContainer.setShowPointNumber(showPointNumber);
            viewContainer.setCalculateDataExtremum(isCalculateDataExtremum);
            viewContainer.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
    }

    /**
     * Only shown layers recompute, so hidden slots left from a bigger earlier result cost nothing.
     */
    @Override
    public void calculateData() {
        super.calculateData();
        for (ViewContainer viewContainer : getChildrenList()) {
            if (viewContainer.isShow())
                viewContainer.calculateData();
        }
    }

    /**
     * The Y maximum is the largest of the container's own value and every shown child's; hidden
     * children do not stretch the range.
     */
    @Override
    public float getYMax() {
        float yMax = super.getYMax();
        for (ViewContainer viewContainer : getChildrenList()) {
            if (viewContainer.isShow())
                yMax = Math.max(yMax, viewContainer.getYMax());
        }
        return yMax;
    }

    /**
     * Same rule as getYMax, taking the smallest value.
     */
    @Override
    public float getYMin() {
        float yMin = super.getYMin();
        for (ViewContainer viewContainer : getChildrenList()) {
            if (viewContainer.isShow())
                yMin = Math.min(yMin, viewContainer.getYMin());
        }
        return yMin;
    }

    /**
     * The event goes to every child, shown or not, so hidden layers keep the same scroll position
     * when they are shown again.
     */
    @Override
    public void move(MotionEvent event) {
        super.move(event);
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.move(event);
        }
        // The listener gets the YMax and YMin fields, not the widened range from getYMax and
        // getYMin.
        if (mOnCoordinateChangeListener != null) {
            mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
        }
    }

    /**
     * Only tells the coordinate listener the current Y range; it does not redraw anything here.
     */
    public void postInvalidate() {
        if (mOnCoordinateChangeListener != null) {
            mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
        }
    }

    /**
     * Setters below forward the value to every child, and some keep it in a field as well, so
     * layers created later match.
     */
    @Override
    public void setCalculateDataExtremum(boolean isCalculateDataExtremum) {
        super.setCalculateDataExtremum(isCalculateDataExtremum);
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.setCalculateDataExtremum(isCalculateDataExtremum);
        }
    }

    /**
     * The stored copy lets setup give the same digit count to layers created after this call.
     */
    @Override
    public void setDec(int dec) {
        super.setDec(dec);
        this.dec = dec;
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.setDec(dec);
        }
    }

    /**
     * Walks the six maps instead of the children list and does not call the super method; the
     * number is kept in defaultShowPointNumbers, which getDefaultShowPointNumbers returns.
     */
    @Override
    public void setDefaultShowPointNumbers(int number) {
        defaultShowPointNumbers = number;
        setDefaultShowPointNumbers(pointLineMap, number);
        setDefaultShowPointNumbers(brokenLineMap, number);
        setDefaultShowPointNumbers(textLineMap, number);
        setDefaultShowPointNumbers(stickLineMap, number);
        setDefaultShowPointNumbers(stickLineMap2, number);
        setDefaultShowPointNumbers(iconMap, number);
    }

    /**
     * Stored and pushed to each layer in the six maps; the super method is not called, and
     * getDrawPointIndex returns this field.
     */
    @Override
    public void setDrawPointIndex(int drawPointIndex) {
        this.drawPointIndex = drawPointIndex;
        setDrawPointIndex(pointLineMap, drawPointIndex);
        setDrawPointIndex(brokenLineMap, drawPointIndex);
        setDrawPointIndex(textLineMap, drawPointIndex);
        setDrawPointIndex(iconMap, drawPointIndex);
        setDrawPointIndex(stickLineMap, drawPointIndex);
        setDrawPointIndex(stickLineMap2, drawPointIndex);
    }

    /**
     * @param indexResult       指标计算结果
     * @param firstMinuteString 传给各线处理回调的附加信息
     */
    public void setIndexData(IndexResult indexResult, String firstMinuteString) {
        // Any exception, including a null indexResult, is caught and printed; lines processed
        // before the failure stay shown and the rest stay hidden.
        try {
            double[][] results = indexResult.results;
            List<IndexCellBean> cellBeanList = indexResult.lines;

            if (results != null && cellBeanList != null) {
                // results和 cellBeanList两者数量可能不一样，取较小值
                int dataSize = Math.min(results.length, cellBeanList.size());
                resetLines(); // 把所有View隐藏，下次加载时，如果还需要用到再重新显示出来

                // One counter per layer kind, so the k-th cell of a kind goes to slot k whatever
                // its position in the cell list.
                int brokenLineCount = 0, pointLineCount = 0, textLineCount = 0,
                        stickLineCount = 0, stickLineCount2 = 0, iconLineCount = 0;

                for (int i = 0; i < dataSize; i++) {
                    IndexCellBean cellBean = cellBeanList.get(i);
                    // The type checks are tried in order, so a cell that matches several kinds is
                    // drawn only as the first one that matches; cells that match none are skipped
                    // without using a slot.
                    if (cellBean.doNotDrawLine())
                        continue;
                    else if (cellBean.isLine()) {
                        // 主线的显示
                        setBrokenLineData(cellBean, brokenLineCount, transferDouble(results[i]),
                                createBreakList(results[i]), firstMinuteString);
                        // Incremented after the call, so the next broken-line cell gets the next
                        // slot.
                        brokenLineCount++;
                    } else if (cellBean.isText()) {
                        // 文本显示
                        TextLine textLine = textLineMap.get(textLineCount);
                        // Text slots are created and registered inline, the same way the
                        // set...Data helpers do it for the other kinds.
                        if (textLine == null) {
                            textLine = createTextLine();
                            textLineMap.put(textLineCount, textLine);
                        }
                        // Incremented before the layer is filled, which is safe because the layer
                        // is already held in textLine.
                        textLineCount++;
                        textLine.setShow(true);
                        textLine.setDataList(transferDouble(results[i]));
                        textLine.setLineStrokeWidth(LINE_WIDTH * cellBean.getThick());
                        int lineColor = parseColor(cellBean.LColor);
                        textLine.setLineColor(lineColor);
                        textLine.setTextValue(cellBean.EData);
                    } else if (cellBean.isStickLine()) {
                        //STICKLINE 量柱
                        if (cellBean.isStickLineHasSpace()) {
                            // Stick lines with spacing are drawn as histogram bars; the others use
                            // the candle-style layer and a separate counter.
                            setStickLineData(cellBean, stickLineCount, firstMinuteString);
                            stickLineCount++;
                        } else {
                            setStickLineData2(cellBean, stickLineCount2);
                            stickLineCount2++;
                        }
                    } else if (cellBean.isIcon()) {
                        // 显示图标
                        setDrawIconData(cellBean, iconLineCount, results[i], firstMinuteString);
                        iconLineCount++;
                    } else if (cellBean.isDrawPoint()) {
                        // 绘制圆点
                        setDrawPointData(cellBean, pointLineCount, results[i]);
                        pointLineCount++;
                    }
                }
            }
        } catch (Exception e) {
            // Only printed; the method returns normally and the caller is not told that the update
            // failed.
            e.printStackTrace();
        }
    }

    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        super.setInjectionObject(injectionObject);
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.setInjectionObject(injectionObject);
        }
    }

    @Override
    public void setMaxDataValue(float maxDataValue) {
        super.setMaxDataValue(maxDataValue);
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.setMaxDataValue(maxDataValue);
        }
    }

    @Override
    public void setMinDataValue(float minDataValue) {
        super.setMinDataValue(minDataValue);
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.setMinDataValue(minDataValue);
        }
    }

    @Override
    public void setMinPointNumbers(int number) {
        // Stored for setup and sent to every child; unlike most setters here, the super method is
        // not called.
        minPointNumbers = number;
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.setMinPointNumbers(number);
        }
    }

    @Override
    public void setShowPointNumber(int showPointNumber) {
        super.setShowPointNumber(showPointNumber);
        this.showPointNumber = showPointNumber;
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.setShowPointNumber(showPointNumber);
        }
    }

    @Override
    public void setYMax(float yMax) {
        super.setYMax(yMax);
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.setYMax(yMax);
        }
    }

    @Override
    public void setYMin(float yMin) {
        super.setYMin(yMin);
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.setYMin(yMin);
        }
    }

    @Override
    public void setShow(boolean isShow) {
        super.setShow(isShow);
    }

    @Override
    public void setZoomAndMoveCalculateInterface(ViewContainer.ZoomAndMoveCalculateInterface calculateInterface) {
        super.setZoomAndMoveCalculateInterface(calculateInterface);
        this.calculateInterface = calculateInterface;
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.setZoomAndMoveCalculateInterface(calculateInterface);
        }
    }

    /**
     * Converts values to strings for the String-based layers, writing invalid values as 0, so
     * {1.5, 3} becomes ["1.5", "3.0"] and the list stays the same length as the input.
     */
    public List<String> transferDouble(double[] data) {
        List<String> dataList = new ArrayList<>(data.length);
        for (double temp : data) {
            if (temp >= Charts.INVALID_VALUE)
                temp = 0;
            dataList.add(String.valueOf(temp));
        }
        return dataList;
    }

    /**
     * Zoom calls, like move, reach every child and then report the YMax and YMin fields to the
     * listener.
     */
    @Override
    public void zoom(MotionEvent e) {
        super.zoom(e);
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.zoom(e);
        }
        if (mOnCoordinateChangeListener != null) {
            mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
        }
    }

    @Override
    public void zoomIn(int zoomFactor) {
        super.zoomIn(zoomFactor);
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.zoomIn(zoomFactor);
        }
        if (mOnCoordinateChangeListener != null) {
            mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
        }
    }

    @Override
    public void zoomOut(int zoomFactor) {
        super.zoomOut(zoomFactor);
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.zoomOut(zoomFactor);
        }
        if (mOnCoordinateChangeListener != null) {
            mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
        }
    }

    @Override
    public void move(float distanceX, int startPosition) {
        super.move(distanceX, startPosition);
        for (ViewContainer viewContainer : getChildrenList()) {
            viewContainer.move(distanceX, startPosition);
        }
        if (mOnCoordinateChangeListener != null) {
            mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
        }
    }

    /**
     * Null entries are skipped; keys come from QuoteUtils.keys, so every stored slot is visited,
     * shown or hidden.
     */
    private void setDefaultShowPointNumbers(SparseArray<? extends BaseViewContainer> layerMap, int number) {
        int[] keys = QuoteUtils.keys(layerMap);
        for (int i : keys) {
            BaseViewContainer viewContainer = layerMap.get(i);
            if (viewContainer != null) {
                viewContainer.setDefaultShowPointNumbers(number);
            }
        }
    }

    /**
     * Same walk as the helper above, setting the draw-point index on every stored layer.
     */
    private void setDrawPointIndex(SparseArray<? extends BaseViewContainer> layerMap, int pointIndex) {
        int[] keys = QuoteUtils.keys(layerMap);
        for (int i : keys) {
            BaseViewContainer viewContainer = layerMap.get(i);
            if (viewContainer != null) {
                viewContainer.setDrawPointIndex(pointIndex);
            }
        }
    }

    /**
     * Returns the locally stored value set by setDefaultShowPointNumbers, not a value from the
     * parent class.
     */
    @Override
    public int getDefaultShowPointNumbers() {
        return defaultShowPointNumbers;
    }

    @Override
    public int getDrawPointIndex() {
        return drawPointIndex;
    }
}
