package dz.app.quote.bean;

/**
 * 价格及交易量/额对应的交易类别
 * buy_%d_sell_%d价及交易量/额对应的交易类别
 * 该数据由DZQuoteDecoder根据buy_%d_sell_%d是否为特殊值(见{@link dz.app.quote.network.DZPipeDefine#MIN_VALID_PRICE}进行标识
 * 不是接口返回的"字段"
 */
public class DZPriceTradeType {
    /**0 未知交易量/额填写方式 */
    public static final int enPTTUnknown = 0;

    /**1 暗盘上交易的盘后定价交易 */
    public static final int enPTTSpecialLotDir = 1;

    /**2 零股交易 */
    public static final int enPTTOddLot = 2;

    /**3 被拒绝的交易 */
    public static final int enPTTRejected = 3;

    /**4 暗盘外交易的盘后定价交易 */
    public static final int enPTTSpecialLotNonDir = 4;

    /**5 非集中定价时段 */
    public static final int enPTTAutomatchNonDir = 5;

    /**6 集中定价时段 */
    public static final int enPTTAutomatchDir = 6;

    /**7 开市前时段 */
    public static final int enPTTPreOpening = 7;

    /**8 集合竞价时段 */
    public static final int enPTTAuction = 8;

    /**9 海外发行股票交易 */
    public static final int enPTTOverseas = 9;

    /**21 系统自动生成的交易 */
    public static final int enPTTSysAuto = 21;

    /**22 系统人为操作产生的交易 */
    public static final int enPTTSysMan = 22;

    /**23 场外交易 港股专用：因同一价位成交需按申报时间顺序，因此可能同时出现二个不同场外方式申报，于补登记时仅能指定客户填写。 */
    public static final int enPTTOutExDiffBroker = 23;

    /**24 盘后定价交易:为开市前时段≤3分钟。集合竞价时段改名为”定价公布交易”(HKEX-口径) */
    public static final int enPTTOutExDiffBrokerReg = 24;

    /**25 收市竞价交易 */
    public static final int enPTTOutExOneBroker = 25;

    /**26 意向申报交易 */
    public static final int enPTTOutExOneBrokerReg = 26;

    /**27 合交易 */
    public static final int enPTTCombo = 27;

    /**40 收市竞价买方圈叉 */
    public static final int enPTTDealAtEndAuction = 40;

    /**52 公告流类型-其他类型 */
    public static final int enPTTFromBulletin = 52;

    /**53 公告流类型-创标准合 */
    public static final int enPTTFromBulletinStdCombo = 53;

    /**54 公告流类型-创非标准合 */
    public static final int enPTTFromBulletinNonStdCombo = 54;

    /**55 公告流类型-平非标准合 */
    public static final int enPTTFromBulletinNonStdCombo2 = 55;
}
