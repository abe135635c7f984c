/*
 * Holds one detailed quote snapshot for a symbol that `DZSymbolEx` identifies: prices, volumes, 12
 * levels of bid and ask depth, auction and circuit-breaker bounds, pre-market and post-market
 * figures, and a large set of fundamentals. Most double and float fields start as NaN so that "not
 * yet received" differs from a real zero. The int, long, boolean and String fields keep the Java
 * defaults (0, false, null). `copy` merges a push update into this object by sending the push bean
 * through JSON and into the inherited `parseSkipNullValue`. The state getters and `toString` turn
 * the integer `quote_state` and `trade_state` codes into readable labels.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZUtils;

/**
 * 行情详细数据
 */
public class DZQuoteSnapshots extends DZSymbolEx {

    /**
     * Merges a push snapshot into this object instead of replacing the object, so fields already
     * set here stay, unless the parse step overwrites them.
     */
    public void copy(DZQuotePushSnapshots dzQuotePushSnapshots) {
        // A null push bean is ignored, and the call then leaves this snapshot unchanged.
        if (null != dzQuotePushSnapshots) {
            // The push bean is serialized with `DZUtils.toJsonByClassBaseType`, and the JSON text
            // is fed to `parseSkipNullValue`. The two beans are therefore matched by JSON key, not
            // by Java type, so a field reaches this object only when its serialized name equals a
            // field name here.
            parseSkipNullValue(DZUtils.toJsonByClassBaseType(dzQuotePushSnapshots));
        }
    }

    public String c_diff_ed_count;
    public String trade_day;        //交易日
    public int c_opt_us_eu;
    /**
     * NaN works as the "missing" marker, so callers must test with `Double.isNaN`, because `==`
     * against NaN is always false. For example, an empty `prev_close` makes any change computed as
     * `now - prev_close` come out NaN rather than a wrong number.
     */
    public double now = Double.NaN, open = Double.NaN, high = Double.NaN, low = Double.NaN, guide_price = Double.NaN, avg = Double.NaN, settle = Double.NaN, prev_close = Double.NaN, prev_settle = Double.NaN, prev_refer_price = Double.NaN; //最新价 开盘价 最高价 最低价 指示性收盘价 平均价 结算价 前收 前结算 前收盘参考价
    public String show_unit;        //金额单位
    public String time;             //最新成交时间
    public double amount = Double.NaN;              // 成交金额
    /**
     * These are longs with no NaN marker, so 0 means either "no volume" or "not yet received".
     * `toString` does not print them.
     */
    public long cur_volume, volume; //最新成交量 总成交量
    public String turnover;         //周转率 (%)
    public float volume_rate = Float.NaN;                       //量比
    public float strong_rate = Float.NaN;                       //委比
    public double buy_volume = Double.NaN, sell_volume = Double.NaN;            //买盘总量 卖盘总量
    /**
     * The broker fields share the 0 to 11 suffix with the `buy_price_*` and `sell_price_*` levels
     * below, and they start at 0 rather than a missing marker.
     */
    public int buy_broker_0, buy_broker_1, buy_broker_2, buy_broker_3, buy_broker_4, buy_broker_5, buy_broker_6, buy_broker_7, buy_broker_8, buy_broker_9, buy_broker_10, buy_broker_11;
    public int sell_broker_0, sell_broker_1, sell_broker_2, sell_broker_3, sell_broker_4, sell_broker_5, sell_broker_6, sell_broker_7, sell_broker_8, sell_broker_9, sell_broker_10, sell_broker_11;
    public float pe = Float.NaN;                        //市盈率 (动)
    public float trade_rate = Float.NaN;                       //换手率 (%)
    public double money_in = Double.NaN;                            //资金流入: >0 表示流入, <0 表示流出
    public float rise_rate = Float.NaN;                        //涨速 (%)
    public double sell_amount = Double.NaN, buy_amount = Double.NaN;          //委卖总额 委买总额
    public String last_trade_day;    //最后交易日

    /**
     * Suffix 0 is the first bid level, so `buy_price_11` is level 12. Each price pairs with the
     * `buy_volume_*` field of the same suffix.
     */
    public double buy_price_0 = Double.NaN, buy_price_1 = Double.NaN, buy_price_2 = Double.NaN, buy_price_3 = Double.NaN, buy_price_4 = Double.NaN, buy_price_5 = Double.NaN, buy_price_6 = Double.NaN, buy_price_7 = Double.NaN, buy_price_8 = Double.NaN, buy_price_9 = Double.NaN, buy_price_10 = Double.NaN, buy_price_11 = Double.NaN;
    //从0开始 买进价1~买进价12
    public double buy_volume_0 = Double.NaN, buy_volume_1 = Double.NaN, buy_volume_2 = Double.NaN, buy_volume_3 = Double.NaN, buy_volume_4 = Double.NaN, buy_volume_5 = Double.NaN, buy_volume_6 = Double.NaN, buy_volume_7 = Double.NaN, buy_volume_8 = Double.NaN, buy_volume_9 = Double.NaN, buy_volume_10 = Double.NaN, buy_volume_11 = Double.NaN;
    //买进量1~买进量12
    public double sell_price_0 = Double.NaN, sell_price_1 = Double.NaN, sell_price_2 = Double.NaN, sell_price_3 = Double.NaN, sell_price_4 = Double.NaN, sell_price_5 = Double.NaN, sell_price_6 = Double.NaN, sell_price_7 = Double.NaN, sell_price_8 = Double.NaN, sell_price_9 = Double.NaN, sell_price_10 = Double.NaN, sell_price_11 = Double.NaN;
    //卖出价1~卖出价12
    public double sell_volume_0 = Double.NaN, sell_volume_1 = Double.NaN, sell_volume_2 = Double.NaN, sell_volume_3 = Double.NaN, sell_volume_4 = Double.NaN, sell_volume_5 = Double.NaN, sell_volume_6 = Double.NaN, sell_volume_7 = Double.NaN, sell_volume_8 = Double.NaN, sell_volume_9 = Double.NaN, sell_volume_10 = Double.NaN, sell_volume_11 = Double.NaN;
    //卖出量1~卖出量12

    public String post_time;         //盘后时间
    public String prev_trade_day;
    public String prev_time;

    public double net_hold = Double.NaN;
    public double auction_price = Double.NaN, auction_vol = Double.NaN, auction_no_match_vol = Double.NaN;
    //集合竞价时的虚拟匹配价格、虚拟匹配量、虚拟未匹配量
    public double auction_ref_price = Double.NaN, auction_low_price = Double.NaN, auction_up_price = Double.NaN;
    //集合竞价的虚拟参考价、虚拟下限价、虚拟上限价
    public double fuse_ref_price = Double.NaN, fuse_low_price = Double.NaN, fuse_up_price = Double.NaN; //熔断的参考价 熔断的价格下限 熔断的价格上限
    public double rise_limit = Double.NaN, fall_limit = Double.NaN;        //涨停价 跌停价
    /**
     * Only 1, 2 and 3 get their own label in `getTradeStateByImpl`; 0 and any other value show as
     * normal.
     */
    public int trade_state;         //交易状态 0:正常 1:熔断 2:熔断到闭市 3:其它原因的临时停牌
    /**
     * Holds a `DZQuoteState` code. The Java default 0 is `QSNone`, which `getQuoteStateByImpl`
     * turns into an empty string.
     */
    public int quote_state;                        //行情状态, 取值见 DZQuoteState
    public int trade_count;
    public int index_up_count;      //成分股上涨
    public int index_down_count;    //成分股下跌
    public int index_equ_count;     //成分股持平
    public String index_name;       //名称
    public String index_weight;     //权重
    public double market_value = Double.NaN;        //总市值
    /**
     * This is a boxed `Double`, unlike the primitive `market_value`, so it can also be null.
     * Unboxing it in arithmetic while it is null would throw a `NullPointerException`.
     */
    public Double circ_value = Double.NaN;          //流通市值
    public String currency_code;    //币种
    public String avg_turnover, avg_volume; //平均成交额 平均成交量
    public float pe_static = Float.NaN;             //静态市盈率
    public float per_fund = Float.NaN;
    public double history_high = Double.NaN, history_low = Double.NaN;
    //历史最高价,历史最低价
    public double week52_high = Double.NaN, week52_low = Double.NaN, year_high = Double.NaN, year_low = Double.NaN; //52周最高价 52周最低价 年内最高价 年内最低价
    public String report_date;
    public String dividend_ps;
    public String invest;
    public String loans;
    public String deposits;
    public String cost_2_income;
    public String other_income;
    public String ro_avg_loans;
    public String ro_avg_deposits;
    public String interest_on_loans;
    public String interest_cap;
    public String interest_income;
    public String profit_before_tax;
    public String tax;
    public String business_profit;
    public String other_liab;
    public String other_asset;
    public String long_debt;
    public String long_debt_2_equity;
    public String all_asset;
    public String all_debt_2_capex;
    public String all_debt_2_equity;
    public String deposit_2_total_asset;
    public String cur_asset_2_deposit;
    public String loan_2_deposit;
    public String loan_2_equity;
    public String deposit_2_equity;
    public String loan_2_total_asset;
    public String provision_for_bad_debt;
    public double c_diff_r_p_rate = Double.NaN;
    public double c_eff_leverage_ratio = Double.NaN;
    public double c_high_low_water = Double.NaN;
    public double f_asset_size = Double.NaN;
    public double f_issue_size = Double.NaN;
    public double f_div_y = Double.NaN;
    public double f_nav = Double.NaN;
    public double f_regular_pay = Double.NaN;
    /**
     * `order_rate` and `order_diff` are also boxed `Double`s that start as NaN but can hold null.
     */
    public Double order_rate = Double.NaN;
    public Double order_diff = Double.NaN;


    public double main_buy = Double.NaN;    //主力买入

    public String year_end;    //年结
    public String year_yield; //年收益
    public double month_rise = Double.NaN;    //月涨幅
    public double year_rise = Double.NaN;    //年涨幅
    public String sretch_band; //区间
    public String pecial_item; //特殊事件
    public String depreciation; //折旧
    public String current_asset; //流动资产
    public String fix_asset; //固定资产
    public String derivative_asset; //衍生资产
    public String inventory; //存货
    public String cash_and_short_term_fund; //现金及短期资金
    public String short_debt; //短期债务
    public String flow_debt; //流动债务
    public String shareholder_equity; //股东权益
    public String operat_expense; //经营开支
    public String market_cap; //市值

    public String ma10;
    public String ma20;
    public String ma50;
    public String ma90;
    public String ma250;
    public String delta;
    public String contract_size;
    public String leverage;
    public String break_even;
    public String ch_per_pure_asset;


    public String year_high_yield;   //最高回报率
    public String year_low_yield;	//最低回报率
    public String year_high_pe;
    public String year_low_pe;

    public double c_delta = Double.NaN;           //Delta值
    public double c_break_even_price = Double.NaN;//盈亏平衡点
    public String cash;              //现金
    public String last_price_2_cash_ps;
    public String last_price_2_debt_ps;
    public String last_price_2_pa;
    public String circ_capital;     //流通股本
    public String all_capital;      //总股本
    public double day_chg_hold = Double.NaN;     //持货量变化(日)
    public double c_intrinsic_value = Double.NaN;//内在价值
    public double c_time_value = Double.NaN;     //时间值
    public float capital_adequacy_ratio = Float.NaN;//资本充足比率(%)
    public String net_debt_2_equity;
    public String shareholder_to_profit;
    public double c_opt_iv = Double.NaN;          //隐含波幅(%)
    public double c_mid_price = Double.NaN;       //中间价
    public double c_leverage_ratio = Double.NaN;  //杠杆比率
    public String deposit_growth;    //存款增长率
    public String loan_growth;       //贷款增长率
    public float current_ratio = Float.NaN;     //流动比率
    public float leverage_ratio = Float.NaN;    //杠杆比率
    public float quick_ratio = Float.NaN;

    public double c_ud_stk_p_rate = Double.NaN;
    public double c_premium = Double.NaN;         //溢价
    public double c_exch_price = Double.NaN;
    public double c_adr_exch_rate = Double.NaN;    //ADR兑换比率
    public double c_div_y_lfy = Double.NaN;       //股息率	上一财政年度
    public double c_div_y_ttm = Double.NaN;       //股息率	滚动
    public double c_div_lfy = Double.NaN;         //股息	上一财政年度
    public double c_div_ttm = Double.NaN;         //股息	滚动
    public double c_pb = Double.NaN;              //市净率
    public double c_pe_static = Double.NaN;       //静态市盈率
    public double c_pe_ttm = Double.NaN;          //滚动市盈率

    public double price_rise_rate = Double.NaN;
    public double price_rise = Double.NaN;
    public double inline_warrant_up_value = Double.NaN;//价内价值 最高值
    public double inline_warrant_down_value = Double.NaN;//价内价值 最低值
    public boolean inline_warrant_is_in_bound;
    public double price_amplitude = Double.NaN;
    public int quote_state_index; //行情状态指标
    public float per_income = Float.NaN;
    public float per_pure_asset = Float.NaN;    //每股净值
    public String per_no_distribute;
    public String post_trade_day;

    public String income_season;
    public double manage_assets_amount = Double.NaN;

    public String warrant_in_market;
    public double premium = Double.NaN;
    public double cash_ps = Double.NaN; //每股现金
    public double debt_ps = Double.NaN; //每股负债
    public double cash_flow_ps = Double.NaN; //每股现金流
    public float pe_ttm = Float.NaN;
    public double week_rise = Double.NaN, last_year_rise = Double.NaN, last_month_rise = Double.NaN, last_week_rise = Double.NaN, last_3day_rise = Double.NaN, last_5day_rise = Double.NaN, last_20day_rise = Double.NaN, last_60day_rise = Double.NaN;
    public String last_pe;
    public String last_eps_growth;
    public float dividend_payout_ratio = Float.NaN;
    public float return_on_equity = Float.NaN;
    public float return_on_total_asset = Float.NaN;
    public float operating_margin = Float.NaN;
    public float profit_margin = Float.NaN;
    public float inventory_turnover_rate = Float.NaN;
    public float subscription_rate = Float.NaN;

    public float year_price_change = Float.NaN;
    public float year_market_change = Float.NaN;
    public float dor_right_rate = Float.NaN;
    public float warrant_in_market_per = Float.NaN;
    public String fuse_begin_time;
    public String fuse_end_time;

    /******************盘前/盘后交易***************/
    public long prev_hold;
    /**
     * The pre-market volumes here are doubles that default to NaN, while the regular-session
     * `volume` and `cur_volume` are longs that default to 0.
     */
    public double prev_volume = Double.NaN;
    public double prev_now = Double.NaN;
    public double prev_high = Double.NaN;
    public double prev_low = Double.NaN;
    public double prev_cur_volume = Double.NaN;
    public double prev_amount = Double.NaN;

    public double prev_buy_price_0 = Double.NaN;
    public double prev_buy_volume_0 = Double.NaN;
    /**
     * The pre-market and post-market broker fields are doubles with NaN defaults, unlike the int
     * `buy_broker_*` and `sell_broker_*` fields.
     */
    public double prev_buy_broker_0 = Double.NaN;
    public double prev_sell_price_0 = Double.NaN;
    public double prev_sell_volume_0 = Double.NaN;
    public double prev_sell_broker_0 = Double.NaN;

    /**
     * `hold` is a long that defaults to 0, so it has no missing marker.
     */
    public long hold;
    public double post_buy_price_0 = Double.NaN;
    public double post_buy_volume_0 = Double.NaN;
    public double post_buy_broker_0 = Double.NaN;
    public double post_sell_price_0 = Double.NaN;
    public double post_sell_volume_0 = Double.NaN;
    public double post_sell_broker_0 = Double.NaN;

    public double post_now = Double.NaN;
    public double post_high = Double.NaN;
    public double post_low = Double.NaN;
    public double post_cur_volume = Double.NaN;
    public double post_volume = Double.NaN;
    public double post_amount = Double.NaN;

    public String osc10;
    public String rsi10;
    public String index_sp;
    public String f_assets_class;
    public String f_assets_class_tr;

    /**
     * Turns `quote_state` into a Chinese label by matching it against the `DZQuoteState`
     * constants. For example, 3 gives the "trading" label and 5 the "closed" label.
     */
    private String getQuoteStateByImpl() {
        // The switch has no `default` branch, so any code outside the eleven listed cases falls
        // through to the empty string below. That includes `QSNone`.
        switch (quote_state) {
            case DZQuoteState.QSBegin:
                return "开盘竞价";
            case DZQuoteState.QSEnd:
                return "盘中停牌";
            case DZQuoteState.QSTrading:
                return "交易中";
            case DZQuoteState.QSPause:
                return "午间休市";
            case DZQuoteState.QSClose:
                return "已收盘";
            case DZQuoteState.QSPreMarket:
                return "盘前交易";
            case DZQuoteState.QSPostMarket:
                return "盘后交易";
            case DZQuoteState.QSOpenAuction:
                return "开市集合竞价";
            case DZQuoteState.QSCloseAuction:
                return "收市集合竞价";
            case DZQuoteState.QSWaitOpen:
                return "等待开盘";
            case DZQuoteState.QSMidDay:
                return "午休时间";
        }
        // An empty string, not null, so callers such as `toString` can concatenate the result
        // without a null check.
        return "";
    }

    /**
     * Unlike the quote state, the trade state's non-normal codes are literal numbers rather than
     * named constants, and they match the values documented on the `trade_state` field.
     */
    private String getTradeStateByImpl() {
        switch (trade_state) {
            case 1:
                return "熔断";
            case 2:
                return "熔断到闭市";
            case 3:
                return "其它原因的临时停牌";
        }
        // Every value not matched above, including 0, negatives and codes above 3, is reported as
        // normal.
        return "正常";
    }

    /**
     * This public wrapper only delegates, so changing the label mapping means editing
     * `getQuoteStateByImpl`.
     */
    public String getQuoteStateBy() {
        return getQuoteStateByImpl();
    }

    /**
     * Delegates to `getTradeStateByImpl`, and so it never returns an empty string.
     */
    public String getTradeStateBy() {
        return getTradeStateByImpl();
    }

    @NonNull
    @Override
    public String toString() {
        // `market_id` and `code` come from the superclass. A NaN `now` prints as "NaN" and an
        // unset `time` as "null". For example, a closed, normal symbol gives "[id, code, price,
        // time,已收盘,正常]".
        return "[" + market_id + ", " + code + ", " + now + ", " + time + "," + getQuoteStateBy() + "," + getTradeStateBy() + "]";
    }
}
