/*
 * Builds one JSON request from a copied list of candlestick bars, an index name, a K-line type and
 * optional fundamentals, and passes its string form to the native TechIndexLibHelper for the
 * calculation. getTotalKlineIndexRequest assembles the top-level object with IndexName and Ltype,
 * a Finance object from getFinanceIndexRequest and a KLine array from getKlineIndexRequest. The
 * public computeTechIndex turns the native reply into an IndexResult through IndexMathTool, while
 * the package-private overload returns the raw reply string. Both catch every Throwable, log it
 * and return null, so callers must handle a null result.
 */
package com.velvono.quote.index;

import android.text.TextUtils;

import com.velvono.http.HttpContentParams;
import com.velvono.quote.chart.canvas.CandleLine;
import com.velvono.quote.entity.ViewFinance;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.zenretor.api.ndk.TechIndexLibHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组装指标计算的请求参数，交给Native层计算
 */
public final class ComputeIndexRequestWrapper {

    /**
     * Private copy of the caller's bars, taken in the constructor, so later changes to the
     * caller's list do not change the request; element order is kept and becomes the order of the
     * KLine array.
     */
    private final List<CandleLine.CandleLineBean> mList;
    private final String mIndexName;
    /**
     * Sent unchanged as Ltype in the request.
     */
    private final int mKlineType;


    /**
     * A null list fails here at once, with the index name in the message; an empty list is
     * accepted, and only the string-returning computeTechIndex rejects it later.
     */
    public ComputeIndexRequestWrapper(List<CandleLine.CandleLineBean> list, String indexName, int ltype) {
        if (list == null) {
            throw new NullPointerException("K线数据集合是null，无法计算" + indexName + "指标数据。");
        }
        mList = new ArrayList<CandleLine.CandleLineBean>(list.size());
        mList.addAll(list);
        this.mIndexName = indexName;
        this.mKlineType = ltype;
    }

    /**
     * With a null finance the request still carries a Finance entry, built from params that had
     * nothing put into them.
     */
    private JSONObject getFinanceIndexRequest(ViewFinance finance) {
        HttpContentParams params = new HttpContentParams();

        /////// 取基本面数据 //////////////////////////////////////
        if (finance == null) {
            return params.get();
        }
        // Every fundamental goes through NumberUtils.checkNaN with 0.0 as the fallback, so each of
        // the thirteen keys is written whenever finance is present.
        params.put("pe", NumberUtils.checkNaN(finance.getPe(), 0.0));
        params.put("AllCapital", NumberUtils.checkNaN(finance.getAllCapital(), 0.0)); // 股本
        params.put("CircCapital", NumberUtils.checkNaN(finance.getCircCapital(), 0.0)); // 流通股本
        params.put("AllAsset", NumberUtils.checkNaN(finance.getAllAsset(), 0.0)); // 资产总额
        params.put("FlowDebt", NumberUtils.checkNaN(finance.getCashFlowPs(), 0.0)); // 每股流动现金
        params.put("PerFund", NumberUtils.checkNaN(finance.getPerFund(), 0.0)); // 每股流动资金
        params.put("BusinessProfit", NumberUtils.checkNaN(finance.getBusinessProfit(), 0.0)); // 每股经营利润
        params.put("PerNoDistribute", NumberUtils.checkNaN(finance.getPerNoDistribute(), 0.0)); // 每股未分配利润
        params.put("PerIncome", NumberUtils.checkNaN(finance.getPerIncome(), 0.0)); // 每股收益
        params.put("PerPureAsset", NumberUtils.checkNaN(finance.getPerPureAsset(), 0.0)); // 每股净资产
        params.put("ChPerPureAsset", NumberUtils.checkNaN(finance.getChPerPureAsset(), 0.0)); // 净资产收益率
        params.put("DorRightRate", NumberUtils.checkNaN(finance.getDorRightRate(), 0.0)); // 供权除息的计算
        params.put("IncomeSeason", NumberUtils.checkNaN(finance.getIncomeSeason(), 0.0)); // 每季收益

        /////////////////////////////////////////////////////////

        return params.get();
    }

    private JSONArray getKlineIndexRequest() {
        JSONArray array = new JSONArray();

        /////// 取K线数据 ///////////////////////////
        for (int i = 0; i < mList.size(); i++) {
            HttpContentParams params = new HttpContentParams();
            // The timestamp is divided by 1000 to turn milliseconds into seconds, and every bar
            // value is sent as a string by concatenating it with "".
            params.put("Time", mList.get(i).getTimeMills() / 1000 + "");
            params.put("Open",  mList.get(i).getOpenPrice() + "");
            params.put("High", mList.get(i).getHeightPrice() + "");
            params.put("Low", mList.get(i).getLowPrice() + "");
            params.put("Close",  mList.get(i).getClosePrice() + "");
            params.put("Vol", mList.get(i).getVolume() + "");
            params.put("Amo", mList.get(i).getAmount() + "");

            // One object per bar, appended in list order.
            array.put(params.get());
        }

        ////////////////////////////////////////
        return array;
    }

    private JSONObject getTotalKlineIndexRequest(ViewFinance finance) {
        HttpContentParams params = new HttpContentParams();
        params.put("IndexName", mIndexName);
        params.put("Ltype", mKlineType);
        params.put("Finance", getFinanceIndexRequest(finance));
        params.put("KLine", getKlineIndexRequest());

        return params.get();
    }

    /**
     * isNeedPredict is passed straight to IndexMathTool.getIndexResult together with the native
     * reply string.
     */
    public IndexResult computeTechIndex(final ViewFinance finance, final boolean isNeedPredict) {
        IndexResult result = null;
        try {
            result = IndexMathTool.getIndexResult(
                    TechIndexLibHelper.computeTechIndex(getTotalKlineIndexRequest(finance).toString()), isNeedPredict);
            // When the parsed result carries no index name, the requested name is filled in and
            // the max/min range is set to 100.0 and 0.0 as starting values.
            if (TextUtils.isEmpty(result.getSkillType())) {
                result.setSkillType(mIndexName);
                // 结果中没有指标名时，手动补上指标名和最大最小值的初始值
                result.setMaxMin(100.0, 0.0);
            }
        } catch (Throwable e) {
            // Any failure, from building the JSON through the native call to parsing, is logged
            // here and null is returned.
            LogUtils.ERROR.e("指标计算", "计算指标异常，原因是：" + e, e);
        }
        return result;
    }

    /**
     * Returns the native reply unparsed; an empty bar list is thrown as IllegalArgumentException
     * and caught below, so the caller gets null rather than an exception.
     */
    String computeTechIndex(ViewFinance finance) {
        String result = null;
        try {
            if (mList == null || mList.isEmpty()) {
                throw new IllegalArgumentException("缺少K线数据，无法计算指标!");
            }
            result = TechIndexLibHelper.computeTechIndex(getTotalKlineIndexRequest(finance).toString());
        } catch (Throwable e) {
            LogUtils.ERROR.e("指标", "计算指标异常，原因是：" + e.getMessage(), e);
        }
        return result;
    }

}
