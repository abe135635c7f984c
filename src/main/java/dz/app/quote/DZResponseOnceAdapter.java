/*
 * An adapter whose isUsingOnce is fixed to true, so onDataReceived no longer turns DZUnknownResp
 * replies into T.
 */
package dz.app.quote;

/**
 * 带泛型的响应监听器适配器, 仅使用一次
 */
public abstract class DZResponseOnceAdapter<T extends DZResponse> extends DZResponseAdapter<T> {

	public DZResponseOnceAdapter(){
		super();
	}
	/**
	 * 生成该监听器时的请求id
	 * @param requestId 请求id
	 */
	public DZResponseOnceAdapter(String requestId){
		super(requestId);
	}

	@Override
	public final boolean isUsingOnce() {
		return true;
	}
}
