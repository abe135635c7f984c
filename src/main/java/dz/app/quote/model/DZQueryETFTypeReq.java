/*
 * Requests the ETF category lists. The body is empty, and the reply is parsed by
 * DZQueryETFTypeResp, as named by getRespClass.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

public class DZQueryETFTypeReq extends DZRequest {

    public DZQueryETFTypeReq(String reqType, String code) {
        super(reqType, code);
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        return new DZJSONParamsWrapper();
    }

    @Override
    public int getSf() {
        return 77;
    }

    @Override
    public String getRespClass() {
        return DZQueryETFTypeResp.class.getName();
    }
}
