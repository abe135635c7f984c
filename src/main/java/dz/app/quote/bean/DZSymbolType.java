/*
 * Plain int codes for security categories, price basis (close or settlement) and tick direction.
 * They are ints rather than an enum, so callers compare with == and nothing restricts values to
 * this set.
 */
package dz.app.quote.bean;

public class DZSymbolType {
    public static final int enSTFuturesCn = 0; ///< 内盘商品期货
    public static final int enSTStockCn = 1; ///< A股
    public static final int enSTMoney = 2; ///< 货币
    public static final int enSTExp = 3; ///< 内盘商品期货期权
    public static final int enSTStockHk = 4; ///< 港股
    public static final int enSTFuturesForeign = 5; ///< 外盘期货
    public static final int enSTWarrantCn = 6; ///< A股权证
    public static final int enSTWarrantHk = 7; ///< 港股权证
    public static final int enStRelMonth = 8;///< 内盘商品远月期货
    public static final int enStSpot = 9; ///< 外盘现货
    public static final int enSTExpForeign = 10; ///< 外盘期货期权
    public static final int enSTGoldSpot = 11; ///< 内盘现货
    public static final int enSTFuturesHK = 12; ///< 港股期货

    /**
     * Numbering jumps from 12 to 20; values 13 to 19 have no constant here.
     */
    public static final int enSTCnFuOptions = 20; ///< 内盘商品期权

    /// 使用收盘价
    public final static int USE_CLOSE = 0;
    /// 使用结算价
    public final static int USE_SETTLE = 1;

    /**
     * Tick direction codes: 0 covers anything not marked as buy or sell.
     */
    public final static int FLAG_TICK_OTHER = 0;
    public final static int FLAG_TICK_BUY = 1;
    public final static int FLAG_TICK_SELL = 2;
}
