/*
 * Describes a stock search request made of a search code plus optional market, block, derivative
 * and option filters, with limit and desc normalised in the constructor. getBody always sends both
 * filter arrays, as empty JSON arrays when the int arrays are null. getRespClass names
 * DZSearchResp as the parser.
 */
package dz.app.quote.model;

import dz.app.quote.DZJSONParamsWrapper;
import dz.app.quote.DZRequest;

import org.json.JSONArray;

public class DZSearchReq extends DZRequest {
    public final int limit;
    public final int desc;
    public final String code;
    public final int[] marketLists;
    public final int[] blockIdLists;
    public final int derivative;
    public final int options;


    /**
     * 股票搜索
     *
     * @param requestID   请求ID
     * @param target      请求target
     * @param limit       限制搜索个数
     * @param desc        取值0~2，超出范围时为0
     * @param code        请求股票代码
     * @param marketLists 可传null 多市场id参数
     * @param blockIdLists 可传null 板块过滤参数
     * @param derivative  可传0 是否支持衍生过滤参数
     * @param options     可传0 期权过滤参数
     */
    public DZSearchReq(String requestID, String target, int limit, int desc, String code, int[] marketLists,
                       int[] blockIdLists, int derivative, int options) {
        super(requestID, target);
        // A limit of zero or less becomes 50, so a limit of -5 is sent as 50 while 20 stays 20.
        this.limit = limit <= 0 ? 50 : limit;
        // A desc outside 0..2 falls back to 0, so desc 3 or -1 is sent as 0.
        this.desc = desc >= 0 && desc <= 2 ? desc : 0;
        this.code = code;
        this.marketLists = marketLists;
        this.blockIdLists = blockIdLists;
        this.derivative = derivative;
        this.options = options;
    }

    public DZSearchReq(String requestID, String target, int limit, int desc, String code, int[] marketLists) {
        // Chains through the eight-argument constructor, so blockIdLists is null and both
        // derivative and options end up 0.
        this(requestID, target, limit, desc, code, marketLists, null, 0);
    }

    public DZSearchReq(String requestID, String target, String code, int[] marketLists, int[] blockIdLists) {
        // Uses limit 100 and desc 0, and sets no derivative or option filter.
        this(requestID, target, 100, 0, code, marketLists, blockIdLists, 0, 0);
    }

    public DZSearchReq(String requestID, String target, int limit, int desc, String code, int[] marketLists,
                       int[] blockIdLists, int derivative) {
        this(requestID, target, limit, desc, code, marketLists, blockIdLists, derivative, 0);
    }


    @Override
    public DZJSONParamsWrapper getBody() {
        DZJSONParamsWrapper wrapper = new DZJSONParamsWrapper();
        wrapper.put("limit", limit);
        wrapper.put("desc", desc);
        wrapper.put("code", code);
        wrapper.put("derivative", derivative);
        wrapper.put("options", options);
        JSONArray marketArrays = new JSONArray();
        JSONArray blockBarrays = new JSONArray();
        if (marketLists != null) {
            for (int marketList : marketLists) {
                marketArrays.put(marketList);
            }
        }
        if (blockIdLists != null) {
            for (int blockIdList : blockIdLists) {
                blockBarrays.put(blockIdList);
            }
        }
        // The keys are the lower-case "marketlists" and "blockidlists", not the camel-case field
        // names.
        wrapper.put("marketlists", marketArrays);
        wrapper.put("blockidlists", blockBarrays);
        return wrapper;
    }

    @Override
    public int getSf() {
        return 1;
    }

    @Override
    public int getMf() {
        return 101;
    }

    @Override
    public String getRespClass() {
        // Returns the fully qualified class name, whereas DZReqResp maps request names to simple
        // names.
        return DZSearchResp.class.getName();
    }
}
