/*
 * Callback for a kline-type-change calculation: it sends the computed main and sub results to the
 * weakly held manager for one KlineCell and supplies that cell's skill lists. When the manager or
 * the cell is gone, it reports onNothingResult instead.
 */
package com.velvono.quote.chart.presenter;

import com.velvono.quote.index.IndexResult;
import com.velvono.quote.index.IndexTransfer;

import java.lang.ref.WeakReference;
import java.util.List;

class DefaultCalculateIndexAdapter extends CalculateIndexCache.AbstractCalculateIndex {

    private final WeakReference<StockBigChartManager> mManager;
    private final StockBigChartManager.KlineCell mCell;

    DefaultCalculateIndexAdapter(StockBigChartManager manager, StockBigChartManager.KlineCell cell) {
        this.mManager = new WeakReference<>(manager);
        this.mCell = cell;
    }

    @Override
    public void onSkillResult(List<IndexTransfer> mainList, List<IndexResult> subList) {
        StockBigChartManager manager = mManager.get();
        StockBigChartManager.KlineCell kc = mCell;
        if (kc != null && manager != null) {
            // Main results go in with the cell's candles and position, then each sub result is
            // applied by its own skill type.
            manager.updateKData(kc.candleList, mainList, kc.klineType, kc.addIndex, kc.isFirst, false);
            for (IndexResult ir : subList) {
                manager.calculateSubSkillIndex(kc.candleList, ir, ir.getSkillType(), kc.addIndex, kc.isFirst);
            }
        } else {
            onNothingResult();
        }
    }


    @Override
    public List<String> usingThisSubSkillList() {
        StockBigChartManager manager = mManager.get();
        if (manager != null && mCell != null) {
            // Sub skills are filtered through the manager, while main skills come straight from
            // the cell.
            return manager.getNewSkillListBy(mCell.kp.subSkillList, false);
        }
        return null;
    }

    @Override
    public List<String> usingThisMainSkillList() {
        return mCell != null ? mCell.mainSkillList : null;
    }

}
