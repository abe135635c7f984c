/*
 * Declares the financial figures shown for a security: capital and market values, 20-day averages,
 * the 52-week range, dividend, warrant figures, P/E variants, yearly highs and lows, and per-share
 * values. Numbers are Double, and the few text fields are nullable strings. pe is the only mutable
 * member, so any implementation must supply a setter for it, while every other member is
 * read-only.
 */
package com.velvono.quote.entity

/**
 * 财务数据 view
 */
interface ViewFinance {

    /**
     * 总资产
     */
    val allAsset: Double

    /**
     * 流通市值
     */
    val circValue: Double

    /**
     * 津贴率
     */
    val dorRightRate: Double

    /**
     * 流通股本
     */
    val circCapital: Double

    /**
     * 总股本
     */
    val allCapital: Double

    /**
     * 市值
     */
    val marketCap: Double

    /**
     * 近20日平均成交额
     */
    val avgTurnover: Double

    /**
     * 近20日平均成交量
     */
    val avgVolume: Double

    /**
     * 认购比率
     */
    val subscriptionRate: Double

    /**
     * 52周高
     */
    val weekHigh52: Double

    /**
     * 52周低
     */
    val weekLow52: Double

    /**
     * 每股股息
     */

    val dividendPs: Double


    /**
     * 权证数量
     */
    val warrantInMarket: Double

    /**
     * 权证比例
     */
    val warrantInMarketPercent: Double

    /**
     * 动态市盈率
     */
    var pe: Double

    /**
     * 静态市盈率
     */
    val peStatic: Double

    /**
     * 市盈率TTM
     */
    val peTTM: Double

    /**
     * 成交额
     */
    val turnover: Double


    /**
     * 上一个交易日
     */
    val lastTradeDay: String?

    /**
     * 最近交易报价
     */
    val lastPe: Double

    /**
     * 季度收益
     */
    val incomeSeason: Double

    /**
     * 上一年末季度
     */
    val yearEnd: String?

    /**
     * 报告日期
     */
    val reportDate: String?

    /**
     * 每股收益
     */
    val perIncome: Double

    /**
     * 年度最高 价
     */
    val yearHigh: Double

    /**
     * 年度最高 pe
     */

    val yearHighPe: Double


    /**
     * 年度最高 收益
     */
    val yearHighYield: Double

    /**
     * 年度最低 价
     */
    val yearLow: Double


    /**
     * 年度最低 pe
     */

    val yearLowPe: Double

    /**
     * 年度最低 收益
     */
    val yearLowYield: Double

    /**
     * 年度收益
     */
    val yearYield: Double


    /**
     * 指数权重
     */
    val indexWeight: Double

    /**
     * 展示单位
     */
    val showUnit: String?

    /**
     * 指数名称
     */
    val indexName: String?

    val indexSp: Double

    /**
     * The members from here to the end have no description in this interface, so their units and
     * meaning come only from the code that implements it.
     */
    val premium: Double

    val delta: Double

    val provisionForBadDebt: Double

    val perFund: Double

    val breakEven: Double

    val businessProfit: Double

    val shareHolderEquity: Double

    val perNoDistribute: Double

    val perPureAsset: Double

    val chPerPureAsset: Double

    val leverageRatio: Double

    /**
     * leverageRatio and leverage are separate values; nothing in this interface relates one to the
     * other.
     */
    val leverage: Double

    val stretchBand: Double

    val cashFlowPs: Double

    val cashPs: Double

    val debtPs: Double

}
