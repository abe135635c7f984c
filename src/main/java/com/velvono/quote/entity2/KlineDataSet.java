/*
 * Holds one security's K-line series, either filled by Gson through the annotated JSON names or
 * built from a ViewKlineDataSet. getKey combines market and code so the set can be looked up
 * through KeyMark.
 */
package com.velvono.quote.entity2;

import com.velvono.common.KeyMark;
import com.velvono.quote.entity.ViewKlineData;
import com.velvono.quote.entity.ViewKlineDataSet;
import com.velvono.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * K线数据类
 */
public class KlineDataSet implements Serializable, KeyMark {

    @SerializedName("code")
    public String code;             // 股票代码
    @SerializedName("market")
    public int    market;           // 市场ID
    @SerializedName("klinetype")
    public int    klineType;        // k线类型
    @SerializedName("weight")
    public int    weight;
    public String         serverTime;
    public List<NewCandleLineBean> klines;
    @SerializedName("lastoldtime")
    public String         lastOldTime;    // k线数据中最后一个的时间字符串

    /**
     * Copies the identity fields and converts each ViewKlineData into a NewCandleLineBean in the
     * same order. serverTime and lastOldTime stay null on this path.
     */
    public KlineDataSet(ViewKlineDataSet dataSet) {
        code = dataSet.getCode();
        market = dataSet.getMarketId();
        klineType = dataSet.getKlineType();
        weight = dataSet.getWeight();
        List<ViewKlineData> list = dataSet.getKlineDataList();
        klines = new ArrayList<NewCandleLineBean>(list.size());

        NewCandleLineBean bean;
        for (ViewKlineData data : list) {
            bean = new NewCandleLineBean(data);
            klines.add(bean);
        }
    }

    public KlineDataSet() {
    }

    @Override
    public String getKey() {
        return UIUtils.getKey(market, code);
    }
}
