/*
 * Builds the request for option call and put deal volume. One constructor names the instrument by
 * market id plus code, the other by code alone, and each sets the field it does not use to null.
 * getBody picks the payload shape from that.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import org.json.JSONArray;

public class DZOptionDealVolumeReq extends DZRequest {

    public final DZStockParams stockParams;
    public final String stockCode;

    public DZOptionDealVolumeReq(String reqType, String code, int market, String optionCode) {
        super(reqType, code);
        stockParams = new DZStockParams(market, optionCode);
        stockCode = null;
    }

    public DZOptionDealVolumeReq(String reqType, String code, String optionCode) {
        super(reqType, code);
        stockCode = optionCode;
        stockParams = null;
    }

    @Override
    public String getRespClass() {
        return DZOptionDealVolumeResp.class.getName();
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper paramsWrapper = new DZJSONParamsWrapper();
        // With market and code, they go as a two-element array [market_id, code] under "zg";
        // otherwise the bare code goes under "code".
        if (stockParams != null) {
            JSONArray dz = new JSONArray();
            dz.put(stockParams.market_id);
            dz.put(stockParams.code);
            paramsWrapper.put("zg", dz);
        } else {
            paramsWrapper.put("code", stockCode);
        }
        return paramsWrapper;
    }

    @Override
    public int getSf() {
        return 71;
    }
}
