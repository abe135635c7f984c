package dz.app.quote.model;

import android.text.TextUtils;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

/**
 * sf = 64 MF = 2
 * <p>
 * 获取期货标的正股
 * q_future_derivative
 * 类 型： Request/Response
 *
 * 描 述： 查询期货标的正股 请求参数：
 * 字段	名称	类型	描述
 * market_id	所属市场 id	Int	EMarketId
 * code	代码	Str	如‘CL6-HK’或‘CSI300’等由市场定义的code,也可能为空
 * future_code	代码	Str	如‘CL6-HK’等期货code;OM为客户端自己填写的具体到期月份的合约代码
 *
 * 响应参数：
 * 字段	名称	类型	描述
 * future_code	期货代码	Str	交易所内部的期货代码
 * name	名字	Str	如‘A50指数’等由市场定义的证券名
 *  *
 * REQ:
 * {
 * "header": {
 * "sf": 64,
 * "mf": 2
 * },
 * "body":{
 * "code": "CSI300",
 * "market_id": 28,
 * "future_code": "CN6"
 * }
 * }
 * RESP:
 * {
 * "header":{
 * "nid":"stkszn",
 * "rid":"tastest",
 * "mf":2,
 * "sf":64,
 * "sender":""
 * },
 * "body":{
 * "future_code": "CN6",
 * "name": "A50指期",
 * "symbols" :     [ [ 23, "601333.SH" ] ]
 * }
 * }
 */
public class DZFutureDerivativeReq extends DZRequest {

    public final int marketId;
    public final String code;
    public final String futureCode;

    public DZFutureDerivativeReq(String sender, String receiver, int marketId, String code, String futureCode) {
        super(sender, receiver);
        this.marketId = marketId;
        this.code = code;
        this.futureCode = futureCode;
    }

    @Override
    public int getSf() {
        return 64;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper body = new DZJSONParamsWrapper();
        body.put("market_id", marketId);
        body.put("code", code);
        // future_code is left out when null or empty; code is always sent, even if null.
        if (!TextUtils.isEmpty(futureCode)) {
            body.put("future_code", futureCode);
        }
        return body;
    }
}
