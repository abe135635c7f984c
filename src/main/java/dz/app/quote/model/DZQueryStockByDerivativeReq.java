/*
 * Builds the request that sends a market id and a code under the request code from getSf, and
 * names the class that parses the reply.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

/**
 * Description: 查询衍生品的标的
 */
public class DZQueryStockByDerivativeReq extends DZRequest {

    public final int marketId;
    public final String stockCode;

    public DZQueryStockByDerivativeReq(String serverId, String clientId, int marketId, String stockCode) {
        super(serverId, clientId);
        this.marketId = marketId;
        this.stockCode = stockCode;
    }

    @Override
    public int getSf() {
        return 0x42;
    }

    @Override
    public String getRespClass() {
        // The class literal keeps this name in step with DZQueryStockByDerivativeResp if that
        // class is renamed or moved.
        return DZQueryStockByDerivativeResp.class.getName();
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper body = new DZJSONParamsWrapper();
        // The wire keys are market_id and code; stockCode goes out under "code".
        body.put("market_id", marketId);
        body.put("code", stockCode);
        return body;
    }
}
