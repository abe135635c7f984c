/*
 * Builds the request for an option's expiry dates. It sends either a "zg" array built from market
 * plus code or a plain "code", depending on which constructor was used.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

public class DZOptionOutdatedReq extends DZRequest {

    public final DZStockParams stockParams;
    public final String stockCode;

    public DZOptionOutdatedReq(String reqType, String code, int market, String optionCode) {
        super(reqType, code);
        stockParams = new DZStockParams(market, optionCode);
        stockCode = null;
    }

    public DZOptionOutdatedReq(String reqType, String code, String optionCode) {
        super(reqType, code);
        stockCode = optionCode;
        stockParams = null;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper paramsWrapper = new DZJSONParamsWrapper();
        // Each constructor nulls the field it does not use, so this null check alone selects the
        // payload form.
        if (stockParams != null) {
            paramsWrapper.put("zg", stockParams.getArrayBody());
        } else {
            paramsWrapper.put("code", stockCode);
        }
        return paramsWrapper;
    }

    @Override
    public int getSf() {
        return 69;
    }
}
