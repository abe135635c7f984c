package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import java.util.List;

import org.json.JSONArray;

/**
 * sf = 1 MF = 2
 * <p>
 * 交易所市场信息(s)
 * q_exchanges_and_markets
 * <p>
 * 类型： Request/Response
 *
 * 描述： 查询交易所、市场列表及其一些信息（如交易时间本地交易所id）
 * adverse 批量订阅:
 * <p>
 * 请求参数：
 * 字段	名称	类型	描述
 * fields	返回字段	Array<Str>	决定响应数据格式
 * exchanges	交易所列表	Array<Int>
 * markets	证券市场列表	Array<Int>
 * <p>
 * 响应参数：
 * 字段名		中文名		描述
 * trade_time_id	交易时间节点 id	之前的exchange_id，DZMTimeSection表id
 * show_volume_unit	成交量显示单位	万、亿
 * exchange_id	交易所	客户端自定义标识
 * sym_type	市场类别	
 * market_id	市场 id	EMarketId
 * market_name	市场名称	交易所全球标识id
 * svIdx	图上所出现的指数	[ 指数的唯一标示_ 指数中文名称 _ 指数英文名称 _…多个指数 ]
 * <p>
 * <p>
 * REQ:
 * {
 * "header": {
 * "sf": 1,
 * "mf": 2
 * },
 * "body": {
 * "fields": [
 * "trade_time_id",//DZMTimeSection
 * "show_volume_unit",
 * "exchange_id",//DZMExchange
 * "sym_type",
 * "market_id",//DZMMarket
 * "market_name",
 * "svIdx",
 * "use_settle"
 * ],
 * "exchanges": [],
 * "markets": []
 *           }
 * }
 * RESP:
 * {
 * "header":{
 * "nid":"stkszn",
 * "rid":"600360186583781",
 * "mf":2,
 * "sf":1,
 * "sender":""
 *           },
 * "body":{
 * "ret":0,
 * "fields": [
 * "trade_time_id",
 * "show_volume_unit",
 * "exchange_id",
 * "sym_type",
 * "market_id",
 * "market_name",
 * "svIdx",
 * "use_settle"
 * ],
 * "r": [
 * [ "16", "萬", 5, "0", "9", "CN.SH_A,CN.SH_B,CN.SH_Index#上证A股,上证B股,上证指数#SSE A Shares,SSE B Shares,SSE Composite Index" , 0],
 * ["16", "萬", 5, "0", "8", "CN.SZ_A,CN.SZ_B,CN.SZ_Index#深证A股,深证B股,深证综合指数#SZSE A Shares,SZSE B Shares,SZSE Composite Index", 0],
 * ["4", "萬", 5, "0", "17", "CN.HK#港股#HK Shares", 1]
 * ]
 * }
 * }
 */
public class DZMarketInfoReq extends DZRequest {

    public static final class DZField {
        public static final String exchange_id = "exchange_id";
        public static final String market_id = "market_id";
        public static final String market_name = "market_name";
        public static final String trade_time_id = "trade_time_id";
        public static final String sym_type = "sym_type";
        public static final String show_volume_unit = "show_volume_unit";
        public static final String use_settle = "use_settle";
    }

    /**
     * Column names decide the order of values in each row of "r".
     */
    public final List<String> fields;
    public final int[] exchanges;
    public final int[] markets;


    public DZMarketInfoReq(String sender, String receiver,
                           List<String> fields,
                           int[] exchanges,
                           int[] markets) {
        super(sender, receiver);
        this.fields = fields;
        this.exchanges = exchanges;
        this.markets = markets;
    }

    @Override
    public int getSf() {
        return 0x01;
    }

    @Override
    public DZJSONParamsWrapper getBody() {

        // Null id arrays are sent as empty arrays, which the example request also sends.
        JSONArray exchanges = new JSONArray();
        JSONArray markets = new JSONArray();

        if (this.exchanges != null) {
            for (int exchange : this.exchanges) {
                exchanges.put(exchange);
            }
        }

        if (this.markets != null) {
            for (int market : this.markets) {
                markets.put(market);
            }
        }

        DZJSONParamsWrapper params = new DZJSONParamsWrapper();
        params.put("fields", createFields(fields));
        params.put("exchanges", exchanges);
        params.put("markets", markets);

        return params;
    }
}
