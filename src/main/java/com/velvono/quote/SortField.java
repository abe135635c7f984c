/*
 * Sort-field codes and sort-direction values for market lists. Field codes fall into groups: 1–3
 * for basic price fields, 101–152 for the ERSE-prefixed fields and 201–216 for the EBS-prefixed
 * ones. The ERSE codes are not declared in numeric order, so nothing should rely on declaration
 * order. Direction has two encodings that are not interchangeable: the strings "D", "A" and "N",
 * and the ints ASC 0, DESC 1 and NONE 2, where "not sorted" is 2 rather than 0.
 */
package com.velvono.quote;

/**
 * 用于 市场 排序字段
 */
public interface SortField {
    /**
     * 涨跌百分比
     */
    int FIELD_RISE_PCT = 1;
    /**
     * 涨跌额
     */
    int FIELD_RISE_VALUE = 2;
    /**
     * 最新价
     */
    int FIELD_PRICE_NEW = 3;

    /**
     * int	加权均涨
     */
    int FIELD_EBSAvgRise = 201;
    /**
     * int	加权涨幅
     */
    int FIELD_EBSWeightRise = 202;
    /**
     * int	涨跌额
     */
    int FIELD_EBSChange = 203;
    /**
     * int	最新市盈率
     */
    int FIELD_EBSPeRatio = 204;
    /**
     * int	成交股数
     */
    int FIELD_EBSTotalQty = 205;
    /**
     * int	总市值
     */
    int FIELD_EBSTotalMarketValue = 206;
    /**
     * int	总流值
     */
    int FIELD_EBSTotalCircleValue = 207;
    /**
     * int	相对所有本指数
     */
    int FIELD_EBSIndexRise = 208;

    /**
     * 近一周
     */
    int FIELD_EBSWeekRise = 209;

    /**
     * 近一个月
     */
    int FIELD_EBSMonthRise = 210;

    /**
     * 年涨幅
     */
    int FIELD_EBSAnnualRise = 211;

    /**
     * 近三日
     */
    int FIELD_EBS3DayRise = 212;
    /**
     * 近五日
     */
    int FIELD_EBS5DayRise = 213;
    /**
     * 近十日
     */
    int FIELD_EBS10DayRise = 214;
    /**
     * 近二十日
     */
    int FIELD_EBS20DayRise = 215;

    /**
     * 代码名字成分股特有
     */
    int FIELD_EBSNameCode = 216;

    /**
     * 特大单买量
     */
    int FIELD_ERSEExBigBuyVol = 101;

    /**
     * 大单买量
     */
    int FIELD_ERSEBigBuyVol = 103;

    /**
     * 特大单买额
     */
    int FIELD_ERSEExBigBuyAmount = 111;

    /**
     * 大单买额
     */
    int FIELD_ERSEBigBuyAmount = 113;

    // 卖单
    /**
     * 特大单卖量
     */
    int FIELD_ERSEExBigSellVol = 102;
    /**
     * 特大单卖额
     */
    int FIELD_ERSEExBigSellAmount = 112;
    /**
     * 大单卖量
     */
    int FIELD_ERSEBigSellVol = 104;
    /**
     * 大单卖额
     */
    int FIELD_ERSEBigSellAmount = 114;
    /**
     * 中单买量
     */
    int FIELD_ERSEMidBuyVol = 105;

    /**
     * 中单买额
     */
    int FIELD_ERSEMidBuyAmount = 115;

    /**
     * 中单卖量
     */
    int FIELD_ERSEMidSellVol = 106;

    /**
     * 中单卖额
     */
    int FIELD_ERSEMidSellAmount = 116;

    /**
     * 小单买量
     */
    int FIELD_ERSESmallBuyVol = 107;

    /**
     * 小单买额
     */
    int FIELD_ERSESmallBuyAmount = 117;

    /**
     * 小单卖量
     */
    int FIELD_ERSESmallSellVol = 108;

    /**
     * 小单卖额
     */
    int FIELD_ERSESmallSellAmount = 118;

    /**
     * Fills code 109, between the small-order codes and the net-amount codes; 820 holds its sell
     * counterpart.
     */
    int FIELD_ERSEMnSBuyVol = 109;

    /**
     * Code 110, the sell counterpart of 109.
     */
    int FIELD_ERSEMnSSellVol = 110;

    /**
     * 特大单净额
     */
    int FIELD_ERSEExBigNetAmount = 119;

    /**
     * 大单净额
     */
    int FIELD_ERSEBigNetAmount = 120;

    /**
     * 中单净额
     */
    int FIELD_ERSEMidNetAmount = 121;

    /**
     * 小单净额
     */
    int FIELD_ERSESmallNetAmount = 122;

    /**
     * 总买额
     */
    int FIELD_ERSETotalBuyAmount = 123;

    /**
     * 总卖额
     */
    int FIELD_ERSETotalSellAmount = 124;

    /**
     * 特大单净额变化
     */
    int FIELD_ERSEExBigChange = 125;
    /**
     * 大单净额变化
     */
    int FIELD_ERSEBigChange = 126;

    /**
     * 大单买净额变化
     */
    int FIELD_ERSEBigBuyChange = 127;

    /**
     * 成交笔数
     */
    int FIELD_ERSETradeCounts = 128;

    /**
     * 平均成交金额
     */
    int FIELD_ERSEAmountPerTrade = 129;

    /**
     * 平均成交量
     */
    int FIELD_ERSEStockPerTrade = 130;

    /**
     * 买方力道
     */
    int FIELD_ERSEBuyRate = 131;

    /**
     * 卖方力道
     */
    int FIELD_ERSEShort = 132;

    /**
     * 多空差
     */
    int FIELD_ERSEMid = 133;

    /**
     * 特大单净买量
     */
    int FIELD_ERSEExBigNetBuyVol = 134;

    /**
     * 特大单净买占比
     */
    int FIELD_ERSEExBigNetAmountProportion = 135;

    /**
     * 特大单总净买额
     */
    int FIELD_ERSEExBigNetTotalAmount = 136;

    /**
     * 特大单总净买占比
     */
    int FIELD_ERSEExBigNetTotalAmountProportion = 137;

    /**
     * 大单净买占比
     */
    int FIELD_ERSEBigNetAmountProportion = 138;

    /**
     * 大单总净买额
     */
    int FIELD_ERSEBigNetTotalAmount = 139;

    /**
     * 大单总净买占比
     */
    int FIELD_ERSEBigNetTotalAmountProportion = 140;

    /**
     * 中单净买占比
     */
    int FIELD_ERSEMidNetAmountProportion = 141;

    /**
     * 中单总净买额
     */
    int FIELD_ERSEMidNetTotalAmount = 142;

    /**
     * 中单总净买占比
     */
    int FIELD_ERSEMidNetTotalAmountProportion = 143;

    /**
     * 小单净买占比
     */
    int FIELD_ERSESmallNetAmountProportion = 144;

    /**
     * 小单总净买额
     */
    int FIELD_ERSESmallNetTotalAmount = 145;

    /**
     * 小单总净买占比
     */
    int FIELD_ERSESmallNetTotalAmountProportion = 146;

    /**
     * 主力净买占比
     */
    int FIELD_ERSEMainMasukuraProportion = 147;

    /**
     * 净流入
     */
    int FIELD_ERSEChange = 148;

    /**
     * 主力流入
     */
    int FIELD_ERSEMoneyIn = 149;

    /**
     * 主卖占比
     */
    int FIELD_ERSESellRate = 150;

    /**
     * 主买量
     */
    int FIELD_ERSEBuyVol = 151;

    /**
     * 主卖量
     */
    int FIELD_ERSESellVol = 152;

    /**
     * Written in hexadecimal, unlike the other fields; its value does not collide with any other
     * field code here. The direction strings below are used where the string encoding is expected,
     * and the ints further down where the int encoding is expected.
     */
    int FIELD_STOCK_CODE = 0x036;
    // 降序
    String SORT_DOWN = "D";
    // 升序
    String SORT_UP = "A";
    // 不排
    String SORT_NONE = "N";

    /**
     * 不排序
     *
     */
    int NONE = 2;
    /**
     * ASC
     */
    int ASC = 0;
    /**
     * DESC
     */
    int DESC = 1;
}
