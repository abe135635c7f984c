/*
 * Builds a request for a US stock intraday trend from the chosen fields, the stock's market id and
 * code, and a range that selects which trading sessions come back. The range is sent as the
 * lower-cased enum name, so Range.PREV goes out as "prev".
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;
import dz.app.quote.DZUtils;

import java.util.List;
import java.util.Objects;

public class DZQuoteUSTrendReq extends DZRequest {

    public final List<String> fields;
    public final Range range;
    public final DZStockParams stockParams;

    public DZQuoteUSTrendReq(String requestID, String target, List<String> fields, DZStockParams stockParams) {
        // Defaults the range to Range.ALL, which is sent as "all".
        this(requestID, target, fields, stockParams, Range.ALL);
    }

    /**
     * 美股分时
     *
     * @param requestID   请求reqId
     * @param target      请求唯一target
     * @param fields      请求字段
     * @param stockParams 请求股票参数
     * @param range       分时范围 为了获取美股 盘前 盘中 盘后数据
     */
    public DZQuoteUSTrendReq(String requestID, String target, List<String> fields, DZStockParams stockParams, Range range) {
        super(requestID, target);
        this.fields = fields;
        this.stockParams = stockParams;
        this.range = range;
        // getBody dereferences stockParams, so this check makes a null stock fail when the request
        // is built rather than later, when the body is sent.
        Objects.requireNonNull(stockParams, "stock param is null");
    }


    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper wrapper = new DZJSONParamsWrapper();
        wrapper.put("fields", DZUtils.createFields(fields));
        wrapper.put("market_id", stockParams.market_id);
        wrapper.put("code", stockParams.code);
        wrapper.put("range", range.name().toLowerCase());
        return wrapper;
    }

    @Override
    public int getSf() {
        return 120;
    }


    /**
     * 分时获取范围
     */
    public enum Range {
        ALL,
        PREV,
        IN,
        POST
    }

}
