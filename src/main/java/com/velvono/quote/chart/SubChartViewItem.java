/*
 * Draws one technical-indicator panel under a quote chart: a volume histogram, a volume-rate line,
 * MACD (DIF and DEA lines plus a histogram), KDJ (three lines) or RSI (three lines). The chart
 * type chosen at construction decides which drawing elements initView creates; elements for other
 * types stay null until changeIndexTypeAndCreateChartType creates them. change swaps which
 * elements are children of mChartViewImp. Each data setter runs only when match() accepts its
 * type. It fills its elements, sets the vertical range or a range listener, feeds the cross line,
 * then refreshes the HTML title line built by showSkillValue.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.velvono.quote.chart.canvas.BrokenLine;
import com.velvono.quote.chart.canvas.CrossLine;
import com.velvono.quote.chart.canvas.Histogram;
import com.velvono.quote.chart.canvas.InjectionObject;
import com.velvono.quote.chart.canvas.MacdHistogram;
import com.velvono.quote.chart.canvas.ViewContainer;
import com.velvono.quote.entity.ViewVolumeRate;
import com.velvono.quote.index.IndexConst;
import com.velvono.quote.index.IndexResult;
import com.velvono.quote.index.entity.Group;
import com.velvono.quote.index.entity.Index;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Most drawing-element fields below are null unless the current or an earlier chart type created
 * them, so the public setters check match() before touching them.
 */
public class SubChartViewItem extends ChartViewItem {

    /**
     * Starts as ALL; the int constructor and changeIndexTypeAndCreateChartType overwrite it.
     * match() and showSkillValue read it to pick which elements to drive.
     */
    private int mChartType = ChartType.ALL;
    private String indexType; // 指标名称
    /**
     * Set at the start of initView. Every create method reads colors from it, so it must be
     * assigned before any of them run.
     */
    private Charts.ColorAdapter mColorAdapter;

    public SubChartViewItem(@NonNull Context context) {
        this(context, ChartType.ALL);
    }

    /**
     * The layout-inflation constructors build the ALL layout, so they create the volume, MACD, KDJ
     * and RSI elements but not the volume-rate line.
     */
    public SubChartViewItem(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView(ChartType.ALL);
    }

    public SubChartViewItem(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(ChartType.ALL);
    }

    public SubChartViewItem(@NotNull Context context, String indexType) {
        // The chart type comes from the name, and initView runs inside this(...). The name is
        // stored only afterwards, so it is the final indexType.
        this(context, getChartTypeByIndexType(indexType));
        this.indexType = indexType;
    }

    /**
     * mChartType is assigned before initView so that later match() calls agree with the elements
     * just created.
     */
    public SubChartViewItem(@NonNull Context context, int chartType) {
        super(context);
        this.mChartType = chartType;
        initView(chartType);
    }

    /**
     * Only "MACD", "KDJ" and "RSI" map to their own types; any other name, null included, gives
     * OTHERS, for which initView creates no element and change adds mCurveSet.
     */
    public static int getChartTypeByIndexType(String indexType) {
        int chartType = ChartType.OTHERS;
        if ("MACD".equals(indexType)) {
            chartType = ChartType.MACD;
        } else if ("KDJ".equals(indexType)) {
            chartType = ChartType.KDJ;
        } else if ("RSI".equals(indexType)) {
            chartType = ChartType.RSI;
        }
        return chartType;
    }

    /**
     * 成交量
     */
    private Histogram mTrendTurnoverElement = null;
    /**
     * 量比
     */
    private BrokenLine mVolumeRateLine = null;
    /**
     * MACD 柱子
     */
    private MacdHistogram mMacdHistogram = null;
    /**
     * MACD Diff
     */
    private BrokenLine mMacdDif = null;
    /**
     * MACD Dea
     */
    private BrokenLine mMacdDea = null;
    /**
     * KDJ K值
     */
    private BrokenLine mKdjK = null;
    /**
     * KDJ D值
     */
    private BrokenLine mKdjD = null;
    /**
     * KDJ J值
     */
    private BrokenLine mKdjJ = null;
    /**
     * RSI 第一条线
     */
    private BrokenLine skillR = null;
    /**
     * RSI 第二条线
     */
    private BrokenLine skillS = null;
    /**
     * RSI 第三条线
     */
    private BrokenLine skillI = null;

    /**
     * Creates the elements for the given type, then configures the cross line shared by every
     * type. ALL creates four element groups, VR only the volume-rate line, and OTHERS none.
     */
    private void initView(int chartType) {
        mColorAdapter = Charts.INSTANCE.getColorAdapter();
        if (chartType == ChartType.TREND_VOLUME) {
            createTrendTurnover();
        } else if (chartType == ChartType.MACD) {
            createMACD();
        } else if (chartType == ChartType.KDJ) {
            createKDJ();
        } else if (chartType == ChartType.RSI) {
            createRSI();
        } else if (chartType == ChartType.ALL) {
            createTrendTurnover();
            createMACD();
            createKDJ();
            createRSI();
        } else if (chartType == ChartType.VR) {
            createVolumeRate();
        }

        // The cross line starts at the first point and shows DEFAULT_SHOW_NUMBERS points by
        // default, with MIN_SHOW_NUMBERS as the lower limit and twice the default as the upper
        // limit.
        CrossLine crossLine = getCrossLine();
        crossLine.setDrawPointIndex(0);
        crossLine.setDefaultShowPointNumbers(DEFAULT_SHOW_NUMBERS);
        crossLine.setMinPointNumbers(MIN_SHOW_NUMBERS);
        crossLine.setShowPointNumber(DEFAULT_SHOW_NUMBERS);
        crossLine.setMaxPointNums(2 * DEFAULT_SHOW_NUMBERS);
        crossLine.setCrossLineName("SubChartView");
    }

    /**
     * Sets indexType to "VOL" as a side effect. Under ALL, the later MACD, KDJ and RSI create
     * calls do not change it, so an ALL item reports "VOL".
     */
    private void createTrendTurnover() {// 创建成交量
        mTrendTurnoverElement = new Histogram();
        mTrendTurnoverElement.setFill(true);
        mTrendTurnoverElement.setTurnover(true);
        mTrendTurnoverElement.setShow(true);
        mTrendTurnoverElement.setColor(getUpColor(), getUpColor(), getDownColor());
        mTrendTurnoverElement.setSpaceMultiple(3);
        mTrendTurnoverElement.setStrokeWidth(1.5F);
        mTrendTurnoverElement.setMinPointNumbers(MIN_SHOW_NUMBERS);
        setIndexType("VOL");
    }

    /**
     * Sets indexType to "SG_LB", the same skill name that setTrendVolumeRateData and
     * showSkillValue use for this line.
     */
    private void createVolumeRate() {// 创建量比
        mVolumeRateLine = new BrokenLine("volume rate");
        mVolumeRateLine.setFill(false);
        mVolumeRateLine.setLineColor(mColorAdapter.getSubChartVolumeLineColor());
        // Lets the line's minimum fall below zero instead of being held at zero.
        mVolumeRateLine.setEnableNegativeMin(true);
        mVolumeRateLine.setShow(true);
        mVolumeRateLine.setMinPointNumbers(MIN_SHOW_NUMBERS);
        setIndexType("SG_LB");
    }

    /**
     * The DIF and DEA lines do not turn on setCalculateDataExtremum as the KDJ and RSI lines do.
     * The MACD vertical range is instead computed by getMacdMax and pushed from setMACDData.
     */
    private void createMACD() {// 创建MACD
        mMacdHistogram = new MacdHistogram(getContext());
        mMacdHistogram.setFill(true);
        mMacdHistogram.setColor(getUpColor(), getUpColor(), getDownColor());
        mMacdHistogram.setMinPointNumbers(MIN_SHOW_NUMBERS);

        mMacdDif = new BrokenLine();
        mMacdDif.setFill(false);
        mMacdDif.setLineColor(mColorAdapter.getSubChartMacdDifColor());

        mMacdDea = new BrokenLine();
        mMacdDea.setFill(false);
        mMacdDea.setLineColor(mColorAdapter.getSubChartMacdDeaColor());

        mMacdDea.setShow(true);
        mMacdDif.setShow(true);
        mMacdHistogram.setShow(true);
        mMacdDif.setMinPointNumbers(MIN_SHOW_NUMBERS);
        mMacdDea.setMinPointNumbers(MIN_SHOW_NUMBERS);
    }

    /**
     * Each of the three lines computes its own data extremes and may have a negative minimum.
     */
    private void createKDJ() {// 创建KDJ
        mKdjK = new BrokenLine();
        mKdjK.setFill(false);
        mKdjK.setLineColor(mColorAdapter.getSubChartKdjKColor());
        mKdjK.setCalculateDataExtremum(true);
        mKdjK.setEnableNegativeMin(true);

        mKdjD = new BrokenLine();
        mKdjD.setFill(false);
        mKdjD.setLineColor(mColorAdapter.getSubChartKdjDColor());
        mKdjD.setCalculateDataExtremum(true);
        mKdjD.setEnableNegativeMin(true);

        mKdjJ = new BrokenLine();
        mKdjJ.setFill(false);
        mKdjJ.setLineColor(mColorAdapter.getSubChartKdjJColor());
        mKdjJ.setCalculateDataExtremum(true);
        mKdjJ.setEnableNegativeMin(true);

        mKdjK.setShow(true);
        mKdjD.setShow(true);
        mKdjJ.setShow(true);
        mKdjK.setMinPointNumbers(MIN_SHOW_NUMBERS);
        mKdjD.setMinPointNumbers(MIN_SHOW_NUMBERS);
        mKdjJ.setMinPointNumbers(MIN_SHOW_NUMBERS);
    }

    /**
     * Each of the three lines computes its own data extremes. Unlike KDJ, they leave the
     * negative-minimum option unset.
     */
    private void createRSI() {// 创建RSI
        skillR = new BrokenLine();
        skillR.setFill(false);
        skillR.setLineColor(mColorAdapter.getSubChartRsiRColor());
        skillR.setCalculateDataExtremum(true);

        skillS = new BrokenLine();
        skillS.setFill(false);
        skillS.setLineColor(mColorAdapter.getSubChartRsiSColor());
        skillS.setCalculateDataExtremum(true);

        skillI = new BrokenLine();
        skillI.setFill(false);
        skillI.setLineColor(mColorAdapter.getSubChartRsiIColor());
        skillI.setCalculateDataExtremum(true);

        skillR.setShow(true);
        skillS.setShow(true);
        skillI.setShow(true);
        skillR.setMinPointNumbers(MIN_SHOW_NUMBERS);
        skillS.setMinPointNumbers(MIN_SHOW_NUMBERS);
        skillI.setMinPointNumbers(MIN_SHOW_NUMBERS);
    }

    /**
     * Merges the highest max and lowest min of every given line over the window starting at
     * fromIndex, then widens the range by a margin. Returns {max, min}, or {0, 0} when no line is
     * passed.
     */
    private float[] getBrokenMaxMin(int fromIndex, int showPointNumbers, BrokenLine... brokenLines) {
        float[] floats = new float[]{0, 0};
        if (brokenLines != null && brokenLines.length > 0) {
            // Starting from the float extremes means the first line's values always replace these
            // seeds.
            double max = -Float.MAX_VALUE;
            double min = Float.MAX_VALUE;
            for (BrokenLine brokenLine : brokenLines) {
                double[] maxMin = Charts.INSTANCE.getMaxMin(brokenLine.getDataList(), fromIndex, showPointNumbers);
                max = Math.max(maxMin[0], max);
                min = Math.min(maxMin[1], min);
            }
            // The margin is proportional to max, not to the range width. Example: max 80, min 20
            // gives padding 0.04, so the result is about {80.04, 19.96}.
            double k = 0.0005f;
            // 上下边距都按最大值的比例计算
            double padding = k * max;
            // When max is negative, padding is negative too, and both branches still push the
            // bounds apart. Example: max -10, min -30 gives padding -0.005, so min becomes -30.005
            // and max becomes -9.995.
            min = min - (min < 0 ? Math.abs(padding) : padding);
            max = max >= 0 ? max + padding : max - padding;
            floats = new float[]{(float) max, (float) min};
        }
        return floats;
    }

    private float[] getRSIMaxMin(int fromIndex, int showPointNumbers) {
        return getBrokenMaxMin(fromIndex, showPointNumbers, skillR, skillS, skillI);
    }

    private float[] getKDJMaxMin(int fromIndex, int showPointNumbers) {
        return getBrokenMaxMin(fromIndex, showPointNumbers, mKdjK, mKdjD, mKdjJ);
    }

    /**
     * Returns one symmetric bound for the MACD panel, drawn from -v to v. It takes the largest of
     * the DIF and DEA maxima, the absolute DIF and DEA minima, and the absolute histogram values
     * inside the window, then adds 5%.
     */
    private float getMacdMax(int fromIndex, int showPointNumbers) {
        float v = 0;
        double[] DIFMaxMin = Charts.INSTANCE.getMaxMin(mMacdDif.getDataList(), fromIndex, showPointNumbers);
        double[] DEAMaxMin = Charts.INSTANCE.getMaxMin(mMacdDea.getDataList(), fromIndex, showPointNumbers);
        // Example: DIF spanning -0.8..0.5 and DEA spanning -0.6..0.4 give 0.8 here. A histogram
        // value of -1.2 in the window then raises it to 1.2, and the result is 1.26.
        double max = Math.max(Math.max(DIFMaxMin[0], DEAMaxMin[0]), Math.max(Math.abs(DIFMaxMin[1]), Math.abs(DEAMaxMin[1])));
        // Indexes past the end of the histogram list are skipped, and null beans are ignored, so a
        // window longer than the data is allowed.
        for (int i = fromIndex; i < fromIndex + showPointNumbers; i++) {
            if (i < mMacdHistogram.getDataList().size()) {
                MacdHistogram.MacdBean macdBean = (MacdHistogram.MacdBean) mMacdHistogram.getDataList().get(i);
                if (macdBean != null) {
                    max = Math.max(max, Math.abs(macdBean.getMacd()));
                }
            }
        }
        max = Math.abs(max);
        v = (float) max * 1.05f;
        return v;
    }

    /**
     * Clears every child of mChartViewImp and adds only the elements for the given type. The
     * caller must make sure those elements exist first, as changeIndexTypeAndCreateChartType does.
     */
    public void change(int chartType) {
        mChartViewImp.removeAllChildren();
        switch (chartType) {
            case ChartType.TREND_VOLUME:
                mChartViewImp.addChild(mTrendTurnoverElement);
                break;
            case ChartType.KDJ:
                mChartViewImp.addChild(mKdjK);
                mChartViewImp.addChild(mKdjD);
                mChartViewImp.addChild(mKdjJ);
                break;
            case ChartType.MACD:
                mChartViewImp.addChild(mMacdDif);
                mChartViewImp.addChild(mMacdDea);
                mChartViewImp.addChild(mMacdHistogram);
                break;
            case ChartType.RSI:
                mChartViewImp.addChild(skillR);
                mChartViewImp.addChild(skillS);
                mChartViewImp.addChild(skillI);
                break;
            case ChartType.VR:
                mChartViewImp.addChild(mVolumeRateLine);
                break;
            // ALL, OTHERS and any unknown value fall here and show the inherited mCurveSet.
            default:
                mChartViewImp.addChild(mCurveSet);
                break;
        }
    }

    /**
     * Switches the panel to another indicator by name. It creates the MACD, KDJ or RSI elements if
     * they were never built, then sets mChartType from the name and rebuilds the children.
     */
    public void changeIndexTypeAndCreateChartType(String indexType) { // 切换指标
        setIndexType(indexType);
        // 如果 切换指标是没有创建的，则需要创建
        if (mMacdHistogram == null && TextUtils.equals(indexType, "MACD")) {
            createMACD();
        } else if (mKdjD == null && TextUtils.equals(indexType, "KDJ")) {
            createKDJ();
        } else if (skillR == null && TextUtils.equals(indexType, "RSI")) {
            createRSI();
        }
        // Names other than MACD, KDJ and RSI give OTHERS here. From then on, match() refuses every
        // specific setter.
        this.mChartType = getChartTypeByIndexType(indexType);
        change(mChartType);
    }

    /**
     * 匹配类型
     *
     * @param type 判断指标所属类型
     * @return 是否是对应类型
     */
    private boolean match(int type) {
        // An ALL item accepts every type. Note that this includes VR, whose line is never created
        // for ALL, which is why the VR branches also check for null.
        return mChartType == type || mChartType == ChartType.ALL;
    }

    /**
     * Moves the first drawn point of every element the current type owns. Only the volume-rate
     * line is null-checked; the other groups are expected to exist whenever match() accepts them.
     */
    public void setDrawPointIndex(int drawPointIndex) {
        if (match(ChartType.TREND_VOLUME)) {
            mTrendTurnoverElement.setDrawPointIndex(drawPointIndex);
        }
        if (match(ChartType.VR) && mVolumeRateLine != null) {
            mVolumeRateLine.setDrawPointIndex(drawPointIndex);
        }
        if (match(ChartType.MACD)) {
            mMacdDif.setDrawPointIndex(drawPointIndex);
            mMacdDea.setDrawPointIndex(drawPointIndex);
            mMacdHistogram.setDrawPointIndex(drawPointIndex);
        }
        if (match(ChartType.KDJ)) {
            mKdjK.setDrawPointIndex(drawPointIndex);
            mKdjD.setDrawPointIndex(drawPointIndex);
            mKdjJ.setDrawPointIndex(drawPointIndex);
        }
        if (match(ChartType.RSI)) {
            skillR.setDrawPointIndex(drawPointIndex);
            skillS.setDrawPointIndex(drawPointIndex);
            skillI.setDrawPointIndex(drawPointIndex);
        }
    }

    /**
     * 设置绘制的点数量
     *
     * @param num int
     */
    public void setDefaultShowPointNumbers(int num) {
        // Same fan-out as setDrawPointIndex. Note that the MACD branch touches DEA first, while
        // setMACDData later reads DEA's count as the default point number.
        if (match(ChartType.TREND_VOLUME)) {
            mTrendTurnoverElement.setDefaultShowPointNumbers(num);
        }
        if (match(ChartType.VR) && mVolumeRateLine != null) {
            mVolumeRateLine.setDefaultShowPointNumbers(num);
        }
        if (match(ChartType.MACD)) {
            mMacdDea.setDefaultShowPointNumbers(num);
            mMacdDif.setDefaultShowPointNumbers(num);
            mMacdHistogram.setDefaultShowPointNumbers(num);
        }
        if (match(ChartType.KDJ)) {
            mKdjK.setDefaultShowPointNumbers(num);
            mKdjD.setDefaultShowPointNumbers(num);
            mKdjJ.setDefaultShowPointNumbers(num);
        }
        if (match(ChartType.RSI)) {
            skillR.setDefaultShowPointNumbers(num);
            skillS.setDefaultShowPointNumbers(num);
            skillI.setDefaultShowPointNumbers(num);
        }
    }

    private int getUpColor() {
        return mColorAdapter.getUpColor();
    }

    private int getDownColor() {
        return mColorAdapter.getDownColor();
    }

    /**
     * Replaces the volume bars and rewinds drawing to the first point. The title refresh is posted
     * to the view's message queue, so it runs after the current layout and draw work.
     */
    public void setTrendTurnoverData(List<Histogram.HistogramBean> trendVolumeDataList) {
        if (match(ChartType.TREND_VOLUME)) {
            mTrendTurnoverElement.setDataList(trendVolumeDataList);
            mTrendTurnoverElement.setDrawPointIndex(0);
            // Emptiness is captured now, so the posted task sees the state at call time even if
            // the list changes later.
            boolean dataEmpty = trendVolumeDataList.isEmpty();
            post(() -> {
                Boolean crossLineShown = IndexConst.CROSS_LINE_SHOWN.get();
                if (dataEmpty) {
                    setEmptyTitle();
                } else if (crossLineShown == null || !crossLineShown) {
                    // 更新数据线后单位描述也需要跟着改变
                    showSkillValue("VOL", trendVolumeDataList.size() - 1);
                }
            });
        }
    }

    /**
     * 设置量比数据
     *
     * @param volumeRateDataList 量比数据列表
     * @return 返回最大最小值，
     * 第一个为最大值，第二个为最小值
     */
    public double[] setTrendVolumeRateData(List<ViewVolumeRate> volumeRateDataList) {
        // Returns {0, 0} without touching anything when the type is not VR or ALL, or when the
        // line was never created.
        if (match(ChartType.VR) && mVolumeRateLine != null) {
            boolean dataEmpty = volumeRateDataList.isEmpty();
            List<String> volumeRateDataStringList = new ArrayList<>(volumeRateDataList.size());
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;
            // The max is taken over all values, but the min only over values of zero or more.
            // Example: 1.2, -0.5 and 0.8 give max 1.2 and min 0.8.
            for (ViewVolumeRate volumeRateData : volumeRateDataList) {
                double vr = volumeRateData.getVolumeRate();
                if (vr > max) {
                    max = vr;
                }
                if (vr < min && vr >= 0) {
                    min = vr;
                }
                // The line, its coordinates and the cross line all receive these strings made by
                // QuoteUtils.getPrice(vr, 2), not the raw doubles.
                volumeRateDataStringList.add(QuoteUtils.getPrice(vr, 2));
            }
            mVolumeRateLine.setDataList(volumeRateDataStringList);
            mVolumeRateLine.setDrawPointIndex(0);

            ViewContainer viewContainer = mVolumeRateLine;
            // For an empty list, or one with no non-negative value, the untouched seeds are cast
            // to float. A double this large becomes infinity in float, so the range passed here is
            // infinite.
            viewContainer.setAllMaxMinValue((float) max, (float) min, volumeRateDataStringList.size());
            mVolumeRateLine.getCoordinates().setDataList(volumeRateDataStringList);

            // The panel's axis range and its data range are both set to the same unpadded
            // extremes.
            mChartViewImp.setYMax((float) max);
            mChartViewImp.setYMin((float) min);
            mChartViewImp.setDataMax((float) max);
            mChartViewImp.setDataMin((float) min);

            setCurrentSkillType("SG_LB");
            getCrossLine().setDataList(volumeRateDataStringList);
            // 更新数据线后单位描述也需要跟着改变
            post(() -> {
                Boolean crossLineShown = IndexConst.CROSS_LINE_SHOWN.get();
                if (dataEmpty) {
                    setEmptyTitle();
                } else if (crossLineShown == null || !crossLineShown) {
                    showSkillValue("SG_LB", volumeRateDataList.size() - 1);
                }
            });

            // The returned doubles are the raw extremes, not the float values pushed into the
            // chart.
            return new double[]{max, min};
        } else {
            return new double[]{0, 0};
        }
    }

    /**
     * Loads DIF, DEA and histogram data for the visible window. It sets a symmetric vertical
     * range, hooks the range listener, refreshes the title and gives the cross line the MACD
     * values as text.
     */
    public void setMACDData(List<String> DIFList, List<String> DEAList, List<MacdHistogram.MacdBean> MACDList, int fromIndex,
                            int showPointNum, ViewContainer.OnCoordinateChangeListener onCoordinateChangeListener, boolean dataEmpty) {
        if (match(ChartType.MACD)) {
            // A point count of 0 means "keep the current count", taken from the DEA line.
            if (showPointNum == 0) {
                showPointNum = mMacdDea.getShowPointNumbers();
            }
            mMacdDif.setDataList(DIFList);
            mMacdDif.setDrawPointIndex(fromIndex);
            mMacdDif.setShowPointNumber(showPointNum);

            mMacdDea.setDataList(DEAList);
            mMacdDea.setDrawPointIndex(fromIndex);
            mMacdDea.setShowPointNumber(showPointNum);

            mMacdHistogram.setDataList(MACDList);
            mMacdHistogram.setDrawPointIndex(fromIndex);
            mMacdHistogram.setShowPointNumber(showPointNum);
            // When the histogram reports a coordinate change, the symmetric bound is recomputed
            // for its current window and sent as (max, -max). An x of 0 switches to the whole list
            // instead.
            mMacdHistogram.setOnCoordinateChangeListener((x, y) -> {
                if (onCoordinateChangeListener != null) {
                    float max = getMacdMax(mMacdHistogram.getDrawPointIndex(), mMacdHistogram.getShowHistogramNums());
                    if (x == 0) {
                        max = getMacdMax(0, MACDList.size());
                    }
                    onCoordinateChangeListener.onCoordinateChanged(max, -max);
                }
            });

            setCurrentSkillType("MACD");
            // The first range is computed here. If the window is all zero, for example all values
            // 0 or no data in it, the whole list is used, so the axis does not collapse to 0..0.
            float max = getMacdMax(fromIndex, showPointNum);
            if (max == 0) {
                max = getMacdMax(0, MACDList.size());
            }
            mChartViewImp.setYMax(max);
            mChartViewImp.setYMin(-max);
            mChartViewImp.setCoordinateDataList(mMacdHistogram.getDataList());
            // 更新数据线后单位描述也需要跟着改变
            mChartViewImp.postInvalidate();
            Boolean crossLineShown = IndexConst.CROSS_LINE_SHOWN.get();
            if (dataEmpty) {
                setEmptyTitle();
            } else if (crossLineShown == null || !crossLineShown) {
                // The title shows the last visible point, fromIndex + showPointNum - 1.
                // showSkillValue clamps an index outside the list to the last element.
                showSkillValue("MACD", fromIndex + showPointNum - 1);
            }
            List<String> strings = new ArrayList<>();
            // The loop iterates over a copy of the list, so the cross-line strings match the list
            // as it was at this point.
            List<MacdHistogram.MacdBean> mMacdDataList = new ArrayList<>(MACDList);
            for (int i = 0; i < mMacdDataList.size(); i++) {
                MacdHistogram.MacdBean macdBean = mMacdDataList.get(i);
                // Each histogram value becomes its float string, for example 0.25f gives "0.25". A
                // null bean gives "0", so the cross-line list keeps one entry per point.
                String s = "";
                if (macdBean != null) {
                    s += macdBean.getMacd();
                } else {
                    s = "0";
                }
                strings.add(s);
            }
            getCrossLine().setDataList(strings);
            postInvalidate();
        }
    }

    /**
     * Loads the three KDJ lines for the visible window. Unlike setMACDData, it sets no vertical
     * range here; the range comes from the lines' own extremes and from the J line's listener.
     */
    public void setKDJData(List<String> kList, List<String> dList, List<String> jList,
                           int fromIndex, int showPointNum, ViewContainer.OnCoordinateChangeListener onCoordinateChangeListener, boolean dataEmpty) {
        if (match(ChartType.KDJ)) {
            mKdjK.setDataList(kList);
            mKdjK.setDrawPointIndex(fromIndex);
            mKdjK.setShowPointNumber(showPointNum);

            mKdjD.setDataList(dList);
            mKdjD.setDrawPointIndex(fromIndex);
            mKdjD.setShowPointNumber(showPointNum);

            mKdjJ.setDataList(jList);
            mKdjJ.setDrawPointIndex(fromIndex);
            mKdjJ.setShowPointNumber(showPointNum);

            // Only the J line carries the listener. Its window is used to compute the padded max
            // and min over all three lines.
            mKdjJ.setOnCoordinateChangeListener((x, y) -> {
                if (onCoordinateChangeListener != null) {
                    float[] kdjMaxMin = getKDJMaxMin(mKdjJ.getDrawPointIndex(), mKdjJ.getShowPointNumbers());
                    onCoordinateChangeListener.onCoordinateChanged(kdjMaxMin[0], kdjMaxMin[1]);
                }
            });

            // The J list drives the panel coordinates, the cross line and the inherited
            // coordinates, so those readouts follow J.
            mChartViewImp.setCoordinateDataList(jList);
            mChartViewImp.postInvalidate();

            setCurrentSkillType("KDJ");
            Boolean crossLineShown = IndexConst.CROSS_LINE_SHOWN.get();
            if (dataEmpty) {
                setEmptyTitle();
            } else if (crossLineShown == null || !crossLineShown) {
                showSkillValue("KDJ", fromIndex + showPointNum - 1);
            }
            getCrossLine().setDataList(jList);
            getCoordinates().setDataList(jList);
            postInvalidate();
        }
    }

    /**
     * Loads the three RSI lines for the visible window and, like KDJ, leaves the vertical range to
     * the lines and to the listener on the third line.
     */
    public void setRSIData(List<String> rsiRList, List<String> rsiSList, List<String> rsiIList,
                           int fromIndex, int showPointNum, ViewContainer.OnCoordinateChangeListener onCoordinateChangeListener, boolean dataEmpty) {
        if (match(ChartType.RSI)) {
            skillR.setDataList(rsiRList);
            skillR.setDrawPointIndex(fromIndex);
            skillR.setShowPointNumber(showPointNum);

            skillS.setDataList(rsiSList);
            skillS.setDrawPointIndex(fromIndex);
            skillS.setShowPointNumber(showPointNum);

            skillI.setDataList(rsiIList);
            skillI.setDrawPointIndex(fromIndex);
            skillI.setShowPointNumber(showPointNum);

            skillI.setOnCoordinateChangeListener((x, y) -> {
                if (onCoordinateChangeListener != null) {
                    float[] rsiMaxMin = getRSIMaxMin(skillI.getDrawPointIndex(), skillI.getShowPointNumbers());
                    onCoordinateChangeListener.onCoordinateChanged(rsiMaxMin[0], rsiMaxMin[1]);
                }
            });

            setCurrentSkillType("RSI");
            // The coordinate list comes from the third line, while the cross line below gets the
            // first line's list.
            mChartViewImp.setCoordinateDataList(skillI.getDataList());
            mChartViewImp.postInvalidate();

            Boolean crossLineShown = IndexConst.CROSS_LINE_SHOWN.get();
            if (dataEmpty) {
                setEmptyTitle();
            } else if (crossLineShown == null || !crossLineShown) {
                showSkillValue("RSI", fromIndex + showPointNum - 1);
            }
            getCrossLine().setDataList(rsiRList);
            postInvalidate();

            LogUtils.DEBUG.d(getClass().getSimpleName(), "匹配并更新RSI的SubChartViewItem对象数据");
        } else {
            LogUtils.DEBUG.d(getClass().getSimpleName(), "不匹配RSI的ChartType=" + mChartType);
        }
    }

    @Override
    public void setIndexData(IndexResult indexResult, String indexType, int fromIndex, int showPointNum, ViewContainer.OnCoordinateChangeListener onCoordinateChangeListener, boolean dataEmpty) {
        super.setIndexData(indexResult, indexType, fromIndex, showPointNum, onCoordinateChangeListener, dataEmpty);
    }

    /**
     * Forwards the injection object to the superclass and to every element that exists. The null
     * checks are needed because which groups exist depends on the chart type and on later
     * indicator switches.
     */
    @Override
    public void setInjectionObject(InjectionObject mInjectionObject) {
        super.setInjectionObject(mInjectionObject);
        if (mTrendTurnoverElement != null) {
            mTrendTurnoverElement.setInjectionObject(mInjectionObject);
        }
        if (mVolumeRateLine != null) {
            mVolumeRateLine.setInjectionObject(mInjectionObject);
        }
        if (mMacdHistogram != null) {
            mMacdHistogram.setInjectionObject(mInjectionObject);
        }
        if (mMacdDea != null) {
            mMacdDea.setInjectionObject(mInjectionObject);
        }
        if (mMacdDif != null) {
            mMacdDif.setInjectionObject(mInjectionObject);
        }
        if (mKdjK != null) {
            mKdjK.setInjectionObject(mInjectionObject);
        }
        if (mKdjD != null) {
            mKdjD.setInjectionObject(mInjectionObject);
        }
        if (mKdjJ != null) {
            mKdjJ.setInjectionObject(mInjectionObject);
        }
        if (skillR != null) {
            skillR.setInjectionObject(mInjectionObject);
        }
        if (skillS != null) {
            skillS.setInjectionObject(mInjectionObject);
        }
        if (skillI != null) {
            skillI.setInjectionObject(mInjectionObject);
        }
    }

    /**
     * Looks up the display title of an indicator in the user's index group. It falls back to the
     * raw name when no group is set or the name is not found.
     */
    private String getIndexParamTitle(String indexType) {
        String indexTypeName = indexType;
        Group group = IndexConst.USER_GROUP.get();
        if (group != null) {
            Index findIndex = group.findIndexBy(indexType);
            if (findIndex != null) {
                indexTypeName = findIndex.getTitle();
            }
        }
        return indexTypeName;
    }

    /**
     * Same lookup, but asks for the label of one parameter line, by position 0, 1 or 2 in the RSI
     * title.
     */
    private String getIndexParamTitle(String indexType, int paramsIndex) {
        String indexTypeName = indexType;
        Group group = IndexConst.USER_GROUP.get();
        if (group != null) {
            Index findIndex = group.findIndexBy(indexType);
            if (findIndex != null) {
                indexTypeName = findIndex.getTitle2(paramsIndex);
            }
        }
        return indexTypeName;
    }

    @Override
    public void showSkillValue(String skillType, int index) {
        super.showSkillValue(skillType, index);
        String htmlString = "";
        String tv_title_color = UIUtils.toStringColor(mColorAdapter.getIndexTitleColor());
        String indexParamTitle = getIndexParamTitle(skillType);
        if ("MACD".equals(skillType) || mChartType == ChartType.MACD) {
            List<MacdHistogram.MacdBean> mMacdDataList = mMacdHistogram.getDataList();
            List<String> mDIFDataList = mMacdDif.getDataList();
            List<String> mDEADataList = mMacdDea.getDataList();
            String difColor = UIUtils.toStringColor(mMacdDif.getLineColor());
            String deaColor = UIUtils.toStringColor(mMacdDea.getLineColor());
            String macdColor = UIUtils.toStringColor(mColorAdapter.getSubChartMacdColor());
            try {
                // Out-of-range indexes, negative ones included, are replaced by the last position.
                // For an empty list this gives -1, so get() throws and the catch handles it.
                if (index < 0 || index >= mMacdDataList.size()) {
                    index = mMacdDataList.size() - 1;
                }
                float macd = mMacdDataList.get(index).getMacd();
                htmlString = "<font color=" + tv_title_color + ">" + indexParamTitle + "\t</font>";
                htmlString += "<font color=" + difColor + ">";
                htmlString += "DIFF:";
                htmlString += NumberUtils.format(mDIFDataList.get(index), dec, true);
                htmlString += "</font>";
                htmlString += "&nbsp;&nbsp;&nbsp;" + "<font color=" + deaColor + ">";
                htmlString += "DEA:";
                htmlString += NumberUtils.format(mDEADataList.get(index), dec, true);
                htmlString += "</font>";
                htmlString += "&nbsp;&nbsp;&nbsp;" + "<font color=";
                htmlString += macdColor;
                htmlString += ">";
                htmlString += "MACD:";
                htmlString += NumberUtils.format(macd, dec, true);
                htmlString += "</font>";
            } catch (Exception e) {
                htmlString = "<font color=" + tv_title_color + ">" + indexParamTitle + "\t</font>";
                LogUtils.DEBUG.e("MACD", "MACD指标头部数据叠加异常：" + e);
            } finally {
                defaultChartTitleHelper.updateOtherTitleContent(UIUtils.fromHtml(htmlString));
            }
        } else if ("KDJ".equals(skillType) || mChartType == ChartType.KDJ) {
            String colorK = UIUtils.toStringColor(mKdjK.getLineColor());
            String colorD = UIUtils.toStringColor(mKdjD.getLineColor());
            String colorJ = UIUtils.toStringColor(mKdjJ.getLineColor());
            String tempStringBuilder = "<font color=" + tv_title_color + ">" + indexParamTitle + "\t</font>";
            htmlString = tempStringBuilder;
            try {
                List<String> mKdjKData = mKdjK.getDataList();
                List<String> mKdjDData = mKdjD.getDataList();
                List<String> mKdjJData = mKdjJ.getDataList();
                // Here the catch keeps whatever was appended before the failure, so a failing D or
                // J value can leave K, or K and D, in the title.
                if (index < 0 || index >= mKdjKData.size()) {
                    index = mKdjKData.size() - 1;
                }
                htmlString += "<font color=" + colorK + ">";
                htmlString += "K:" + NumberUtils.format(mKdjKData.get(index), dec, true);
                htmlString += "</font>";
                htmlString += "&nbsp;&nbsp;&nbsp;" + "<font color=" + colorD + ">";
                htmlString += "D:" + NumberUtils.format(mKdjDData.get(index), dec, true);
                htmlString += "</font>";
                htmlString += "&nbsp;&nbsp;&nbsp;" + "<font color=" + colorJ + ">";
                htmlString += "J:" + NumberUtils.format(mKdjJData.get(index), dec, true);
                htmlString += "</font>";
            } catch (Exception e) {
                LogUtils.DEBUG.e("KDJ", "KDJ指标头部数据叠加异常：" + e);
            } finally {
                defaultChartTitleHelper.updateOtherTitleContent(UIUtils.fromHtml(htmlString));
            }
        } else if ("RSI".equals(skillType) || mChartType == ChartType.RSI) {
            String colorRsiR = UIUtils.toStringColor(skillR.getLineColor());
            String colorRsiS = UIUtils.toStringColor(skillS.getLineColor());
            String colorRsiI = UIUtils.toStringColor(skillI.getLineColor());
            String tempStringBuilder = "<font color=" + tv_title_color + ">" + indexParamTitle + "\t</font>";
            htmlString = tempStringBuilder;
            try {
                List<String> mSkillRdata = skillR.getDataList();
                List<String> mSkillSdata = skillS.getDataList();
                List<String> mSkillIdata = skillI.getDataList();
                if (index < 0 || index >= mSkillRdata.size()) {
                    index = mSkillRdata.size() - 1;
                }

                htmlString += "<font color=" + colorRsiR + ">";
                String indexTypeTitle = getIndexParamTitle(skillType, 0);
                htmlString += indexTypeTitle + ":";
                // An empty string for a point shows as "--" instead of going through
                // NumberUtils.format.
                htmlString += TextUtils.isEmpty(mSkillRdata.get(index)) ? "--" : NumberUtils.format(mSkillRdata.get(index), dec, true);
                htmlString += "</font>";

                htmlString += "&nbsp;&nbsp;&nbsp;" + "<font color=" + colorRsiS + ">";
                indexTypeTitle = getIndexParamTitle(skillType, 1);
                htmlString += indexTypeTitle + ":";
                htmlString += TextUtils.isEmpty(mSkillSdata.get(index)) ? "--" : NumberUtils.format(mSkillSdata.get(index), dec, true);
                htmlString += "</font>";

                htmlString += "&nbsp;&nbsp;&nbsp;" + "<font color=" + colorRsiI + ">";
                indexTypeTitle = getIndexParamTitle(skillType, 2);
                htmlString += indexTypeTitle + ":";
                htmlString += TextUtils.isEmpty(mSkillIdata.get(index)) ? "--" : NumberUtils.format(mSkillIdata.get(index), dec, true);
                htmlString += "</font>";
            } catch (Exception e) {
                LogUtils.DEBUG.e("RSI", "RSI指标头部数据叠加异常：" + e);
            } finally {
                defaultChartTitleHelper.updateOtherTitleContent(UIUtils.fromHtml(htmlString));
            }
        } else if ("SG_LB".equals(skillType) || mChartType == ChartType.VR) {
            // The volume-rate title uses a fixed label rather than getIndexParamTitle.
            String another = "<font color=" + tv_title_color + ">量比</font>";
            another += " \t<font color='" + UIUtils.toStringColor(mColorAdapter.getSubChartVolumeLineColor()) + "'>量比: ";
            try {
                List<String> volumeRateDataList = mVolumeRateLine.getDataList();
                // Only too-large indexes are clamped here. A negative index, or an empty list,
                // skips the value and leaves the label with no number.
                if (index >= volumeRateDataList.size()) {
                    index = volumeRateDataList.size() - 1;
                }
                if (index >= 0 && index < volumeRateDataList.size()) {
                    another += volumeRateDataList.get(index);
                }
            } catch (Exception e) {
                LogUtils.DEBUG.e("量比", "量比指标头部数据叠加异常：" + e);
            } finally {
                // The closing font tag is added here, so the title stays well-formed even when no
                // value was appended.
                defaultChartTitleHelper.updateOtherTitleContent(UIUtils.fromHtml(another + "</font>"));
            }
        }
    }

    public int getChartType() {
        return mChartType;
    }

    public String getIndexType() {
        return indexType;
    }

    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    /**
     * Type codes stored in mChartType. OTHERS is what unknown indicator names map to, and ALL is
     * the default that builds every group except VR.
     */
    public interface ChartType {
        int OTHERS = -1;
        int ALL = -2;
        int TREND_VOLUME = 0;
        int MACD = 2;
        int KDJ = 3;
        int RSI = 4;
        int VR = 5;
    }
}
