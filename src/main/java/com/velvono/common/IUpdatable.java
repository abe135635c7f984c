package com.velvono.common;

import java.util.List;

/**
 * 可以更新数据整个列表源
 */
public interface IUpdatable<T> {
    /**
     * Successful callback data
     * @param list  object data list
     * @param more  is more data
     * @param msg   server message
     */
    void onUpdateDataList(List<T> list, int more, String msg);

    /**
     * Empty data callback
     * @param msg server message
     */
    void onUpdateEmptyList(String msg);

    /**
     * Unknown error callback
     * @param stateCode public state code
     * @param msg server message
     */
    void onUpdateError(int stateCode, String msg);
}
