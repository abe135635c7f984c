package dz.app.quote;

import dz.app.quote.network.DZNetWorkOptions;
import dz.app.quote.network.DZQuotationManager;
import dz.app.quote.network.DZStateCallback;

/**
 * 行情接收管理器接口
 */
public interface QuotationReceiverHandler {
	
	/**
	 * 设置网络状态变更的回调
	 * */
	void setStateCallback(DZStateCallback cb);
	
	/**
	 * 网络参数设置
	 * */
	void setNetworkOptions(DZNetWorkOptions opt);
	
	/**
	 * 绑定全局的监听器
	 * */
	void bindGlobalListener(DZResponseListener listener);
	
	/**
	 * 绑定一个指定请求的监听器
	 * @param cid 请求ID
	 * @param l 返回的通知监听件
	 * */
	void bindListener(String cid, DZResponseListener l);
	
	/**
	 * 解绑定指定请求的某个回调监听器
	 * @param cid 请求ID
	 * @param l 返回的通知监听件
	 * */
	void unbindListener(String cid, DZResponseListener l);
	
	/** 解绑定指定请求的所有返回监听器 */
	void unbindAllListener(String cid);
	
	/** 解绑定所有返回监听器 */
	void unbindAllListeners();
	
	/**
	 * 发送请求
	 * @param req 请求数据，最终会使用gsonToString获取JSON字符串
	 * @param onResponse 返回来的通知监听器，此"临时"设置的监听器与bindListener注册的监听器不同，当该
	 * 监听器被调用之后会立即解绑定，永远不会再被调用
	 * */
	void send(DZRequest req, DZResponseListener onResponse);
	
	/**
	 * 获取或创建指定的行情推送管理器
	 * @param tag 行情数据接口的标识
	 * @return 成功时返回行情数据接口，否则可能返回null
	 * */
	DZQuotationManager getQuotationManager(String tag);
	
	/**
	 * 移除指定的行情数据管理器
	 * @param tag 移除的行情数据接口的标志
	 * @return 当指定tag已经存在则会移除并进行unregister回调，返回true，否则返回false
	 * */
	boolean removeQuotationManager(String tag);

	/**
	 * 获取是否存在对应名称的连接并且该连接已经connected
	 * @param tag 行情数据接口的标识
	 * @return 成功时返回true，否则可能返回false
	 */
	boolean isConnected(String tag);
	/**
	 * 记录已存在的连接
	 * @param oldTag 已存在连接的标识
	 * @param tag 行情数据接口的标识
	 */
	void logExistedConnection(String oldTag, String tag);
	/**
	 * 获取是否存在对应名称的连接
	 * @param tag 行情数据接口的标识
	 * @return 成功时返回true，否则可能返回false
	 */
	boolean isConnecting(String tag);

	/**
	 * 断开指定的服务器连接
	 * @param tag 该tag可通过getQuotationManager获取或者直接指定
	 * */
	void disconnect(String tag);

	/**
	 * 断开所有连接
	 * */
	void disconnectAll();
}
