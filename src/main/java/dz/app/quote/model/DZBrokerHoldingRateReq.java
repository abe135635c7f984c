package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

/**
 * 查询中央结算系统持股比例数据(SF)
 *
 *
 *          输入参数：
 *
 *              字段	名称	类型	描述
 *              header	请求头	OBJECT	具体字段见HTTP请求消息头格式
 *              body	长连接请求数据内容	OBJECT	详见body
 *              body.stk_id	股票代码	STRING	例如"700.HK"
 *              body.language	语言	STRING	取值zh_CN(默认)，zh_HK，en_US
 *              body.page_num	页数	INT	例如1
 *              body.page_size	每页条目	INT	例如50
 *              body.count	最多返回条目	INT	例如50
 *
 *              输出:
 *                  header	应答消息头	OBJECT	详见http消息头格式
 *                  body	长连接包返回的数据内容	OBJECT	详见body
 *                  body.last_date	最新交易日期	STRING	格式%Y-%m-%d
 *                  body.hold_list	持股比例列表	ARRAY	详见hold_list
 *                  body.hold_list.pos	排名id	INT	数值0~小于总列表条目数
 *                  body.hold_list.name	交易商名称	STRING	例如"汇丰交易保管"
 *                  body.hold_list.amt	持股金额	STRING	例如"1,319,| }株"
 *                  body.hold_list.vol	持股数目	STRING	例如"899.95亿港币"
 *                  body.hold_list.amt_per	持股市值%	FLOAT	例如30.0
 *                  body.hold_list.vol_per	已发行股本%	FLOAT	例如0.38
 *                  body.hold_list.vol_diff	较昨日增减%	FLOAT	例如16
 * <p>
 * 使用前提：
 *      此函数设计上，请在选股界面请求完股票列表之后串联请求，
 *      或者在展示股票列表时先隐藏，然后在此函数回复之后再展开。
 *      可串联查询经纪商买入卖出数据(PushBrokerVolumeList)
 */
public class DZBrokerHoldingRateReq extends DZRequest {

    public final String stockId;
    public final int pageNum;
    public final int pageSize;
    /**
     * count, page_num and page_size are all sent as given, with no range check.
     */
    public final int count;
    public final String language;

    public DZBrokerHoldingRateReq(String sender, String receiver, String stockId, int pageNum, int pageSize, int count, String language) {
        super(sender, receiver);
        this.stockId = stockId;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.count = count;
        this.language = language;
    }

    @Override
    public int getMf() { return 7;}

    @Override
    public int getSf() { return 0x1F;}//31

    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper body = new DZJSONParamsWrapper();
        body.put("stk_id", stockId);
        body.put("page_num", pageNum);
        body.put("page_size", pageSize);
        body.put("count", count);
        body.put("language", language);
        return body;
    }

}
