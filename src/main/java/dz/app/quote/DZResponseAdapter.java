/*
 * Routes a received DZResponse to onNewDataReceived typed as T, where T is read from the
 * subclass's generic superclass. onDataReceived matches a reply by user id or by sf, and delivers
 * it unchanged when its class is exactly T. Otherwise it builds a new T and copies the header into
 * it, for matching DZResultResp replies and, while isUsingOnce is false, for any DZUnknownResp.
 * Connection callbacks are empty defaults, and the message callbacks are final no-ops.
 */
package dz.app.quote;

import android.text.TextUtils;

import dz.app.quote.model.DZResultResp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 带泛型的响应监听器适配器
 *
 * @param <T> 具体的返回对象
 */
public abstract class DZResponseAdapter<T extends DZResponse> implements DZStateResponseListener {
	public final String requestId;

	public DZResponseAdapter(){
		this(null);
	}
	/**
	 * 生成该监听器时的请求id
	 * @param requestId 请求id
	 */
	public DZResponseAdapter(String requestId){
		// '#' becomes '$', mirroring DZRequest, so this id can equal the user id cut from a reply.
		if(!TextUtils.isEmpty(requestId)) {
			this.requestId = requestId.replace("#", "$");
		}else{
			this.requestId = requestId;
		}
	}

	/**
	 * 接口{@link DZResponseListener}
	 * @param dzResponse 返回数据
	 * @return 是否已处理
	 */
	@Override
	public final boolean onDataReceived(DZResponse dzResponse) {
		// A reply fits when its user id equals getReqId, with two nulls counting as equal, or when
		// it parses to an int equal to its getSf2(). For example, user id "3001" with sf2 3001
		// fits. A non-numeric id parses to -1.
		boolean fit = false;

		// 判断回调请求要求匹配外部用户请求id
		if( TextUtils.equals(dzResponse.getUserReqId(), getReqId()) ||
				DZUtils.toInt(dzResponse.getUserReqId(), -1) == dzResponse.getSf2() ){
			//请求状态符
			fit = true;
		}

		boolean fitClass = dzResponse.getClass() == getTClass();
		if (fitClass && fit) {
			// 精准预设类型 和 请求状态符
			onNewDataReceived((T) dzResponse);
			return true;
		}

		boolean fitResult = dzResponse.getClass() == DZResultResp.class && fit;
		// A DZUnknownResp is promoted without the id check, but only when isUsingOnce is false. If
		// T cannot be instantiated, false is returned.
		if(fitResult || dzResponse.getClass() == DZUnknownResp.class && !isUsingOnce()){
			// 通用结果类型或未知类型, 复制到预设类型
			try {
				DZResponse temp = getTClass().newInstance();
				temp.copy(dzResponse);
				onNewDataReceived((T) temp);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	@Override
	public String getReqId(){
		if(TextUtils.isEmpty(requestId)){
			return null;
		}
		return requestId;
	}

	@Override
	public final void onMessageReceived(String msg){
		// 内部使用
	}
	/**
	 * 是否只使用一次
	 */
	@Override
	public boolean isUsingOnce() {
		return false;
	}

	/**
	 * 收到匹配的返回数据时触发
	 * @param dzResponse 返回数据
	 */
	public abstract void onNewDataReceived(T dzResponse);

	@Override
	public void onOpen(String who) {

	}

	@Override
	public void onError(String who, Exception e) {

	}

	@Override
	public final void onMessageSent(String who, boolean success) {
		// 内部使用
	}

	@Override
	public void onClose(String who, int code, String reason) {

	}

	public Class<T> getTClass(){
		// This works only when the runtime class's direct superclass is parameterized with a plain
		// class, as in new DZResponseAdapter<XResp>(){}. Otherwise the cast throws.
		Type genType = getClass().getGenericSuperclass();
		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
		return (Class<T>) params[0];
	}
}
