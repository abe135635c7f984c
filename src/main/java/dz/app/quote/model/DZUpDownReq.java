/*
 * Builds an up/down request for one of three targets: stock parameters, index market ids or block
 * ids. Each constructor sets at most one of the three fields. getBody checks them in that order
 * and writes the first non-null one under symbols, markets or blocks.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import java.util.List;

public class DZUpDownReq extends DZRequest {
    public final List<DZStockParams> stockParams;
    public final int[] marketIds;
    public final int[] blockIds;

    /**
     * 获取股票的涨跌数据
     */
    public DZUpDownReq(String reqClass, String respClass, List<DZStockParams> stockParams) {
        super(reqClass, respClass);
        this.stockParams = stockParams;
        this.marketIds = null;
        this.blockIds = null;
    }

    /**
     * 获取指数或板块的涨跌数据
     */
    public DZUpDownReq(String reqClass, String respClass, int[] ids, boolean isBlock) {
        super(reqClass, respClass);
        this.stockParams = null;
        // The same ids array is routed by isBlock; for example, ids {1, 2} with isBlock true fill
        // blockIds and are sent under blocks.
        this.marketIds = isBlock ? null : ids;
        this.blockIds = isBlock ? ids : null;
    }

    @Override
    public int getSf() {
        return 41;
    }

    @Override
    public String getRespClass() {
        // The response class given to the constructor is not used here, and the reply is always
        // parsed as DZUpDownResp.
        return DZUpDownResp.class.getName();
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper body = new DZJSONParamsWrapper();
        // If all three fields are null, the body is sent empty.
        if (stockParams != null) {
            body.put("symbols", createSymbols(stockParams));
        } else if (marketIds != null) {
            body.put("markets", createFields(marketIds));
        } else if (blockIds != null) {
            body.put("blocks", createFields(blockIds));
        }
        return body;
    }
}
