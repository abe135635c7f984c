/*
 * Keeps a snapshot of candle data and chart parameters, computes main-chart (IndexTransfer) and
 * sub-chart (IndexResult) indicator results on one background thread, and caches them for the
 * chart to read. Callers first call copy(), which replaces the snapshot and flags a pending
 * calculation when the kline type changed. calculateIndex() queues a run when the 3-second
 * DelayInterval allows it or a type change is pending. calculateIndexByKlineTypeChanged() queues a
 * run only for a pending type change and reports through an AbstractCalculateIndex callback. Each
 * run rebuilds both caches, and readers get copies taken under the list locks. The manager is held
 * weakly and supplies the finance data and the skill-list filtering.
 */
package com.velvono.quote.chart.presenter;

import android.text.TextUtils;

import com.velvono.common.TCallback;
import com.velvono.quote.chart.KParameter;
import com.velvono.quote.chart.canvas.CandleLine;
import com.velvono.quote.entity.ViewFinance;
import com.velvono.quote.index.ComputeIndexRequestWrapper;
import com.velvono.quote.index.IndexMathTool;
import com.velvono.quote.index.IndexResult;
import com.velvono.quote.index.IndexTransfer;
import com.velvono.util.DelayInterval;
import com.velvono.util.ListUtils;
import com.velvono.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 计算指标线程，缓存管理。外部需要调用{@link #copy(List, KParameter, int, int, int, boolean, boolean)}，将原始的K线源数据
 * 复制过来。每次调用{@link #calculateIndex()}或者{@link #calculateIndexByKlineTypeChanged(AbstractCalculateIndex)}，都会
 * 先复制一份K线数据再计算。
 */
public class CalculateIndexCache {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "StockBigChartManager";
    // 原始的K线源
    private final List<CandleLine.CandleLineBean> mList = new CopyOnWriteArrayList<>();
    /**
     * Main-chart cache, rebuilt by calculating() and also edited by addMainIndex/removeMainIndex;
     * compound updates and reads synchronize on the list itself so a rebuild is not seen
     * half-done.
     */
    private final List<IndexTransfer> mMainIndexList = new CopyOnWriteArrayList<>();
    /**
     * Sub-chart cache, fully replaced on each calculation run.
     */
    private final List<IndexResult> mSubIndexList = new CopyOnWriteArrayList<>();
    // 单线程
    private final ExecutorService mExecutors = Executors.newFixedThreadPool(1, (r) -> new Thread(r, "计算指标线程"));
    // 与原始K线数据 mList 对应的 参数类型
    private final KParameter mKP = new KParameter();
    // 弱引用
    private final WeakReference<StockBigChartManager> mReference;
    /**
     * Last kline type passed to copy(); comparing against it decides needCalculateIndex.
     */
    private int klineType;
    private int addIndex;
    /**
     * Kline type handed to the indicator computations, which may differ from klineType.
     */
    private int indexKlineType;
    /**
     * Set true after the first calculation run that reaches the cache update.
     */
    private boolean isCalculated = false;
    // 刷新的时候，是否是新增第一个点
    private boolean isFirst = false;
    /**
     * Passed through to every indicator computation as its isTW flag.
     */
    private boolean isTW = false;

    // 计算间隔3秒
    private final DelayInterval mDelayInterval = new DelayInterval(3 * 1000L);
    // 计算时机
    private boolean needCalculateIndex = false;

    /**
     * Only a weak reference is kept, so this cache never keeps the manager alive; each use checks
     * get() for null.
     */
    public CalculateIndexCache(StockBigChartManager manager) {
        // 引用内存管理
        mReference = new WeakReference<>(manager);
    }

    /**
     * 根据技术指标的技术类型id，计算具体技术指标的实际结果
     *
     * @param dataList  K线原始数据
     * @param skillList 技术类型ID列表
     * @param klineType K线类型
     * @return 副图指标结果集合
     */
    private List<IndexResult> calculateIndexResultList(List<CandleLine.CandleLineBean> dataList, List<String>
            skillList, int klineType) {
        // Any exception while computing drops the whole batch and returns an empty list, not a
        // partial one.
        try {
            if (skillList.size() > 0) {
                StockBigChartManager manager = mReference.get();
                final List<IndexResult> tempList = new ArrayList<>(skillList.size());
                // A collected manager gives a null ViewFinance, which is still passed to the
                // computation.
                ViewFinance vf = manager != null ? manager.getFinance() : null;
                for (String skillId : skillList) {
                    // One wrapper per skill ID, so the result list keeps the order of skillList.
                    ComputeIndexRequestWrapper wrapper = new ComputeIndexRequestWrapper(dataList, skillId, klineType);
                    IndexResult result = wrapper.computeTechIndex(vf, isTW);
                    tempList.add(result);
                }
                return tempList;
            } else {
                LogUtils.DEBUG.e(TAG, "doPush() >>sub skill list size=0");
                return new ArrayList<>(0);
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "doPush() >> " + e.getMessage());
            return new ArrayList<>(0);
        }
    }


    /**
     * Worker-thread body: picks the skill lists, computes on a snapshot of the candles, hands the
     * results to the callback, then rebuilds both caches. When the manager has been collected, it
     * logs and changes nothing.
     */
    private void calculating(AbstractCalculateIndex calculateIndex) {
        try {
            StockBigChartManager manager = mReference.get();
            if (manager != null) {
                long start = System.currentTimeMillis();
                LogUtils.DEBUG.d(TAG, "---------计算指标开始---------");
                List<String> usingThisMainSkillList = null;
                if (calculateIndex != null) {
                    usingThisMainSkillList = calculateIndex.usingThisMainSkillList();
                }
                List<String> usingThisSubSkillList = null;
                if (calculateIndex != null) {
                    usingThisSubSkillList = calculateIndex.usingThisSubSkillList();
                }
                List<String> newMainSkillList = manager.getNewSkillListBy(mKP.mainSkillList, true);
                List<String> newSubSkillList = manager.getNewSkillListBy(mKP.subSkillList, false);
                // A non-empty list from the callback wins; a null or empty one falls back to the
                // manager-filtered list from mKP.
                List<String> mainSkillList = ListUtils.isNullOrEmpty(usingThisMainSkillList) ? newMainSkillList
                        : usingThisMainSkillList;
                List<String> subSkillList = ListUtils.isNullOrEmpty(usingThisSubSkillList) ? newSubSkillList
                        : usingThisSubSkillList;
                // Computes on a copy so a concurrent copy() that replaces mList cannot change the
                // data mid-run.
                List<CandleLine.CandleLineBean> list = getCandleLineList();
                List<IndexTransfer> mainList = calculateIndexTransferList(list, mainSkillList, indexKlineType);
                List<IndexResult> subList = calculateIndexResultList(list, subSkillList, indexKlineType);
                // The callback runs on the worker thread before the caches change; its exceptions
                // are swallowed so the cache update still happens.
                if (calculateIndex != null) {
                    try {
                        calculateIndex.onSkillResult(mainList, subList);
                        calculateIndex.onSuccessResult();
                    } catch (Exception e) {
                        LogUtils.DEBUG.d(TAG, "---------回调指标结果异常---------");
                    }
                }
                // 先拷贝旧列表，再合并
                synchronized (mMainIndexList) {
                    List<IndexTransfer> newCopy = mMainIndexList;
                    List<IndexTransfer> oldCopy = new ArrayList<>(newCopy);
                    newCopy.clear();
                    newCopy.addAll(mainList);
                    // 过滤原有的主图指标
                    if (oldCopy.size() > 0) {
                        // The map is built from the new results before any old entry is appended,
                        // so it holds only the new skill types.
                        HashMap<String, IndexTransfer> map = toMap(newCopy);
                        filter(oldCopy, (indexTransfer, importantIndex, img) -> {
                            // Example: new results MA and BOLL, old cache MA, EMA, SAR. MA is
                            // skipped as already present, EMA is appended (size 3), and SAR is
                            // dropped because the list already holds 3.
                            if (map.get(indexTransfer.indexResult.getSkillType()) == null && newCopy.size() < 3) {
                                newCopy.add(indexTransfer);
                            }
                        });
                    }
                }
                synchronized (mSubIndexList) {
                    mSubIndexList.clear();
                    mSubIndexList.addAll(subList);
                }
                isCalculated = true;
                LogUtils.DEBUG.d(TAG, "---------计算指标结束，耗时：" + (System.currentTimeMillis() - start) + "ms---------");
            } else {
                LogUtils.ERROR.e(TAG, "计算指标异常，原因是StockBigChartManager引用已被回收。");
            }
        } catch (Exception e) {
            LogUtils.ERROR.e(TAG, "计算指标异常，原因是：" + e, e);
        }
    }

    /**
     * Passes each old entry that has a result with a non-empty skill type to the callback; the 0
     * and "" arguments are filler for the callback signature.
     */
    private void filter(List<IndexTransfer> oldCopy, TCallback<IndexTransfer> callback) {
        for (IndexTransfer t : oldCopy) {
            if (t != null && t.indexResult != null && !TextUtils.isEmpty(t.indexResult.getSkillType())) {
                if (callback != null) {
                    callback.nextStep(t, 0, "");
                }
            }
        }
    }

    /**
     * Snapshot taken under the mList lock, matching the lock used by copy().
     */
    private List<CandleLine.CandleLineBean> getCandleLineList() {
        synchronized (mList) {
            List<CandleLine.CandleLineBean> list = new ArrayList<>(mList.size());
            list.addAll(mList);
            return list;
        }
    }

    /**
     * Keys entries by skill type and skips those without a result or with an empty type; for a
     * repeated type, the later entry wins.
     */
    private HashMap<String, IndexTransfer> toMap(List<IndexTransfer> newCopy) {
        HashMap<String, IndexTransfer> map = new HashMap<>();
        for (IndexTransfer t : newCopy) {
            if (t.indexResult != null && !TextUtils.isEmpty(t.indexResult.getSkillType())) {
                map.put(t.indexResult.getSkillType(), t);
            }
        }
        return map;
    }

    /**
     * 新增一个指标
     *
     * @param indexTransfer
     */
    public void addMainIndex(IndexTransfer indexTransfer) {
        // Appended without a duplicate check; the next calculation run keeps it only if its skill
        // type is not recomputed and the list has room.
        synchronized (mMainIndexList) {
            mMainIndexList.add(indexTransfer);
        }
    }

    /**
     * 计算 指标
     */
    public void calculateIndex() {
        // The pending flag is cleared before queueing, so a type change triggers just one run.
        // Runs are serialized by the single-thread executor.
        if (mDelayInterval.beyond() || needCalculateIndex) {
            needCalculateIndex = false; // 重置标记
            mExecutors.execute(() -> {
                calculating(null);
            });
        }
    }

    /**
     * K线类型变化时计算指标
     *
     * @param calculateIndex 结果回调
     */
    public void calculateIndexByKlineTypeChanged(AbstractCalculateIndex calculateIndex) {
        // Runs only when copy() saw a kline type change; otherwise onNothingResult is called at
        // once on the caller's thread.
        if (needCalculateIndex) {
            needCalculateIndex = false;
            mExecutors.execute(() -> {
                calculating(calculateIndex);
            });
        } else {
            if (calculateIndex != null) {
                calculateIndex.onNothingResult();
            }
        }
    }

    /**
     * 计算指定类型的主图指标
     * <p>
     *
     * @param candleLineBeen K线原始数据
     * @param skillList      技术类型ID列表
     * @return 主图指标结果集合
     */
    List<IndexTransfer> calculateIndexTransferList(List<CandleLine.CandleLineBean> candleLineBeen,
                                                   List<String> skillList, int klineType) {
        try {
            if (skillList.size() > 0) {
                StockBigChartManager manager = mReference.get();
                final List<IndexTransfer> tempList = new ArrayList<>(skillList.size());
                ViewFinance vf = manager != null ? manager.getFinance() : null;
                for (String skillId : skillList) {
                    // Each skill ID yields one IndexTransfer, in list order.
                    IndexTransfer itf = IndexMathTool.getMainIndex(candleLineBeen, skillId, klineType, vf, isTW);
                    tempList.add(itf);
                }
                return tempList;
            } else {
                LogUtils.DEBUG.e(TAG, "calculateIndexTransferList() >>main skill list size=0");
                return new ArrayList<>(0);
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "calculateIndexTransferList() >> " + e.getMessage());
            return new ArrayList<>(0);
        }
    }

    // 复制原数据
    public void copy(List<CandleLine.CandleLineBean> list, KParameter params,
                     int indexKlineType, int klineType, int addIndex, boolean isFirst, boolean isTW) {
        // A null list is ignored entirely, so params and flags keep their previous values too.
        if (list == null) {
            return;
        }
        synchronized (mList) {
            mList.clear();
            mList.addAll(list);
        }
        if (params != null) {
            // A null params keeps the previously copied parameters.
            mKP.copy(params);
        }
        // The field starts at 0, so the first copy flags a calculation unless its klineType is 0;
        // e.g. 0 then 5 flags one, and 5 then 5 does not.
        needCalculateIndex = this.klineType != klineType; // 时机计算
        this.klineType = klineType;
        this.addIndex = addIndex;
        this.isFirst = isFirst;
        this.isTW = isTW;
        this.indexKlineType = indexKlineType;
    }

    /**
     * 获取 主图指标
     *
     * @param usingThisMainSkillList
     * @return
     */
    public List<IndexTransfer> getMainIndexList(List<String> usingThisMainSkillList) {
        synchronized (mMainIndexList) {
            // An empty or null request returns an empty list, not the whole cache.
            if (usingThisMainSkillList == null || usingThisMainSkillList.size() == 0) {
                return new ArrayList<>(0);
            } else {
                // Results follow the requested ID order; IDs with no cached entry are skipped.
                HashMap<String, IndexTransfer> map = toMap(mMainIndexList);
                List<IndexTransfer> list = new ArrayList<>(usingThisMainSkillList.size());
                for (String skillId : usingThisMainSkillList) {
                    if (!TextUtils.isEmpty(skillId) && map.get(skillId) != null) {
                        list.add(map.get(skillId));
                    }
                }
                return list;
            }
        }
    }

    /**
     * 获取副图的指标
     *
     * @return
     */
    public List<IndexResult> getSubIndexList() {
        synchronized (mSubIndexList) {
            // Returns a copy, so callers never see a later rebuild.
            List<IndexResult> list = new ArrayList<>(mSubIndexList.size());
            list.addAll(mSubIndexList);
            return list;
        }
    }

    /**
     * 清除对应的主图指标
     *
     * @param skillId
     */
    public void removeMainIndex(String skillId) {
        synchronized (mMainIndexList) {
            IndexTransfer temp = null;
            // The scan goes to the end, so with duplicate skill types the last match is the one
            // removed, and only one entry is removed per call.
            for (IndexTransfer t : mMainIndexList) {
                if (!TextUtils.isEmpty(skillId) && (t.indexResult != null &&
                        TextUtils.equals(skillId, t.indexResult.getSkillType()))) {
                    temp = t;
                }
            }
            if (temp != null) {
                mMainIndexList.remove(temp);
            }
        }
    }

    public boolean isCalculated() {
        return isCalculated;
    }

    /**
     * Optional hooks for a calculation run. onSkillResult and then onSuccessResult are called on
     * the worker thread, and onNothingResult is called when no run is queued. Returning null or an
     * empty list from usingThis*SkillList falls back to the lists from the copied KParameter.
     */
    public static abstract class AbstractCalculateIndex {
        /**
         * 执行完成后，此方法调用
         */
        public void onSuccessResult() {

        }

        /**
         * 计算指标的输出
         *
         * @param mainList
         * @param subList
         */
        public void onSkillResult(List<IndexTransfer> mainList, List<IndexResult> subList) {

        }


        public void onNothingResult() {

        }

        public List<String> usingThisSubSkillList() {
            return null;
        }


        public List<String> usingThisMainSkillList() {
            return null;
        }
    }
}
