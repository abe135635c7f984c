/*
 * Holds the paging, sort and option values of one quote request. MoreHotStockQuoteFragment fills
 * begin, count, getQuote, desc and sortFieldType, then sends the Parameter keyed by hot type.
 */
package com.dz.app.main.market.fragment;

import com.dz.app.base.SimpleStock;

import java.util.ArrayList;
import java.util.List;

public class Parameter {

    /**
     * 请求行情数据的起始位置
     */
    public int begin = 0;

    /**
     * 请求行情数据的数量
     */
    public int count = 20;

    /**
     * 是否获取行情数据，1代表获取
     */
    public int getQuote = 1;

    /**
     * 请求排序字段
     */
    public int sortFieldType = 3;

    /**
     * 排序 1表示从大到小, 0表示从小到大
     */
    public int desc = 0;

    public int reqid = 1;

    /**
     * 证书 暂未使用
     */
    public String session = "";

    public int getSystemInfo = 1;

    public List<SimpleStock> stocks = new ArrayList<>(0);

}
