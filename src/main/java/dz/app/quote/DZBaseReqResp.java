/*
 * Common base carrying the main function number mf, the sub-function number sf, the server reqid
 * and session, and a client tag userReqId. The sf codes are grouped by module and reuse values
 * across mf: 100 is both MF_QUOTATION and SF_PUSH_SUBSCRIBE, and 101 is both MF_SEARCH and
 * SF_PUSH_QUOTE_SUBSCRIBE, so a code means something only together with its mf. toString combines
 * mf, sf and the concrete class name.
 */
package dz.app.quote;

import androidx.annotation.NonNull;

/**
 * 请求响应处理基类
 */
public class DZBaseReqResp {
    /**
     * Default mf of every new instance; subclasses or callers overwrite the public field.
     */
    public static final int MF_QUOTATION = 100;

    // 交易所/品种/(交易日历/时间段)
    public static final int SF_STRUCT_MARKETS = 1;
    public static final int SF_STRUCT_SYMBOLS = 2;
    public static final int SF_STRUCT_TRADE_DAY = 3;
    public static final int SF_STRUCT_TRADE_TIME_SCH = 4;
    public static final int MF_BROKER = 7;
    public static final int SF_US_TREND = 120;

    public static final int SF_QUOTE_BROKERS = 22;


    public static final int MF_SEARCH = 101;

    public static final int SF_PUSH_SUBSCRIBE = 100;//套餐接口
    public static final int SF_PUSH_QUOTE_SUBSCRIBE = 101;//行情推送接口
    public static final int SF_PUSH_TICK_SUBSCRIBE = 102;//逐笔成交接口
    public static final int SF_PUSH_BROKER_SUBSCRIBE = 103;//经纪队列接口

    //////////////////////////////////模块扩展///////////////////////////////////////

					        /*
					         * 分层深度股权分析
					         */

    public static final int SF_BROKER_BUY_SELL_VOLUME = 30;
    public static final int SF_BROKER_HOLDING_RATE = 31;


						          /*
						           * 涨跌分析
						           */

    public static final int SF_OTHER_DEAL_STATS = 40;
    public static final int SF_OTHER_UP_DOWN = 41;
    public static final int SF_OTHER_LEADING_STOCK = 42;

						            /*
						             *行情数据
						             */
    public static final int SF_QUOTE_SNAPSHOT = 20;
    public static final int SF_QUOTE_SORTS = 21;

    /*
     *实时K、历史K线
     */
    public static final int SF_QUOTE_KLINE = 23;

    /*
     * 分时
     */
    public static final int SF_QUOTE_HISTORY_TICKS = 24;

    /**
     * 多日走势
     */
    public static final int SF_QUOTE_N_DAY_TREND = 25;


    public static final int SF_HK_DIFF_PRICE_TABLE = 60;
    public static final int SF_HK_BROKER_INFO_QUERY = 61;
    public static final int SF_HK_FIND_DERIVATIVES = 62;
    public static final int SF_HK_FILTER_WARRANT_BULL_BEAR = 63;
    public static final int SF_HK_FIND_FUTURE_DERIVATIVES = 64;
    public static final int SF_HK_HAS_DERIVATIVE_STOCK_LIST = 65;
    public static final int SF_HK_FIND_STOCK_BY_DERIVATIVE = 66;
    /**
     * 港股期权
     */
    public static final int SF_HK_OPTIONS_LIST = 68;
    public static final int SF_HK_OPTIONS_OUTDATED_LIST = 69;
    public static final int SF_HK_OPTIONS_SYMBOLS_QUERY = 70;
    public static final int SF_HK_OPTIONS_COUNT_BY_STOCK = 71;
    public static final int SF_HK_QUERY_AH_SYMBOL_LIST = 75;
    public static final int SF_HK_QUERY_AH_ARD_BY_STOCK = 76;
    public static final int SF_HK_QUERY_ETF_TYPE = 77;
    public static final int SF_HK_QUERY_ETF = 78;

    /**
     * Client-chosen tag kept apart from the server-generated reqid, so it is available before any
     * server reply.
     */
    private String userReqId;


    public String reqid;//请求ID (服务器生成)


    /**
     * 会话ID,校验标记,服务端返回
     */
    public String session = "";

    /**
     * 当前主功能号
     */
    public int mf = MF_QUOTATION;

    /**
     * 当前子功能号
     */
    public int sf = 0;

    public final String getReqIdByServer() {
        return reqid;
    }

    public final String getSession() {
        return session;
    }

    /**
     * The final accessors return the public fields directly, so direct writes to mf or sf show up
     * here.
     */
    public final int getMf2() {
        return mf;
    }

    public final int getSf2() {
        return sf;
    }

    /**
     * 做个标记,当异步返回时,方便监听器过滤
     */
    public final String getUserReqId() {
        return userReqId;
    }

    /**
     * @hide
     */
    public final void setUserReqId(String userReqId) {
        // Plain overwrite; null is accepted, and getUserReqId then returns null.
        this.userReqId = userReqId;
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // For an instance of a subclass named KReq with mf 100 and sf 23, the result is
        // "100/23/KReq".
        builder.append(mf).append("/").append(sf).append("/").append(this.getClass().getSimpleName());
        return builder.toString();
    }
}
