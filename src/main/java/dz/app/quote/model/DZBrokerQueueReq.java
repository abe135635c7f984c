package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import java.util.List;

import org.json.JSONArray;

/**
 * 经纪队列  SF = 22 MF = 2
 * <p>
 * 类 型： Request/Response
 * 描 述： 实时更新记录经纪队列数据（盘口数据，只有港股use_settle=false股票）
 * 请求参数：
 * 字段	名称	类型	描述
 * symbols	列表	Array	请求的证券唯一标示
 * symbols.code	代码	Int	建议使用：‘SH600001’，‘SH5000.HK’或‘APPL’等作为code传该为空
 * symbols.market_id	所属市场 id	Int	EMarketId
 * <p>
 * 账  号：是
 * REQ:
 * {
 * "header":{
 * "sf":22,
 * "mf":2,
 * "sender":""
 * },
 * "body":{
 * "symbols":[
 * {
 * "code": "5000.HK",
 * "market_id": 4
 * },
 * {
 * "code": "5004.HK",
 * "market_id": 4
 * }
 * ]
 * }
 * }
 * 响应参数：
 * 字段	名称	类型	描述
 * bqs.code	代码	Int	建议使用：‘SH600001’，‘SH5000.HK’或‘APPL’等作为code传该为空
 * bqs.market_id	所属市场 id	Int	EMarketId
 * bqs.buys	出价列表	Array	Array<Map<String, return_type>>
 * bqs.sells	要价列表	Array	Array<Map<String, return_type>>
 * bqs.bq_fields：
 * 字段	名称	类型	描述
 * broker_id	经纪商 id	Int	Map中包含，Array的待定，
 * 可在返回值字段中去掉代码与
 * 市场id
 * vol_id	买卖量 id	Int
 * vol	买卖量	Int
 * order_num	下单笔数	Int
 * broker_num	经纪总数	Int
 * side	买卖方向	Str	BUY,SELL
 * broker_name	经纪商简称	Str
 * <p>
 * REP:
 * {
 * "header":{
 * "nid":"stkszn",
 * "rid":"tastest",
 * "mf":2,
 * "sf":22,
 * "sender":""
 * },
 * "body":{
 * "bqs": [
 * {
 * "code": "5000.HK",
 * "market_id": 4,
 * "buys": [
 * [
 * 6997,
 * 8,
 * 6810,
 * 30,
 * "BUY",
 * "新鸿基"
 * ],
 * [
 * 127,
 * 0,
 * 6360,
 * 17,
 * "BUY",
 * "德意志(融通)"
 * ]
 * ],
 * "bq_fields": [
 * "broker_id",
 * "vol_id",
 * "vol",
 * "broker_num",
 * "side",
 * "broker_name"
 * ],
 * "sells": [
 * "584,3,21451500,1,SELL,汇网 動",
 * "423,5,19776680,58,SELL,美瑪 燽"
 * ]
 * },
 * {
 * "code": "5004.HK",
 * "market_id": 4,
 * "buys": [
 * [
 * 6997,
 * 8,
 * 6810,
 * 30,
 * "BUY",
 * "新鸿基"
 * ],
 * [
 * 127,
 * 0,
 * 6360,
 * 17,
 * "BUY",
 * "德意志(融通)"
 * ]
 * ],
 * "bq_fields": [
 * "broker_id",
 * "vol_id",
 * "vol",
 * "broker_num",
 * "side",
 * "broker_name"
 * ],
 * "sells": [
 * "584,3,21451500,1,SELL,汇网 動",
 * "423,5,19776680,58,SELL,美瑪 燽"
 * ]
 * }
 * ]
 * }
 * }
 * }
 */
public class DZBrokerQueueReq extends DZRequest {

    /**
     * Kept by reference, so later changes to the list show up in the sent body.
     */
    public final List<DZStockParams> symbols;


    public DZBrokerQueueReq(String sender, String receiver, List<DZStockParams> symbols) {
        super(sender, receiver);
        this.symbols = symbols;
    }

    @Override
    public int getSf() {
        return 0x16; // 22
    }


    @Override
    public DZJSONParamsWrapper getBody() {
        JSONArray symbols = createSymbols(this.symbols);
        DZJSONParamsWrapper body = new DZJSONParamsWrapper();
        // A null from createSymbols is sent as an empty array so the key is always there.
        body.put("symbols", symbols == null ? new JSONArray() : symbols);
        return body;
    }
}
