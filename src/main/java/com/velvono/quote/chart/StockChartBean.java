/*
 * Holds chart data points in an insertion-ordered set that drops duplicates by equals and
 * hashCode, together with reference prices (previous close, previous settlement and a
 * yesterday-close string) and four public flags. Points enter through the addAll overloads or
 * setDataSet, and iterator hands each one to a callback in insertion order.
 */
package com.velvono.quote.chart;

import com.velvono.common.TCallback;

import java.util.AbstractSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * <p>单个数据的列表</p>
 */
public class StockChartBean<T> {
    /**
     * An element added again keeps its first position.
     */
    private final AbstractSet<T> dataSet;
    //昨收
    private String yesterdayClose = "0";
    //日内 前收盘
    private double prevClose = Double.NaN;
    //前结算价
    private double prevSettle = Double.NaN;
    public boolean isAll = false;
    public boolean isPrev = false;
    public boolean isPost = false;
    public boolean isIn = false;

    public StockChartBean() {
        // 使用有序set集合去除重复数据
        dataSet = new LinkedHashSet<>();
    }

    public void addAll(List<T> values) {
        // The copy removes duplicates inside the list; adding it then skips elements already held.
        dataSet.addAll(new LinkedHashSet<>(values));
    }

    /**
     * 遍历dataset
     *
     * @param callback 具体处理的回调
     */
    public void iterator(TCallback<T> callback) {
        if (!isEmpty() && callback != null) {
            for (T data : dataSet) {
                // Every element receives 0 and "" as the callback's extra arguments.
                callback.nextStep(data, 0, "");
            }
        }
    }


    /**
     * 设置列表
     *
     * @param datum 数据列表
     */
    public void setDataSet(AbstractSet<T> datum) {
        // Clears before copying, so passing this bean's own getDataSet() leaves it empty.
        dataSet.clear();
        dataSet.addAll(datum);
    }

    public void addAll(AbstractSet<T> datum) {
        dataSet.addAll(datum);
    }

    public void addAll(StockChartBean<T> dataSet) {
        if (dataSet != null) {
            this.dataSet.addAll(dataSet.getDataSet());
        }
    }

    public void clear() {
        this.dataSet.clear();
    }

    public AbstractSet<T> getDataSet() {
        // Returns the live set, so changes made through it change this bean.
        return dataSet;
    }

    public double getPrevClose() {
        return prevClose;
    }


    /**
     * @return 前结算价
     */
    public double getPrevSettle() {
        return prevSettle;
    }

    public String getYesterdayClose() {
        return yesterdayClose;
    }

    public boolean isEmpty() {
        return dataSet.isEmpty();
    }


    /**
     * 主要针对 数据 是空 ，而且昨收也是空的情况
     *
     * @return true 是空 false 不是
     */
    public boolean isEmptyData() {
        // A previous close of 0 counts as data; only NaN with no points returns true.
        return Double.isNaN(prevClose) && isEmpty();
    }

    public void setPrevClose(double prevClose) {
        this.prevClose = prevClose;
    }

    public void setPrevSettle(double prevSettle) {
        this.prevSettle = prevSettle;
    }

    public void setYesterdayClose(String yesterdayClose) {
        this.yesterdayClose = yesterdayClose;
    }

    public int size() {
        return dataSet.size();
    }
}
