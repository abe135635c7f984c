package com.velvono.quote;

/**
 * 行情请求类型
 */
public interface RequestType {
    /**
     * 请求市场状态
     */
    int reqtypeMarket = 0x0032;
    /**
     * 请求K线图
     */
    int reqtypeKLine = 0x0096;
    /**
     * 请求分时图
     */
    int reqtypeTrend = 0x0098;
    /**
     * K线/分时图 获取 请求的 交易时间相关信息 ( 用于 补点运算)
     */
    int reqtypeGetTradeTime = 0x003B;

    /**
     * 五日分钟线
     */
    int reqtypeFiveDayTrend = 0x009E;

}
