/*
 * Builds the JSON text of an outgoing quote request. Subclasses supply sf and a body, and
 * toSendData wraps that body under a header of mf, sf, req_id and session. The constructor fixes
 * reqid and the response class name once. getNewReqId joins them with '#', so the reply's req_id
 * can later be split back into the caller's id by DZResponse. DZParams and DZStockParams are body
 * objects that turn their own fields into JSON, either as an object by reflection or as a
 * positional array.
 */
package dz.app.quote;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import dz.app.quote.model.DZReqResp;
import dz.app.quote.model.DZResultResp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外部请求基类
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class DZRequest extends DZBaseReqResp implements DZGetBody{
    private final String targetUrl;
    public String className;

    public DZRequest() {
        this(null);
    }

    public DZRequest(String targetUrl) {
        this(targetUrl, null);
    }

    // getMf, getSf and getRespClass are called from this constructor, so subclass overrides run
    // before the subclass's own field initializers. An empty reqid falls back to sf: sf 3001 gives
    // reqid "3001".
    public DZRequest(String targetUrl, String reqid) {
        this.targetUrl = targetUrl;
        this.mf = getMf();
        this.sf = getSf();
        this.reqid = TextUtils.isEmpty(reqid) ? String.valueOf(sf) : reqid;
        this.className = getRespClass();
        // '#' becomes '$' because getNewReqId uses '#' as the separator that
        // DZResponse.parseBaseData cuts at. Without this, "a#b" would come back as just "a".
        if(!TextUtils.isEmpty(this.reqid)) {
            this.reqid = this.reqid.replace("#", "$");
        }
    }

    public @NonNull String getBodyKey(){
        return "body";
    }

    @Override
    @NonNull
    public String toString() {
        return toSendData() ;
    }

    /**
     * 组装请求数据
     * @return the toSendData
     */
    public @NonNull String toSendData() {
        // 组装，通用参数
        DZJSONParamsWrapper wrapper = createHeaderWrapper();

        // body
        DZJSONParamsWrapper bodyWrapper = getBody();
        // The body key is always written. A null getBody falls back to getObjectWhenGetBodyNull,
        // and then to an empty JSONObject.
        String key = getBodyKey();
        if(bodyWrapper != null){
            wrapper.put(key, bodyWrapper.get());
        }else{
            Object _object = getObjectWhenGetBodyNull();
            wrapper.put(key, _object == null ? new JSONObject() : _object );
        }

        return wrapper.get().toString();
    }

    /**
     * 组装请求头
     */
    private DZJSONParamsWrapper createHeaderWrapper() {
        DZJSONParamsWrapper wrapper = new DZJSONParamsWrapper();
        wrapper.put("mf", this.mf);
        wrapper.put("sf", this.sf);
        wrapper.put("req_id", getNewReqId());
        wrapper.put("session", this.session);
        return wrapper;
    }

    @Override
    public JSONArray getArrayBody() {
        return new JSONArray();
    }

    //返回请求body体
    @Override
    public abstract DZJSONParamsWrapper getBody();

    public Object getObjectWhenGetBodyNull() {
        return null;
    }
    public <T> JSONArray createFields(List<T> fields){
        return DZUtils.createFields(fields);
    }

    public JSONArray createFields(int[] fields){
        return DZUtils.createFields(fields);
    }

    public JSONArray createSymbols(List<DZStockParams> symbols){
        return DZUtils.createSymbols(symbols);
    }

    /**
     * @return the targetUrl
     */
    public final String getTargetUrl() {
        return targetUrl;
    }

    /**
     * @return the mf
     * 获取模块，默认返回100
     */
    public int getMf() {
        return 100;
    }

    /**
     * @return the sf
     */
    public abstract int getSf();


    public final String getRespClassName(){
        return getRespClass();
    }

    public String getRespClass(){
        return DZReqResp.getRespClassName(this.getClass().getSimpleName());
    }

    // Example: reqid "3001" with className C gives "3001#C". An empty className uses
    // DZResultResp's full class name instead.
    public String getNewReqId(){
        return reqid + "#" + ( TextUtils.isEmpty(className)? DZResultResp.class.getName() : className );
    }

    /**
     * 通用参数对象
     */
    public static class DZParams implements DZGetBody{

        @Override
        public DZJSONParamsWrapper getBody() {
            // Only fields declared by the runtime class itself are read, so fields inherited from
            // a parent DZParams subclass are not included.
            DZJSONParamsWrapper wrapper = DZUtils.getClassBaseTypeFields( this );
            return wrapper;
        }

        @Override
        public JSONArray getArrayBody() {
            JSONArray body = new JSONArray();
            return body;
        }
    }

    /**
     * 通用股票对象
     */
    public static class DZStockParams extends DZParams {
        public final int market_id;
        public final String code;

        public DZStockParams(int market_id, String code) {
            this.market_id = market_id;
            this.code = code;
        }

        @Override
        public JSONArray getArrayBody() {
            JSONArray body = new JSONArray();

            body.put( market_id );
            body.put( code);

            return body;
        }
    }
}
