/*
 * Holds one symbol's intraday trend points with its previous close, settle and reference prices,
 * trade day and server time. The constructor copies these from a ViewTrendDataSet and turns each
 * ViewTrendData into a TrendData carrying the set's previous close. The pre-, post-, in- and
 * all-session flags are read only when the source is a US trend set; for other sources they stay
 * false. getKey keys the set by market and code.
 */
package com.velvono.quote.entity2;

import com.velvono.common.KeyMark;
import com.velvono.quote.entity.ViewTrendData;
import com.velvono.quote.entity.ViewTrendDataSet;
import com.velvono.quote.entity.ViewUSTrendDataSet;
import com.velvono.quote.entity.ViewUSTrendRange;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrendDataSet implements KeyMark {
    /**
     * Stays null with the no-argument constructor.
     */
    public List<TrendData> trends;
    @SerializedName("market")
    public int market;
    @SerializedName("code")
    public String code;
    @SerializedName("prevclose")
    public double prevClose;
    @SerializedName("prevsettle")
    public double prevSettle;
    @SerializedName("prevReferPrice")
    public double prevReferPrice;
    @SerializedName("day")
    public String day;
    public String serverTime;

    public boolean isPrev = false;
    public boolean isPost = false;
    public boolean isIn = false;
    public boolean isAll = false;
    public int reqId;

    public TrendDataSet() {
    }

    public TrendDataSet(ViewTrendDataSet dataSet) {
        this.market = dataSet.getMarketId();
        this.code = dataSet.getCode();
        this.prevClose = dataSet.getPrevClose();
        this.prevSettle = dataSet.getPrevSettle();
        this.prevReferPrice = dataSet.getPrevReferPrice();
        // Reformats the yyyyMMdd trade day into yyyy-MM-dd HH:mm:ss.
        this.day = DateTimeUtils.formatDate(dataSet.getTrendDataTradeDay(), "yyyyMMdd", "yyyy-MM-dd HH:mm:ss");
        this.serverTime = dataSet.getTime();
        List<ViewTrendData> trendDataList = dataSet.getTrendDataList();
        // The source list must not be null, since size() is read before the loop.
        int size = trendDataList.size();
        trends = new ArrayList<>(size);
        for(ViewTrendData viewTrendData : trendDataList) {
            TrendData t = new TrendData(viewTrendData, prevClose);
            trends.add(t);
        }
        if(dataSet instanceof ViewUSTrendDataSet) {
            ViewUSTrendRange range = ((ViewUSTrendDataSet) dataSet);
            isPost = range.isPost();
            isPrev = range.isPrev();
            isIn = range.isIn();
            isAll = range.isAll();
        }
    }

    @Override
    public String getKey() {
        return UIUtils.getKey(market, code);
    }
}
