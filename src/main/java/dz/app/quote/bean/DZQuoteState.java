package dz.app.quote.bean;

/**
 * 行情状态
 */
public class DZQuoteState {
    /**
     * Values are the wire codes held in DZQuoteSnapshots.quote_state; renumbering them changes how
     * pushed states are labelled.
     */
    public final static int QSNone = 0; //未知
    public final static int QSBegin = 1; //开盘竞价
    public final static int QSEnd = 2; //盘中停牌
    public final static int QSTrading = 3; //交易中
    public final static int QSPause = 4; //休市
    public final static int QSClose = 5; //已收盘
    public final static int QSPreMarket = 6; //盘前交易
    public final static int QSPostMarket = 7; //盘后交易
    public final static int QSOpenAuction = 8; //开市集合竞价
    public final static int QSCloseAuction = 9; //收市集合竞价
    public final static int QSWaitOpen = 10; //等待开盘
    public final static int QSMidDay = 11; //午休时间
}
