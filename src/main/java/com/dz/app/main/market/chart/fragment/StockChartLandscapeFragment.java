/*
 * Drives the landscape stock chart: it builds one bar of selectable indicator labels, toggles main
 * and sub indicators on click, and keeps the chart container mSqc, the presenter and the label
 * states in step. initLayoutByChild finds the views, then initAllIndexType fills mAllSkillLayout
 * with TextViews whose tags are IndexCacheData. A label click passes a permission check and goes
 * to clickMainSkill or clickSubSkill, which change mSqc, recolor the label and broadcast the
 * change. The labels' selected flags are the shared state that getCheckedMainSkillList,
 * getCheckedSubSkillList and the sub chart tap cycling read back. onResume reads the global change
 * flags in IndexConst and rebuilds or refreshes once per change.
 */
package com.dz.app.main.market.chart.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.dz.app.R;
import com.dz.app.base.wrap.StockDetailWrapData2;
import com.dz.app.main.index.activity.IndexSettingActivity;
import com.dz.app.main.market.chart.helper.AbsCrossLineHelper;
import com.dz.app.main.market.chart.helper.ChartUtils;
import com.dz.app.main.market.chart.helper.IndexRadioButtonHandler;
import com.dz.app.main.market.chart.helper.PortraitCrossLineKlineHelper;
import com.dz.app.main.market.chart.helper.PortraitCrossLineTrendHelper;
import com.dz.app.widget.CustomBgTextView;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.dz.common.BUtils;
import com.velvono.common.Callback;
import com.velvono.quote.chart.CandleLineSet;
import com.velvono.quote.chart.ChartType;
import com.velvono.quote.chart.Charts;
import com.velvono.quote.chart.presenter.IGetPagerData;
import com.velvono.quote.entity.ViewFinance;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity2.TrendData;
import com.velvono.quote.index.IndexCacheData;
import com.velvono.quote.index.IndexCacheUtils;
import com.velvono.quote.index.IndexConst;
import com.velvono.quote.index.IndexPermissionUtils;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;
import com.velvono.widget.NewNestedScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockChartLandscapeFragment extends AbstractChartFragment implements RadioGroup.OnCheckedChangeListener,
        IGetPagerData {
    /**
     * Indicator bar container; shown when a K-line period is picked and hidden for trend charts.
     */
    protected View mIndexLayout;
    // 顶部的指标布局
    protected LinearLayout mAllSkillLayout;
    // 加载指标布局
    protected LinearLayout mAllSkillLayoutParent;
    // 加载指标布局父控件

    private Callback mCallback;
    /**
     * Entry to the indicator settings screen; initLayoutByChild sets its click listener to open
     * IndexSettingActivity.
     */
    protected View mSettingView;
    protected View mSettingDivideView;
    /**
     * clickSubSkill casts this view's parent to NestedScrollView, so the layout must keep it
     * directly inside one.
     */
    protected FrameLayout mSqcParentLayout; // K线图父布局

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Hosts that do not implement Callback make the cast throw; the catch leaves mCallback
        // null, and every caller checks for null before use.
        try {
            mCallback = (Callback) context;
        } catch (Exception e) {
            mCallback = null;
        }
    }

    @Override
    protected void onWeightItemClicked(String id, String name, int viewId) {
        if (viewId == R.id.chart_weight_forward
                || viewId == R.id.chart_weight_none
                || viewId == R.id.chart_weight_backward) {
            if (viewId == R.id.chart_weight_backward) {
                mWeightType = 2;
            } else if (viewId == R.id.chart_weight_none) {
                mWeightType = 0;
            } else {
                mWeightType = 1;
            }
            loadData(mRadioButtonHandler.getCheckedIndexId());
            Intent intent = new Intent("chart.view.change_weight");
            intent.putExtra("weight", mWeightType);
            AppUtil.sendLocalBroadcast(getContext(), intent);
        }
    }

    /**
     * Toggles a sub indicator in mSqc and returns true only when it was newly added and its data
     * load started; removal or a refused add both return false. needSaveIndexTypeCache decides
     * both whether mSqc records the change and whether the change is broadcast.
     */
    private boolean beforeLoadingSkillData(String name, String id) {
        boolean isStatistics = needSaveIndexTypeCache();
        if (mSqc.contains(id)) {
            mSqc.remove(id, isStatistics); // 指标已存在，删除
            if (isStatistics) {
                notifySkillChanged(name, new IndexCacheData(id, IndexCacheUtils.isMainSkill(id)),
                        true, "chart.view.change_skill");
            }
            return false; // 未选中不加载状态
        } else {
            // add can refuse; the limit toast appears only when the refusal comes with exactly 5
            // sub indicators already shown.
            if (mSqc.add(id, isStatistics)) {
                skillOfSub = id;
                loadSkillData(id);
                if (isStatistics) {
                    notifySkillChanged(name, new IndexCacheData(id, IndexCacheUtils.isMainSkill(id)),
                            true, "chart.view.change_skill");
                }
                return true; // 选中需要加载状态
            } else {
                if (mSqc.getSubSkillCount() == 5) {
                    CommonUtils.toast(getContext(), R.string.chart_max_sub_skill_tips);
                }
                return false; // 未选中不加载状态
            }
        }
    }

    @Override
    protected void onMinutesClicked(int type) {
        super.onMinutesClicked(type);
    }

    @Override
    public void onResume() {
        // Read before super.onResume so it reflects the state at the moment of resuming; tick data
        // is re-requested only when coming back from a pause on the one-day chart.
        boolean isPaused = isPaused();
        super.onResume();
        checkRefresh();
        if (isPaused && getCheckedIndexId() == R.id.chart_one_day) {
            requestTickData();
        }
    }

    private void checkRefresh() {
        // The flags are shared holders that may hold null, which counts as false.
        boolean allChanged = IndexConst.ALL_SKILL_CHANGED.get() == null ? false : IndexConst.ALL_SKILL_CHANGED.get();
        boolean paramChanged = IndexConst.INDEX_PARAM_CHANGED.get() == null ? false : IndexConst.INDEX_PARAM_CHANGED.get();
        if (allChanged) {
            // Each flag is cleared right after reading, so a change triggers a single rebuild or
            // refresh, and onRefresh runs once even when both flags were set.
            IndexConst.ALL_SKILL_CHANGED.set(false);
            initAllIndexType();
        }
        if (paramChanged) {
            IndexConst.INDEX_PARAM_CHANGED.set(false);
        }
        if (paramChanged || allChanged) {
            onRefresh();
        }
    }

    protected void initAllIndexType() {
        // Clearing first lets checkRefresh call this again without duplicating labels.
        mAllSkillLayout.removeAllViews();
        String account= AccountUtil.getNewAccount(getContext());
        Map<String, IndexCacheData> sourceAllMap = IndexCacheUtils.readAllSkillMap(getContext(),account);
        List<IndexCacheData> sourceSkillList = IndexCacheUtils.readAllSkillList(getContext(),account);

        List<String> checkedIds = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            List<String> mainSkillList = bundle.getStringArrayList("mainSkills");
            List<String> subSkillList = bundle.getStringArrayList("subSkills");
            // Non-empty argument lists win over mSqc's lists; for example, arguments with
            // mainSkills [A] and an empty subSkills list give [A] followed by mSqc.getSkillList(),
            // main ids always first.
            checkedIds.addAll((mainSkillList != null && mainSkillList.size() > 0) ? mainSkillList : mSqc.getMainSkillList()); // 优先主图指标
            checkedIds.addAll((subSkillList != null && subSkillList.size() > 0) ? subSkillList : mSqc.getSkillList()); // 其次副图指标
        } else {
            checkedIds.addAll(mSqc.getMainSkillList()); // 优先主图指标
            checkedIds.addAll(mSqc.getSkillList()); // 其次副图指标
        }

        List<String> checkedIdList = IndexCacheUtils.filterSkillFromCommonMap(getContext(), checkedIds,account); // 过滤已选指标
        initMainOrSubSkill(mAllSkillLayout, checkedIdList, sourceSkillList); // 主图和副图指标都在一个栏里
        // 已选指标不在全部指标中时移除
        for (String checkId : checkedIdList) {
            IndexCacheData indexCacheData = sourceAllMap.get(checkId);
            if (indexCacheData == null){
                mSqc.removeMainSkill(checkId, false);
                mSqc.remove(checkId);
                String skillName = IndexCacheUtils.getSkillName(getContext(), checkId);
                boolean mainSkill = IndexCacheUtils.isMainSkill(checkId);
                notifySkillChanged(skillName, new IndexCacheData(checkId, mainSkill),
                        "chart.view.remove_skill");
            }
        }
    }

    /**
     * Adds one label per non-null entry, in source order. Later lookups cast every child of
     * mAllSkillLayout back to TextView and its tag to IndexCacheData, so only labels built here
     * should be added. Checked labels get the checked color and the selected flag; others are only
     * deselected and keep the inflated color.
     */
    private void initMainOrSubSkill(final LinearLayout parentLayout, List<String> checkedIds, List<IndexCacheData> sourceSkillList) {
        int checkedNameColor = ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_lands_index_checked);
        for (int in = 0; in < sourceSkillList.size(); in++) {
            IndexCacheData finalData = sourceSkillList.get(in);
            if (finalData == null) {
                continue;
            }
            TextView textView = createTextView(finalData.name);
            textView.setTag(finalData);
            parentLayout.addView(textView);
            textView.setOnClickListener(v -> {
                // When the permission check fails, the click changes nothing.
                if (IndexPermissionUtils.checkIndexPermission(getContext(), v, finalData.id)){
                    if (finalData.isMainSkill) {
                        clickMainSkill(finalData.id, finalData.name, textView);
                    } else {
                        clickSubSkill(finalData.id, finalData.name, textView);
                    }
                }
            });
            if (checkedIds.contains(finalData.id)) {
                textView.setTextColor(checkedNameColor);
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
        }
    }

    @Override
    protected void onKlineClicked(int viewId, int klineType) {
        super.onKlineClicked(viewId, klineType);
        mIndexLayout.setVisibility(View.VISIBLE);
        if (mCallback != null) {
            mCallback.nextStep(viewId, "kline");
        }
        checkKlineChartViewHeight();
    }

    @Override
    public void onMinimumHeightChanged(int height) {
        super.onMinimumHeightChanged(height);
        // Posted to run after layout; the minimum height is applied to mSqc only while no sub
        // indicator is shown.
        this.post(() -> {
            if (mSqc.getSubSkillCount() == 0) {
                UIUtils.setViewHeight(mSqc, height);
            }
        });
    }

    @Override
    public void onChartHeightChanged(boolean changed, int oldHeight, int newHeight) {
        // The tick data view is laid out again to the combined main and sub chart height, and only
        // when the height really changed.
        if (changed && mBSTickDataWrap != null) {
            int chartHeight = mSqc.getMainSkillHeight() + mSqc.getSubSkillHeight();
            mBSTickDataWrap.requestLayoutBy(chartHeight);
        }
    }

    /**
     * Posted so it runs after mSqc has updated its sub charts: with no sub indicator it uses mode
     * 3, the same one trend charts use, and mode 1 otherwise.
     */
    private void checkKlineChartViewHeight() {
        post(() -> {
            if (mSqc.getSubSkillCount() == 0) {
                mSqc.changeChartViewHeight(0, 3);
            } else {
                mSqc.changeChartViewHeight(0, 1);
            }
        });
    }

    @Override
    protected void onTrendClicked(int viewId) {
        super.onTrendClicked(viewId);
        mIndexLayout.setVisibility(View.GONE);
        if (mCallback != null) {
            mCallback.nextStep(viewId, "trend");
        }
        checkTrendChartViewHeight();
    }

    private void checkTrendChartViewHeight() {
        post(() -> {
            mSqc.changeChartViewHeight(0, 3);
        });
    }

    /**
     * Scans the labels circularly, starting after position and wrapping to 0, for at most
     * skillCount steps, skipping main indicators. With 4 labels and position 2 it checks 2's
     * successors 3, 0, 1 and finally 2 itself, so when the current label is the only sub indicator
     * its own id comes back. An out-of-range position, such as -1 from findPositionBy, gives null.
     */
    private String findNextSubSkillBy(int position) {
        String nextSubSkillId = null;
        int skillCount = mAllSkillLayout.getChildCount();
        if (position >= skillCount || position < 0) {
            return null; // 位置无效时不处理
        }
        for (int idx = position + 1, count = 0; count != skillCount; count++, idx += 1) {
            if (idx == skillCount) {
                idx = 0; // 从0开始
            }
            IndexCacheData cacheData = (IndexCacheData) ((TextView) mAllSkillLayout
                    .getChildAt(idx)).getTag();
            // 主图指标不处理
            if (cacheData.isMainSkill) {
                continue;
            }
            nextSubSkillId = cacheData.id;
            break;
        }
        return nextSubSkillId;
    }

    /**
     * Returns the index of the first label whose tag id matches, or -1 when none does.
     */
    private int findPositionBy(String nextSubSkillId) {
        int pos = -1;
        int skillCount = mAllSkillLayout.getChildCount();
        for (int i = 0; i < skillCount; i++) {
            TextView allSkillView = (TextView) mAllSkillLayout.getChildAt(i);
            IndexCacheData indexCacheData = (IndexCacheData) allSkillView.getTag();
            if (TextUtils.equals(indexCacheData.id, nextSubSkillId)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Only the old label is deselected and the new one selected; every other label keeps its
     * state, and mSqc is not touched here.
     */
    private void setNewCheckedSkillInLayout(String id, String newId) {
        int skillCount = mAllSkillLayout.getChildCount();
        int checkedNameColor = ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_lands_index_checked);
        int normalColor = ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_lands_index_normal);
        // 更新指标栏的选中状态
        for (int i = 0; i < skillCount; i++) {
            TextView textView = (TextView)mAllSkillLayout.getChildAt(i);
            IndexCacheData indexCacheData = (IndexCacheData) textView.getTag();
            if (TextUtils.equals(id, indexCacheData.id)) {
                textView.setSelected(false);
                textView.setTextColor(normalColor);
            } else if (TextUtils.equals(newId, indexCacheData.id)) {
                textView.setSelected(true);
                textView.setTextColor(checkedNameColor);
            }
        }
    }

    /**
     * The item layout is inflated without a parent, so full-width, 25dp-high LinearLayout params
     * are set on the TextView explicitly.
     */
    protected TextView createTextView(String skillName) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.item_index_landscape_item, null);
        View findViewById = view.findViewById(R.id.item_index_landscape_tv_id);
        TextView textView = (TextView) findViewById;
        textView.setText(skillName);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ChartUtils.dp2px(25)));
        return textView;
    }

    /**
     * checkMainSkill decides whether a computation is needed; if so, the presenter computes in a
     * background thread with the current main list, and the third argument is true when the id is
     * absent from that list. The label state follows list membership after the check. Without a
     * computation nothing is broadcast, and missing K-line data triggers a reload either way.
     */
    private void clickMainSkill(String id, String name, TextView textView) {
        boolean needCache = needSaveIndexTypeCache();
        boolean isCompute = checkMainSkill(id, false, needCache);
        if (isCompute) { // 主图指标启动计算
            // With caching on, the full main list is used; otherwise the list from
            // getMainSkillListOnly.
            List<String> mainSkillList = needCache ? mSqc.getMainSkillList() : mSqc.getMainSkillListOnly();
            mPresenter.fetchMainSkillIndexInThread(id, mainSkillList,
                    !mainSkillList.contains(id));
            boolean isChecked = mainSkillList.contains(id);
            textView.setTextColor(ChartUtils.getColorByAttr(getContext(), isChecked ? R.attr.market_stock_detail_lands_index_checked : R.attr.market_stock_detail_lands_index_normal));
            textView.setSelected(isChecked);
        } else {
            needCache = false;
        }
        if (!mPresenter.hasKlineData()) {
            loadData(mRadioButtonHandler.getCheckedIndexId());
        }
        if (needCache) {
            boolean mainSkill = IndexCacheUtils.isMainSkill(id);
            notifySkillChanged(name, new IndexCacheData(id, mainSkill),
                    "chart.view.change_skill");
        }
    }

    /**
     * The label reflects whether the sub indicator was added. An add scrolls the new sub chart
     * into view and re-runs the K-line handling with view id 0; a removal or refused add only
     * resizes the chart.
     */
    private void clickSubSkill(String id, String name, TextView textView) {
        boolean isCompute = beforeLoadingSkillData(name, id); // 副图指标加载数据
        textView.setTextColor(ChartUtils.getColorByAttr(getContext(), isCompute ? R.attr.market_stock_detail_lands_index_checked : R.attr.market_stock_detail_lands_index_normal));
        textView.setSelected(isCompute);
        if (isCompute) { // 滚动到副图位置
            NestedScrollView scrollView = (NestedScrollView) mSqcParentLayout.getParent();
            scrollView.post(() -> {
                // Posted so the scroll happens after the new sub chart is laid out, and only when
                // the view can still scroll down; the target y is mSqc's height.
                if (scrollView.canScrollVertically(1)) {
                    scrollView.smoothScrollTo(scrollView.getScrollX(), mSqc.getHeight());
                }
            });
            onKlineClicked(0, getKlineType());
        } else {
            checkKlineChartViewHeight();
        }
    }

    /**
     * Reads the selection from the label views, not from mSqc; the initial capacity of 3 or 5 is
     * only a size hint.
     */
    private List<String> getSkillList(boolean isMain) {
        int count = mAllSkillLayout.getChildCount();
        List<String> temp = new ArrayList<>(isMain ? 3 : 5);
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) mAllSkillLayout.getChildAt(i);
            if (tv.isSelected()) {
                IndexCacheData cacheData = (IndexCacheData) tv.getTag();
                if (cacheData.isMainSkill == isMain) {
                    temp.add(cacheData.id);
                }
            }
        }
        return temp;
    }

    @Override
    protected List<String> getCheckedMainSkillList() {
        return getSkillList(true);
    }

    @Override
    protected List<String> getCheckedSubSkillList() {
        return getSkillList(false);
    }

    @Override
    protected AbsCrossLineHelper<CandleLineSet> createCrossLineKlineHelper(Context context) {
        return new PortraitCrossLineKlineHelper(context);
    }

    @Override
    protected AbsCrossLineHelper<TrendData> createCrossLineTrendHelper(Context context) {
        return new PortraitCrossLineTrendHelper(context);
    }

    @Override
    protected ChartType getDefaultChartType(String title) {
        return super.getDefaultChartType(title);
    }

    @Override
    protected HashMap<String, ChartType> createSubChartTypes() {
        return ChartUtils.BIG_CHART_TYPES;
    }

    @Override
    protected SparseArray<ChartType> createChartTypes() {
        SparseArray<ChartType> array = super.createChartTypes();
        array.put(R.id.chart_day_k, ChartType.K_DAY_BIG);
        array.put(R.id.chart_week_k, ChartType.K_WEEK_BIG);
        array.put(R.id.chart_month_k, ChartType.K_MONTH_BIG);
        array.put(R.id.chart_1minute_k, ChartType.K_MINUTES_BIG);
        array.put(R.id.chart_3minute_k, ChartType.K_MINUTES_BIG);
        array.put(R.id.chart_5minute_k, ChartType.K_MINUTES_BIG);
        array.put(R.id.chart_15minute_k, ChartType.K_MINUTES_BIG);
        array.put(R.id.chart_30minute_k, ChartType.K_MINUTES_BIG);
        array.put(R.id.chart_60minute_k, ChartType.K_MINUTES_BIG);
        return array;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_market_stock_detail_chart_landscape;
    }

    @Override
    public void initData() {
        super.initData();
        mPresenter.setIGetPageDataListener(this);
    }

    private void initSubChartClickListener() {
        // A sub chart tap does nothing without K-line data or on a trend chart. With exactly one
        // sub indicator it switches to the next sub label in the bar; with more than one it only
        // shows a toast.
        mSqc.setSubViewOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                if (!mPresenter.hasKlineData()) {
                    return;
                }
                List<String> subSkills = getCheckedSubSkillList();
                // 只有一个副图指标时，点击副图循环切换到下一个副图指标
                if (!mSqc.isTrend() && subSkills.size() == 1) {
                    String subSkillId = subSkills.get(0);
                    final String nextSubSkillId = findNextSubSkillBy(findPositionBy(subSkillId));
                    String accounId = AccountUtil.getNewAccount(getContext());
                    if (nextSubSkillId != null) {
                        LogUtils.DEBUG.d("StockChartLandscapeFragment", "副图被点击，支持单副图循环切换， " +
                                "下一个副图指标：" + nextSubSkillId + "(" + subSkillId + ")");
                        // The label selection moves to the new id right away, before
                        // changeSubSkill reports back.
                        setNewCheckedSkillInLayout(subSkillId, nextSubSkillId);
                        mSqc.changeSubSkill(subSkillId, nextSubSkillId, (toSuccessId, resultCode, resultData) -> {
                            // Only a result code of 0 with a non-null id persists the single sub
                            // chart, loads the new indicator's data and notifies listeners of the
                            // switch.
                            if (resultCode == 0 && toSuccessId != null) {
                                List<String> switchSucessList = new ArrayList<>(1);
                                switchSucessList.add(toSuccessId);
                                IndexCacheUtils.writeSubChart(getContext(), switchSucessList,"",accounId);
                                loadSkillData(nextSubSkillId);
                                doNotifyChangingSkill(subSkillId, toSuccessId);
                            }
                        });
                    }
                } else if (!mSqc.isTrend() && subSkills.size() > 1) {
                    final String toastText = UIUtils.getString(getContext(), R.string.index_only_singleton_can_change);
                    CommonUtils.toast(getContext(), toastText);
                }
            }
        });
    }

    @Override
    public void initLayoutByChild(@NonNull View view) {
        super.initLayoutByChild(view);
        initSubChartClickListener();
        mSqc.setOnChartHeightChangeListener(this);
        mIndexLayout = view.findViewById(R.id.index_layout_id);
        view.findViewById(R.id.chart_index_setting_id).setOnClickListener(v -> toIndexSettings());
        mAllSkillLayout = view.findViewById(R.id.item_all_skill_layout_id);
        mAllSkillLayoutParent = view.findViewById(R.id.item_landscape_index_root_layout_id);
        mSettingView = view.findViewById(R.id.chart_index_setting_id);
        mSettingDivideView = view.findViewById(R.id.chart_index_divide_id);
        mSqcParentLayout = view.findViewById(R.id.chart_view_parent_layout_id);
        mRadioButtonHandler.setCheckedById(mCurrentId);
        mSqc.showIndexInChartHandlerView();
        mSqc.showLandscapeView(false);
        // Trend titles for US stocks are shown through setUSTrendVisible instead of checking a
        // radio button.
        if (!(isUSTrendTitle(mCurrentId) && isUSStock())) {
            mRadioButtonHandler.setCheckedById(mCurrentId);
        } else {
            setUSTrendVisible(mCurrentId);
        }
        initAllIndexType();

        // 下一帧再调整图表高度
        getHandler().post(() -> {
            // 更新SQC高度
            int chartHeight = BUtils.getHeight() - BUtils.dp2px(102);
            // Posted to the next frame: the chart takes screen height minus 102dp.
            mSqc.changeChartViewHeight(chartHeight, 0);
            try {
                // Places the five-data drawer: q = chartHeight - 20dp and margin = (q - q/3)/2 -
                // 45dp/2 + 1dp. At density 1 with chartHeight 620, q = 600, q/3 = 200 and the
                // margin is 200 - 22 + 1 = 179. Any exception is only printed, and the height
                // change above still holds.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFiveDataDrawer.getLayoutParams();
                int height = ChartUtils.dp2px(45);
                int qchartBy1vpd3 = chartHeight - ChartUtils.dp2px(20);
                int hch = qchartBy1vpd3 / 3;
                layoutParams.topMargin = ((qchartBy1vpd3 - hch) / 2) - height / 2 + ChartUtils.dp2px(1);
                mFiveDataDrawer.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        NewNestedScrollView scrollView = view.findViewById(R.id.new_nested_scroll_view_id);
        // Registers this scroll view's touch intercept helper on the Charts singleton; onDetach
        // clears it again.
        Charts.INSTANCE.setLandscapeScrollViewTouchInterceptHelper(scrollView.getTouchInterceptHelper());
    }

    @Override
    protected void initMoreRadioButtonsByChild(IndexRadioButtonHandler handler, View view) {
        RadioButton one_min_btn = view.findViewById(R.id.chart_1minute_k);
        RadioButton three_min_btn = view.findViewById(R.id.chart_3minute_k);
        RadioButton five_min_btn = view.findViewById(R.id.chart_5minute_k);
        RadioButton fifteen_min_btn = view.findViewById(R.id.chart_15minute_k);
        RadioButton thirty_min_btn = view.findViewById(R.id.chart_30minute_k);
        RadioButton sixty_min_btn = view.findViewById(R.id.chart_60minute_k);
        RadioButton ninety_min_btn = view.findViewById(R.id.chart_90minute_k);
        RadioButton onehundred_min_btn = view.findViewById(R.id.chart_120minute_k);


        CustomBgTextView one_min_view = view.findViewById(R.id.chart_1minute_k_mark);
        CustomBgTextView three_min_view = view.findViewById(R.id.chart_3minute_k_mark);
        CustomBgTextView five_min_view = view.findViewById(R.id.chart_5minute_k_mark);
        CustomBgTextView fifteen_min_view = view.findViewById(R.id.chart_15minute_k_mark);
        CustomBgTextView thirty_min_view = view.findViewById(R.id.chart_30minute_k_mark);
        CustomBgTextView sixty_min_view = view.findViewById(R.id.chart_60minute_k_mark);
        CustomBgTextView ninety_min_view = view.findViewById(R.id.chart_90minute_k_mark);
        CustomBgTextView onehundred_min_view = view.findViewById(R.id.chart_120minute_k_mark);


        handler.add(one_min_btn, one_min_view);
        handler.add(three_min_btn, three_min_view);
        handler.add(five_min_btn, five_min_view);
        handler.add(fifteen_min_btn, fifteen_min_view);
        handler.add(thirty_min_btn, thirty_min_view);
        handler.add(sixty_min_btn, sixty_min_view);
        handler.add(ninety_min_btn, ninety_min_view);
        handler.add(onehundred_min_btn, onehundred_min_view);

    }

    private void toIndexSettings() {
        IndexSettingActivity.start(getContext());
    }

    @Override
    protected int getOrientation() {
        // Returns 1 as this fragment's orientation value.
        return 1;
    }


    @Override
    public ViewQuotation getSymbol() {
        if (getGetWrapData() != null) {
            return ((StockDetailWrapData2) getGetWrapData().getWrapData(StockDetailWrapData2.class)).getSymbol();
        }
        return null;
    }

    @Override
    public ViewFinance getFinance() {
        if (getGetWrapData() != null) {
            return ((StockDetailWrapData2) getGetWrapData().getWrapData(StockDetailWrapData2.class)).getFinance();
        }
        return null;
    }

    @Override
    public void updateView(ViewQuotation quotation) {
        super.updateView(quotation);
        if (quotation != null) {
            updateTotalVolume(quotation.getVolume());
        }
    }

    /**
     * Returns early without the tick data view, and skips NaN or non-positive volumes; the update
     * is posted to the view's queue.
     */
    private void updateTotalVolume(double totalVolume) {
        if (mBSTickDataWrap == null) {
            return;
        }
        if (!Double.isNaN(totalVolume) && totalVolume > 0) {
            post(() -> mBSTickDataWrap.setTotalVolume(totalVolume));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Charts.INSTANCE.setLandscapeScrollViewTouchInterceptHelper(null);
    }
}
