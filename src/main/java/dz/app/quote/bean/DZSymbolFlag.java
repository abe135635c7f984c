/*
 * Bit masks for a security's flag word, meant to be tested with bitwise AND. Most occupy one bit
 * from 0x01 up to 0x4000, while the last three are multi-bit values.
 */
package dz.app.quote.bean;

/**
 * 证券标记，跟据按位与判断数据是否相符
 */
public class DZSymbolFlag {
    public static final int ECSFAutomatch = 0x01; ///< 完全配对交易股
    public static final int ECSFShortSell = 0x02; ///< 港股可卖空股票
    public static final int ECSFSuspension = 0x04; ///< 停牌
    public static final int ECSFTestStock = 0x08; ///< 港股的测试股票
    public static final int ECSFIntraDayShortSell = 0x10; ///< 港股支持日内回补卖空的股票
    public static final int ECSFHaveFutures = 0x20; ///< 港股有期货记录
    public static final int ECSFHaveOptions = 0x40; ///< 港股有期权记录
    public static final int ECSFInSettleSystem = 0x80; ///< 期货使用结算价
    public static final int ECSFTeletext = 0x100; ///< 股票是否有图文内容
    public static final int ECSFVCMFlag = 0x200; ///< 股票有资讯
    public static final int ECSFCASFlag = 0x400; ///< 是否是CAS标的股票
    public static final int ECSFCreditBuy = 0x800; ///< 是否是融资融券标的
    public static final int ECSFETF = 0x1000; ///< 是否是ETF标的
    public static final int ECSFIsDelisting = 0x4000; ///< 港股有退市处理
    /**
     * 0x5 shifted left by 16 gives 0x50000, two bits above the low 16-bit range used by the single
     * flags.
     */
    public static final int ECSFExpireStateEx =0x5<<16; ////合约到期标记
    /**
     * This value sets more than one bit, so (flag & ECSFIsExpired) != 0 matches when any of its
     * bits is set, while (flag & ECSFIsExpired) == ECSFIsExpired requires all of them.
     */
    public static final int ECSFIsExpired = 0x6002; ///< 已到期股票，包括过期和已交割
    public static final int ECSFIsBeMarket = 0x5001; ///已退市股票
}
