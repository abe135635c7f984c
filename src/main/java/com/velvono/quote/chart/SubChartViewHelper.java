/*
 * Manages the sub-chart views under a quote chart: an ordered list of kline indicator types, each
 * backed by a SubChartViewItem in a map, plus three fixed intraday trend items and a separate list
 * of main-chart types that has no views. Type lists are loaded lazily per account through
 * IndexCacheUtils and written back when add, remove or the write methods are asked to. Bulk
 * changes go through TCallback visitors: doKlineSetting visits kline views in list order,
 * doTrendSetting visits only the volume-ratio and MACD items, and doSetting visits both. Padding,
 * injection object and height are stored so that views created later start with the same values.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvono.common.OnItemSelectedListener;
import com.velvono.common.TCallback;
import com.velvono.quote.chart.canvas.BrokenLine;
import com.velvono.quote.chart.canvas.CrossLine;
import com.velvono.quote.chart.canvas.InjectionListener;
import com.velvono.quote.chart.canvas.InjectionObject;
import com.velvono.quote.entity.ViewVolumeRate;
import com.velvono.quote.index.IndexCacheUtils;
import com.velvono.quote.index.entity.Index;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the InjectionListener for its views: the injection object it receives is pushed to
 * every existing kline view and handed to each one created later.
 */
public class SubChartViewHelper implements InjectionListener {

    private final Context mContext;

    /**
     * Ordered kline sub-chart types; this order sets the order in which doKlineSetting visits
     * views.
     */
    private @NonNull List<String> mIndexTypeList;
    private @NonNull final List<String> mMainIndexTypeList;
    /**
     * An entry can hold null after remove or changeSubSkill, so every reader of this map checks
     * for null; a type that comes back through add gets a freshly built view.
     */
    private @NonNull final HashMap<String, SubChartViewItem> mChartViewMap;
    private @NonNull final String account;

    /**
     * Height in px for new views; it starts from the Charts dp setting and changes only through a
     * positive setSubSkillHeight.
     */
    private int subSkillHeight;
    private @NonNull final SubChartViewItem mTrendTurnoverItem;
    private @NonNull final SubChartViewItem mTrendVolumeRatioItem;
    private @NonNull final SubChartViewItem mTrendMacdItem;

    private @Nullable OnItemSelectedListener<Index> mOnTitleClickListener;

    /**
     * Upper bound on the kline type list that add enforces; it is never below 1.
     */
    private final int mMaxSize;
    /**
     * Kept with the padding fields so that putSubChartView can give late-created views the same
     * injection object and padding as existing ones.
     */
    private InjectionObject injectionObject;
    private int paddingStart;
    private int paddingTop;
    private int paddingEnd;
    private int paddingBottom;

    /**
     * Relies on the view already having layout params, which both view factories in this class
     * set; requestLayout applies the height and postInvalidate schedules a redraw from any thread.
     */
    private void changeViewHeight(SubChartViewItem chartView, int height) {
        ViewGroup.LayoutParams layoutParams = chartView.getLayoutParams();
        layoutParams.height = height;
        chartView.requestLayout();
        chartView.postInvalidate();
    }

    public static final int MAX_SUB_SKILL_COUNT = 5;
    public static final int MAX_MAIN_SKILL_COUNT = 3;

    /**
     * Skips types whose map entry is missing or null, so the result can be shorter than the type
     * list.
     */
    private @NonNull List<SubChartViewItem> getChartViews() {
        List<SubChartViewItem> list = new ArrayList<>(mIndexTypeList.size());
        SubChartViewItem item;
        for (String key : mIndexTypeList) {
            item = mChartViewMap.get(key);
            if (item != null)
                list.add(item);
        }
        return list;
    }

    @NonNull
    private List<SubChartViewItem> getTrendSubChartViews() {
        // Leaves out mTrendTurnoverItem, so trend visitors never touch it; that item is resized
        // only through changeTrendTurnoverItemOnly.
        List<SubChartViewItem> list = new ArrayList<>(2);
        list.add(mTrendVolumeRatioItem);
        list.add(mTrendMacdItem);
        return list;
    }

    /**
     * Only the trend items are built here and get the title click listener; kline views from
     * putSubChartView get none.
     */
    private SubChartViewItem createSubChartViewItem(Context context, int sign) {
        SubChartViewItem chartView = new SubChartViewItem(context, sign);
        chartView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, subSkillHeight));
        chartView.setOnTitleClickListener(mOnTitleClickListener);
        return chartView;
    }

    SubChartViewHelper(Context context, String account, OnItemSelectedListener<Index> titleClickListener) {
        this(context, MAX_SUB_SKILL_COUNT, false, account, titleClickListener);
    }

    SubChartViewHelper(Context context, int maxSize, boolean isLoadDataEmpty, @NonNull String account,
                       @Nullable OnItemSelectedListener<Index> titleClickListener) {
        mContext = context;
        // A non-positive size falls back to 1; for example, 0 gives room for one kline type.
        mMaxSize = maxSize > 0 ? maxSize : 1;
        mIndexTypeList = new ArrayList<>(mMaxSize);
        mMainIndexTypeList = new ArrayList<>(MAX_MAIN_SKILL_COUNT);
        mChartViewMap = new HashMap<>(mMaxSize);
        this.account = account;
        // Must come before the trend items below, because createSubChartViewItem sizes them with
        // this height.
        subSkillHeight = UIUtils.dp2px(mContext, Charts.INSTANCE.getSubChartHeightDp());
        // Set before the trend items are built, since createSubChartViewItem copies the listener
        // into each item at creation; a later call to setOnTitleClickListener does not reach them.
        setOnTitleClickListener(titleClickListener);

        mTrendTurnoverItem = createSubChartViewItem(mContext, 0);
        mTrendVolumeRatioItem = createSubChartViewItem(mContext, 5);
        mTrendVolumeRatioItem.setIndexType("SG_LB");
        mTrendVolumeRatioItem.setDefaultShowPointNumbers(ChartType.HK_ONE_DAY.getPointNum());

        mTrendMacdItem = createSubChartViewItem(mContext, 2);
        mTrendMacdItem.setIndexType("MACD");

        // Unless asked to start empty, the cached type list is loaded and each type gets a view.
        // Padding is still zero and the injection object null here, so these views receive them
        // only through later setChartViewPadding and setInjectionObject calls.
        if (!isLoadDataEmpty) {
            for (String key : getSkillList()) {
                putSubChartView(key);
            }
        }
    }

    public void setOnTitleClickListener(final OnItemSelectedListener<Index> listener) {
        mOnTitleClickListener = listener;
    }

    /**
     * Applies the padding to every non-null kline view and stores it for views created later;
     * trend items are not touched.
     */
    public void setChartViewPadding(int left, int top, int right, int bottom) {
        paddingStart = left;
        paddingTop = top;
        paddingEnd = right;
        paddingBottom = bottom;
        SubChartViewItem item;
        for (String key : mChartViewMap.keySet()) {
            item = mChartViewMap.get(key);
            if (item != null) {
                item.setChartViewPadding(left, top, right, bottom);
            }
        }
    }

    /**
     * Only kline views are updated; the volume-ratio item gets its count through
     * doTrendUpdateVolumeRate or doTrendSettingCrossLineBy.
     */
    public void setDefaultShowPointNumbers(int defaultShowPointNum) {
        SubChartViewItem item;
        for (String key : mChartViewMap.keySet()) {
            item = mChartViewMap.get(key);
            if (item != null)
                item.setDefaultShowPointNumbers(defaultShowPointNum);
        }
        LogUtils.DEBUG.d("副图", "defaultShowPointNum=" + defaultShowPointNum);
    }

    @Override
    public InjectionObject getInjectionObject() {
        return injectionObject;
    }

    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        this.injectionObject = injectionObject;
        SubChartViewItem item;
        for (String key : mChartViewMap.keySet()) {
            item = mChartViewMap.get(key);
            if (item != null)
                item.setInjectionObject(injectionObject);
        }
    }

    public void changeSubSkill(@NonNull String fromIndexType, @NonNull String toIndexType, @Nullable TCallback<String> callback) {
        SubChartViewItem item = mChartViewMap.get(fromIndexType);
        if (item != null) {
            item.changeIndexTypeAndCreateChartType(toIndexType);
            // The null entry is written before the new one so that a switch to the same type still
            // ends with the view in the map.
            mChartViewMap.put(fromIndexType, null);
            mChartViewMap.put(toIndexType, item);
            // After a switch the new type takes the old type's place in the type list. The
            // callback gets code 0 on success and -1 when no view exists for the old type.
            int pos = mIndexTypeList.indexOf(fromIndexType);
            if (pos >= 0) {
                mIndexTypeList.set(pos, toIndexType);
            } else {
                mIndexTypeList.add(toIndexType);
            }
            if (callback != null)
                callback.nextStep(toIndexType, 0, "success");
        } else {
            if (callback != null)
                callback.nextStep(toIndexType, -1, "failed");
        }
    }

    /**
     * Visits each non-null kline view in type-list order with code 0 and an empty message; a null
     * callback does nothing.
     */
    void doKlineSetting(TCallback<SubChartViewItem> callback) {
        if (callback != null) {
            for (SubChartViewItem item : getChartViews()) {
                callback.nextStep(item, 0, "");
            }
        }
    }

    void doKlineSetting(String indexType, TCallback<SubChartViewItem> callback) {
        if (callback != null) {
            SubChartViewItem item = getChartViewBy(indexType);
            if (item != null) {
                callback.nextStep(item, 0, "");
            }
        }
    }

    /**
     * Unlike the overload above, the callback receives null when the type has no view, so it must
     * handle a null item.
     */
    void doKlineSettingNullable(String indexType, TCallback<SubChartViewItem> callback) {
        if (callback != null) {
            callback.nextStep(getChartViewBy(indexType), 0, "");
        }
    }

    private SubChartViewItem getChartViewBy(String indexType) {
        return mChartViewMap.get(indexType);
    }

    /**
     * Trend items are visited before kline views.
     */
    void doSetting(TCallback<SubChartViewItem> callback) {
        doTrendSetting(callback);
        doKlineSetting(callback);
    }

    void doTrendSetting(TCallback<SubChartViewItem> callback) {
        if (callback != null) {
            for (SubChartViewItem item : getTrendSubChartViews()) {
                callback.nextStep(item, 0, "");
            }
        }
    }

    /**
     * Shows the trend items with their loading views and hides every kline view, so only the trend
     * mode is visible.
     */
    void doTrendShowLoading() {
        doTrendSetting((item, code, msg) -> {
            item.setVisibility(View.VISIBLE);
            item.showLoadingView();
        });
        doKlineHiding();
    }

    void doTrendShowing() {
        doTrendSetting((item, code, msg) -> item.setVisibility(View.VISIBLE));
        doKlineHiding();
    }

    /**
     *  @param trendVolumeRateDatas 量比数据
     *  @param defaultShowPointNumbers 分时图默认点数
     */
    double[] doTrendUpdateVolumeRate(@NonNull List<ViewVolumeRate> trendVolumeRateDatas, int defaultShowPointNumbers) {
        // Shows the chart, switches the item with change(5), loads the data and only then applies
        // the point count; the returned array is whatever setTrendVolumeRateData computes from the
        // data.
        mTrendVolumeRatioItem.showChartView();
        mTrendVolumeRatioItem.change(5);
        double[] yMaxPercents = mTrendVolumeRatioItem.setTrendVolumeRateData(trendVolumeRateDatas);
        mTrendVolumeRatioItem.setDefaultShowPointNumbers(defaultShowPointNumbers);
        return yMaxPercents;
    }

    void doTrendHiding() {
        doTrendSetting((item, code, msg) -> item.setVisibility(View.GONE));
    }

    /**
     * Loads from the cache only while the list is empty, so after every main type is removed the
     * next call reloads the cached list. The returned copy leaves the internal list unchanged when
     * callers edit it.
     */
    @NonNull List<String> getMainSkillList() {
        if (mMainIndexTypeList.size() == 0) {
            final List<String> list = IndexCacheUtils.readMainChart(mContext, account);
            List<String> list2 = IndexCacheUtils.filterSkillFromCommonMap(mContext, list, account);
            mMainIndexTypeList.addAll(list2);
        }
        ArrayList<String> list = new ArrayList<>(mMainIndexTypeList.size());
        list.addAll(mMainIndexTypeList);
        return list;
    }

    /**
     * Same copy without the cache load, so it can return an empty list.
     */
    @NonNull List<String> getMainSkillListOnly() {
        ArrayList<String> list = new ArrayList<>(mMainIndexTypeList.size());
        list.addAll(mMainIndexTypeList);
        return list;
    }

    /**
     * Same lazy load and copy as getMainSkillList, applied to the kline types.
     */
    @NonNull List<String> getSkillList() {
        if (mIndexTypeList == null || mIndexTypeList.size() == 0) {
            if (mIndexTypeList == null) {
                mIndexTypeList = new ArrayList<>();
            }
            final List<String> list = IndexCacheUtils.readSubChart(mContext, account);
            List<String> list2 = IndexCacheUtils.filterSkillFromCommonMap(mContext, list, account);
            mIndexTypeList.addAll(list2);
        }
        ArrayList<String> list = new ArrayList<>(mIndexTypeList.size());
        list.addAll(mIndexTypeList);
        return list;
    }

    @NonNull List<String> getSkillListOnly() {
        ArrayList<String> list = new ArrayList<>(mIndexTypeList.size());
        list.addAll(mIndexTypeList);
        return list;
    }

    /**
     * Empty keys are skipped and main keys are added without a cache write. Each sub key gets a
     * new view, replacing any existing one, and is appended as given; the size limit and duplicate
     * check of add do not apply here.
     */
    void putSkills(@NonNull List<String> mainSkills,
                   @NonNull List<String> subSkills) {
        for (String key : mainSkills) {
            if (!TextUtils.isEmpty(key)) {
                writeMainIndexType(key, false);
            }
        }
        for (String key : subSkills) {
            if (!TextUtils.isEmpty(key)) {
                putSubChartView(key);
                LogUtils.DEBUG.d(getClass().getSimpleName(), "putSkills(" + key + ")");
                mIndexTypeList.add(key);
            }
        }
    }

    /**
     * Replaces any existing entry for the type and applies the stored padding and injection
     * object, so a view made after setChartViewPadding matches the others.
     */
    private void putSubChartView(String indexType) {
        SubChartViewItem item = new SubChartViewItem(mContext, indexType);
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, subSkillHeight));
        item.setChartViewPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        item.setInjectionObject(injectionObject);
        mChartViewMap.put(indexType, item);
    }

    public boolean add(@NonNull String indexType) {
        return add(indexType, true);
    }

    /**
     * Accepted only when the type is non-empty, not yet listed and the list has room; with
     * mMaxSize 5 and five types listed, a sixth returns false. A non-null view already in the map
     * is reused, a missing or null one is rebuilt. The cache write passes only the new type.
     */
    public boolean add(@NonNull String indexType, boolean isWriteCacheSyn) {
        if (!TextUtils.isEmpty(indexType)
                && !mIndexTypeList.contains(indexType)
                && mIndexTypeList.size() < mMaxSize) {
            mIndexTypeList.add(indexType);

            SubChartViewItem item = mChartViewMap.get(indexType);
            if (item == null) {
                putSubChartView(indexType);
            }
            if (isWriteCacheSyn) {
                IndexCacheUtils.writeSubChart(mContext, indexType, account);
            }
            return true;
        }
        return false;
    }
    void doKlineInvalidate() {
        doKlineSetting((item, code, msg) -> item.postInvalidate());
    }

    public boolean remove(@NonNull String indexType) {
        return remove(indexType, true);
    }

    /**
     *  @param indexType 副图类型
     *  @param isWriteCacheSyn 是否同步写入缓存
     *  @return 是否已移除
     */
    public boolean remove(@NonNull String indexType, boolean isWriteCacheSyn) {
        // The type leaves the list first, then its view is detached from its parent. Any exception
        // from detaching, such as a view with no parent, is caught and logged, and the finally
        // block clears the map entry either way. The cache write stores the whole remaining list.
        if (!TextUtils.isEmpty(indexType) && mIndexTypeList.contains(indexType)) {
            mIndexTypeList.remove(indexType);

            SubChartViewItem item = mChartViewMap.get(indexType);
            if (item != null) {
                try {
                    ViewGroup vg = (ViewGroup) item.getParent();
                    vg.removeView(item);
                } catch (Exception e) {
                    LogUtils.DEBUG.e("SubChartView", "没有父类布局>>" + e);
                } finally {
                    mChartViewMap.put(indexType, null);
                }
            }
            if (isWriteCacheSyn) {
                IndexCacheUtils.writeSubChart(mContext, mIndexTypeList, "", account);
            }
            return true;
        }
        return false;
    }

    // 从列表末尾逐个移除，不写缓存
    private void remove(List<String> list, boolean isMainSkill) {
        // Each pass removes the last element through a method that shrinks the same list, which is
        // what ends the loop; for main skills the element is read from mMainIndexTypeList, the
        // list removeCacheSkills passes in.
        int size;
        while ((size = list.size()) != 0) {
            if (isMainSkill) {
                removeMainSkill(mMainIndexTypeList.get(size - 1), false);
            } else {
                remove(list.get(size - 1), false);
            }
        }
    }

    /**
     * Empties both lists and detaches all kline views without writing the cache, so the next
     * getSkillList or getMainSkillList call reloads the cached types.
     */
    public void removeCacheSkills() {
        remove(mMainIndexTypeList, true);
        remove(mIndexTypeList, false);
    }

    /**
     * Main types have no views, so only the list and, if asked, the cached list change.
     */
    boolean removeMainSkill(@NonNull String indexType, boolean isWriteCacheSyn) {
        if (!TextUtils.isEmpty(indexType)
                && mMainIndexTypeList.contains(indexType)) {
            mMainIndexTypeList.remove(indexType);
            if (isWriteCacheSyn)
                IndexCacheUtils.writeMainChart(mContext, mMainIndexTypeList, "", account);
            return true;
        }
        return false;
    }

    public int getCount() {
        return mIndexTypeList.size();
    }

    public int getPaddingStart() {
        return paddingStart;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingEnd() {
        return paddingEnd;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    /**
     *  @param height 设置副图SubChartViewItem高度
     */
    void setSubSkillHeight(int height) {
        // Negative heights become 0. A zero height leaves the stored height and the turnover item
        // alone but still sets every kline view to 0; -10 collapses the kline views, while 120
        // stores 120 and resizes the turnover and kline views. The volume-ratio and MACD items are
        // not resized here.
        height = Math.max(height, 0);
        if (height != 0) {
            subSkillHeight = height;
            changeTrendTurnoverItemOnly(height);
        }
        final int finalHeight = height;
        doKlineSetting((item, code, msg) -> changeViewHeight(item, finalHeight));
    }

    void changeTrendTurnoverItemOnly(int height) {
        changeViewHeight(mTrendTurnoverItem, Math.max(height, 0));
    }

    boolean containKey(String indexType) {
        return !TextUtils.isEmpty(indexType) && mIndexTypeList.contains(indexType);
    }

    void doKlineHiding() {
        doKlineSetting((item, code, msg) -> item.setVisibility(View.GONE));
    }

    /**
     * The loading view is set up before the view becomes visible; trend items are left as they
     * are.
     */
    void doKlineShowLoading() {
        doKlineSetting((item, code, msg) -> {
            item.showLoadingView();
            item.setVisibility(View.VISIBLE);
        });
    }

    /**
     *  @param isShow 显示/隐藏十字线
     *  @param fixedDrawPointIndex 十字线的固定位置
     */
    void doKlineShowingHidingCrossLine(boolean isShow, int fixedDrawPointIndex) {
        // For each view, fixedDrawPointIndex is passed to showSkillValue with that view's own type
        // before the redraw.
        doKlineSetting((item, code, msg) -> {
            item.getCrossLine().setShow(isShow);
            item.showSkillValue(item.getIndexType(), fixedDrawPointIndex);
            item.postInvalidate();
        });
    }

    void doSettingCoordinateLineColor(final int colorValue) {
        doSetting((item, code, msg) -> item.getChartViewImp().setCoordinateLineColor(colorValue));
    }

    void doSettingDec(int dec) {
        doSetting((item, code, msg) -> item.setDec(dec));
    }

    void doSettingMarketId(int marketId) {
        doSetting((item, code, msg) -> item.setMarketId(marketId));
    }

    /**
     * Sets the same y range on every kline view; trend items keep their own.
     */
    void doSettingSubCoordinatesExtremum(float maxValue, float minValue) {
        doKlineSetting((item, code, msg) -> {
            item.getChartViewImp().setYMax(maxValue);
            item.getChartViewImp().setYMin(minValue);
            item.postInvalidate();
        });
    }

    void doSettingSubLatitudeNum(int value) {
        doSetting((item, code, msg) -> {
            item.getChartViewImp().setCoordinateLatitudeNum(value);
            item.postInvalidate();
        });
    }

    void doSettingSubLongitudeNum(final int longitudeNum) {
        doSetting((item, code, msg) -> {
            item.getChartViewImp().setCoordinateLongitudeNum(longitudeNum);
            item.postInvalidate();
        });
    }

    /**
     * Reaches all three trend items directly, including mTrendTurnoverItem, which the trend
     * visitors skip.
     */
    public void setTrendDrawRightestLongitude(boolean drawRightestLongitude) {
        mTrendTurnoverItem.getCoordinates().setDrawRightestLongitude(drawRightestLongitude);
        mTrendVolumeRatioItem.getCoordinates().setDrawRightestLongitude(drawRightestLongitude);
        mTrendMacdItem.getCoordinates().setDrawRightestLongitude(drawRightestLongitude);
    }

    void doSettingTouchListener(View.OnTouchListener listener) {
        doSetting((item, code, msg) -> item.getChartViewImp().setOnTouchListener(listener));
    }

    void doTrendInvalidate() {
        doTrendSetting((item, code, msg) -> item.postInvalidate());
    }
    /**
     * Hides the cross line on the volume-ratio, MACD and kline views without requesting a redraw.
     */
    void doTrendKlineHidingCrossLine() {
        doSetting((item, code, msg) -> item.getCrossLine().setShow(false));
    }

    /**
     * Each trend item's cross line copies the line's point count and draw index, and its pixel
     * width is halved, so 8 px becomes 4.0. Only the SG_LB item also updates its default point
     * count.
     */
    void doTrendSettingCrossLineBy(@NonNull BrokenLine brokenLine) {
        doTrendSetting((item, code, msg) -> {
            if (TextUtils.equals(item.getIndexType(), "SG_LB")) {
                item.setDefaultShowPointNumbers(brokenLine.getShowPointNumbers());
                // 量比的十字线从起点开始绘制
                item.setDrawPointIndex(0);
            }
            // 同步折线的显示点数、点宽和绘制位置
            CrossLine crossLine = item.getCrossLine();
            crossLine.setMaxPointNums(brokenLine.getShowPointNumbers());
            crossLine.setShowPointNumber(brokenLine.getShowPointNumbers());
            crossLine.setPxWidth(brokenLine.getPxWidth() / 2.0F);
            crossLine.setDrawPointIndex(brokenLine.getDrawPointIndex());
            item.postInvalidate();
        });
    }

    /**
     *  @param isShow 显示/隐藏十字线
     *  @param fixedDrawPointIndex 十字线的固定位置
     */
    void doTrendShowingHidingCrossLine(boolean isShow, int fixedDrawPointIndex) {
        doTrendSetting((item, code, msg) -> {
            item.getCrossLine().setShow(isShow);
            item.showSkillValue(item.getIndexType(), fixedDrawPointIndex);
            item.postInvalidate();
        });
    }

    /**
     * A non-empty type is added only once, but the cache write runs whenever asked, even for a
     * duplicate or empty type.
     */
    void writeMainIndexType(@NonNull String indexType,
                            boolean isWriteCacheSyn) {
        if (!TextUtils.isEmpty(indexType)
                && !mMainIndexTypeList.contains(indexType)) {
            mMainIndexTypeList.add(indexType);
        }
        if (isWriteCacheSyn)
            IndexCacheUtils.writeMainChart(mContext, indexType, account);
    }

    /**
     * The weight type is stored per account through IndexCacheUtils only; this helper keeps no
     * copy.
     */
    int readWeightType() {
        return IndexCacheUtils.readWeightType(mContext, account);
    }

    void writeWeightType(int weightType) {
        IndexCacheUtils.writeWeightType(mContext, weightType, account);
    }

}
