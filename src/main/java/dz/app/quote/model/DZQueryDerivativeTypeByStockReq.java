/*
 * Builds the request for the derivative types available on one stock. The constructor's code goes
 * to the base request, while marketId and stockCode go to the body.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

public class DZQueryDerivativeTypeByStockReq extends DZRequest {

    public final int marketId;
    public final String stockCode;

    public DZQueryDerivativeTypeByStockReq(String reqType, String code, int marketId, String stockCode) {
        super(reqType, code);
        this.marketId = marketId;
        this.stockCode = stockCode;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper dzWrapper = new DZJSONParamsWrapper();
        dzWrapper.put("market_id", this.marketId);
        dzWrapper.put("code", this.stockCode);
        return dzWrapper;
    }

    @Override
    public int getSf() {
        return 62;
    }
}
