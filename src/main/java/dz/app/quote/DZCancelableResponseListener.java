package dz.app.quote;

/**
 * 带有反注册标记的listener
 */
public interface DZCancelableResponseListener extends DZResponseListener {

	/**
	 * 仅仅是使用一次的listener
	 */
	public boolean isUsingOnce();

	/**
	 * 请求id,结束后可以有效回收掉那些使用一次的listener
	 */
	public String getReqId();

}
