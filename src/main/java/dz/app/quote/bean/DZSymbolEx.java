/*
 * Extends the market-and-code key with the descriptive and trading attributes of one security.
 * These cover names in several scripts, decimals, lot sizes, option terms, trade-time links and a
 * bit-flag word. Fields are public and filled from outside; the class itself only builds and
 * prints.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

public class DZSymbolEx extends DZSymbol {

    public int dec;///< 小数位数
    public int exchange_id;///< 交易所id
    public long lot_size;///< 合约乘数
    public String name;///< 证券名称
    public String en_name;///< 英文名字
    public double strike_price;///< 期权行权价
    public double strike_ratio;///< 期权行权比例
    public String expire_date;///< 期权到期日
    public String spread_table_code;///< 价差表代码
    public double min_price_diff;///< 最小变动单位
    public int basic_data_type;///< 基础资料类型
    public int sub_type;///< 证券子类型
    public int other_type;///< 临时存储

    public String tr_name;///< 繁体名
    public String tr_short_name;///< 繁体short_name
    public String short_name;///< short_name

    public String en_short_name;///< 英文短名
    public String trade_code;///< 交易代码(上证等）/期货港股代码
    public long round_lot_size;///< 每手股数
    public int trade_time_type; ///< enKLineTimeSectionType
    public int trade_time_id; ///< dz_trade_time id
    public String currency_code;///< 货币代码(港币(HKD)人民币(CNY)美元(USD)等）

    public String listing_date;///< 上市日
    public String delisting_date;///< 最后交易日
    public String hkats;//< 港股可交易日期，HHMM(小时+分钟)格式，多个时间段以','分割，e.g:'1100,1356,1559'

    /**
     * Test single bits against the DZSymbolFlag constants with bitwise AND, e.g. (sym_flag & 0x04)
     * != 0 for the suspension bit.
     */
    public int sym_flag;///< 股票标记(AUTOMATCH=1;SHORTSELL=2;SUSPENSION=4;TESTSTOCK=8;INTRADAY_SHORT_SELL=0x10;HAVEFUTURES=0x20;HAVEOPTIONS=0x40;SETTLE=0x80;teletext=0x100;VCMFlag =0x200 , isCAS = 0x400)

    /**
     * Even this empty constructor runs DZSymbol's no-arg constructor, so market_id starts at -1
     * and code at an empty string.
     */
    public DZSymbolEx() {}

    public DZSymbolEx(int market_id, String code) {
        super(market_id, code);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only identity, names, decimals and flags; other fields are left out, and unset
        // strings print as null.
        return "[" + market_id + ", " + code + ", " + name + ", " + tr_name + ", " + en_name + ", " + dec + ", " + sym_flag + "]";
    }
}
