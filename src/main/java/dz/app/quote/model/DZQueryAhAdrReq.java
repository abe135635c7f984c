/*
 * Builds the request whose response carries "a", "hk" and "adr" quote sections for one stock,
 * identified in the body by market id and code.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

public class DZQueryAhAdrReq extends DZRequest {
    public final int marketId;
    public final String stockCode;

    public DZQueryAhAdrReq(String reqType, int marketId, String code) {
        // Convenience form that passes null as the request code, with the stock code going only to
        // the body.
        this(reqType, null, marketId, code);
    }

    public DZQueryAhAdrReq(String reqType, String code, int marketId, String stockCode) {
        super(reqType, code);
        this.marketId = marketId;
        this.stockCode = stockCode;
    }

    @Override
    public int getSf() {
        return 76;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper paramsWrapper = new DZJSONParamsWrapper();
        paramsWrapper.put("market_id", marketId);
        paramsWrapper.put("code", stockCode);

        return paramsWrapper;
    }
}
