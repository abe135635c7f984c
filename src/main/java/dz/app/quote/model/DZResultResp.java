/*
 * Keeps the raw response body without interpreting it. DZSubscribePushReq names this class as its
 * parser, so callers get the error fields or the untouched JSON.
 */
package dz.app.quote.model;

import dz.app.quote.DZResponse;

import org.json.JSONObject;

public class DZResultResp extends DZResponse {

    public DZResultResp() {
        super();
    }

    public DZResultResp(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    public JSONObject bodyObj;

    @Override
    public void parseBody(JSONObject body) {
        bodyObj = body;
    }
}
