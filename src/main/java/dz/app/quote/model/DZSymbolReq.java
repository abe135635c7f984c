/*
 * Builds a symbol lookup request that selects contracts in one of three ways: by a list of stock
 * params, by a market selector, or by trade codes. Each constructor sets one selector and leaves
 * the other two null. getBody sends the first one present, in the order symbols, market,
 * trade_codes, alongside the requested fields. DZField holds the field names that may go in the
 * fields list.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;
import dz.app.quote.DZUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DZSymbolReq extends DZRequest {

    public final List<String> fields;
    public final List<DZStockParams> stockParams;
    public final DZMarketParams market;
    public final List<DZTradeCodeParams> tradeCodes;

    public DZSymbolReq(String requestID, String target, List<String> fields, int marketId, String code) {
        super(requestID, target);
        this.fields = fields;
        // Wraps a single market id and code in a one-element list, so the body uses the same
        // symbols path as the list constructor.
        this.stockParams = new ArrayList<>(1);
        this.stockParams.add(new DZStockParams(marketId, code));
        this.market = null;
        this.tradeCodes = null;
    }

    /**
     * @param requestID
     * @param target
     * @param fields       //合约字段
     * @param symbolParams //合约map数组
     */
    public DZSymbolReq(String requestID, String target, List<String> fields, List<DZStockParams> symbolParams) {
        super(requestID, target);
        this.fields = fields;
        // The caller's list is kept as the same reference, so changes made to it afterwards show
        // up in the next getBody.
        this.stockParams = symbolParams;
        this.market = null;
        this.tradeCodes = null;
    }

    /**
     * @param fields 请求字段
     * @param market 请求对应市场实体对象
     */
    public DZSymbolReq(String requestID, String target, List<String> fields, DZMarketParams market) {
        super(requestID, target);
        this.fields = fields;
        this.stockParams = null;
        this.tradeCodes = null;
        this.market = market;
    }

    /**
     * @param fields     请求字段
     * @param tradeCodes 请求交易代码数组
     */
    public DZSymbolReq(String requestID, String target, List<String> fields, List<DZTradeCodeParams> tradeCodes, String tpsign) {
        // The extra String parameter keeps this signature apart from the List<DZStockParams>
        // constructor, because both lists erase to List and could not otherwise overload each
        // other.
        super(requestID, target);
        this.fields = fields;
        this.stockParams = null;
        this.market = null;
        this.tradeCodes = tradeCodes;
    }


    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper wrapper = new DZJSONParamsWrapper();
        wrapper.put("fields", createFields(fields));
        // createSymbols decides the first branch: when it returns an array, market and tradeCodes
        // are not consulted.
        JSONArray array = createSymbols(stockParams);
        if (array != null) {
            wrapper.put("symbols", array);
        } else if (market != null) {
            // DZMarketParams defines no getBody of its own, so the inherited DZParams version
            // builds the market object.
            wrapper.put("market", market.getBody().get());
        } else if (tradeCodes != null) {
            wrapper.put("trade_codes", DZUtils.createBodyArray(tradeCodes));
        }
        return wrapper;
    }

    @Override
    public int getSf() {
        return 2;
    }

    /**
     * Holds the market selector, whose four values are sent through the inherited getBody.
     */
    public static class DZMarketParams extends DZParams {

        public final int market_id;
        public final int begin;
        public final int count;
        public final int desc;

        public DZMarketParams(int market_id, int begin, int count, int desc) {
            this.market_id = market_id;
            this.begin = begin;
            this.count = count;
            this.desc = desc;
        }
    }

    /**
     * Selects a contract by big market id and trade code. getBody delegates to
     * DZUtils.getClassBaseTypeFields, and the request sends a list of these under "trade_codes"
     * through DZUtils.createBodyArray.
     */
    public static class DZTradeCodeParams extends DZParams {

        public final int big_market_id;
        public final String trade_code;

        public DZTradeCodeParams(int big_market_id, String trade_code) {
            this.big_market_id = big_market_id;
            this.trade_code = trade_code;
        }

        @Override
        public DZJSONParamsWrapper getBody() {
            return DZUtils.getClassBaseTypeFields(this);
        }
    }


    /**
     * 合约字段
     */
    public static class DZField {
        /**
         * 交易代码
         */
        public static final String trade_code = "trade_code";
        /**
         * 交易所id
         */
        public static final String exchange_id = "exchange_id";
        /**
         * 交易时间id
         */
        public static final String trade_time_id = "trade_time_id";
        /**
         * 股票代码
         */
        public static final String code = "code";
        /**
         * 简称
         */
        public static final String short_name = "short_name";
        /**
         * 名称
         */
        public static final String name = "name";
        /**
         * 英文简称
         */
        public static final String en_short_name = "en_short_name";
        /**
         * 英文名称
         */
        public static final String en_name = "en_name";
        /**
         * 繁体简称
         */
        public static final String tr_short_name = "tr_short_name";
        /**
         * 繁体名称
         */
        public static final String tr_name = "tr_name";
        /**
         * 期权到期时间
         */
        public static final String expire_date = "expire_date";
        /**
         * 市场ID
         */
        public static final String market_id = "market_id";
        /**
         * 最小价格精度
         */
        public static final String min_price_diff = "min_price_diff";
        /**
         * 价差表id
         */
        public static final String spread_table_code = "spread_table_code";
        /**
         * 标志数组
         */
        public static final String sym_flag = "sym_flag";
        /**
         * 期权执行价格
         */
        public static final String strike_price = "strike_price";
        /**
         * 认股权证的行权比率(每手可认购或者出售多少股)
         */
        public static final String strike_ratio = "strike_ratio";
        /**
         * 基础数据类型
         */
        public static final String basic_data_type = "basic_data_type";
        /**
         * 本扩展数据类型
         */
        public static final String sub_type = "sub_type";
        /**
         * 衍生品类型
         */
        public static final String other_type = "other_type";
        /**
         * 货币类型
         */
        public static final String currency_code = "currency_code";
        /**
         * 数据精度
         */
        public static final String dec = "dec";
        /**
         * 每手数量
         */
        public static final String lot_size = "lot_size";
        public static final String hkats = "hkats";
        /**
         * 交易时间类型
         */
        public static final String trade_time_type = "trade_time_type";
        /**
         * 上市日期
         */
        public static final String listing_date = "listing_date";
        /**
         * 退市日期
         */
        public static final String delisting_date = "delisting_date";
    }
}
