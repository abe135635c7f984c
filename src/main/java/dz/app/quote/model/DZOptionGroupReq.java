/*
 * Request for the option group list; it sends an empty parameter body, so only the request type,
 * code and the getSf value set it apart.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

public class DZOptionGroupReq extends DZRequest {

    public DZOptionGroupReq(String reqType, String code) {
        super(reqType, code);
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        return new DZJSONParamsWrapper();
    }

    @Override
    public int getSf() {
        return 68;
    }
}
