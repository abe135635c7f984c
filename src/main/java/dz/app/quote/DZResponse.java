/*
 * Base for parsed quote replies. parse reads the common header into code, message, reqid, mf, sf
 * and session, then hands the body to the subclass's parseBody. The caller's id is recovered from
 * req_id by cutting at the first '#', which undoes the join made by DZRequest.getNewReqId. code
 * starts as ERR_INIT and stays there unless the reply carries a code, which lets parse tell a
 * missing body apart from a server-reported error. copy lets a generic reply be turned into a
 * specific subclass.
 */
package dz.app.quote;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class DZResponse extends DZBaseReqResp {
	public static final int SUCCESS = 0;

	/** 错误码-初始化 */
	public static final int ERR_INIT = 202100;
	/** 未知异常 */
	public static final int ERR_UNKNOWN = 202101;
	/** 实例化对象异常 */
	public static final int ERR_INSTANTIATION = 202102;
	/** 错误码-非法访问 */
	public static final int ERR_ILLEGAL_ACCESS = 202103;
	/** 错误码-找不到字符串对应的类 */
	public static final int ERR_ClASS_NOT_FOUND = 202104;
	/** json解析异常 */
	public static final int ERR_JSON_PARSE = 202105;
	/** json解析后body为null */
	public static final int ERR_NULL_BODY = 202106;
	/** 发送数据异常 */
	public static final int ERR_SEND = 202107;
	/** 网络连接异常 */
	public static final int ERR_CONNECTION_EXCEPTION = 202108;
	/** 发送数据后读取数据超时 */
	public static final int ERR_READ_TIMEOUT = 202109;

	/** 重连中, 拒绝请求 */
	public static final int ERR_REOPEN = 202203;

	/** 空网址 */
	public static final int ERR_EMPTY_URL = 202204;

	public int code;
	public String message;

	public DZResponse(){
		this(ERR_INIT, "");
	}

	public DZResponse(int code, String msg){
		this.code = code;
		this.message = msg;
	}

	public void parseBaseData(JSONObject data) {
		if(data != null){
			this.reqid = data.optString("req_id");
			this.mf = data.optInt("mf");
			this.sf = data.optInt("sf");
			this.session = data.optString("session");

			// A missing "code" keeps ERR_INIT, which is the marker parse checks later.
			this.code = data.optInt("code", ERR_INIT);
			this.message = data.optString("msg", "");

			if(!TextUtils.isEmpty(this.reqid)) {
				// Example: "3001#X" gives user id "3001". An id with no '#' is used whole, and an
				// empty one gives a null user id.
				int index = this.reqid.indexOf("#");
				if (index != -1) {
					String userReqId = this.reqid.substring(0, index);
					setUserReqId(userReqId);
				}else{
					setUserReqId(this.reqid);
				}
			}else{
				setUserReqId(null);
			}
		}
	}

	@NonNull
	public String getBodyKey() {
		return "body";
	}

	/**
	 * 解析
	 */
	public void parse(JSONObject json) {
		parseBaseData(json);
		// parseBody always receives a JSONObject. An array body is wrapped as {"array": [...]}.
		// Any other value is wrapped as {"data": value}, including JSON null, which opt returns as
		// JSONObject.NULL.
		Object bodyJson = json.opt(getBodyKey());
		if(bodyJson instanceof JSONObject){
			parseBody( (JSONObject) bodyJson );
		}else if(bodyJson instanceof JSONArray){
			DZJSONParamsWrapper wrapper = new DZJSONParamsWrapper();
			wrapper.put("array", bodyJson);
			parseBody( wrapper.get() );
		}else if(bodyJson != null){
			DZJSONParamsWrapper wrapper = new DZJSONParamsWrapper();
			wrapper.put("data", bodyJson);
			parseBody( wrapper.get() );
		}else{
			// Only a reply without its own code is marked ERR_NULL_BODY. A server error code sent
			// with no body is kept as it is.
			if(code == ERR_INIT){
				code = ERR_NULL_BODY;
				message = "body is null";
			}
		}
	}

	public abstract void parseBody(JSONObject body);

	public final <T extends DZBaseBean> List<T> parseList(JSONObject obj, String contentsKey, DZBeanFactory<T> factory) {
		return parseList(obj, "fields", contentsKey, factory);
	}

	public final <T extends DZBaseBean> List<T> parseList(JSONObject obj, String fieldsKey, String contentsKey, DZBeanFactory<T> factory) {
		return DZUtils.parseList(obj, fieldsKey, contentsKey, factory);
	}

	public final <T extends DZBaseBean> List<T> parseList(JSONArray fields, JSONArray contents, DZBeanFactory<T> factory) {
		return DZUtils.parseList(fields, contents, factory);
	}

	public final <T extends DZBaseBean> List<T> parseList(JSONArray array, DZBeanFactory<T> factory) {
		return DZUtils.parseList(array, factory);
	}

	public final List<String> parseList(JSONArray fields) {
		return DZUtils.readFields(fields);
	}

	// Copies the header fields and user id but no body data. DZResponseAdapter uses this to turn a
	// generic reply into the listener's own type.
	public void copy(DZResponse response){
		if(response != null){
			this.code = response.code;
			this.message = response.message;

			this.session = response.session;
			this.reqid = response.reqid;
			this.mf = response.mf;
			this.sf = response.sf;
			setUserReqId(response.getUserReqId());
		}
	}
}
