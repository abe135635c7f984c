/*
 * Draws a candlestick chart with up to several main-chart indicator overlays and works out the
 * shared vertical price range they are drawn against. Indicator results arrive through the two
 * public setIndexData overloads. Each skill name is recorded in mMainSkillList, its result in
 * mMainSkillDataMap and a reusable CurveSet in mMainSkillMap. When the chart zooms or scrolls, the
 * candle line and each curve set call back into calculateKlineMaxMin, which merges the candle
 * extremes with every stored indicator's extremes, and then updateKScaleAdapter pushes the
 * resulting scale to the coordinate adapter. Title text is rebuilt from the same stored results
 * through showSkillValue, either in an external title helper or in the default one.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvono.quote.chart.canvas.BigChartKScaleAdapter;
import com.velvono.quote.chart.canvas.BrokenLine;
import com.velvono.quote.chart.canvas.CandleLine;
import com.velvono.quote.chart.canvas.Coordinates;
import com.velvono.quote.chart.canvas.CrossLine;
import com.velvono.quote.chart.canvas.CurveSet;
import com.velvono.quote.chart.canvas.IconLine;
import com.velvono.quote.chart.canvas.InjectionObject;
import com.velvono.quote.index.IndexCellBean;
import com.velvono.quote.index.IndexConst;
import com.velvono.quote.index.IndexResult;
import com.velvono.quote.index.IndexTransfer;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Chart item that owns the candle element, the indicator curve sets and a loading spinner. Callers
 * must run initData before any setIndexData or setter that walks the skill maps, since those maps
 * are created there.
 */
public class KlineChartViewItem extends ChartViewItem implements Handler.Callback {
    private static final String TAG = "KlineChartViewItem";
    private final CandleLine kLineElement;
    private TextView mIndexStateView;
    private int drawPointIndex;
    private int defaultShowNumbers;
    /**
     * Skill name to its cached curve set. A removed skill keeps its key with a null value, so
     * readers must skip nulls.
     */
    private HashMap<String, CurveSet> mMainSkillMap;
    /**
     * Skill name to its latest indicator result, read and written only through the synchronized
     * helpers below.
     */
    private HashMap<String, IndexResult> mMainSkillDataMap;
    /**
     * Active skill names in the order they were added or last updated, so the last entry is the
     * most recent skill.
     */
    private List<String> mMainSkillList;
    private final ProgressBar mProgressBar;
    private final static int MAX_MAIN_SKILL_COUNT = 3;
    /**
     * Indicator extremes at or beyond plus or minus this bound are left out of the price range, so
     * they cannot stretch the axis.
     */
    private static final float MAX_INDEX_PRICE = 1000000f;


    /**
     * Uses a 10dp padding and no external title helper, so the built-in title view is used.
     */
    public KlineChartViewItem(@NotNull Context context) {
        this(context, UIUtils.dp2px(context, 10f), null);
    }

    /**
     * Sets up the candle element, cross line and spinner, and wires title clicks to the most
     * recently added skill, falling back to the current skill type when the list is empty.
     */
    public KlineChartViewItem(@NonNull Context context, int padding, KlineChartTitleHelper helper) {
        super(context, true, padding, helper);
        if (klineChartTitleHelper != null) {
            klineChartTitleHelper.setOnClickListener(v -> {
                String skillName = getLastMainSkillExcept("");
                if (TextUtils.isEmpty(skillName)) {
                    skillName = getCurrentSkillType();
                }
                onTitleClicked(skillName);
            });
        }
        defaultChartTitleHelper.setOnClickListener(v -> {
            String skillName = getLastMainSkillExcept("");
            if (TextUtils.isEmpty(skillName)) {
                skillName = getCurrentSkillType();
            }
            onTitleClicked(skillName);
        });
        int upColor = Charts.INSTANCE.getColorAdapter().getUpColor();
        int downColor = Charts.INSTANCE.getColorAdapter().getDownColor();
        int kLineMaxMinColor = Charts.INSTANCE.getColorAdapter().getKlineMaxMinColor();
        kLineElement = new CandleLine(getContext());
        kLineElement.setCoordinate(getCoordinates());
        kLineElement.setShow(true);
        kLineElement.setFill(true);
        kLineElement.setRedStroke(true);
        kLineElement.setUpColor(upColor);
        kLineElement.setEvenColor(upColor);
        kLineElement.setDownColor(downColor);
        kLineElement.setMaxMinColor(kLineMaxMinColor);
        kLineElement.setDrawPointIndex(0);
        int minPointNumber = ChartViewItem.MIN_SHOW_NUMBERS;
        kLineElement.setMinPointNumbers(minPointNumber);
        // On zoom or scroll the candle element takes its range from the combined candle and
        // indicator extremes, and the y-axis labels are refreshed to match.
        kLineElement.setZoomAndMoveCalculateInterface((drawCandleIndex, showCandleNums) -> {
            float[] maxMinValue = calculateKlineMaxMin(drawCandleIndex, showCandleNums);
            float max = maxMinValue[0];
            float min = maxMinValue[1];
            updateKScaleAdapter();
            return new float[]{max, min};
        });
        kLineElement.getCoordinates().setDrawPointIndex(0);
        int showPointNumber = ChartViewItem.DEFAULT_SHOW_NUMBERS;
        kLineElement.getCoordinates().setShowPointNumber(showPointNumber);
        CrossLine crossLine = getCrossLine();
        crossLine.setDrawPointIndex(0);
        crossLine.setDefaultShowPointNumbers(showPointNumber);
        crossLine.setMinPointNumbers(minPointNumber);
        crossLine.setShowPointNumber(showPointNumber);
        // Allows zooming out to at most twice the default number of visible points.
        crossLine.setMaxPointNums(showPointNumber * 2);
        crossLine.setCrossLineName("KlineChartView");
        mProgressBar = new ProgressBar(context);
        int width = UIUtils.dp2px(context, 35);
        FrameLayout.LayoutParams progressBarParam = new FrameLayout.LayoutParams(width, width);
        progressBarParam.gravity = Gravity.CENTER_VERTICAL;
        progressBarParam.leftMargin = UIUtils.dp2px(context, 5);
        mProgressBar.setLayoutParams(progressBarParam);
        mProgressBar.setVisibility(View.GONE);
        // Uses the spinner animation given by the color adapter. The spinner stays hidden until
        // showLoadingMoreProgressBar is called.
        UIUtils.setProgressBarAnimation(context, mProgressBar, Charts.INSTANCE.getColorAdapter().getKlineLoadingAnimResId());
        addView(mProgressBar);
    }

    /**
     * 计算K线图的最大值最小值.
     * @param drawCandleIndex 绘制索引
     * @param showCandleNums 绘制数量
     * @return float[0]:K线最大值, float[1]:K线最小值
     */
    private float[] calculateKlineMaxMin(int drawCandleIndex, int showCandleNums) {
        // If there is no data or the start index is beyond it, or anything throws, the fallback at
        // the end uses the candle element's current range widened by the indicators.
        try {
            List<? extends CandleLine.CandleLineBean> data = kLineElement.getDataList();
            if (data != null && data.size() > drawCandleIndex) {
                Coordinates kCoordinates = kLineElement.getCoordinates();
                int latitudeNum = kCoordinates.getLatitudeNums();
                // A result with exactly two values is read as the max and min of the visible
                // candles, and anything else keeps the element's previous range.
                List<String> maxMinValue = Charts.INSTANCE.getKLineMaxMinValue(data, drawCandleIndex, showCandleNums, dec);
                int size = maxMinValue.size();
                float yMax = kLineElement.getYMax();
                float yMin = kLineElement.getYMin();
                float[] yMaxAndYMin = new float[]{yMax, yMin};
                if (size == 2) {
                    yMax = NumberUtils.toFloat(maxMinValue.get(0));
                    yMin = NumberUtils.toFloat(maxMinValue.get(1));
                    kLineElement.setMaxDataValue(yMax);
                    kLineElement.setMinDataValue(yMin);
                    // Rounds the raw extremes to a scale for the current number of latitude lines,
                    // and the first and last scale entries become the range. For example, a raw
                    // 12.3 to 19.8 may widen to round bounds, so the candles do not touch the
                    // chart edges.
                    List<String> scaleList = Charts.INSTANCE.getKScaleTwice(latitudeNum, yMax, yMin);
                    yMax = NumberUtils.toFloat(scaleList.get(0));
                    yMin = NumberUtils.toFloat(scaleList.get(scaleList.size() - 1));
                }
                try {
                    // If merging the indicators fails, the element's previous yMax and yMin are
                    // returned, not the freshly rounded range.
                    yMaxAndYMin = getMaxMinByIndexResult(yMax, yMin, drawCandleIndex, showCandleNums);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return yMaxAndYMin;
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "计算K线最大值失败。", e);
        }
        return getMaxMinByIndexResult(getYMax(), getYMin(), drawCandleIndex, showCandleNums);
    }

    /**
     * 获取指标最大值、最小值之中的最大值和最小值.
     * @param klineMax K线图的最大值
     * @param klineMin K线图的最小值
     * @param drawCandleIndex 绘制索引
     * @param showCandleNums 绘制数量
     * @return 最大值和最小值
     */
    private float[] getMaxMinByIndexResult(float klineMax, float klineMin, int drawCandleIndex, int showCandleNums) {
        // Starts from the candle range and widens it with each indicator. For example, candles 10
        // to 20 and an indicator spanning 8 to 25 give 8 to 25.
        float max = klineMax;
        float min = klineMin;
        // The list holds names in insertion order; a name with no stored result is skipped.
        for (String indexSkill : mMainSkillList) {
            IndexResult indexResult = getIndexResult(indexSkill);
            if (indexResult != null) {
                double[] maxMinByIndex = indexResult.getMaxMin(drawCandleIndex, showCandleNums, false);
                float indexMax = (float) maxMinByIndex[0];
                float indexMin = (float) maxMinByIndex[1];
                if (indexMax < MAX_INDEX_PRICE) {
                    max = Math.max(max, indexMax);
                    // Each result stores the running combined bound, not its own, so results later
                    // in the list hold the widest range seen so far.
                    indexResult.setMax(max);
                }
                if (indexMin > -MAX_INDEX_PRICE) {
                    min = Math.min(min, indexMin);
                    indexResult.setMin(min);
                }
            }
        }
        return new float[]{max, min};
    }

    /**
     * Only a BigChartKScaleAdapter gets new labels. Its first and last labels become the chart's
     * yMax and yMin, and any failure leaves the previous scale in place.
     */
    private void updateKScaleAdapter() {
        try {
            Coordinates kCoordinates = mChartViewImp.getCoordinates();
            Coordinates.CoordinateScaleAdapter scaleAdapter = kCoordinates.getCoordinateScaleAdapter();
            if (scaleAdapter instanceof BigChartKScaleAdapter) {
                List<String> scaleList = getYScaleList();
                BigChartKScaleAdapter xScaleAdapter = (BigChartKScaleAdapter) scaleAdapter;
                xScaleAdapter.setYScaleList(scaleList);
                mChartViewImp.setYMax(Float.parseFloat(scaleList.get(0)));
                mChartViewImp.setYMin(Float.parseFloat(scaleList.get(scaleList.size() - 1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自己内部处理指标的最大值和最小值
     */
    private CurveSet createCurveSet() {
        // Builds a curve set with custom drawing for the TREND skill. An EData of "1" gives a down
        // icon with a green circle, and any other value gives an up icon with a red circle.
        CurveSet curveSet = new CurveSet(getContext()) {
            @Override
            protected int getBitmapResource(IconLine iconLine, IndexCellBean indexCellBean, String drawField) {
                if ("TREND".equals(indexCellBean.skill)) {
                    if ("1".equals(indexCellBean.EData)) {
                        iconLine.setDrawUp(false);
                        return Charts.INSTANCE.getColorAdapter().getDrawDownBitmapResourceId();
                    } else {
                        iconLine.setDrawUp(true);
                        return Charts.INSTANCE.getColorAdapter().getDrawUpBitmapResourceId();
                    }
                }
                return super.getBitmapResource(iconLine, indexCellBean, drawField);
            }

            @Override
            protected void handleIconLineMessage(IndexCellBean indexCellBean, IconLine iconLine, String drawField) {
                if ("TREND".equals(indexCellBean.skill)) {
                    if ("1".equals(indexCellBean.EData)) {
                        iconLine.setCircleColor(Color.GREEN);
                    } else {
                        iconLine.setCircleColor(Color.RED);
                    }
                    iconLine.setNeedDrawCircle(true);
                }
            }

            @Override
            protected void handleBrokenLineMessage(IndexCellBean indexCellBean, BrokenLine brokenLine, String drawField) {
                // Zero values are skipped only for the field named 济安线, so its line is not pulled
                // down to zero where there is no data.
                brokenLine.setSkipZeroPoint("济安线".equals(drawField));
            }
        };
        curveSet.setCalculateDataExtremum(true);
        // Uses the same combined range as the candle element, so overlays and candles share one
        // vertical scale.
        curveSet.setZoomAndMoveCalculateInterface((drawCandleIndex, showCandleNums) -> {
            float[] maxMinValue = calculateKlineMaxMin(drawCandleIndex, showCandleNums);
            updateKScaleAdapter();
            return new float[]{maxMinValue[0], maxMinValue[1]};
        });

        // A defaultShowNumbers of zero means no caller has set it yet, so the curve set keeps its
        // own default.
        if (defaultShowNumbers != 0) {
            curveSet.setDefaultShowPointNumbers(defaultShowNumbers);
            curveSet.setShowPointNumber(defaultShowNumbers);
        }
        curveSet.setMinPointNumbers(ChartViewItem.MIN_SHOW_NUMBERS);
        // Starts from the last index given to setDrawPointIndex.
        curveSet.setDrawPointIndex(drawPointIndex);
        curveSet.setShow(true);
        curveSet.setInjectionObject(getInjectionObject());
        return curveSet;
    }

    /**
     * The range comes from the candle element, which the zoom callback keeps up to date.
     */
    public float getYMax() {
        return kLineElement.getYMax();
    }

    public float getYMin() {
        return kLineElement.getYMin();
    }

    @Override
    protected boolean needTitleView() {
        // A built-in title view is needed only when no external title helper was given.
        return klineChartTitleHelper == null;
    }

    @Override
    public void initData() {
        // Creates the default curve set and the empty skill containers that every later indicator
        // call depends on.
        mCurveSet = createCurveSet();
        mMainSkillMap = new HashMap<>(5);
        mMainSkillDataMap = new HashMap<>(5);
        mMainSkillList = new ArrayList<>(MAX_MAIN_SKILL_COUNT);
    }

    @Override
    protected View[] createOtherTitleView(Context context) {
        // The indicator state label is created only for the built-in title. With an external
        // helper, null means no extra views.
        if (klineChartTitleHelper == null) {
            int titleHeight = UIUtils.dp2px(context, Charts.INSTANCE.getKlineTitleHeightDp());
            LinearLayout.LayoutParams indexTxtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight);
            indexTxtParams.rightMargin = UIUtils.dp2px(context, 5);
            mIndexStateView = new TextView(context);
            mIndexStateView.setLayoutParams(indexTxtParams);
            mIndexStateView.setTextSize(11);
            mIndexStateView.setText("--");
            mIndexStateView.setVisibility(View.GONE);
            mIndexStateView.setTextColor(Charts.INSTANCE.getColorAdapter().getKlineMaxMinColor());
            return new View[]{mIndexStateView};
        }
        return null;
    }

    /**
     * Only the ICHI skill gets default colors, and other skills keep whatever colors their lines
     * already have.
     */
    protected void setDefaultIndexColor(List<IndexCellBean> indexLines, String skill) {
        if ("ICHI".equals(skill)) {
            String[] colors = new String[]{"#555555", "#365FB3", "#FF00FF", "#10D010", "#0000FF"};
            setDefaultIndexColor(indexLines, colors);
        }
    }

    /**
     * Gives colors only to line cells without a color and cycles through the palette. For example,
     * six uncolored lines with five colors give the sixth line the first color again.
     */
    private void setDefaultIndexColor(List<IndexCellBean> indexLines, String[] colors) {
        if (indexLines != null && indexLines.size() != 0) {
            int i = 0;
            for (IndexCellBean indexLine : indexLines) {
                if (indexLine.isLine() && TextUtils.isEmpty(indexLine.LColor)) {
                    indexLine.LColor = colors[i];
                    i++;
                    // 颜色用完后从头循环使用
                    if (i >= colors.length) {
                        i = 0;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every overlay from a full list. The first valid entry becomes the current skill
     * type, cached curve sets are reused by name, and an empty list clears the title text.
     */
    public void setIndexData(List<CandleLine.CandleLineBean> lineList, List<IndexTransfer> indexTransferList, boolean forceRepaint, int dec) {
        mChartViewImp.removeAllChildren();
        try {
            mMainSkillList.clear();
            int index = 0;
            if (indexTransferList != null && indexTransferList.size() > 0) {
                for (IndexTransfer transfer : indexTransferList) {
                    if (transfer != null && transfer.indexResult != null) {
                        transfer.indexResult.setDec(dec);
                        String skillName = transfer.indexResult.getSkillType();
                        // A name that appears twice in the input is added twice here.
                        // showSkillValue removes duplicates before it builds the title.
                        mMainSkillList.add(skillName);
                        putIndexResult(skillName, transfer.indexResult);
                        CurveSet curveSet = mMainSkillMap.get(skillName);
                        if (index == 0) {
                            setCurrentSkillType(skillName);
                        }
                        if (curveSet == null) {
                            curveSet = createCurveSet();
                            mMainSkillMap.put(skillName, curveSet);
                        }
                        mChartViewImp.addChild(curveSet);
                        setIndexData(curveSet, lineList, transfer, forceRepaint);
                        index++;
                    }
                }
            } else {
                showSkillValue("", 0);
            }
        } finally {
            // The candle element is added back after the curve sets even when an exception occurs,
            // so it always ends up as the last child.
            mChartViewImp.addChild(kLineElement);
        }
    }

    /**
     * Handles a single-skill change and does nothing unless the transfer is marked as an
     * update-only change. The candle element is removed first so that adding it back at the end
     * keeps it after the curve sets.
     */
    public void setIndexData(List<CandleLine.CandleLineBean> lineList, IndexTransfer indexResult, boolean redraw, int dec) {
        try {
            if (indexResult == null || !indexResult.isOnlyUpdateSkill) {
                return;
            }
            mChartViewImp.removeChild(kLineElement);
            String skillName = indexResult.skillOfMain;
            // Removal keeps the name as a key with null values in both maps and refreshes the
            // title on the UI thread for the last visible candle. For example, a drawCandleIndex
            // of 40 with 60 shown gives index 99.
            if (indexResult.isRemove) {
                mMainSkillList.remove(skillName);
                putIndexResult(skillName, null);
                CurveSet curveSet = mMainSkillMap.get(skillName);
                mMainSkillMap.put(skillName, null);
                mChartViewImp.removeChild(curveSet);
                post(() -> {
                    showSkillValue(skillName, kLineElement.getDrawCandleIndex() + kLineElement.getShowCandleNums() - 1);
                });
            } else {
                if (indexResult.indexResult == null) {
                    return;
                }
                indexResult.indexResult.setDec(dec);
                // Removing and then appending moves an updated skill to the end of the list, so it
                // becomes the one returned by getLastMainSkillExcept("").
                mMainSkillList.remove(skillName);
                mMainSkillList.add(skillName);
                putIndexResult(skillName, indexResult.indexResult);
                CurveSet curveSet = mMainSkillMap.get(skillName);
                setCurrentSkillType(skillName);
                if (curveSet == null) {
                    curveSet = createCurveSet();
                    mMainSkillMap.put(skillName, curveSet);
                }
                mChartViewImp.addChild(curveSet);
                setIndexData(curveSet, lineList, indexResult, redraw);
            }
        } finally {
            mChartViewImp.addChild(kLineElement);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * The candle list and repaint flag are not used here, and a transfer without a result is
     * ignored.
     */
    private void setIndexData(CurveSet curveSet, List<CandleLine.CandleLineBean> lineList, IndexTransfer indexResult, boolean forceRepaint) {
        if (indexResult.indexResult != null) {
            setIndexDataImpl(curveSet, indexResult);
        }
    }

    /**
     * Applies default colors, hands the result to the curve set and lines it up with the candle
     * element's current window before the chart recalculates.
     */
    void setIndexDataImpl(CurveSet curveSet, IndexTransfer indexResult) {
        setDefaultIndexColor(indexResult.indexResult.lines, indexResult.indexResult.getSkillType());
        curveSet.setIndexData(indexResult.indexResult, indexResult.indexResult.getSkillType());
        // The draw index is captured now, so the posted title update uses the window as it was
        // when the data arrived.
        int drawIndex = kLineElement.getDrawCandleIndex();
        curveSet.setDrawPointIndex(drawIndex);
        curveSet.setShowPointNumber(kLineElement.getShowCandleNums());
        curveSet.setCalculateDataExtremum(true);
        mChartViewImp.calculateData();
        post(() -> {
            Boolean crossLineShow = IndexConst.CROSS_LINE_SHOWN.get();
            // The title is refreshed only when the cross-line flag is null or false. A visible
            // cross line keeps its own selected-candle title.
            if (crossLineShow == null || !crossLineShow) {
                showSkillValue(indexResult.indexResult.getSkillType(), drawIndex + kLineElement.getShowCandleNums() - 1);
            }
        });
        postInvalidate();
    }

    /**
     * Returns the first visible candle index and the number of visible candles.
     */
    public int[] getDrawCandleIndexAndScreenCount() {
        if (kLineElement != null) {
            return new int[]{kLineElement.getDrawCandleIndex(), kLineElement.getShowCandleNums()};
        }
        return null;
    }

    public void setDrawPointIndex(int drawPointIndex) {
        this.drawPointIndex = drawPointIndex;
        // In setCurveSetValue, -1 means leave that value unchanged, so only the draw index is
        // changed here.
        setCurveSetValue(drawPointIndex, -1, -1);
        mChartViewImp.getCrossLine().setDrawPointIndex(drawPointIndex);
        mChartViewImp.getCoordinates().setDrawPointIndex(drawPointIndex);
    }

    @Override
    public void setDec(int dec) {
        super.setDec(dec);
        setCurveSetValue(-1, dec, -1);
        kLineElement.setDec(dec);
    }

    /**
     * Stored so that curve sets created later also use this default, and also applied to existing
     * sets and to the cross line.
     */
    public void setDefaultShowPointNumbers(int defaultShowNumbers) {
        this.defaultShowNumbers = defaultShowNumbers;
        setCurveSetValue(-1, -1, defaultShowNumbers);
        mChartViewImp.getCrossLine().setDefaultShowPointNumbers(defaultShowNumbers);
    }

    /**
     * Applies each argument that is not -1 to every cached curve set and skips names whose curve
     * set was removed.
     */
    private void setCurveSetValue(int drawPointIndex, int dec, int showPointNumbers) {
        for (String indexName : mMainSkillMap.keySet()) {
            CurveSet curveSet = mMainSkillMap.get(indexName);
            if (curveSet == null) {
                continue;
            }
            if (drawPointIndex != -1) {
                curveSet.setDrawPointIndex(drawPointIndex);
            }
            if (dec != -1) {
                curveSet.setDec(dec);
            }
            if (showPointNumbers != -1) {
                curveSet.setDefaultShowPointNumbers(showPointNumbers);
            }
        }
    }

    /**
     * Works out the new visible start index and the end index after data is added. insertFirstData
     * takes the first-load path, and otherwise startIndex is the number of items placed before the
     * current data.
     */
    public int[] calculateDataPosition(int startIndex, boolean insertFirstData, int dataCount) {
        int[] visibleCandle = getDrawCandleIndexAndScreenCount();
        int showDrawIndex = visibleCandle[0];
        int screenCount;
        // A window of zero visible candles is treated as showing all the data.
        if (visibleCandle[1] == 0) {
            screenCount = dataCount;
        } else {
            screenCount = visibleCandle[1];
        }
        int endIndex = dataCount;

        if (insertFirstData) {
            // When all the data fits on one screen, the window starts at zero.
            if (screenCount > dataCount) {
                showDrawIndex = 0;
            } else {
                // The latest full window starts at dataCount - screenCount. For example, 100 items
                // with 40 shown gives 60.
                int newStartIndex = dataCount - screenCount;
                newStartIndex = Math.max(newStartIndex, 0);
                int margin_right_scale = kLineElement.getMarginRightScale();
                // These cases compare the current start with the latest window, with the right
                // margin taken into account. A start that matches none of them is kept unchanged.
                if (newStartIndex == showDrawIndex + margin_right_scale) {
                    showDrawIndex = newStartIndex + margin_right_scale;
                } else if (showDrawIndex + 1 == newStartIndex) {
                    showDrawIndex = showDrawIndex + 2;
                } else if (showDrawIndex == 0 || showDrawIndex > newStartIndex + margin_right_scale) {
                    if (newStartIndex == dataCount - screenCount) {
                        showDrawIndex = newStartIndex + 2;
                    } else {
                        showDrawIndex = newStartIndex;
                    }
                }
            }
        } else {
            // Shifts the window by the number of items added before it. For example, a start of 10
            // with 50 prepended items and 40 shown out of 150 gives a start of 60 and an end of
            // 100.
            int newDrawIndex = showDrawIndex + startIndex;
            int end = Math.min(newDrawIndex + screenCount, dataCount);
            // With nothing prepended and a window that no longer ends on full data, a start past
            // the last full window is pulled back to it (kept at zero or more), and otherwise the
            // window keeps its start.
            if (startIndex == 0 && newDrawIndex != end - screenCount) {
                if (showDrawIndex > dataCount - screenCount) {
                    showDrawIndex = dataCount - screenCount + 2;
                    showDrawIndex = Math.max(0, showDrawIndex);
                } else {
                    showDrawIndex = newDrawIndex;
                    endIndex = end;
                }
            } else {
                showDrawIndex = newDrawIndex;
                endIndex = end;
            }
        }
        return new int[]{showDrawIndex, endIndex};
    }

    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        super.setInjectionObject(injectionObject);
        kLineElement.setInjectionObject(injectionObject);
    }

    public void showLoadingMoreProgressBar() {
        mProgressBar.setVisibility(VISIBLE);
    }

    public void dismissLoadingMoreProgressBar() {
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void showSkillValue(String skillName, int index) {
        if (TextUtils.isEmpty(skillName)) {
            showDefaultTitleContent("");
            showOrHideOtherViews(false);
            showOrHideDefaultTitleView(false);
            return;
        }
        // Duplicates are removed through a HashSet, so the order of skills in the title follows
        // the set and not insertion order.
        Set<String> currentMainSkillSet = new HashSet<>(mMainSkillList);
        StringBuilder builder = new StringBuilder();
        for (String mainSkill : currentMainSkillSet) {
            IndexResult indexResult = getIndexResult(mainSkill);
            if (TextUtils.isEmpty(mainSkill)) {
                continue;
            }
            String name = getSkillName(indexResult, mainSkill);
            builder.append(getSkillTitle(indexResult, mainSkill, index, name));
        }
        showOrHideOtherViews(false);
        showOrHideDefaultTitleView(!currentMainSkillSet.isEmpty());
        // Skill titles are joined as HTML and rendered with Html.fromHtml.
        showDefaultTitleContent(Html.fromHtml(builder.toString()));
    }

    /**
     * Sends title text to the external helper when one exists, and otherwise to the default
     * helper.
     */
    private void showDefaultTitleContent(CharSequence charSequence) {
        if (klineChartTitleHelper != null) {
            klineChartTitleHelper.updateOtherTitleContent(charSequence);
        } else {
            defaultChartTitleHelper.updateOtherTitleContent(charSequence);
        }
    }

    private void showOrHideDefaultTitleView(boolean show) {
        if (klineChartTitleHelper != null) {
            klineChartTitleHelper.showOrHideOtherTitleContent(show);
        } else {
            // The default helper's extra content stays visible whatever is passed in.
            defaultChartTitleHelper.showOrHideOtherTitleContent(true);
        }
    }

    private void showOrHideOtherViews(boolean show) {
        if (klineChartTitleHelper != null) {
            klineChartTitleHelper.showOrHideSpecialTitleContent(show);
        } else {
            // Without an external helper, the special content is the built-in indicator state
            // label.
            setSpecialTitleVisible(show, 0, null);
            defaultChartTitleHelper.showOrHideOtherTitleContent(true);
        }
    }

    /**
     * Builds evenly spaced y-axis labels from the combined range, top to bottom. For example, 5
     * latitude lines over 10 to 20 give a step of 2.5 and the labels 20.0, 17.5, 15.0, 12.5 and
     * 10.0.
     */
    public List<String> getYScaleList() {
        List<String> scaleList = new ArrayList<>(MAX_MAIN_SKILL_COUNT);

        int[] ints = getDrawCandleIndexAndScreenCount();
        int lastShowDrawIndex = ints[0];
        int lastShowDrawNums = ints[1];
        float[] maxMinValue = calculateKlineMaxMin(lastShowDrawIndex, lastShowDrawNums);
        float yMax = maxMinValue[0];
        float yMin = maxMinValue[1];
        Coordinates coordinates = getCoordinates();
        int latitudeScaleTotalNum = coordinates.getLatitudeNums();
        latitudeScaleTotalNum -= 1;
        float scalePadding = Math.abs((yMax - yMin) / latitudeScaleTotalNum);
        scaleList.add(yMax + "");
        for (int i = 1; i < latitudeScaleTotalNum; i++) {
            scaleList.add(String.valueOf(yMax - i * scalePadding));
        }
        scaleList.add("" + yMin);
        return scaleList;
    }

    /**
     * Returns the oldest active skill, or an empty string when there is none.
     */
    public String getFirstMainSkill() {
        if (mMainSkillList != null && mMainSkillList.size() > 0) {
            return mMainSkillList.get(0);
        }
        return "";
    }

    /**
     * 获取最后一个指标，不包括这个指标.
     * @param skillName 指标名称
     */
    public String getLastMainSkillExcept(String skillName) {
        // Walks the list from the end and returns the first name that is not empty and differs
        // from skillName. When the walk passes the start of the list, get throws and the catch
        // returns an empty string.
        if (mMainSkillList != null && mMainSkillList.size() > 0) {
            int totalSize = mMainSkillList.size();
            int index = 1;
            try {
                while (true) {
                    String mainSkillName = mMainSkillList.get(totalSize - index);
                    index++;
                    if (!TextUtils.isEmpty(mainSkillName)) {
                        if (!TextUtils.equals(mainSkillName, skillName)) {
                            return mainSkillName;
                        }
                    }
                }
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    public final CandleLine getCandleLine() {
        return kLineElement;
    }

    /**
     * Clears only the stored result. The name stays in mMainSkillList and its curve set stays
     * cached.
     */
    public synchronized void removeMainSkillDataBy(String skillName) {
        if (!TextUtils.isEmpty(skillName)) {
            mMainSkillDataMap.remove(skillName);
        }
    }

    /**
     * Storing null keeps the key with a null result, and an empty name is ignored. All three
     * helpers synchronize on this item.
     */
    private synchronized void putIndexResult(String skillName, IndexResult data) {
        if (!TextUtils.isEmpty(skillName)) {
            mMainSkillDataMap.put(skillName, data);
        }
    }

    /**
     * Empty names and removed skills both give null.
     */
    private synchronized IndexResult getIndexResult(String skillName) {
        if (!TextUtils.isEmpty(skillName)) {
            return mMainSkillDataMap.get(skillName);
        }
        return null;
    }

    @Override
    public final int getDrawPointIndex() {
        return kLineElement.getDrawPointIndex();
    }

    public final int getShowCandleNums() {
        return kLineElement.getShowCandleNums();
    }

    /**
     * Changes only the built-in state label, so it does nothing when an external title helper is
     * in use. A null text or a zero drawable leaves that part as it was.
     */
    private void setSpecialTitleVisible(boolean visible, int drawableResId, String text) {
        if (mIndexStateView != null) {
            if (text != null) {
                mIndexStateView.setText(text);
            }
            if (drawableResId != 0) {
                mIndexStateView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
            }
            mIndexStateView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
