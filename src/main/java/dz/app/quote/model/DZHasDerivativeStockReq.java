/*
 * Request with function number 65 and no parameters, asking for the stocks that have matching
 * futures.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

/**
 * 注册用来过滤有对应期货的股票
 */
public class DZHasDerivativeStockReq extends DZRequest {

    public DZHasDerivativeStockReq(String sender, String receiver) {
        super(sender, receiver);
    }

    @Override
    public int getSf() {
        return 65;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        // Nothing is sent besides the header; the body is an empty params object.
        DZJSONParamsWrapper body = new DZJSONParamsWrapper();
        return body;
    }
}
