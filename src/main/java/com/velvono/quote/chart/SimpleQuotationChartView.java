/*
 * Lays out a stock chart as a frame holding the main chart above a vertical list of sub charts,
 * and forwards each setting and data set to whichever of the trend or K-line items is current.
 * Nothing reaches the items until init builds them. Until then ready() is false and the setters
 * only store their value in a field, which init replays through setDec, setMarketId, the cross
 * line listener and the injection object. K-line scrolling and zooming change the candle line's
 * window first, and syncKlineWindow then copies its start index and count to the cross line, the
 * grid and every K-line sub chart. Touches are taken from children once they move sideways, and
 * onMeasure and onLayout split the height and report changes to a listener through a posted call.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvono.R;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.common.TCallback;
import com.velvono.quote.chart.canvas.BigChartKScaleAdapter;
import com.velvono.quote.chart.canvas.CandleLine;
import com.velvono.quote.chart.canvas.Coordinates;
import com.velvono.quote.chart.canvas.CrossLine;
import com.velvono.quote.chart.canvas.InjectionObject;
import com.velvono.quote.chart.canvas.MacdHistogram;
import com.velvono.quote.chart.canvas.SubScaleAdapter;
import com.velvono.quote.chart.canvas.ViewContainer;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewVolumeRate;
import com.velvono.quote.entity2.TrendData;
import com.velvono.quote.index.IndexConst;
import com.velvono.quote.index.IndexResult;
import com.velvono.quote.index.IndexTransfer;
import com.velvono.quote.index.entity.Index;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The stock detail chart: a main area that shows either the intraday/five-day trend
 * (TrendChartViewItem) or the K-line (KlineChartViewItem), and under it the sub charts kept by
 * SubChartViewHelper (volume ratio and MACD for the trend, one view per chosen indicator for the
 * K-line). It routes the data the chart receiver computes to those items, keeps their scales,
 * point windows and cross lines in step, and turns touches into cross line, scroll and zoom.
 */
public class SimpleQuotationChartView extends LinearLayout {

    /**
     * Told when the heights of the main and the sub chart areas change.
     */
    public interface OnChartHeightChangeListener {
        /**
         * Reported with the height the chart needs: the set whole height when one was given,
         * otherwise the main chart's own height plus the shown sub charts.
         */
        void onMinimumHeightChanged(int height);

        /**
         * Reported after each layout in which the main, sub or minimum height changed, with the
         * orientation last passed to setLandscapeState.
         */
        void onChartHeightChanged(boolean landscape, int mainHeight, int subHeight);
    }

    /**
     * Weight types as readWeightType and writeWeightType store them; getWeightNameByType treats
     * every other value, 1 included, as forward.
     */
    private static final int WEIGHT_NONE = 0;
    private static final int WEIGHT_BACKWARD = 2;

    private FrameLayout mMainLayout;
    private LinearLayout mSubLayout;
    private TrendChartViewItem mTrendItem;
    private KlineChartViewItem mKlineItem;
    private SubChartViewHelper mSubHelper;
    private IndexInChartHandler mIndexInChartHandler;
    private View mIndexInChartHandlerView;
    /**
     * Sub items that have already been told their chart type. The set stops change from repeating
     * on every refresh, and its weak keys let an item the helper drops be collected without being
     * removed here.
     */
    private final Set<SubChartViewItem> mPreparedSubItems = Collections.newSetFromMap(new WeakHashMap<>());
    private KlineChartTitleHelper mChartTitleHelper;
    private OnItemSelectedListener<Index> mOnIndexItemClickListener;
    private OnChartHeightChangeListener mOnChartHeightChangeListener;
    private CrossLine.OnCrossLineMoveListener mOnCrossLineMoveListener;
    private CandleLine.OnCandleLineScrollListener mOnCandleLineScrollListener;
    private View.OnClickListener mMainClickListener;
    private View.OnClickListener mSubClickListener;
    private InjectionObject mKlineInjectionObject;
    private IndexInChartHandler.OnItemCheckListener mOnItemCheckListener;
    private Drawable mLandscapeIcon;
    /**
     * Boxed so that null means never set; only a set value is passed on when the handler view is
     * first added.
     */
    private Boolean mShowLandscapeView;

    /**
     * Gives the point count for trend data, the trend MACD and the price cross line; it stays the
     * intraday type until setGlobalChartType is called.
     */
    private ChartType mGlobalChartType = ChartType.ONE_DAY;
    private ChartType mSubChartType;
    /**
     * Point counts per sub indicator, with the key OTHERS as the fallback for indicators that are
     * not listed.
     */
    private HashMap<String, ChartType> mSubChartTypeMap;
    private TrendHelper mTrendHelper;
    private boolean isTrend = true;
    private boolean isLandscape;
    private boolean toucheAble = true;
    private boolean zoomable;
    private boolean movable;
    private boolean crossLineShowing;
    /**
     * Decimal places. Like marketId and the grid counts, it is kept here so that init and
     * prepareNewSubItem can apply it to items built later.
     */
    private int dec = 2;
    private int marketId;
    /**
     * -1 means not set: refreshSubViews passes only a positive count to sub items, so the defaults
     * leave each item's own grid.
     */
    private int longitudeNum = -1;
    private int mainLatitudeNum = 5;
    private int subLatitudeNum = -1;
    /**
     * 3 keeps the sub charts at their default height; 1 shares a third of the chart among them
     * (see applyHeightMode).
     */
    private int heightMode = 3;
    /**
     * Whole height given through changeChartViewHeight. It stays 0 until then, which makes
     * measuring keep the main chart at least at its own height.
     */
    private int mChartHeight;
    /**
     * Starts at -1 so the first layout always counts as a change and the listener hears the first
     * sizes.
     */
    private int lastMainHeight = -1;
    private int lastSubHeight = -1;
    private int lastMinimumHeight = -1;
    /**
     * X of the last handled touch. It is used both to detect a sideways drag for interception and
     * to measure each K-line scroll step.
     */
    private float lastMoveX;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Finger span at which the last zoom step was taken; each further 20dp of change makes one
     * more step.
     */
    private float scaleSpan;

    public SimpleQuotationChartView(Context context) {
        this(context, null);
    }

    public SimpleQuotationChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The main frame starts at the configured main chart height and the sub list wraps its
     * children. The chart items come only from init, so the view draws no chart until that call.
     */
    public SimpleQuotationChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mMainLayout = new FrameLayout(context);
        mMainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                UIUtils.dp2px(context, Charts.INSTANCE.getMainChartHeightDp())));
        mSubLayout = new LinearLayout(context);
        mSubLayout.setOrientation(VERTICAL);
        mSubLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mMainLayout);
        addView(mSubLayout);
        // Made here rather than in init, so the landscape icon, landscape flag and check listener
        // setters work before init.
        mIndexInChartHandler = new IndexInChartHandler(context);
        initGestures(context);
    }

    public void setChartTitleHelper(KlineChartTitleHelper helper) {
        mChartTitleHelper = helper;
    }

    public void setOnIndexItemClickListener(OnItemSelectedListener<Index> listener) {
        mOnIndexItemClickListener = listener;
        // The three items are created together in init, so checking one is enough; before init the
        // listener is kept and init hands it on.
        if (mTrendItem != null) {
            mTrendItem.setOnTitleClickListener(listener);
            mKlineItem.setOnTitleClickListener(listener);
            mSubHelper.setOnTitleClickListener(listener);
        }
    }

    /**
     * Builds the chart items. With no skills given the sub charts come from the account's cached
     * choice; given skills are put in as they are.
     */
    public void init(Context context, @Nullable List<String> mainSkills, @Nullable List<String> subSkills, String account) {
        // Passing either list, even an empty one, counts as given and keeps the helper from
        // reading the account's cached choice.
        boolean given = mainSkills != null || subSkills != null;
        mSubHelper = new SubChartViewHelper(context, SubChartViewHelper.MAX_SUB_SKILL_COUNT, given,
                account == null ? "" : account, mOnIndexItemClickListener);
        if (given) {
            // A missing list becomes an empty one so putSkills always gets two lists; main skills
            // with null sub skills put the main ones and no sub charts.
            mSubHelper.putSkills(mainSkills != null ? mainSkills : new ArrayList<>(0),
                    subSkills != null ? subSkills : new ArrayList<>(0));
        }
        // Clears items from an earlier init, so a second call replaces the pair rather than
        // stacking it. This also removes an added handler view; showIndexInChartHandlerView adds
        // it back when it has no parent.
        mMainLayout.removeAllViews();
        mTrendItem = new TrendChartViewItem(context);
        mTrendItem.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mKlineItem = new KlineChartViewItem(context, UIUtils.dp2px(context, 10f), mChartTitleHelper);
        mKlineItem.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The trend item shows first and the K-line stays gone until showKlineChartView swaps
        // them.
        mKlineItem.setVisibility(GONE);
        mTrendItem.setOnTitleClickListener(mOnIndexItemClickListener);
        mKlineItem.setOnTitleClickListener(mOnIndexItemClickListener);
        mMainLayout.addView(mTrendItem);
        mMainLayout.addView(mKlineItem);
        // Listeners and values set before init are replayed onto the new items here, because the
        // setters skip the items while ready() is false.
        if (mOnCandleLineScrollListener != null) {
            mKlineItem.getCandleLine().setOnCandleLineScrollListener(mOnCandleLineScrollListener);
        }
        applyCrossLineListener();
        if (mKlineInjectionObject != null) {
            setKlineInjectionObject(mKlineInjectionObject);
        }
        // setDec and setMarketId are called with their own stored values only to push them into
        // the new items and the sub helper.
        setDec(dec);
        setMarketId(marketId);
        refreshSubViews();
    }

    /**
     * True once init has run; most entry points that touch an item check it first and do nothing
     * before then.
     */
    private boolean ready() {
        return mSubHelper != null && mKlineItem != null && mTrendItem != null;
    }

    /**
     * Stored so that init can pass it on if it arrives first; the K-line item and the sub charts
     * get the same object.
     */
    public void setKlineInjectionObject(InjectionObject injectionObject) {
        mKlineInjectionObject = injectionObject;
        if (ready()) {
            mKlineItem.setInjectionObject(injectionObject);
            mSubHelper.setInjectionObject(injectionObject);
        }
    }

    // ---------------------------------------------------------------- sub chart views

    /** Puts the trend sub charts, then the K-line sub charts in their list order, under the main chart. */
    private void refreshSubViews() {
        if (!ready()) {
            return;
        }
        // Every sub item is removed and added again, so after an add, remove or change the layout
        // order follows the helper's current list.
        mSubLayout.removeAllViews();
        mSubHelper.doSetting((item, code, msg) -> {
            // An item may still sit in this layout or in another parent, and a view that has a
            // parent cannot be added again.
            detach(item);
            if (mPreparedSubItems.add(item)) {
                // A sub chart puts its indicator's lines on its canvas only when told its type.
                item.change(item.getChartType());
            }
            // Only grid counts set through the setters are applied here; the -1 defaults leave the
            // item's own counts.
            if (longitudeNum > 0) {
                item.getChartViewImp().setCoordinateLongitudeNum(longitudeNum);
            }
            if (subLatitudeNum > 0) {
                item.getChartViewImp().setCoordinateLatitudeNum(subLatitudeNum);
            }
            mSubLayout.addView(item);
        });
        // Visibility is decided after adding: the trend sub charts show only with the trend, and
        // with the K-line every K-line sub item is made visible.
        if (isTrend) {
            mSubHelper.doTrendShowing();
        } else {
            mSubHelper.doTrendHiding();
            mSubHelper.doKlineSetting((item, code, msg) -> item.setVisibility(VISIBLE));
        }
        // Heights are worked out again because the number of sub charts may have changed.
        applyHeightMode();
    }

    /**
     * Takes a view out of its current parent so that addView does not throw for a child that
     * already has one.
     */
    private static void detach(View item) {
        if (item.getParent() instanceof ViewGroup) {
            ((ViewGroup) item.getParent()).removeView(item);
        }
    }

    /**
     * Gives a newly added sub indicator the current decimals, market and point count, and shows
     * its loading view until one of the set…Data methods delivers its values.
     */
    private void prepareNewSubItem(String indexType) {
        mSubHelper.doKlineSetting(indexType, (item, code, msg) -> {
            item.setDec(dec);
            item.setMarketId(marketId);
            int pointNum = getSubPointNumber(indexType);
            // A point count of 0 means no type is known, and the item keeps its own default.
            if (pointNum > 0) {
                item.setDefaultShowPointNumbers(pointNum);
            }
            item.showLoadingView();
        });
    }

    /**
     * Looks up the indicator's own type, then the OTHERS entry, then the single sub chart type.
     * For example, with a map holding only OTHERS at 60 points, KDJ gets 60; with no map and no
     * sub type the result is 0.
     */
    private int getSubPointNumber(String indexType) {
        ChartType type = null;
        if (mSubChartTypeMap != null) {
            type = mSubChartTypeMap.get(indexType);
            if (type == null) {
                type = mSubChartTypeMap.get("OTHERS");
            }
        }
        if (type == null) {
            type = mSubChartType;
        }
        return type == null ? 0 : type.getPointNum();
    }

    public boolean add(@NonNull String indexType) {
        return add(indexType, true);
    }

    /**
     * Returns false before init or when the helper does not add the indicator; isWriteCacheSyn is
     * passed to the helper unchanged.
     */
    public boolean add(@NonNull String indexType, boolean isWriteCacheSyn) {
        if (!ready()) {
            return false;
        }
        boolean added = mSubHelper.add(indexType, isWriteCacheSyn);
        if (added) {
            // The item is prepared before the refresh, so it is already loading with the right
            // window size when it appears.
            prepareNewSubItem(indexType);
            refreshSubViews();
        }
        return added;
    }

    public boolean remove(@NonNull String indexType) {
        return remove(indexType, true);
    }

    public boolean remove(@NonNull String indexType, boolean isWriteCacheSyn) {
        if (!ready()) {
            return false;
        }
        boolean removed = mSubHelper.remove(indexType, isWriteCacheSyn);
        // The sub list is rebuilt only when something was actually removed.
        if (removed) {
            refreshSubViews();
        }
        return removed;
    }

    public boolean contains(String indexType) {
        return ready() && mSubHelper.containKey(indexType);
    }

    public int getSubSkillCount() {
        return ready() ? mSubHelper.getCount() : 0;
    }

    public void changeSubSkill(@NonNull String fromIndexType, @NonNull String toIndexType, @Nullable TCallback<String> callback) {
        if (!ready()) {
            return;
        }
        // Only code 0 prepares the new indicator and rebuilds the list, but the caller's callback
        // hears every result, failures included.
        mSubHelper.changeSubSkill(fromIndexType, toIndexType, (result, code, message) -> {
            if (code == 0) {
                prepareNewSubItem(toIndexType);
                refreshSubViews();
            }
            if (callback != null) {
                callback.nextStep(result, code, message);
            }
        });
    }

    /**
     * After the cached skills are dropped, the sub list is rebuilt from whatever the helper then
     * holds.
     */
    public void removeCacheSkills() {
        if (ready()) {
            mSubHelper.removeCacheSkills();
            refreshSubViews();
        }
    }

    /**
     * This and the next three getters return a new empty list before init, never null.
     */
    public List<String> getSkillList() {
        return ready() ? mSubHelper.getSkillList() : new ArrayList<>(0);
    }

    public List<String> getSkillListOnly() {
        return ready() ? mSubHelper.getSkillListOnly() : new ArrayList<>(0);
    }

    public List<String> getMainSkillList() {
        return ready() ? mSubHelper.getMainSkillList() : new ArrayList<>(0);
    }

    public List<String> getMainSkillListOnly() {
        return ready() ? mSubHelper.getMainSkillListOnly() : new ArrayList<>(0);
    }

    /** Adds a main-chart indicator; with isUpdateUI the choice is also stored. */
    public void setMainIndexType(String skill, boolean isUpdateUI) {
        // A null or empty name is ignored.
        if (ready() && !TextUtils.isEmpty(skill)) {
            mSubHelper.writeMainIndexType(skill, isUpdateUI);
        }
    }

    public boolean removeMainSkill(String skill, boolean isUpdateUI) {
        if (!ready()) {
            return false;
        }
        boolean removed = mSubHelper.removeMainSkill(skill, isUpdateUI);
        // The main chart drops the indicator's lines only with isUpdateUI; otherwise only the
        // helper's list changes.
        if (removed && isUpdateUI) {
            mKlineItem.removeMainSkillDataBy(skill);
            mKlineItem.postInvalidate();
        }
        return removed;
    }

    public int readWeightType() {
        // Gives 1 before init, which getWeightNameByType names forward.
        return ready() ? mSubHelper.readWeightType() : 1;
    }

    public void writeWeightType(int weightType) {
        if (ready()) {
            mSubHelper.writeWeightType(weightType);
        }
    }

    /** 0 none, 2 backward, anything else forward, as the weight menu numbers them. */
    public String getWeightNameByType(int weightType) {
        int res;
        if (weightType == WEIGHT_NONE) {
            res = R.string.none_weight;
        } else if (weightType == WEIGHT_BACKWARD) {
            res = R.string.backward_weight;
        } else {
            res = R.string.forward_weight;
        }
        return getContext().getString(res);
    }

    // ---------------------------------------------------------------- settings

    public void setDec(int dec) {
        this.dec = dec;
        if (ready()) {
            mTrendItem.setDec(dec);
            mKlineItem.setDec(dec);
            // This reaches the sub charts that exist now; an indicator added later gets the value
            // in prepareNewSubItem.
            mSubHelper.doSettingDec(dec);
        }
    }

    public int getDec() {
        return dec;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
        if (ready()) {
            mTrendItem.setMarketId(marketId);
            mKlineItem.setMarketId(marketId);
            mSubHelper.doSettingMarketId(marketId);
        }
    }

    /**
     * The count goes to both main items and the sub charts, and refreshSubViews gives it again to
     * every re-added sub item.
     */
    public void setLongitudeNum(int num) {
        longitudeNum = num;
        if (ready()) {
            mTrendItem.getChartViewImp().setCoordinateLongitudeNum(num);
            mKlineItem.getChartViewImp().setCoordinateLongitudeNum(num);
            mSubHelper.doSettingSubLongitudeNum(num);
        }
    }

    /**
     * Only the main charts take this count; the sub charts get theirs through setSubLatitudeNum.
     */
    public void setMainLatitudeNum(int num) {
        mainLatitudeNum = num;
        if (ready()) {
            mTrendItem.getChartViewImp().setCoordinateLatitudeNum(num);
            mKlineItem.getChartViewImp().setCoordinateLatitudeNum(num);
        }
    }

    public int getMainLatitudeNumber() {
        return mainLatitudeNum;
    }

    public void setSubLatitudeNum(int num) {
        subLatitudeNum = num;
        if (ready()) {
            mSubHelper.doSettingSubLatitudeNum(num);
        }
    }

    /** Grid of the trend chart (the five-day trend has its own longitude count). */
    public void setMainLongitudeLatitudeNumber(int longitude, int latitude) {
        // Only the latitude is kept. The longitude goes to the trend item and the trend sub
        // charts, and refreshSubViews does not replay it because that uses longitudeNum.
        mainLatitudeNum = latitude;
        if (ready()) {
            mTrendItem.getChartViewImp().setCoordinateLongitudeNum(longitude);
            mTrendItem.getChartViewImp().setCoordinateLatitudeNum(latitude);
            mSubHelper.doTrendSetting((item, code, msg) -> item.getChartViewImp().setCoordinateLongitudeNum(longitude));
        }
    }

    public void setTrendDrawRightestLongitude(boolean drawRightestLongitude) {
        if (ready()) {
            mTrendItem.setTrendDrawRightestLongitude(drawRightestLongitude);
            mSubHelper.setTrendDrawRightestLongitude(drawRightestLongitude);
        }
    }

    public void setLandscapeState(boolean landscape) {
        // Only stored, so it can be reported with the next height change from onLayout.
        isLandscape = landscape;
    }

    public void setSubChartType(ChartType chartType) {
        // Kept as the last fallback of getSubPointNumber. It is applied at once only while the
        // K-line shows and the type names a skill with a positive point count.
        mSubChartType = chartType;
        if (ready() && chartType != null && !isTrend) {
            String skill = chartType.getSkill();
            if (!TextUtils.isEmpty(skill) && chartType.getPointNum() > 0) {
                mSubHelper.doKlineSetting(skill, (item, code, msg) -> item.setDefaultShowPointNumbers(chartType.getPointNum()));
            }
        }
    }

    public void updateSubChartType(HashMap<String, ChartType> subChartTypeMap) {
        // Each K-line sub item gets its count through getSubPointNumber, so indicators without an
        // entry fall back to OTHERS or to the single sub chart type.
        mSubChartTypeMap = subChartTypeMap;
        if (ready()) {
            mSubHelper.doKlineSetting((item, code, msg) -> {
                int pointNum = getSubPointNumber(item.getIndexType());
                if (pointNum > 0) {
                    item.setDefaultShowPointNumbers(pointNum);
                }
            });
        }
    }

    public ChartType getGlobalChartType() {
        return mGlobalChartType;
    }

    /** The chart type gives the number of points one screen holds. */
    public void setGlobalChartType(ChartType chartType) {
        // Null is ignored and the last type stays.
        if (chartType == null) {
            return;
        }
        // Stored even before init or with a zero point count, so later trend data, MACD and
        // extremum calls use it.
        mGlobalChartType = chartType;
        if (!ready()) {
            return;
        }
        int pointNum = chartType.getPointNum();
        // A type with no point count changes nothing on screen.
        if (pointNum <= 0) {
            return;
        }
        // Only the chart now shown gets the count. The trend keeps its cross line on the same
        // number of points, while the K-line sets both the candle line and the item.
        if (isTrend) {
            mTrendItem.setDefaultShowPointNumbers(pointNum);
            mTrendItem.getCrossLine().setShowPointNumber(pointNum);
        } else {
            mKlineItem.getCandleLine().setDefaultShowPointNumbers(pointNum);
            mKlineItem.setDefaultShowPointNumbers(pointNum);
        }
    }

    public void updateVolumeRateDefaultShowPointNumber(ChartType chartType, boolean isFiveDay) {
        if (ready() && chartType != null) {
            // Only the sub item of type SG_LB gets the count, and its window starts again at index
            // 0.
            mSubHelper.doTrendSetting((item, code, msg) -> {
                if (TextUtils.equals(item.getIndexType(), "SG_LB")) {
                    item.setDefaultShowPointNumbers(chartType.getPointNum());
                    item.setDrawPointIndex(0);
                }
            });
        }
    }

    // ---------------------------------------------------------------- trend / k-line switch

    public boolean isTrend() {
        return isTrend;
    }

    public void showTrendChartView() {
        // The flag is set even before init, and it then decides which sub charts refreshSubViews
        // shows.
        isTrend = true;
        if (!ready()) {
            return;
        }
        // An open cross line is closed first, so it does not stay on a chart that is about to be
        // hidden.
        hideCrossLines();
        mKlineItem.setVisibility(GONE);
        mTrendItem.setVisibility(VISIBLE);
        mSubHelper.doTrendShowLoading();
        refreshSubViews();
    }

    public void showKlineChartView() {
        isTrend = false;
        if (!ready()) {
            return;
        }
        hideCrossLines();
        mTrendItem.setVisibility(GONE);
        mKlineItem.setVisibility(VISIBLE);
        // The trend sub charts are hidden before the K-line sub charts start loading.
        mSubHelper.doTrendHiding();
        mSubHelper.doKlineShowLoading();
        refreshSubViews();
    }

    public View getMainChartView() {
        return isTrend ? mTrendItem : mKlineItem;
    }

    // ---------------------------------------------------------------- in-chart handler

    private void inflateIndexInChartHandler() {
        // The handler view goes into the main frame, anchored at the bottom right over the chart.
        // When first added it also gets the listener, icon and landscape flag stored so far.
        View view = mIndexInChartHandler.inflate();
        mIndexInChartHandlerView = view;
        if (view.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.END;
            view.setLayoutParams(params);
            mMainLayout.addView(view);
            mIndexInChartHandler.setOnItemCheckListener(mOnItemCheckListener);
            if (mLandscapeIcon != null) {
                mIndexInChartHandler.setLandscapeIcon(mLandscapeIcon);
            }
            if (mShowLandscapeView != null) {
                mIndexInChartHandler.showLandscapeView(mShowLandscapeView);
            }
        } else {
            // It is already added, so it is only raised above the chart items added after it.
            view.bringToFront();
        }
    }

    public void showIndexInChartHandlerView() {
        inflateIndexInChartHandler();
        mIndexInChartHandler.visible();
    }

    public void showLandscapeView(boolean show) {
        // Stored so that a handler view added later still gets it.
        mShowLandscapeView = show;
        mIndexInChartHandler.showLandscapeView(show);
    }

    public void setLandscapeIcon(Drawable drawable) {
        mLandscapeIcon = drawable;
        mIndexInChartHandler.setLandscapeIcon(drawable);
    }

    public void setOnItemCheckListener(IndexInChartHandler.OnItemCheckListener listener) {
        mOnItemCheckListener = listener;
        mIndexInChartHandler.setOnItemCheckListener(listener);
    }

    // ---------------------------------------------------------------- trend data

    public void setLineBreakList(List<Integer> breakList) {
        if (ready()) {
            mTrendItem.setLineBreakList(breakList);
        }
    }

    public void setMainTrendScaleDataAdapter(Coordinates.CoordinateScaleAdapter<?> adapter) {
        if (ready()) {
            mTrendItem.getChartViewImp().setCoordinateScaleAdapter(adapter);
        }
    }

    public void setMainKlineScaleDataAdapter(BigChartKScaleAdapter adapter) {
        if (ready()) {
            mKlineItem.getChartViewImp().setCoordinateScaleAdapter(adapter);
            // The cross line labels use the same pattern as the K-line scale adapter.
            mKlineItem.getCrossLine().setPattern(adapter.getPattern());
        }
    }

    /** Y range of the trend (isTrend) or the K-line main chart. */
    public void setMainCoordinatesExtremum(boolean trend, String max, String min) {
        if (!ready()) {
            return;
        }
        float maxValue = NumberUtils.toFloat(max);
        float minValue = NumberUtils.toFloat(min);
        // The trend's cross line gets the same bounds as its chart, so the two share one y range;
        // the trend item also receives the global point count.
        if (trend) {
            mTrendItem.setAllMaxMinValue(maxValue, minValue, mGlobalChartType.getPointNum());
            mTrendItem.getCrossLine().setYMax(maxValue);
            mTrendItem.getCrossLine().setYMin(minValue);
            mTrendItem.postInvalidate();
        } else {
            mKlineItem.getChartViewImp().setYMax(maxValue);
            mKlineItem.getChartViewImp().setYMin(minValue);
            mKlineItem.postInvalidate();
        }
    }

    public void setMainCoordinatesMaxMin(boolean trend, String max, String min, boolean invalidate) {
        setMainCoordinatesExtremum(trend, max, min);
    }

    public void setPriceData(TrendHelper trendHelper) {
        if (!ready() || trendHelper == null) {
            return;
        }
        // Kept so that updateOneDayTrendPush can extend the same helper.
        mTrendHelper = trendHelper;
        int pointNum = mGlobalChartType.getPointNum();
        mTrendItem.setDefaultShowPointNumbers(pointNum);
        mTrendItem.setPriceData(trendHelper, null);
        mTrendItem.changeParameter();
        CrossLine crossLine = mTrendItem.getCrossLine();
        // The cross line uses the point count the price line settled on after changeParameter, and
        // the trend sub charts copy their cross line setup from that element, so all cross lines
        // step together.
        crossLine.setShowPointNumber(mTrendItem.getPriceLineElement().getShowPointNumbers());
        crossLine.setDataList(trendHelper.parsePriceListMap().get(TrendHelper.KEY_PRICE));
        crossLine.setTimeList(trendHelper.parseTimeSharingTimeMills());
        mSubHelper.doTrendSettingCrossLineBy(mTrendItem.getPriceLineElement());
        // Calculation runs after all inputs are set; only then is the chart shown and redrawn.
        mTrendItem.getChartViewImp().calculateData();
        mTrendItem.showChartView();
        mTrendItem.postInvalidate();
    }

    /**
     * Puts a pushed quote into the intraday trend: the last minute takes the new price, a later
     * minute adds a point. The callback gets the updated helper.
     */
    public void updateOneDayTrendPush(ViewQuotation symbol, boolean isIndex, TCallback<TrendHelper> callback) {
        TrendHelper helper = mTrendHelper;
        // Pushes apply only to the intraday trend while it shows, and only after setPriceData has
        // supplied a helper.
        if (!ready() || helper == null || symbol == null || !isTrend || !helper.isOneDay()) {
            return;
        }
        double price = symbol.getPrice();
        // A missing or non-positive price is ignored.
        if (QuoteUtils.illegal(price) || price <= 0) {
            return;
        }
        double avg = symbol.getAvg();
        // Indices get no average, so only a stock's positive average is used.
        boolean hasAvg = !isIndex && !QuoteUtils.illegal(avg) && avg > 0;
        String time = symbol.getTime();
        // An empty time gives 0, which can only update the last point.
        long pushTime = TextUtils.isEmpty(time) ? 0 : DateTimeUtils.convert2Time(time, "yyyy-M-d H:m:s");
        // Rounds down to the whole minute: a push at 10:15:42 becomes 10:15:00, 42000 ms less.
        long pushMinute = pushTime - pushTime % 60000L;
        TrendData last = helper.getLastTrendData();
        long lastTime = last == null || last.getTimeMills() == null ? 0 : last.getTimeMills();
        // A push without a time, or in or before the last point's minute, overwrites that point's
        // price. With the last point at 10:15, a push at 10:15:42 updates it, while one at
        // 10:16:05 appends a 10:16 point.
        if (last != null && (pushTime <= 0 || pushMinute <= lastTime)) {
            last.setNowPrice(String.valueOf(price));
            if (hasAvg) {
                last.setAveragePrice(String.valueOf(avg));
            }
        } else if (pushTime > 0) {
            // The new point takes the last point's trade day, or the quote's own day when the
            // trend is empty.
            TrendData data = new TrendData(pushMinute, String.valueOf(price),
                    last != null ? last.getTradeDay() : symbol.getTradeDay());
            data.setTime(pushMinute);
            if (hasAvg) {
                data.setAveragePrice(String.valueOf(avg));
            }
            helper.appendTrend(data);
        } else {
            // With no last point and no time there is nowhere to put the price.
            return;
        }
        // The extremes only widen, so the y range still holds the new price when setPriceData
        // redraws.
        if (price > helper.getMaxPrice()) {
            helper.setMaxPrice(price);
        }
        if (price < helper.getMinPrice()) {
            helper.setMinPrice(price);
        }
        // Going through setPriceData rebuilds the cross line lists and the sub chart setup for the
        // changed list.
        setPriceData(helper);
        if (callback != null) {
            callback.nextStep(helper, 0, "");
        }
    }

    public double[] doTrendUpdateVolumeRateData(ViewSimpleStock stock, List<ViewVolumeRate> volumeRateList) {
        if (!ready()) {
            return new double[]{0, 0};
        }
        // Callers always get two values: {0, 0} before init or when the helper returns null.
        double[] result = mSubHelper.doTrendUpdateVolumeRate(volumeRateList, mGlobalChartType.getPointNum());
        // The trend sub cross lines follow the price line only while the trend shows.
        if (isTrend) {
            mSubHelper.doTrendSettingCrossLineBy(mTrendItem.getPriceLineElement());
        }
        mSubHelper.doTrendInvalidate();
        return result == null ? new double[]{0, 0} : result;
    }

    public void setTrendSubScaleDataAdapter(String indexType, Coordinates.CoordinateScaleAdapter<?> adapter) {
        if (ready()) {
            mSubHelper.doTrendSetting((item, code, msg) -> {
                // Only the trend sub item of that type gets the adapter.
                if (TextUtils.equals(item.getIndexType(), indexType)) {
                    item.getChartViewImp().setCoordinateScaleAdapter(adapter);
                }
            });
        }
    }

    // ---------------------------------------------------------------- k-line data

    public int[] calculateDataPosition(int startIndex, boolean insertFirstData, int dataCount) {
        return mKlineItem.calculateDataPosition(startIndex, insertFirstData, dataCount);
    }

    /** The visible K-line window {first index, count}, or null while the K-line has no data. */
    public int[] calculateDataPosition() {
        // An empty candle list counts as no window, even after init.
        if (!ready() || mKlineItem.getCandleLine().getDataSize() == 0) {
            return null;
        }
        return mKlineItem.getDrawCandleIndexAndScreenCount();
    }

    public int[] getDrawCandleIndexAndScreenCount() {
        return ready() ? mKlineItem.getDrawCandleIndexAndScreenCount() : null;
    }

    public void setKlineChartViewDrawIndex(int drawIndex) {
        // The window start has to be on the candle line before setKData, which reads it back
        // through getDrawCandleIndex.
        if (ready()) {
            mKlineItem.getCandleLine().setDrawPointIndex(drawIndex);
            mKlineItem.setDrawPointIndex(drawIndex);
        }
    }

    /** The highest and lowest price of the visible candles, marked on the chart. */
    public void setMaxMinPrice(String max, String min) {
        if (ready()) {
            // Only the candle line gets these marks; the y range comes from
            // setMainCoordinatesExtremum.
            mKlineItem.getCandleLine().setMaxDataValue(NumberUtils.toFloat(max));
            mKlineItem.getCandleLine().setMinDataValue(NumberUtils.toFloat(min));
        }
    }

    public void setKData(List<CandleLine.CandleLineBean> data, int coordinateOfScreenLeft, boolean targetDone,
                         String pattern, int klineType) {
        if (!ready() || data == null) {
            return;
        }
        // The window start was set just before through setKlineChartViewDrawIndex.
        CandleLine candleLine = mKlineItem.getCandleLine();
        candleLine.setDataList(data);
        // Re-armed with every data set, as cancelCandleLineScroll does.
        candleLine.setScrollEnd(false);
        // The item puts the candles on its canvas only with a main indicator; they are drawn without one too.
        mKlineItem.getChartViewImp().addChild(candleLine);
        // The item's window start is taken from the candle line, so both begin at the same candle.
        mKlineItem.setDrawPointIndex(candleLine.getDrawCandleIndex());
        mKlineItem.getChartViewImp().setCoordinateDataList(data);
        // The cross line reads close prices as strings and the candle times, index for index with
        // the candles.
        List<String> closes = new ArrayList<>(data.size());
        List<Long> times = new ArrayList<>(data.size());
        for (CandleLine.CandleLineBean bean : data) {
            closes.add(String.valueOf(bean.getClosePrice()));
            times.add(bean.getTimeMills());
        }
        CrossLine crossLine = mKlineItem.getCrossLine();
        crossLine.setPattern(pattern);
        crossLine.setDataList(closes);
        crossLine.setTimeList(times);
        mKlineItem.getChartViewImp().calculateData();
        // The new data's window is copied to the cross line, grid and sub charts before the chart
        // is shown.
        syncKlineWindow();
        mKlineItem.showChartView();
        mKlineItem.postInvalidate();
    }

    public List<String> getYScaleList() {
        return mKlineItem.getYScaleList();
    }

    /** Main-chart indicators computed for the candles. */
    public void setIndexData(List<CandleLine.CandleLineBean> data, List<IndexTransfer> indexTransfers, boolean refreshed) {
        if (!ready() || indexTransfers == null) {
            return;
        }
        // Each transfer is handed the same candles and decimals; a null list does nothing.
        for (IndexTransfer transfer : indexTransfers) {
            mKlineItem.setIndexData(data, transfer, refreshed, dec);
        }
        mKlineItem.postInvalidate();
    }

    public void setSubCoordinatesExtremum(String indexType, String max, String min) {
        if (!ready()) {
            return;
        }
        float maxValue = NumberUtils.toFloat(max);
        float minValue = NumberUtils.toFloat(min);
        // Which sub chart gets the range depends on the main chart shown: the trend sub item of
        // that type or the K-line one.
        if (isTrend) {
            mSubHelper.doTrendSetting((item, code, msg) -> {
                if (TextUtils.equals(item.getIndexType(), indexType)) {
                    item.getChartViewImp().setYMax(maxValue);
                    item.getChartViewImp().setYMin(minValue);
                    item.postInvalidate();
                }
            });
        } else {
            mSubHelper.doKlineSetting(indexType, (item, code, msg) -> {
                item.getChartViewImp().setYMax(maxValue);
                item.getChartViewImp().setYMin(minValue);
                item.postInvalidate();
            });
        }
    }

    public void setSubScaleDataAdapter(String indexType, SubScaleAdapter adapter) {
        if (ready()) {
            mSubHelper.doKlineSetting(indexType, (item, code, msg) -> item.getChartViewImp().setCoordinateScaleAdapter(adapter));
        }
    }

    /**
     * Start and count of the visible candles for the K-line sub charts, or {0, 0} while the K-line
     * has no window.
     */
    private int[] subWindow() {
        int[] window = mKlineItem.getDrawCandleIndexAndScreenCount();
        return window == null ? new int[]{0, 0} : window;
    }

    public void setKDJData(List<String> k, List<String> d, List<String> j,
                           ViewContainer.OnCoordinateChangeListener listener, boolean dataEmpty) {
        if (!ready()) {
            return;
        }
        // The window is read once before the callback, so the sub item draws the same range that
        // the candles now show.
        int[] window = subWindow();
        mSubHelper.doKlineSetting("KDJ", (item, code, msg) -> {
            item.setKDJData(k, d, j, window[0], window[1], listener, dataEmpty);
            item.showChartView();
        });
    }

    public void setRSIData(List<String> rsi1, List<String> rsi2, List<String> rsi3,
                           ViewContainer.OnCoordinateChangeListener listener, boolean dataEmpty) {
        if (!ready()) {
            return;
        }
        int[] window = subWindow();
        mSubHelper.doKlineSetting("RSI", (item, code, msg) -> {
            item.setRSIData(rsi1, rsi2, rsi3, window[0], window[1], listener, dataEmpty);
            item.showChartView();
        });
    }

    /** MACD of the trend while the trend shows, else of the K-line sub chart. */
    public void setMACDData(List<String> dif, List<String> dea, List<MacdHistogram.MacdBean> macd,
                            ViewContainer.OnCoordinateChangeListener listener, boolean dataEmpty) {
        if (!ready()) {
            return;
        }
        // The trend MACD always spans from index 0 over the global point count, not a scrolled
        // window.
        if (isTrend) {
            int pointNum = mGlobalChartType.getPointNum();
            mSubHelper.doTrendSetting((item, code, msg) -> {
                if (TextUtils.equals(item.getIndexType(), "MACD")) {
                    item.setDefaultShowPointNumbers(pointNum);
                    item.setMACDData(dif, dea, macd, 0, pointNum, listener, dataEmpty);
                    item.showChartView();
                }
            });
        } else {
            int[] window = subWindow();
            mSubHelper.doKlineSetting("MACD", (item, code, msg) -> {
                item.setMACDData(dif, dea, macd, window[0], window[1], listener, dataEmpty);
                item.showChartView();
            });
        }
    }

    public void setOtherIndexData(IndexResult indexResult, String indexType,
                                  ViewContainer.OnCoordinateChangeListener listener, boolean dataEmpty) {
        if (!ready()) {
            return;
        }
        int[] window = subWindow();
        // Any other indicator is found by its type name and drawn over the same visible window as
        // the candles.
        mSubHelper.doKlineSetting(indexType, (item, code, msg) -> {
            item.setIndexData(indexResult, indexType, window[0], window[1], listener, dataEmpty);
            item.showChartView();
        });
    }

    public void showLoadingMoreProgressBar() {
        if (ready()) {
            mKlineItem.showLoadingMoreProgressBar();
        }
    }

    public void dismissLoadingMoreProgressBar() {
        if (ready()) {
            mKlineItem.dismissLoadingMoreProgressBar();
        }
    }

    /** Lets the K-line ask for older candles again once the current request ended. */
    public void cancelCandleLineScroll() {
        if (ready()) {
            mKlineItem.getCandleLine().setScrollEnd(false);
        }
    }

    public void setOnCandleLineScrollListener(CandleLine.OnCandleLineScrollListener listener) {
        // Stored so that init can attach it to a K-line item built later.
        mOnCandleLineScrollListener = listener;
        if (ready()) {
            mKlineItem.getCandleLine().setOnCandleLineScrollListener(listener);
        }
    }

    // ---------------------------------------------------------------- zoom and move

    /** Keeps the cross line, grid and sub charts on the candles' window after a scroll or zoom. */
    private void syncKlineWindow() {
        // The candle line is the only source of the window; everything else copies its start and
        // count after a move, zoom or new data.
        CandleLine candleLine = mKlineItem.getCandleLine();
        int drawIndex = candleLine.getDrawCandleIndex();
        int showNums = candleLine.getShowCandleNums();
        CrossLine crossLine = mKlineItem.getCrossLine();
        crossLine.setDrawPointIndex(drawIndex);
        crossLine.setShowPointNumber(showNums);
        mKlineItem.getCoordinates().setDrawPointIndex(drawIndex);
        mKlineItem.getCoordinates().setShowPointNumber(showNums);
        mSubHelper.doKlineSetting((item, code, msg) -> {
            // Each container in the sub chart gets the count and recalculates; only
            // BaseViewContainer children also take the start index.
            for (ViewContainer container : item.getChartViewImp().getChildren()) {
                if (container instanceof com.velvono.quote.chart.canvas.BaseViewContainer) {
                    ((com.velvono.quote.chart.canvas.BaseViewContainer) container).setDrawPointIndex(drawIndex);
                }
                container.setShowPointNumber(showNums);
                container.calculateData();
            }
            item.getCrossLine().setDrawPointIndex(drawIndex);
            item.getCrossLine().setShowPointNumber(showNums);
            item.getCoordinates().setDrawPointIndex(drawIndex);
            item.getCoordinates().setShowPointNumber(showNums);
            item.postInvalidate();
        });
    }

    public void zoomIn() {
        // Zoom applies only to the K-line; the trend keeps a fixed window.
        if (ready() && !isTrend) {
            mKlineItem.zoomIn();
            syncKlineWindow();
        }
    }

    public void zoomOut() {
        if (ready() && !isTrend) {
            mKlineItem.zoomOut();
            syncKlineWindow();
        }
    }

    private void moveKline(float distance, int nums) {
        if (ready() && !isTrend) {
            mKlineItem.move(distance, nums);
            syncKlineWindow();
        }
    }

    /** One step towards older candles. */
    public void move2Left() {
        // Steps one tenth of the visible candles, at least one: with 60 candles on screen it moves
        // by 6.
        moveKline(-10f, Math.max(1, mKlineItem.getShowCandleNums() / 10));
    }

    /** One step towards newer candles. */
    public void move2Right() {
        moveKline(10f, Math.max(1, mKlineItem.getShowCandleNums() / 10));
    }

    public void setToucheAble(boolean toucheAble) {
        // With false, onTouchEvent hands events to the base class and nothing is intercepted.
        this.toucheAble = toucheAble;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    // ---------------------------------------------------------------- cross line and touch

    public void setOnCrossLineMoveListener(CrossLine.OnCrossLineMoveListener listener) {
        mOnCrossLineMoveListener = listener;
        applyCrossLineListener();
    }

    /**
     * One wrapper serves both main cross lines. It moves the sub chart cross lines, then tells the
     * outside listener, which it reads from the field on every call so a later setter still takes
     * effect.
     */
    private void applyCrossLineListener() {
        if (!ready()) {
            return;
        }
        CrossLine.OnCrossLineMoveListener wrapper = new CrossLine.OnCrossLineMoveListener() {
            @Override
            public void onCrossLineDismiss() {
                if (mOnCrossLineMoveListener != null) {
                    mOnCrossLineMoveListener.onCrossLineDismiss();
                }
            }

            @Override
            public void onCrossLineMove(int index, int drawIndex) {
                if (isTrend) {
                    mSubHelper.doTrendShowingHidingCrossLine(true, index);
                } else {
                    // K-line sub charts index the whole data list, so the screen index is offset
                    // by the window start: index 5 with drawIndex 100 marks candle 105.
                    mSubHelper.doKlineShowingHidingCrossLine(true, index + drawIndex);
                }
                if (mOnCrossLineMoveListener != null) {
                    mOnCrossLineMoveListener.onCrossLineMove(index, drawIndex);
                }
            }
        };
        mTrendItem.getCrossLine().setOnCrossLineMoveListener(wrapper);
        mKlineItem.getCrossLine().setOnCrossLineMoveListener(wrapper);
    }

    private ChartViewItem currentMainItem() {
        return isTrend ? mTrendItem : mKlineItem;
    }

    private MotionEvent toMainChart(MotionEvent event) {
        // A shifted copy in the chart view's own coordinates leaves the original event for the
        // gesture detectors; the caller recycles the copy.
        MotionEvent copy = MotionEvent.obtain(event);
        ChartViewImp imp = currentMainItem().getChartViewImp();
        copy.offsetLocation(-(mMainLayout.getLeft() + imp.getLeft()), -(mMainLayout.getTop() + imp.getTop()));
        return copy;
    }

    private void moveCrossLine(MotionEvent event) {
        MotionEvent copy = toMainChart(event);
        currentMainItem().getCrossLine().move(copy);
        float x = copy.getX();
        copy.recycle();
        // Every sub chart gets the main chart's x, so all cross lines stand on one vertical; the y
        // is passed as -1.
        mSubHelper.doSetting((item, code, msg) -> item.getCrossLine().setPointF(x, -1));
        currentMainItem().postInvalidate();
        // Only the sub charts of the shown chart are redrawn.
        if (isTrend) {
            mSubHelper.doTrendInvalidate();
        } else {
            mSubHelper.doKlineInvalidate();
        }
    }

    private void hideCrossLines() {
        if (!ready()) {
            return;
        }
        // The reset of values and the dismiss callback happen only when a cross line was open, so
        // switching charts with none open stays quiet.
        boolean wasShowing = crossLineShowing;
        crossLineShowing = false;
        mTrendItem.getCrossLine().setShow(false);
        mKlineItem.getCrossLine().setShow(false);
        mSubHelper.doTrendKlineHidingCrossLine();
        IndexConst.CROSS_LINE_SHOWN.set(false);
        if (wasShowing) {
            int[] window = mKlineItem.getDrawCandleIndexAndScreenCount();
            if (!isTrend && window != null) {
                // The K-line values go back to the last visible candle: window {100, 60} gives
                // candle 159.
                int last = window[0] + window[1] - 1;
                mKlineItem.showSkillValue(mKlineItem.getLastMainSkillExcept(""), last);
                mSubHelper.doKlineShowingHidingCrossLine(false, last);
            }
            if (mOnCrossLineMoveListener != null) {
                mOnCrossLineMoveListener.onCrossLineDismiss();
            }
        }
        // Every chart is redrawn, whether or not a line was open.
        mTrendItem.postInvalidate();
        mKlineItem.postInvalidate();
        mSubHelper.doTrendInvalidate();
        mSubHelper.doKlineInvalidate();
    }

    private void initGestures(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down lets the detector go on to report long presses and taps.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!ready() || !toucheAble) {
                    return;
                }
                // A long press opens the cross line; the parent may no longer take the following
                // moves, which then drag the line.
                crossLineShowing = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                MotionEvent down = MotionEvent.obtain(e);
                // The cross line is first given the press point as a down event, before any move
                // reaches it.
                down.setAction(MotionEvent.ACTION_DOWN);
                moveCrossLine(down);
                down.recycle();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps above the main frame's bottom edge go to the main click listener and lower
                // ones to the sub listener; both values are in this view's coordinates.
                if (e.getY() < mMainLayout.getBottom()) {
                    if (mMainClickListener != null) {
                        mMainClickListener.onClick(getMainChartView());
                    }
                } else if (mSubClickListener != null) {
                    mSubClickListener.onClick(mSubLayout);
                }
                return true;
            }
        });
        mGestureDetector.setIsLongpressEnabled(true);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaleSpan = detector.getCurrentSpan();
                // Pinch zoom starts only where it is allowed, on the K-line, with no cross line
                // open.
                return zoomable && !isTrend && !crossLineShowing;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float span = detector.getCurrentSpan();
                float step = UIUtils.dp2px(getContext(), 20);
                // Each 20dp of widening zooms in once and each 20dp of narrowing zooms out once,
                // and the base span then moves. At 3 px per dp the step is 60 px, so a span going
                // from 200 to 265 zooms in once and 265 becomes the base.
                if (span - scaleSpan > step) {
                    zoomIn();
                    scaleSpan = span;
                } else if (scaleSpan - span > step) {
                    zoomOut();
                    scaleSpan = span;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The chart handles touches itself once they move; its in-chart buttons and titles get the taps on them.
        View handler = mIndexInChartHandlerView;
        // Touches inside the handler view's rectangle on screen are always left to it.
        if (handler != null && handler.getParent() != null && handler.getVisibility() == VISIBLE) {
            int[] loc = new int[2];
            int[] own = new int[2];
            handler.getLocationOnScreen(loc);
            getLocationOnScreen(own);
            float x = ev.getX() + own[0];
            float y = ev.getY() + own[1];
            if (x >= loc[0] && x <= loc[0] + handler.getWidth() && y >= loc[1] && y <= loc[1] + handler.getHeight()) {
                return false;
            }
        }
        if (!toucheAble) {
            return false;
        }
        // The down is never intercepted, so children receive it; its x is kept as the start of a
        // possible drag.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastMoveX = ev.getX();
            return false;
        }
        // Only a sideways move beyond the touch slop takes the gesture from the children; vertical
        // moves stay with them.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - lastMoveX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!toucheAble || !ready()) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event first, so long press, tap and pinch are found before the
        // drag handling below.
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMoveX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (crossLineShowing) {
                    moveCrossLine(event);
                } else if (movable && !isTrend && event.getPointerCount() == 1 && !mScaleGestureDetector.isInProgress()) {
                    // The value is positive when the finger moves left, which moves towards newer
                    // candles as move2Right does. Going from x 300 to 260 gives 40 and moves by 4;
                    // moves under 5 px add up until they pass that.
                    float moveX = lastMoveX - event.getX();
                    if (Math.abs(moveX) >= 5) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        moveKline(moveX, Math.max((int) Math.abs(moveX) / 10, 1));
                        lastMoveX = event.getX();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Like the cross line element itself, the cross line goes when the finger lifts.
                if (crossLineShowing) {
                    hideCrossLines();
                }
                // The parent may intercept again once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Returning true keeps every event of the gesture coming to this view.
        return true;
    }

    public void setMainViewOnClickListener(View.OnClickListener listener) {
        mMainClickListener = listener;
    }

    public void setSubViewOnClickListener(View.OnClickListener listener) {
        mSubClickListener = listener;
    }

    // ---------------------------------------------------------------- heights

    public void setOnChartHeightChangeListener(OnChartHeightChangeListener listener) {
        mOnChartHeightChangeListener = listener;
    }

    public int getMainSkillHeight() {
        return mMainLayout.getHeight();
    }

    public int getSubSkillHeight() {
        return mSubLayout.getHeight();
    }

    /**
     * Sets the chart's whole height (when given) and how it is shared: mode 1 gives the sub
     * charts one third of it, mode 3 keeps their own height; 0 keeps the last mode.
     */
    public void changeChartViewHeight(int height, int mode) {
        // A height of 0 or less keeps the current one; the layout params change only when the view
        // already has them.
        if (height > 0) {
            mChartHeight = height;
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = height;
                setLayoutParams(params);
            }
        }
        if (mode != 0) {
            heightMode = mode;
        }
        applyHeightMode();
    }

    private void applyHeightMode() {
        if (!ready()) {
            return;
        }
        // Uses the given whole height, otherwise the current height, which is 0 before the first
        // layout.
        int total = mChartHeight > 0 ? mChartHeight : getHeight();
        int count = getSubSkillCount();
        // Mode 1 applies only to the K-line with sub charts: 900 px and 2 sub charts give each 150
        // px. In every other case each sub chart gets the configured default height.
        if (heightMode == 1 && count > 0 && total > 0 && !isTrend) {
            mSubHelper.setSubSkillHeight(total / 3 / count);
        } else {
            mSubHelper.setSubSkillHeight(UIUtils.dp2px(getContext(), Charts.INSTANCE.getSubChartHeightDp()));
        }
        requestLayout();
    }

    private int getVisibleSubHeight() {
        int height = 0;
        for (int i = 0; i < mSubLayout.getChildCount(); i++) {
            View child = mSubLayout.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Only shown children with a fixed positive height count; wrap or match heights add
            // nothing.
            if (child.getVisibility() != GONE && params != null && params.height > 0) {
                height += params.height;
            }
        }
        return height;
    }

    /** The height the chart needs: the main chart's own height plus the shown sub charts. */
    private int getRequiredHeight() {
        return UIUtils.dp2px(getContext(), Charts.INSTANCE.getMainChartHeightDp()) + getVisibleSubHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sub charts keep their heights; the main chart takes the rest of a given height, and
        // never less than its own height unless the whole height was set (landscape).
        int subHeight = getVisibleSubHeight();
        int mainMin = mChartHeight > 0 ? 0 : UIUtils.dp2px(getContext(), Charts.INSTANCE.getMainChartHeightDp());
        int mainHeight = UIUtils.dp2px(getContext(), Charts.INSTANCE.getMainChartHeightDp());
        // Only an exact height is shared out. 1000 px with 300 px of sub charts gives the main
        // chart 700, but without a whole height set the main chart never goes below its own
        // height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            mainHeight = Math.max(MeasureSpec.getSize(heightMeasureSpec) - subHeight, mainMin);
        }
        LayoutParams params = (LayoutParams) mMainLayout.getLayoutParams();
        params.height = mainHeight;
        // Weight 0 makes LinearLayout use this height as it is, rather than sharing leftover
        // space.
        params.weight = 0;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int mainHeight = mMainLayout.getHeight();
        int subHeight = mSubLayout.getHeight();
        // With a whole height set, the minimum is the laid-out height; otherwise it is what the
        // main chart and the shown sub charts need.
        int minimumHeight = mChartHeight > 0 ? b - t : getRequiredHeight();
        if (mainHeight != lastMainHeight || subHeight != lastSubHeight || minimumHeight != lastMinimumHeight) {
            boolean minimumChanged = minimumHeight != lastMinimumHeight;
            lastMainHeight = mainHeight;
            lastSubHeight = subHeight;
            lastMinimumHeight = minimumHeight;
            if (mOnChartHeightChangeListener != null) {
                OnChartHeightChangeListener listener = mOnChartHeightChangeListener;
                // Listeners hear the values captured now, after this layout pass ends; the minimum
                // is sent only when it changed.
                post(() -> {
                    if (minimumChanged) {
                        listener.onMinimumHeightChanged(minimumHeight);
                    }
                    listener.onChartHeightChanged(isLandscape, mainHeight, subHeight);
                });
            }
        }
    }
}
