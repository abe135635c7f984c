/*
 * Builds the JSON body for a trade-time request in one of two modes fixed at construction.
 * By-symbol mode sends a market id with a symbol and an optional time. By-config mode sends a list
 * of market ids with an optional trade time id. Each constructor sets byConfig and fills the other
 * mode's fields with null or -1, and getBody reads byConfig to choose which body shape to write.
 */
package dz.app.quote.model;

import android.text.TextUtils;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import org.json.JSONArray;

public class DZTradeTimeReq extends DZRequest {

    public final int[] marketIds;
    public final int symbolMarketId;
    public final int tradeTimeId;
    public final String symbol;
    public final String time;
    /**
     * True only for the two market-id constructors; getBody ignores every field of the mode that
     * byConfig does not select.
     */
    public final boolean byConfig;

    /**
     * 根据商品市场id和商品id获取商品交易时间列表
     */
    public DZTradeTimeReq(String reqCls, String respCls, int symbolMarketId, String symbol, String time) {
        super(reqCls, respCls);
        this.symbolMarketId = symbolMarketId;
        this.tradeTimeId = -1;
        this.symbol = symbol;
        this.time = time;
        this.byConfig = false;
        this.marketIds = null;
    }

    /**
     * 根据市场id列表获取商品交易时间
     * 根据市场id和交易时间id获取商品交易时间
     *
     * @param marketIds   市场id列表
     * @param tradeTimeId 交易时间id
     */
    public DZTradeTimeReq(String reqCls, String respCls, int[] marketIds, int tradeTimeId) {
        super(reqCls, respCls);
        this.marketIds = marketIds;
        this.symbolMarketId = -1;
        this.tradeTimeId = tradeTimeId;
        this.byConfig = true;
        this.symbol = null;
        this.time = null;
    }

    /**
     * 根据单个市场id列表获取商品交易时间
     *
     * @param marketId    市场id
     * @param tradeTimeId 交易时间id
     */
    public DZTradeTimeReq(String reqCls, String respCls, int marketId, int tradeTimeId) {
        super(reqCls, respCls);
        this.marketIds = new int[]{marketId};
        this.symbolMarketId = -1;
        this.tradeTimeId = tradeTimeId;
        this.byConfig = true;
        this.symbol = null;
        this.time = null;
    }

    @Override
    public int getSf() {
        // Service number this request reports; DZUpDownReq reports 41 through the same method.
        return 4;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper body = new DZJSONParamsWrapper();
        if (byConfig) {
            DZJSONParamsWrapper configParamsWrapper = new DZJSONParamsWrapper();
            // The array constructor can be given null, in which case market_id is left out and
            // by_config may go out as an empty object.
            if (marketIds != null) {
                JSONArray marketIdsArray = new JSONArray();
                for (int marketId : marketIds) marketIdsArray.put(marketId);
                configParamsWrapper.put("market_id", marketIdsArray);
            }

            // Only positive ids are written, so a caller passing 0 or a negative id gets a config
            // that holds market_id alone.
            if (tradeTimeId > 0) {
                configParamsWrapper.put("trade_time_id", tradeTimeId);
            }

            body.put("by_config", configParamsWrapper.get());
        } else {
            // by_symbol is a two-element array in the order [symbolMarketId, symbol], for example
            // [1, "600000"].
            JSONArray symbolParamsWrapper = new JSONArray();
            symbolParamsWrapper.put(symbolMarketId);
            symbolParamsWrapper.put(symbol);
            body.put("by_symbol", symbolParamsWrapper);
            // time is optional, and a null or empty string leaves the key out of the body.
            if (!TextUtils.isEmpty(time)) {
                body.put("time", time);
            }
        }
        return body;
    }
}
