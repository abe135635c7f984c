/*
 * Builds the request that looks up option symbols for an underlying, optionally narrowed to one
 * expiry date. Like the other option requests, it names the instrument either by code alone or by
 * market plus code, and the constructor used decides which. The requested columns go as a field
 * list.
 */
package dz.app.quote.model;

import android.text.TextUtils;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import java.util.List;

public class DZOptionGroupSymbolQueryReq extends DZRequest {

    public final List<String> fields;
    public final DZStockParams stockParams;
    public final String stockCode;
    public final String expireDate;

    public DZOptionGroupSymbolQueryReq(String reqType, String code, List<String> fields, String stockCode,
                                       String expireDate) {
        super(reqType, code);
        this.fields = fields;
        this.stockCode = stockCode;
        this.expireDate = expireDate;
        stockParams = null;
    }

    public DZOptionGroupSymbolQueryReq(String reqType, String code, List<String> fields, int market, String optionCode,
                                       String expireDate) {
        super(reqType, code);
        this.fields = fields;
        this.stockCode = null;
        this.expireDate = expireDate;
        stockParams = new DZStockParams(market, optionCode);
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper paramsWrapper = new DZJSONParamsWrapper();
        paramsWrapper.put("fields", createFields(fields));
        // A null or empty expiry date leaves "expire_date" out of the body entirely rather than
        // sending an empty string.
        if (!TextUtils.isEmpty(expireDate)) {
            paramsWrapper.put("expire_date", expireDate);
        }
        // The market-plus-code form is used whenever stockParams is set; the code-only constructor
        // leaves it null, so this check alone selects the payload.
        if (stockParams != null) {
            paramsWrapper.put("zg", stockParams.getArrayBody());
        } else {
            paramsWrapper.put("code", stockCode);
        }
        return paramsWrapper;
    }

    @Override
    public int getSf() {
        return 70;
    }
}
