/*
 * No-op IUpdatable implementation, so listeners can extend it and override only the callbacks they
 * need.
 */
package com.velvono.common;

import java.util.List;

/**
 * 刷新直接跳过
 */
public abstract class UpdatableAdapter<T> implements IUpdatable<T> {

    @Override
    public void onUpdateDataList(List<T> list, int more, String msg) {
    }

    @Override
    public void onUpdateEmptyList(String msg) {
    }

    @Override
    public void onUpdateError(int stateCode, String msg) {
    }
}
