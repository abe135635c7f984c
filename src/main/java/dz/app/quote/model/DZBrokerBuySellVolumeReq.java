package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

/**
 * 查询经纪商净买入卖出数据(SF);
 *
 *      输入参数：
 *
 *              字段	名称	类型	描述
 *              header	请求头	OBJECT	具体字段见HTTP请求消息头格式
 *              body	长连接请求数据内容	OBJECT	详见body
 *              body.stk_id	股票代码	STRING	例如"700.HK"
 *              body.topn	最多返回条目	INT	取值[3,5,10]之间的整数
 *              body.language	语言	STRING	取值zh_CN(默认)，zh_HK，en_US
 *              body.days	指定向前多少交易日	INT	取值1~20，
 *                          其中取值1-5小于10的时候，topn 取值3或者5,
 *                          其中取值6-10小于15的时候，topn 取值3或者10,
 *                          其中取值11-20小于40的时候，topn 取值5或者10,
 *                          body.day有效，不带默认为1(只取最后数据)
 * <p>
 * 输出:
 *      header	应答消息头	OBJECT	详见http消息头格式
 *      body	长连接包返回的数据内容	OBJECT	详见body
 *          buy_list	买入经纪商列表	ARRAY	详见buy_list
 *          buy_list.vol	买入手数 	INT	例如 500
 *          buy_list.vol_diff	较前一交易日增减	INT	例如 500
 *          buy_list.pos	然明名次位置	INT	例如11
 *          buy_list.amt_per	买入本券金额百分比	INT	例如1.01
 *          buy_list.name	代码名称	STRING	例如 "大和嘉年"
 *          buy_list.broker_id	经纪商 id	INT	例如 9081
 *          sell_list	卖出经纪商列表	ARRAY	详见sell_list
 *          sell_list.vol	买入手数 	INT	例如 500
 *          sell_list.vol_diff	较前一交易日增减	INT	例如 500
 *          sell_list.pos	然明名次位置	INT	例如11
 *          sell_list.amt_per	买入本券金额百分比	INT	例如1.01
 *          sell_list.name	代码名称	STRING	例如 "大和嘉年"
 *          sell_list.broker_id	经纪商 id	INT	例如 9081
 * 使用前提：
 *      可先获取经纪商公司列表(ObtainBrokerInfoList)，
 *      然后再请求经纪排名券商买入卖出数据(BrokerVolumeList)，
 *      每次取某只股票的某一天的某一家券商的数据，一次最多返回3~10家券商排名列表
 *
 * <p>
 */
public class DZBrokerBuySellVolumeReq extends DZRequest {

    /**
     * Values are sent as given; the allowed topn/days combinations are not checked here.
     */
    public final String stockId;
    public final int days;
    public final int topN;
    public final String language;

    public DZBrokerBuySellVolumeReq(String sender, String receiver, String stockId, int days, int topN, String language) {
        super(sender, receiver);
        this.stockId = stockId;
        this.days = days;
        this.topN = topN;
        this.language = language;
    }

    @Override
    public int getMf() {
        // Main function 7 together with sub function 30 selects this query.
        return 7;
    }

    @Override
    public int getSf() {
        return 0x1E;//30
    }

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper body = new DZJSONParamsWrapper();
        body.put("stk_id", stockId);
        body.put("topn", topN);
        body.put("language", language);
        // days 为负时不传，由服务端取默认值
        if (days >= 0) {
            body.put("days", days);
        }
        return body;
    }
}
