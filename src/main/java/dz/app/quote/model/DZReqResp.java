/*
 * Maps a request class's simple name to the simple name of the response class that parses its
 * reply, through one switch over string literals. The case labels are written by hand, so a
 * request class that is renamed without updating its case falls through to the default.
 */
package dz.app.quote.model;

/**
 * Req和Resp的映射实体
 */
public class DZReqResp {

    /**
     * Matching is exact and case-sensitive, because a switch on a String compares with equals. A
     * fully qualified name such as "dz.app.quote.model.DZSearchReq" matches no case, and a null
     * argument throws NullPointerException.
     */
    public static String getRespClassName(String reqClassName) {
        switch (reqClassName) {
            case "DZQuoteSnapshotReq": {
                // Each result comes from getSimpleName on the response class, so renaming a
                // response class changes the returned value while the case label stays a literal.
                return DZQuoteSnapshotResp.class.getSimpleName();
            }
            case "DZQuoteTickReq": {
                return DZQuoteTickResp.class.getSimpleName();
            }
            case "DZBrokerQueueReq": {
                return DZBrokerQueueResp.class.getSimpleName();
            }
            case "DZQuoteKlineReq": {
                return DZQuoteKlineResp.class.getSimpleName();
            }

            case "DZBrokerInfoReq": {
                return DZBrokerInfoResp.class.getSimpleName();
            }

            case "DZTradeTimeReq": {
                return DZTradeTimeResp.class.getSimpleName();
            }

            case "DZSymbolReq": {
                return DZSymbolResp.class.getSimpleName();
            }

            case "DZTradeDayReq": {
                return DZTradeDayResp.class.getSimpleName();
            }

            case "DZMarketInfoReq": {
                return DZMarketInfoResp.class.getSimpleName();
            }

            case "DZQuoteTrendReq": {
                // DZQuoteTrendReq and DZQuoteUSTrendReq map to different parsers: one reads a
                // "days" array, the other reads separate pre, regular and post kline arrays.
                return DZQuoteTrendResp.class.getSimpleName();
            }

            case "DZQuoteDataSortReq": {
                return DZQuoteDataSortResp.class.getSimpleName();
            }
            case "DZDealStatsReq": {
                return DZDealStatsResp.class.getSimpleName();
            }
            case "DZBrokerBuySellVolumeReq": {
                return DZBrokerBuySellVolumeResp.class.getSimpleName();
            }
            case "DZUpDownReq": {
                return DZUpDownResp.class.getSimpleName();
            }
            case "DZBrokerHoldingRateReq": {
                return DZBrokerHoldingRateResp.class.getSimpleName();
            }
            case "DZQueryAhReq": {
                return DZQueryAhResp.class.getSimpleName();
            }
            case "DZQueryAhAdrReq": {
                return DZQueryAhAdrResp.class.getSimpleName();
            }
            case "DZLeadingStockReq": {
                return DZLeadingStockResp.class.getSimpleName();
            }
            case "DZSubscribePushReq": {
                return DZSubscribePushResp.class.getSimpleName();
            }
            case "DZSpreadTableReq": {
                return DZSpreadTableResp.class.getSimpleName();
            }

            case "DZOptionGroupReq": {
                return DZOptionGroupResp.class.getSimpleName();
            }
            case "DZQueryWarrantCBBCReq": {
                return DZQueryWarrantCBBCResp.class.getSimpleName();
            }
            case "DZOptionGroupSymbolQueryReq": {
                return DZOptionGroupSymbolQueryResp.class.getSimpleName();
            }
            case "DZOptionDealVolumeReq": {
                return DZOptionDealVolumeResp.class.getSimpleName();
            }

            case "DZHasDerivativeStockReq": {
                return DZHasDerivativeStockResp.class.getSimpleName();
            }

            case "DZFutureDerivativeReq": {
                return DZFutureDerivativeResp.class.getSimpleName();
            }

            case "DZQueryDerivativeTypeByStockReq": {
                return DZQueryDerivativeTypeByStockResp.class.getSimpleName();
            }

            case "DZOptionOutdatedReq": {
                return DZOptionOutdatedResp.class.getSimpleName();
            }
            case "DZSearchReq": {
                return DZSearchResp.class.getSimpleName();
            }

            case "DZQuoteUSTrendReq": {
                return DZQuoteUSTrendResp.class.getSimpleName();
            }

            default:
                // Any name without a case yields an empty string rather than null, so callers must
                // test for emptiness to detect an unmapped request.
                return "";
        }
    }
}
