/*
 * Reply type for messages whose class is unknown. It keeps the raw JSONObject it was built from
 * and ignores the body.
 */
package dz.app.quote;

import org.json.JSONObject;

/**
 * 未知返回值
 */
@SuppressWarnings("unused")
public class DZUnknownResp extends DZResponse {

	public final JSONObject sourceObject;

	public DZUnknownResp(){
		sourceObject = null;
	}

	public DZUnknownResp(JSONObject sourceObject){
		this.sourceObject = sourceObject;
	}

	@Override
	public void parseBody(JSONObject body) {

	}
	@Override
	public void parseBaseData(JSONObject data) {
		super.parseBaseData(data);
		// 存在ReqID字段时以其作为用户请求id
		if(data != null && !data.isNull("ReqID")){
			setUserReqId( String.valueOf( data.optInt("ReqID") ) );
		}
	}

	public final JSONObject getSourceObject(){
		return sourceObject;
	}
}
