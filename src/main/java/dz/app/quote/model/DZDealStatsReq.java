package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

/**
 * sf = 40 MF = 2
 * <p>
 * 交易统计
 * q_deal_stats
 * 类 型： Request/Response
 *
 * 描 述： 查询证券交易统计数据 请求参数：
 * 字段	名称	类型	描述
 * market_id	所属市场 id	Int	EMarketId
 * code	证券代码	Str
 * <p>
 * 响应参数：
 * 字段	名称	类型	描述
 * hour_of_day	小时	Int
 * volume	成交额	Double
 * <p>
 * Req 字段支持表：
 * 功能号：sf=40 字段	支持 证券代码 是 market_id 是 <p>
 * Rep 字段回复表：
 * 功能号：sf=40
 * 字段名	字段类型	字段可用性	字段描述	字段单位	推送速度 hour_of_day	DOUBLE	注册可用	小时
 * volume	DOUBLE	注册可用	成交额	元	10次/秒
 * <p>
 * 账  号：是
 * REQ:
 * {
 * "header": {
 * "sf": 40,
 * "mf": 2
 * },
 * "body":       {
 * "symbols":     [
 * {
 * "code": "700.HK",
 * "market_id": 4
 * }
 * ]
 * }
 * }
 * RSP:
 * {
 * "header":{
 * "nid":"stkszn",
 * "rid":"tastest",
 * "mf":2,
 * "sf":40,
 * "sender":""
 * },
 * "body":{
 * "rows": [
 *      * {
 * "code": "TCH.HK",
 * "d": [
 * 16,
 * 250091960
 * ],
 * "market_id": 4
 * },
 * {
 * "code": "QQQ.US",
 * "d": [
 * 9,
 * 5773422224
 * ],
 * "market_id": 3}
 * ]
 * }
 * }
 * {
 * "header":{
 * "nid":"stkszn",
 * "rid":"tastest",
 * "mf":2,
 * "sf":40,
 * "sender":""
 * },
 * "body":{
 *           * "code": "700.HK",
 * "market_id": 4,
 * "fields": [
 * "hour_of_day",
 * "volume"
 * ],
 * "rows": [
 * [
 * 0,
 * 499534354.000000
 * ],
 * [
 * 1,
 * 1190868061.000000
 * ],
 * [
 * 2,
 * 382764283.020000
 * ],
 * [
 * 3,
 * 855685570.500000
 * ],
 * [
 * 4,
 * 643569614.350000
 * ],
 * [
 * 5,
 * 332745087.260000
 * ],
 * [
 * 6,
 * 436991810.570000
 * ],
 * [
 * 7,
 * 407337634.240000
 * ],
 * [
 * 8,
 * 2078497230.900000
 * ],
 * [
 * 9,
 * 2057126127.740000
 * ],
 * [
 * 10,
 * 320430595.790000
 * ],
 * [
 * 11,
 * 1821243072.760000
 * ],
 * [
 * 12,
 * 1515737310.730000
 * ],
 * [
 * 13,
 * 1251337457.300000
 * ],
 * [
 * 14,
 * 2479914050.320000
 * ],
 * [
 * 15,
 * 7253485504.370000
 * ],
 * [
 * 16,
 * 250091960.000000
 * ]
 * ]
 * }
 * }
 */
public class DZDealStatsReq extends DZRequest {

    public final int marketId;
    public final String code;

    public DZDealStatsReq(String sender, String receiver, int marketId, String code) {
        super(sender, receiver);
        this.marketId = marketId;
        this.code = code;
    }

    @Override
    public int getSf() {
        return 40;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper body = new DZJSONParamsWrapper();
        // Sent as flat market_id and code keys, not as a symbols array.
        body.put("market_id", marketId);
        body.put("code", code);
        return body;
    }
}
