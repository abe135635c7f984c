package dz.app.quote;

/**
 * Return true to mark the response as handled.
 */
public interface DZResponseListener {

	/**
	 * 有返回信息时触发
	 * @param dzResponse DZ返回数据类
	 * @return true表示已处理
	 */
	boolean onDataReceived(DZResponse dzResponse);
}
