package com.velvono.app;

/**
 * 获取页面数据对象<br>
 */
public interface IGetWrapData {
    /**
     * 获取数据对象，子类实现
     *
     * @param tClass tClass
     * @return WrapData
     */
    WrapData getWrapData(Class<?> tClass);

    /**
     * 设置当前页面数据，子类实现
     *
     * @param data data
     */
    void setWrapData(WrapData data);

}
