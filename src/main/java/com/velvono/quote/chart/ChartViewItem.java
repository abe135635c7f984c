/*
 * Stacks a title bar, a chart view and a loading label in one FrameLayout, and drives one CurveSet
 * plus the chart's shared CrossLine from indicator results. Each constructor runs initView before
 * initData, because initData adds the CurveSet to the ChartViewImp that initView creates.
 * setIndexData gives the curve set and the cross line the same visible window, then posts a title
 * refresh. Zoom and move apply to every container of the chart view, recalculate each one, then
 * redraw once. Visibility changes and title updates are posted to the view's queue, so they run
 * after the call returns.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvono.common.OnItemSelectedListener;
import com.velvono.quote.chart.canvas.BrokenLine;
import com.velvono.quote.chart.canvas.Coordinates;
import com.velvono.quote.chart.canvas.CrossLine;
import com.velvono.quote.chart.canvas.CurveSet;
import com.velvono.quote.chart.canvas.Histogram;
import com.velvono.quote.chart.canvas.InjectionListener;
import com.velvono.quote.chart.canvas.InjectionObject;
import com.velvono.quote.chart.canvas.ViewContainer;
import com.velvono.quote.index.IndexCacheUtils;
import com.velvono.quote.index.IndexCellBean;
import com.velvono.quote.index.IndexConst;
import com.velvono.quote.index.IndexResult;
import com.velvono.quote.index.entity.Group;
import com.velvono.quote.index.entity.Index;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.List;

public class ChartViewItem extends FrameLayout implements InjectionListener {
    protected ChartViewImp mChartViewImp = null;
    protected IndexResult mIndexResult;
    protected CurveSet mCurveSet;
    /**
     * Decimal precision, default 3, applied to the curve set in initData and to both the curve set
     * and the cross line in setDec.
     */
    protected int dec = 3;
    protected ChartTitleHelper defaultChartTitleHelper;
    protected KlineChartTitleHelper klineChartTitleHelper;
    /**
     * Stored by setMarketId, default 1.
     */
    protected int marketId = 1;
    protected TextView mLoadingView;
    private String mCurrentSkillType;
    private OnItemSelectedListener<Index> mOnTitleClickListener;
    public static final int DEFAULT_SHOW_NUMBERS = ChartType.OTHERS_SMALL.getPointNum();
    public static final int MIN_SHOW_NUMBERS = ChartType.MIN_NUMBER.getPointNum();
    /**
     * Kept here and forwarded to the curve set so both hold the same object.
     */
    protected InjectionObject injectionObject;

    public ChartViewItem(@NonNull Context context) {
        this(context, false);
    }


    public ChartViewItem(@NonNull Context context, boolean hasShadowTitle) {
        this(context, hasShadowTitle, 0);

    }

    public ChartViewItem(@NonNull Context context, boolean hasShadowTitle, int bottomPadding) {
        this(context, hasShadowTitle, bottomPadding, null);

    }

    /**
     * The title helper is stored before initView runs; when it is non-null, setTitleContent and
     * the title visibility switches use it instead of the default helper.
     */
    public ChartViewItem(@NonNull Context context, boolean hasShadowTitle, int bottomPadding, KlineChartTitleHelper klineChartTitleHelper) {
        super(context);
        this.klineChartTitleHelper = klineChartTitleHelper;
        initView(context, hasShadowTitle, bottomPadding);
        initData();

    }

    /**
     * Layout-inflation path: it always uses a shadow title, takes the view's current bottom
     * padding and leaves klineChartTitleHelper null.
     */
    public ChartViewItem(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, true, getPaddingBottom());
        initData();

    }

    protected boolean isUsingHKUnit() {
        return Charts.INSTANCE.isUsingHKUnit();
    }

    /**
     * The field is also updated so a curve set created later still gets it through initData.
     */
    public void setDec(int dec) {
        this.dec = dec;
        if (mCurveSet != null) {
            mCurveSet.setDec(dec);
        }
        //十字线和curveview使用同一精准度
        getCrossLine().setDec(dec);
    }

    /**
     * finalStartIndex is the first visible point and showPointNumber the window size. The same
     * count also becomes the default window, for both the curves and the cross line.
     */
    public void setIndexData(IndexResult indexResult, String skillType, int showPointNumber, int finalStartIndex, ViewContainer.OnCoordinateChangeListener onCoordinateChangeListener, boolean isEmptyData) {
        mIndexResult = indexResult;
        mCurrentSkillType = skillType;

        mCurveSet.setDrawPointIndex(finalStartIndex);
        mCurveSet.setShowPointNumber(showPointNumber);
        mCurveSet.setDefaultShowPointNumbers(showPointNumber);
        // The listener is wrapped so that callers may pass null.
        mCurveSet.setOnCoordinateChangeListener((maxValue, minValue) -> {
            if (onCoordinateChangeListener != null) {
                onCoordinateChangeListener.onCoordinateChanged(maxValue, minValue);
            }
        });

        CrossLine crossLine = getCrossLine();
        crossLine.setDrawPointIndex(finalStartIndex);
        crossLine.setShowPointNumber(showPointNumber);

        crossLine.setDefaultShowPointNumbers(showPointNumber);


        // The x-axis labels come only from the first result row, and only when that row exists;
        // otherwise the previous labels stay.
        if (indexResult != null && indexResult.results != null && indexResult.results.length > 0 && indexResult.results[0] != null) {
            List<String> xAxisDataList = mCurveSet.transferDouble(indexResult.results[0]);
            mChartViewImp.setCoordinateDataList(xAxisDataList);
            crossLine.setDataList(xAxisDataList);
        }

        if (mIndexResult != null) {
            mCurveSet.setIndexData(mIndexResult, skillType);
        }
        // Posted so the title is written after the current call finishes. A visible cross line
        // owns the title area, so the value title is skipped then.
        post(() -> {
            //判断十字线是否在显示，如果在显示，则不显示指标区域的标题
            Boolean isCrossShown = IndexConst.CROSS_LINE_SHOWN.get();
            if (isEmptyData) {
                //显示指标区域为空
                setEmptyTitle();
            } else {
                if (isCrossShown == null || !isCrossShown) {
                    // The last visible point supplies the title values, for example start 40 with
                    // 60 points gives index 99.
                    int index = finalStartIndex + showPointNumber - 1;
                    showSkillValue(skillType, index);
                }
            }
        });

    }


    /**
     * Zoom factor 2 goes to every container. Each one must recalculate before the single redraw,
     * or it draws with stale bounds.
     */
    public void zoomIn() {
        List<ViewContainer> containers = mChartViewImp.getChildren();
        for (ViewContainer container : containers) {
            container.zoomIn(2);
            container.calculateData();
        }
        mChartViewImp.postInvalidate();
    }

    public void zoomOut() {
        List<ViewContainer> containers = mChartViewImp.getChildren();
        for (ViewContainer container : containers) {
            container.zoomOut(2);
            container.calculateData();
        }
        mChartViewImp.postInvalidate();
    }

    public void initData() {
        // Broken lines titled "风警线" skip zero points; histograms are left as CurveSet builds them.
        mCurveSet = new CurveSet(getContext()) {
            @Override
            protected void handleBrokenLineMessage(IndexCellBean cell, BrokenLine brokenLine, String title) {
                brokenLine.setSkipZeroPoint("风警线".equals(title));
            }

            @Override
            protected void handleHistogramMessage(IndexCellBean cell, Histogram histogram, String title) {

            }
        };
        // The visible range is ignored: the y range is always the whole result's max and min, for
        // example [12.5, 3.2], or [100, 0] while no result is set.
        mCurveSet.setZoomAndMoveCalculateInterface((visibleRangeMin, visibleRangeMax) -> {
            IndexResult result;
            result = mIndexResult;
            return new float[]{result != null ? (float) result.getMax() : 100,
                    result != null ? (float) result.getMin() : 0};
        });
        // Limits how far zooming in can shrink the window, using the ChartType minimum.
        mCurveSet.setMinPointNumbers(MIN_SHOW_NUMBERS);
        mCurveSet.setShow(true);
        mCurveSet.setDec(dec);
        mChartViewImp.addChild(mCurveSet);
    }


    /**
     * Same four values become the chart view margin and the curve set padding, so drawing and
     * touch areas line up.
     */
    public final void setChartViewPadding(int left, int top, int right, int bottom) {
        mChartViewImp.setMargin(left, top, right, bottom);
        if (mCurveSet != null) {
            mCurveSet.setPadding(left, top, right, bottom);
        }
    }

    public final Coordinates getCoordinates() {
        return mChartViewImp.getCoordinates();
    }

    public final int getChartViewPaddingEnd() {
        return mChartViewImp.getChartViewPaddingEnd();
    }

    /**
     * This class always reports index 0.
     */
    public int getDrawPointIndex() {
        return 0;
    }

    protected boolean needTitleView() {
        return true;
    }

    /**
     * Runs from the superclass-stage constructor path. Overrides of needTitleView and
     * createOtherTitleView therefore run before a subclass's own field initializers.
     */
    protected void initView(Context context, boolean hasShadowTitle, int bottomPadding) {
        // Title height in px scaled by font size, for example 20dp at density 3 is 60px, times 1.2
        // gives 72.
        int shadowTopPadding = (int) (UIUtils.dp2px(context, Charts.INSTANCE.getKlineTitleHeightDp()) * Charts.INSTANCE.getFontScale());
        mChartViewImp = new ChartViewImp(context, hasShadowTitle, bottomPadding);
        FrameLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Pushes the chart below the title bar only when a title is wanted.
        params.topMargin = needTitleView() ? shadowTopPadding : 0;
        mChartViewImp.setLayoutParams(params);
        //创建标题栏
        defaultChartTitleHelper = new ChartTitleHelper(context);
        View[] otherViews = createOtherTitleView(context);
        // The lambda reads mCurrentSkillType at click time, so it always reports the latest skill.
        defaultChartTitleHelper.inflate(shadowTopPadding, otherViews, v -> onTitleClicked(mCurrentSkillType));
        defaultChartTitleHelper.showOrHideTitleLayout(needTitleView());
        defaultChartTitleHelper.showOrHideOtherTitleContent(needTitleView());

        //显示loading
        mLoadingView = new TextView(context);
        mLoadingView.setTextSize(14);
        mLoadingView.setTextColor(Charts.INSTANCE.getColorAdapter().getSubChartDefaultTitleColor());
        mLoadingView.setText(Charts.INSTANCE.getLoadingString());
        mLoadingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLoadingView.setGravity(Gravity.CENTER);

        // Children are added in draw order, so the loading label, added last, sits above the
        // chart.
        addView(defaultChartTitleHelper.getShadowTitleView());
        addView(defaultChartTitleHelper.getTitleLayout());
        addView(mChartViewImp);
        addView(mLoadingView);
        // Every new item starts in the loading state until showChartView is called.
        showLoadingView();
        LogUtils.DEBUG.d(getClass().getSimpleName(), "ChartViewItem, 初始化加载中");
    }

    public final ChartViewImp getChartViewImp() {
        return mChartViewImp;
    }

    public final CrossLine getCrossLine() {
        return mChartViewImp.getCrossLine();
    }

    /**
     * Nothing happens when no user group is set. Otherwise the listener receives this view, the
     * group's index for the skill and position 0.
     */
    protected void onTitleClicked(String skillType) {
        Group group = IndexConst.USER_GROUP.get();
        if (group != null)
        {
            Index index = group.findIndexBy(skillType);
            if (mOnTitleClickListener != null) mOnTitleClickListener.onItemSelected(this, index, 0);
        }
    }

    public void setOnTitleClickListener(OnItemSelectedListener<Index> onTitleClickListener) {
        this.mOnTitleClickListener = onTitleClickListener;
    }

    protected View[] createOtherTitleView(Context context) {
        return null;
    }

    /**
     * Mirror of showLoadingView. Both are posted, so the one posted last decides the final state.
     */
    public final void showChartView() {
        post(() -> {
            defaultChartTitleHelper.showOrHideTitleLayout(true);
            mChartViewImp.setVisibility(VISIBLE);
            mLoadingView.setVisibility(GONE);
        });
    }

    public final void showLoadingView() {
        post(() -> {
            defaultChartTitleHelper.showOrHideTitleLayout(false);
            mChartViewImp.setVisibility(GONE);
            mLoadingView.setVisibility(VISIBLE);
        });
    }

    public final String getCurrentSkillType() {
        return mCurrentSkillType;
    }

    public final void setCurrentSkillType(String currentSkillType) {
        this.mCurrentSkillType = currentSkillType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    //标题区域

    private void setSubViewTitle(final String skillType, int index, String skillName) {
        // An empty type or the literal text "null" leaves the current title untouched.
        if (TextUtils.isEmpty(skillType) || "null".equals(skillType)) {
            return;
        }

        final String skillTitle = getSkillTitle(mIndexResult, skillType, index, skillName);
        setTitleContent(UIUtils.fromHtml(skillTitle));
    }

    /**
     * Title text goes to the K-line helper when one was supplied, otherwise to the default helper.
     */
    protected void setTitleContent(CharSequence titleContent) {
        if (klineChartTitleHelper != null) {
            klineChartTitleHelper.updateOtherTitleContent(titleContent);
        } else {
            defaultChartTitleHelper.updateOtherTitleContent(titleContent);
        }
    }

    /**
     * Writes to the default helper directly, not through setTitleContent.
     */
    public void setEmptyTitle() {
        defaultChartTitleHelper.updateOtherTitleContent("");
    }

    //设置指标标题
    public void showSkillValue(String currentLoadSkillType, int index) {
        // Any failure while building the title is logged and ends with an empty title rather than
        // a crash.
        try {
            setSubViewTitle(currentLoadSkillType, index, getSkillName(null, currentLoadSkillType));
        } catch (Exception e) {
            LogUtils.DEBUG.e("ChartViewItem", "设置指标标题异常：" + e.toString());
            setTitleContent("");
        }
    }

    /**
     * Two types map to configured titles, TREND maps to an empty name, and MA, EMA, SMA and PBX
     * keep their codes. Any other type uses the cached index title when one exists. On an
     * exception the name keeps whatever value it had reached.
     */
    String getSkillName(IndexResult indexResult, String skillName) {
        try {
            if ("济安线".equals(skillName)) {
                skillName = Charts.INSTANCE.getIndexJanxLineTitle();
            } else if ("ICHI".equals(skillName)) {
                skillName = Charts.INSTANCE.getIndexYmjhLineTitle();
            } else if ("TREND".equals(skillName)) {
                skillName = "";
            } else if ("MA".equals(skillName) || "EMA".equals(skillName) || "SMA".equals(skillName) || "PBX".equals(skillName)) {
                //这些指标名称保持不变
            } else {
                Index index = IndexCacheUtils.getCacheIndexBy(skillName);
                if (index != null) {
                    skillName = index.getTitle();
                }
            }
        } catch (Exception ignore) {

        }
        return skillName;
    }


    /**
     * A non-empty display name replaces the raw type. An empty one, as for TREND, keeps the type
     * code. Without a result, the title is only that name.
     */
    String getSkillTitle(IndexResult indexResult, String skillType, int index, String skillName) {
        if (!TextUtils.isEmpty(skillName))
        {
            skillType = skillName;
        }

        String titleContent = skillType;

        String colorStr = null;
        if (indexResult != null) {
            String[] numberUnits = Charts.INSTANCE.getNumberUnits();
            String lineTitle = indexResult.getLineHtmlText(index, indexResult.getDec(), isUsingHKUnit(), numberUnits);
            //格式化MA的头部描述内容
            if ("MA".equals(indexResult.getSkillType())) {
                try {
                    Index indexJson = IndexCacheUtils.getCacheIndexBy(indexResult.getSkillType());
                    if (indexJson != null) {
                        // Each label is found by its position, and the fixed offsets 3, 4, 4, 4
                        // and 5 are the label lengths. For example "MA5" is replaced by
                        // getTitle2(0) and the text after it is kept. All five labels must appear
                        // in this order; otherwise substring throws, the catch logs it and
                        // lineTitle stays unchanged.
                        int maIndex5 = lineTitle.indexOf("MA5");
                        int maIndex10 = lineTitle.indexOf("MA10");
                        int maIndex20 = lineTitle.indexOf("MA20");
                        int maIndex60 = lineTitle.indexOf("MA60");
                        int maIndex120 = lineTitle.indexOf("MA120");

                        lineTitle = lineTitle.substring(0, maIndex5) + indexJson.getTitle2(0) +
                                lineTitle.substring(maIndex5 + 3, maIndex10) + indexJson.getTitle2(1) +
                                lineTitle.substring(maIndex10 + 4, maIndex20) + indexJson.getTitle2(2) +
                                lineTitle.substring(maIndex20 + 4, maIndex60) + indexJson.getTitle2(3) +
                                lineTitle.substring(maIndex60 + 4, maIndex120) + indexJson.getTitle2(4) +
                                lineTitle.substring(maIndex120 + 5);
                    }
                } catch (Exception e) {
                    LogUtils.DEBUG.e(getClass().getSimpleName(), "格式化MA指标头部描述内容异常。", e);
                }
            }

            colorStr = UIUtils.toStringColor(Charts.INSTANCE.getColorAdapter().getIndexTitleColor());
            // The name is wrapped in a font tag with the index title color, followed by the HTML
            // line values from the result.
            titleContent = "<font color=" + colorStr + ">" + skillType + "</font> " + lineTitle;
        }

        // A title of only spaces becomes empty, so no blank gap is shown.
        if (TextUtils.isEmpty(titleContent.trim())) {
            titleContent = "";
        }
        return titleContent;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Also invalidates the inner chart view, which draws the curves itself.
     */
    @Override
    public void postInvalidate() {
        super.postInvalidate();
        mChartViewImp.postInvalidate();
    }


    /**
     * Shifts every container, then recalculates and redraws as zoomIn does.
     */
    public void move(float left, int right) {
        List<ViewContainer> containers = mChartViewImp.getChildren();
        for (ViewContainer container : containers) {
            container.move(left, right);
            container.calculateData();
        }
        mChartViewImp.postInvalidate();
    }


    /**
     * With a K-line helper, only that helper's content is shown. Otherwise the chart moves down
     * 15dp to make room for the default helper's content.
     */
    public void setHasTitleView() {
        if (klineChartTitleHelper != null) {
            klineChartTitleHelper.showOrHideOtherTitleContent(true);
            klineChartTitleHelper.showOrHideSpecialTitleContent(true);
        } else {
            LayoutParams params = (LayoutParams) mChartViewImp.getLayoutParams();
            if (params != null) {
                params.topMargin = UIUtils.dp2px(getContext(), 15);
                mChartViewImp.setLayoutParams(params);
                defaultChartTitleHelper.showOrHideOtherTitleContent(true);
            }
        }

    }


    /**
     * Reverse of setHasTitleView, with the top margin set back to 0.
     */
    public void setNoTitleView() {
        if (klineChartTitleHelper != null) {
            klineChartTitleHelper.showOrHideOtherTitleContent(false);
            klineChartTitleHelper.showOrHideSpecialTitleContent(false);
        } else {
            LayoutParams params = (LayoutParams) mChartViewImp.getLayoutParams();
            if (params != null) {
                params.topMargin = 0;
                mChartViewImp.setLayoutParams(params);
                defaultChartTitleHelper.showOrHideOtherTitleContent(false);
            }
        }
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    @Override
    public InjectionObject getInjectionObject() {
        return injectionObject;
    }

    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        this.injectionObject = injectionObject;
        if (mCurveSet != null)
            mCurveSet.setInjectionObject(injectionObject);
    }
}
