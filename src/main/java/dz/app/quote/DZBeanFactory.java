package dz.app.quote;

/**
 * 用于动态生成数据工厂
 */
public interface DZBeanFactory<T extends DZBaseBean> {

	/**
	 * 创建数据
	 */
	public T create();

}
