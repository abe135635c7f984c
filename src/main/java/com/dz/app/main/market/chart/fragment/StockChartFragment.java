/*
 * Drives the portrait stock chart by connecting an index tab strip, the chart view mSqc and the
 * presenter. It observes the activity-scoped StockDetailViewModel for quotes and pushes, and feeds
 * their volume to the tick panel. Local broadcasts from other chart views keep the main and sub
 * indicators and the weight in sync. Index choices from the strip reach nextStep and run through
 * setupIndexName2Field, which loads, persists and broadcasts them. On show, refresh and resume the
 * fragment compares the stored default cycle with the current one and reloads when they differ.
 * initLayoutByChild must run first, because it creates the helper, the receiver and the observers;
 * onDestroy unregisters the receiver.
 */
package com.dz.app.main.market.chart.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.dz.app.R;
import com.dz.app.main.index.activity.IndexSettingActivity;
import com.dz.app.main.market.chart.helper.AbsCrossLineHelper;
import com.dz.app.main.market.chart.helper.ChartUtils;
import com.dz.app.main.market.chart.helper.PortraitCrossLineKlineHelper;
import com.dz.app.main.market.chart.helper.PortraitCrossLineTrendHelper;
import com.dz.app.main.market.presenter.QuotationContract;
import com.dz.app.main.market.presenter.StockDetailViewModel;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.preference.Preferences;
import com.dz.app.main.preference.ValuePreference;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.dz.common.ThemeUtil;
import com.velvono.common.BroadcastRegister;
import com.velvono.common.TCallback;
import com.velvono.quote.chart.CandleLineSet;
import com.velvono.quote.chart.IndexInChartHandler;
import com.velvono.quote.chart.IndexScrollTabHelper;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity2.TrendData;
import com.velvono.quote.index.IndexCacheData;
import com.velvono.quote.index.IndexCacheUtils;
import com.velvono.quote.index.IndexPermissionUtils;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements three callbacks: onItemChecked for the chart handler buttons, onReceive for local
 * broadcasts, and nextStep for index picks, which are routed into setupIndexName2Field.
 */
public class StockChartFragment extends AbstractChartFragment implements IndexInChartHandler.OnItemCheckListener, BroadcastRegister.Callback, TCallback<IndexCacheData> {
    /**
     * Sentinel for "no landscape switch has recorded a cycle yet"; onResume skips its cycle sync
     * while currentCheckedIndex still holds it.
     */
    private static final int DEFAULT_INDEX = -800;
    private StockDetailViewModel detailViewModel;
    private IndexScrollTabHelper mScrollTabHelper;
    private BroadcastRegister mIndexChangeRegister;
    /**
     * Set in onLandscapeInvoked to the cycle checked at that moment, then compared in onResume
     * with the static mCurrentSelectId to spot a cycle picked elsewhere.
     */
    protected int currentCheckedIndex = DEFAULT_INDEX;
    /**
     * Its minimum height follows the chart's in onMinimumHeightChanged, which dereferences it
     * without a null check, so the layout must contain this id.
     */
    private View mDrawerLayout;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_market_stock_detail_chart;
    }

    @Override
    public void initLayoutByChild(View rootView) {
        super.initLayoutByChild(rootView);
        // Scoped to the activity so this fragment shares one StockDetailViewModel instance, and
        // its symbol and push streams, with the activity and its other fragments.
        detailViewModel = new ViewModelProvider(requireActivity()).get(StockDetailViewModel.class);

        ViewGroup tabLayout = rootView.findViewById(R.id.market_stock_detail_chart_top_layout_id);
        // The helper gets this fragment as its callback, so picking an index in the strip ends up
        // in nextStep.
        mScrollTabHelper = new IndexScrollTabHelper(getContext(), tabLayout, this, AccountUtil.getNewAccount(getContext()),
                ThemeUtil.isTW(getContext()));
        mScrollTabHelper.setOnIndexSettingClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                IndexSettingActivity.start(StockChartFragment.this.getContext());
            }
        });

        mDrawerLayout = rootView.findViewById(R.id.chart_five_data_layout_parent);
        mScrollTabHelper.fill();
        // Starts with the rightmost longitude off; onTrendClicked recomputes it for each trend
        // tab.
        mSqc.setTrendDrawRightestLongitude(false);
        mSqc.showIndexInChartHandlerView();
        mSqc.setOnItemCheckListener(this);
        mSqc.setLandscapeIcon(UIUtils.getDrawableByAttr(getContext(), R.attr.market_sd_chart_landscape_iv));
        View.OnClickListener onMainClickListener = (v) -> {
            LogUtils.DEBUG.d("StockChartFragment", "主图被点击！");
        };
        mSqc.setMainViewOnClickListener(onMainClickListener);
        mSqc.setSubViewOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                // Cycling sub indicators needs kline data, so taps do nothing while the presenter
                // has none, for example on a trend tab before any kline load.
                if (!mPresenter.hasKlineData()) {
                    return;
                }

                List<String> skillList = mScrollTabHelper.getCheckedSubSkillList();
                // Cycling is allowed only on kline tabs with exactly one checked sub indicator;
                // with two checked, the else branch shows a toast instead.
                if (mScrollTabHelper != null && !mSqc.isTrend() && skillList.size() == 1) {
                    final String skill = skillList.get(0);
                    // The helper picks the next skill m and the chart swaps the current skill for
                    // it; only when the chart callback reports i1 == 0 is data for m1 loaded and
                    // the change announced.
                    mScrollTabHelper.changeCheckingSkillBy((m, i, s) -> {
                        LogUtils.DEBUG.d("StockChartFragment", "副图被点击，支持单副图循环切换， 下一个副图指标：" + m);
                        mSqc.changeSubSkill(skill, m, (m1, i1, s1) -> {
                            if (i1 == 0) {
                                loadSkillData(m1);
                                doNotifyChangingSkill(skill, m1);
                            }
                        });
                    });
                } else if (!mSqc.isTrend() && skillList.size() > 1) {
                    String tips = UIUtils.getString(getContext(), R.string.index_only_singleton_can_change);
                    CommonUtils.toast(getContext(), tips);
                    LogUtils.DEBUG.d("StockChartFragment", "副图被点击：" + tips);
                }
            }
        });

        // These are exactly the actions handled in onReceive.
        String[] filters = {"chart.view.change_weight", "chart.view.change_skill", "chart.view.remove_skill"};
        mIndexChangeRegister = BroadcastRegister.registerLocal(getContext(), this, filters);

        // Observers are registered last, after mSqc and the tab helper exist, because updateView
        // and the push handlers reach into chart state.
        setupObserve();
    }

    private void setupObserve() {
        detailViewModel.getSymbol().observe(this, quotation -> updateView(quotation));
        detailViewModel.getPushList().observe(this, list -> updatePushList(list));
        // The quota state comes from the activity when it implements OnDataProviderListener;
        // otherwise 0 is passed.
        detailViewModel.getTickPushList().observe(this, quotations -> onTickListPush(quotations,
                requireActivity() instanceof QuotationContract.OnDataProviderListener ? ((QuotationContract.OnDataProviderListener) requireActivity()).getQuotaState() : 0));
    }

    @Override
    protected AbsCrossLineHelper<CandleLineSet> createCrossLineKlineHelper(Context context) {
        return new PortraitCrossLineKlineHelper(context);
    }

    @Override
    protected AbsCrossLineHelper<TrendData> createCrossLineTrendHelper(Context context) {
        return new PortraitCrossLineTrendHelper(context);
    }

    /**
     * Returns true only when checkMainSkill accepts the skill and kline data exists; the index is
     * then computed by the presenter on a worker thread, with the last argument true when the
     * skill is not yet in the chosen list.
     */
    protected boolean loadMainSkillData(String tabName, String mainSkillChecked, boolean fromLandscape, boolean isWriteSp) {
        LogUtils.DEBUG.i("StockChartFragment", "加载主图指标：" + tabName + ", " + mainSkillChecked + ", fromLandscape=" + fromLandscape + ", isWriteSp=" + isWriteSp);
        boolean isChecked = checkMainSkill(mainSkillChecked, fromLandscape, isWriteSp);
        if (isChecked && mPresenter.hasKlineData()) {
            List<String> mainSkillList;
            // needSaveIndexTypeCache decides which list is read, and the contains check below uses
            // that same list.
            if (needSaveIndexTypeCache()) {
                mainSkillList = mSqc.getMainSkillList();
            } else {
                mainSkillList = mSqc.getMainSkillListOnly();
            }

            mPresenter.fetchMainSkillIndexInThread(mainSkillChecked, mainSkillList, !mainSkillList.contains(mainSkillChecked));
            return true;
        }

        return false;
    }

    /**
     * 加载副图指标
     *
     * @param tabName          指标tab的name
     * @param subSkillChecked  指标id
     * @param fromLandscape    是否来自横屏
     * @param needWriteSkillSp 是否需要写sp
     */
    private boolean loadSubSkillData(String tabName, String subSkillChecked, boolean fromLandscape, boolean needWriteSkillSp) {
        boolean addResult;
        // Acts as a toggle: a skill already shown is removed, otherwise it is added, and the
        // return value says whether the chart changed.
        if (mSqc.contains(subSkillChecked)) {
            if (mSqc.getSkillListOnly().size() >= 1) {
                mSqc.remove(subSkillChecked, needWriteSkillSp);
                addResult = true;
            } else {
                addResult = false;
            }
        } else {
            addResult = mSqc.add(subSkillChecked, needWriteSkillSp);

            if (addResult) {
                // Remembers the last added sub skill; onLandscapeInvoked passes it to the
                // activity.
                this.skillOfSub = subSkillChecked;
                if (fromLandscape) {
                    // Coming from landscape, the data for the new skill is loaded at once.
                    loadSkillData(subSkillChecked);
                }
            } else if (mSqc.getSubSkillCount() == 5) {
                CommonUtils.toast(getContext(), R.string.chart_max_sub_skill_tips);
            }
        }

        return addResult;
    }

    @Override
    protected void onKlineClicked(int radioButtonId, int checkedKlineId) {
        super.onKlineClicked(radioButtonId, checkedKlineId);
        mScrollTabHelper.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onTrendClicked(int radioButtonId) {
        super.onTrendClicked(radioButtonId);
        // The rightmost longitude is drawn for markets without tick stock, and always on the
        // five-day tab.
        mSqc.setTrendDrawRightestLongitude(!Stocks.hasTickStock(mStock.marketId) || radioButtonId == R.id.chart_five_day);
        // The index strip is hidden on trend tabs; onKlineClicked shows it again.
        mScrollTabHelper.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerLocal in initLayoutByChild; the null check covers a destroy that
        // happens before layout init.
        if (mIndexChangeRegister != null) {
            mIndexChangeRegister.unregisterLocal();
        }
    }

    @Override
    protected List<String> getCheckedMainSkillList() {
        // The helper is null until initLayoutByChild runs, so an empty list is returned then and
        // callers can still iterate.
        if (mScrollTabHelper != null) {
            return mScrollTabHelper.getCheckedMainSkillList();
        }
        return new ArrayList<>(0);
    }

    @Override
    protected List<String> getCheckedSubSkillList() {
        if (mScrollTabHelper != null) {
            return mScrollTabHelper.getCheckedSubSkillList();
        }
        return new ArrayList<>(0);
    }

    @Override
    public void onFragmentShown(boolean firstShown) {
        // The first showing refreshes the strip and drops cached skills. Base handling runs only
        // when the stored cycle matches the current one, because isCycleIdChanged otherwise posts
        // its own reload.
        if (firstShown) {
            doRefreshIndexWhileFragmentShown();
        }
        if (!isCycleIdChanged()) {
            super.onFragmentShown(firstShown);
        }
    }

    protected void doRefreshIndexWhileFragmentShown() {
        if (mScrollTabHelper != null) {
            mScrollTabHelper.refresh();
        }

        // While needGetDataCreating is true, cached skills are kept.
        if (mSqc != null && !needGetDataCreating) {
            LogUtils.DEBUG.d(getClass().getSimpleName(), "onFragmentShown() mSqc.removeCacheSkills()");
            mSqc.removeCacheSkills();
        }
    }

    @Override
    public void onItemChecked(int which) {
        // Buttons 3 and 5 both open landscape; only 5 locks it, and it does nothing for guest
        // accounts.
        switch (which) {
            case 0:
                mSqc.zoomOut();
                break;
            case 1:
                mSqc.move2Left();
                break;
            case 2:
                mSqc.move2Right();
                break;
            case 3:
                onLandscapeInvoked(false);
                break;
            case 4:
                mSqc.zoomIn();
                break;
            case 5:
                if (!AppUtil.checkIfGuest(getContext())) {
                    onLandscapeInvoked(true);
                }
                break;
        }
    }

    private void onLandscapeInvoked(boolean locked) {
        // Needs an activity that implements OnChildInvokeListener; otherwise nothing happens and
        // currentCheckedIndex keeps its old value.
        if (getMyActivity() != null && getMyActivity() instanceof OnChildInvokeListener) {
            // Recorded so that onResume can tell whether landscape ended on a different cycle.
            currentCheckedIndex = getCheckedIndexId();

            int methodType;
            // -1 marks "no method type"; in that case empty skill lists are sent.
            if (isMethodType()) {
                methodType = getMethodType();
            } else {
                methodType = -1;
            }

            ArrayList<String> mainSkills = new ArrayList<>(3);
            ArrayList<String> subSkills = new ArrayList<>(5);

            if (methodType != -1) {
                List<String> tempMainList = getMainSkillList();
                List<String> tempSubList = getSubSkillList();
                if (tempMainList != null) {
                    mainSkills.addAll(tempMainList);
                }
                if (tempSubList != null) {
                    subSkills.addAll(tempSubList);
                }
            }

            ((OnChildInvokeListener) getMyActivity()).onLandscapeInvoked(currentCheckedIndex, mainSkills, null, subSkills,
                    skillOfSub, mWeightType, methodType, locked);
        }
    }

    @Override
    public void onMinimumHeightChanged(int minimumHeight) {
        super.onMinimumHeightChanged(minimumHeight);
        // All three layouts are kept at the chart's minimum height, so each field must already be
        // set.
        mDrawerLayout.setMinimumHeight(minimumHeight);
        mChartViewLayout.setMinimumHeight(minimumHeight);
        mSwitcherFirstChildLayout.setMinimumHeight(minimumHeight);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The title extra serves as the tab name; arg1 is the permission flag for refreshing the
        // strip and defaults to false.
        String action = intent.getAction();
        String tabName = intent.getStringExtra("title");
        boolean havePermission = intent.getBooleanExtra("arg1", false);

        if ("chart.view.change_skill".equals(action)) {
            IndexCacheData cacheData = intent.getParcelableExtra("mainSkill");
            ObjectMark mark = (ObjectMark) intent.getSerializableExtra("object");

            // Events carrying this fragment's own mark, compared by reference, are skipped here;
            // only changes from other senders are applied.
            if (mObjectMark != mark && cacheData != null) {
                String data = cacheData.id;
                if (cacheData.isMainSkill) {
                    // fromLandscape true makes a new sub skill load its data right away, and
                    // isWriteSp false keeps the change from being persisted a second time.
                    loadMainSkillData(tabName, data, true, false);
                } else {
                    loadSubSkillData(tabName, data, true, false);
                    setKlineTouchable();
                }

                mScrollTabHelper.refresh(havePermission);
            }
            // The presenter receives the current lists even when the event was skipped above.
            if (mPresenter != null) {
                mPresenter.updateKlineParameter(mSqc.getMainSkillListOnly(), mSqc.getSkillListOnly());
            }
        } else if ("chart.view.remove_skill".equals(action)) {
            IndexCacheData cache = intent.getParcelableExtra("mainSkill");
            ObjectMark mark = (ObjectMark) intent.getSerializableExtra("object");

            if (cache != null) {
                String data = cache.id;
                boolean isMainSkill = cache.isMainSkill;

                if (mObjectMark != mark) {
                    if (isMainSkill) {
                        removeMainSkill(data);
                    } else {
                        removeSubSkillData(data);
                    }

                    mScrollTabHelper.refresh(havePermission);
                }

                // The presenter drops the main skill even when the mark is this fragment's own.
                if (isMainSkill) {
                    mPresenter.removeMainSkill(data);
                }
            }
            if (mPresenter != null) {
                mPresenter.updateKlineParameter(mSqc.getMainSkillListOnly(), mSqc.getSkillListOnly());
            }
        } else if ("chart.view.change_weight".equals(action)) {
            // A missing weight extra falls back to type 1.
            int type = intent.getIntExtra("weight", 1);
            loadMainSkillWeightData(mSqc.getWeightNameByType(type), type);
        }
    }

    protected void removeMainSkill(String mainSkillId) {
        final List<String> mainSkillListOnly = mSqc.getMainSkillListOnly();
        // With an empty list only getMainSkillList is called; otherwise a listed id is removed
        // from the chart without persisting.
        if (mainSkillListOnly.size() == 0) {
            mSqc.getMainSkillList();
        } else if (mainSkillListOnly.contains(mainSkillId)) {
            mSqc.removeMainSkill(mainSkillId, false);
            mainSkillListOnly.remove(mainSkillId);
        }
    }

    private void removeSubSkillData(String subSkillChecked) {
        // Removes only while the skill list holds more than one entry, so the last sub chart
        // stays.
        if (mSqc.contains(subSkillChecked) && mSqc.getSkillList().size() > 1) {
            mSqc.remove(subSkillChecked, false);
        }
    }

    /**
     * Weight titles go to a weight reload. Any other title selects the first enabled index with
     * that name, checks permission, loads it as a main or sub skill and broadcasts the change.
     * Afterwards the kline is reloaded if sub indicators were added, and a trend tab is switched
     * to day K.
     */
    protected void setupIndexName2Field(final String tabName, Object tabTitle) {
        if (tabTitle != null) {
            String indexName = tabTitle.toString();
            int oldSubSkillCount = mSqc.getSkillListOnly().size();
            boolean hasSelectKlineButton = isKlineButtonChecked();
            if (!TextUtils.isEmpty(indexName)) {
                String forwardTitle = ChartUtils.getString(getContext(), R.string.forward_weight);
                String backwardTitle = ChartUtils.getString(getContext(), R.string.backward_weight);
                String noneTitle = ChartUtils.getString(getContext(), R.string.none_weight);
                // For example, when the title matches the forward weight string, the type comes
                // from getWeightType(tabName), and the early return skips the sub-count and day-K
                // steps below.
                if (indexName.equals(forwardTitle) || indexName.equals(noneTitle) || backwardTitle.equals(indexName)) {
                    int type = ChartUtils.getWeightType(getContext(), tabName);
                    loadMainSkillWeightData(tabName, type);

                    setWeightViewBy(false);
                    return;
                } else {

                    String account = AccountUtil.getNewAccount(getContext());
                    List<IndexCacheData> indexCacheDataList = IndexCacheUtils.getEnableSkillList(getContext(), account);
                    boolean needSaveCache = needSaveIndexTypeCache();
                    for (IndexCacheData indexCacheData : indexCacheDataList) {
                        if (!TextUtils.isEmpty(indexCacheData.name) && indexCacheData.name.equals(indexName)) {
                            if (IndexPermissionUtils.checkIndexPermission(getContext(), mSqc, indexCacheData.id)) {
                                if (indexCacheData.isMainSkill) {
                                    boolean loadSuccess;
                                    // On a trend tab the main skill is only checked, not loaded,
                                    // because the day-K load at the end of this method fetches the
                                    // data.
                                    if (hasSelectKlineButton) {
                                        loadSuccess = loadMainSkillData(tabName, indexCacheData.id, false, needSaveCache);
                                    } else {
                                        loadSuccess = checkMainSkill(indexCacheData.id, false, needSaveCache);
                                    }
                                    if (loadSuccess) {
                                        notifySkillChanged(tabName, indexCacheData, "chart.view.change_skill");
                                    }
                                    LogUtils.DEBUG.e("IndexCacheUtils", "1>>setupIndexName2Field() " + indexCacheData.id + ", " + indexCacheData.name + ", " + loadSuccess);
                                } else {
                                    boolean loadSuccess;
                                    if (hasSelectKlineButton) {
                                        // On a kline tab fromLandscape is true, so the sub skill's
                                        // data loads at once; on a trend tab it arrives with the
                                        // day-K load below.
                                        loadSuccess = loadSubSkillData(tabName, indexCacheData.id, true, needSaveCache);
                                    } else {
                                        loadSuccess = loadSubSkillData(tabName, indexCacheData.id, false, needSaveCache);
                                    }
                                    LogUtils.DEBUG.e("IndexCacheUtils", "2>>setupIndexName2Field() " + indexCacheData.id + ", " + indexCacheData.name + ", " + loadSuccess);
                                    if (loadSuccess) {
                                        notifySkillChanged(tabName, indexCacheData, "chart.view.change_skill");
                                    }
                                }
                            }
                            // Stops at the first name match, whether or not the permission check
                            // passed.
                            break;
                        }
                    }
                }
            }

            int newSubSkillCount = mSqc.getSkillListOnly().size();
            // 新增副图指标才需要刷新
            if (newSubSkillCount - oldSubSkillCount > 0) {
                onKlineClicked(mCurrentId, getKlineType());
            }

            if (!hasSelectKlineButton) {
                // Radio index 2 is paired with chart_day_k; loadMainSkillWeightData uses the same
                // pairing.
                mRadioButtonHandler.setCheckedByIndex(2);
                loadData(R.id.chart_day_k);
            }
        }
    }

    /**
     * Compares the stored default cycle with mCurrentId. When they differ, it maps the stored
     * position to an id, updates both the instance id and the static id, posts the radio check and
     * the load, and returns true so callers skip their default refresh.
     */
    private boolean isCycleIdChanged() {
        ValuePreference preference =  Preferences.get().getValuePreference();
        int saveCacheId = preference.getDefaultCheckedCycleId();
        if (saveCacheId != mCurrentId) {
            int checkedPosition = preference.getDefaultCheckedPosition();
            // US stocks on one day read a separate stored position; any value below -4 falls back
            // to the US trend title chosen by ChartUtils.
            if (isUSStock() && saveCacheId == R.id.chart_one_day) {
                checkedPosition = preference.getDefaultUSCheckedPosition();

                if (checkedPosition < -4) {
                    saveCacheId = ChartUtils.getUSTrendTitleId();
                    checkedPosition = ChartUtils.getUSTrendTitlePosition(saveCacheId);
                }
            }
            mCurrentId = getIdByCacheCheckedPosition(checkedPosition);
            // Static, so onResume and other chart fragments see this selection.
            AbstractChartFragment.mCurrentSelectId = mCurrentId;
            changeMinuteText(mCurrentId);

            final int finalCheckedPosition = checkedPosition;

            // Posted so the radio check and the load run after the current call returns.
            post(() -> {
                mRadioButtonHandler.setCheckedByIndex(finalCheckedPosition);
                loadData(mCurrentId);
            });
            return true;
        }
        return false;
    }

    /**
     * Records the weight and persists it when needed; a checked one-day or five-day tab is
     * replaced by day K before the reload.
     */
    private void loadMainSkillWeightData(String name, int weightType) {
        mCurrentWeight = name;
        mWeightType = weightType;

        if (needSaveIndexTypeCache()) {
            mSqc.writeWeightType(weightType);
        }

        int checkedId = getCheckedIndexId();
        if (checkedId == R.id.chart_one_day || checkedId == R.id.chart_five_day) {
            mRadioButtonHandler.setCheckedByIndex(2);
            checkedId = R.id.chart_day_k;
        }
        loadData(checkedId);
    }

    private boolean isKlineButtonChecked() {
        int checkedId = getCheckedIndexId();
        return checkedId != R.id.chart_one_day && checkedId != R.id.chart_five_day;
    }

    /**
     * NaN and non-positive volumes are ignored; the update is posted to the view's message queue.
     */
    private void updateTotalVolume(double totalVolume) {
        if (mBSTickDataWrap != null) {
            if (!Double.isNaN(totalVolume) && totalVolume > 0) {
                final double finalTotalVolume = totalVolume;
                post(() -> mBSTickDataWrap.setTotalVolume(finalTotalVolume));
            }
        }
    }

    @Override
    public void onRefresh() {
        if (mScrollTabHelper != null) {
            mScrollTabHelper.refresh();
        }
        // Same guard as onFragmentShown: the base refresh runs only when no stored-cycle reload
        // was posted.
        if (!isCycleIdChanged()) {
            super.onRefresh();
        }
    }

    @Override
    public void onResume() {
        // Captured before super.onResume runs, so the branches below see the state from before
        // resuming.
        boolean paused = isPaused();
        if (paused && mScrollTabHelper != null) {
            mScrollTabHelper.refresh();
        }
        super.onResume();

        // Branches in order: a recorded landscape cycle that differs from the static selection,
        // then a changed stored cycle, then the one-day trend after a pause, which reloads and
        // requests ticks.
        if (AbstractChartFragment.mCurrentSelectId != currentCheckedIndex && currentCheckedIndex != DEFAULT_INDEX) {
            mRadioButtonHandler.setCheckedById(AbstractChartFragment.mCurrentSelectId);
            changeMinuteText(AbstractChartFragment.mCurrentSelectId);
            loadData(AbstractChartFragment.mCurrentSelectId);
            LogUtils.DEBUG.i("StockChartFragment", "onResume() " + mCurrentId);
        } else if (isFragmentShown() && isCycleIdChanged()) {
            LogUtils.DEBUG.i("StockChartFragment", "onResume() K线周期已改变，当前周期：" + mCurrentId);
        } else if (mCurrentId == R.id.chart_one_day && paused && isFragmentShown()) {
            LogUtils.DEBUG.i("StockChartFragment", "onResume() 当前是分时界面，需要刷新一下。");
            loadData(R.id.chart_one_day);
            requestTickData();
        }
    }

    @Override
    public void nextStep(IndexCacheData data, int index, String welcomeMsg) {
        // The index name serves as both the tab name and the title.
        String indexName = data.name;
        setupIndexName2Field(indexName, indexName);
    }

    @Override
    protected void onWeightItemClicked(String containerTag, String btnTitle, int weightIndex) {
        setupIndexName2Field(containerTag, btnTitle);
    }

    @Override
    public void updatePushList(List<ViewQuotation> quotationList) {
        super.updatePushList(quotationList);
        // Base push handling runs before the null and empty checks.
        if (mStock == null || quotationList.isEmpty()) {
            return;
        }

        double vol = Double.NaN;

        String key = Stocks.getKey(mStock.marketId, mStock.code);
        // The last matching quote with a non-NaN volume wins; with no match, vol stays NaN and
        // updateTotalVolume ignores it.
        for (ViewQuotation vq : quotationList) {
            if (TextUtils.equals(key, Stocks.getKey(vq.getMarketId(), vq.getCode()))) {
                if (!Double.isNaN(vq.getVolume())) {
                    vol = vq.getVolume();
                }
            }
        }
        updateTotalVolume(vol);
    }

    @Override
    public void updateView(ViewQuotation symbol) {
        super.updateView(symbol);

        // A null symbol gets only the base handling.
        if (symbol != null) {
            updateTotalVolume(symbol.getVolume());
        }
    }
}
