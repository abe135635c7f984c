/*
 * Requests the spread table. The body is empty, so the request is described only by its requestID,
 * its optional target and the value getSf returns.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

public class DZSpreadTableReq extends DZRequest {

    public DZSpreadTableReq(String requestID) {
        super(requestID);
    }

    public DZSpreadTableReq(String requestID, String target) {
        super(requestID, target);
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        return new DZJSONParamsWrapper();
    }

    @Override
    public int getSf() {
        return 60;
    }
}
