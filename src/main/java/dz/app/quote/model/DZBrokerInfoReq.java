package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

/**
 * 查询经纪商公司列表
 *      输入参数：
 *              字段	名称	类型	描述
 *              header	请求头	OBJECT	具体字段见HTTP请求消息头格式
 *              输出:
 *                  header	应答消息头	OBJECT	详见http消息头格式
 *                  body	长连接包返回的数据内容	OBJECT	详见body
 *                  body.fields	填写字段	ARRAY	例如["name","cn_name","zh_name","hk_name","tw_name"]
 *                              在使用时，请根据请求时输入的语言，返回对应的经济商名显示，
 *                              如果请求语言zh_CN,使用"cn_name"，zh_HK使用"hk_name"，zh_TW使用"tw_name"
 *                  body.brokers	经济商列表	ARRAY	详见brokers
 *                  body.brokers.broker_id	经纪商id	INT	e.g. 9082
 *                  body.brokers.name	代码名称	STRING	en-e.g. "Daiwa Juniper"
 *                  body.brokers.cn_name	代码简体名称	Str	简体-e.g. "大和嘉年"
 * <p>
 * 使用前提：
 *      用户先获取经纪商公司列表(ObtainBrokerInfoList)，
 *      然后再请求经纪排名券商买入卖出数据(BrokerVolumeList)，
 *      每次取某只股票的某一天的某一家券商的数据，一次最多返回3~10家券商排名列表
 * <p>
 */
public class DZBrokerInfoReq extends DZRequest {

    public DZBrokerInfoReq(String sender, String receiver) {
        super(sender, receiver);
    }

    @Override
    public int getSf() {
        return 61;
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        // The body is always empty; all input is carried in the header.
        return new DZJSONParamsWrapper();
    }
}
