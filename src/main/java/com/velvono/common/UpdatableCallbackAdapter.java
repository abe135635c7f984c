/*
 * Bridges a CallbackAdapter result to an IUpdatable listener. The callbackImpl hook runs first for
 * every result, even when the listener is null.
 */
package com.velvono.common;

import java.util.List;

public class UpdatableCallbackAdapter<T> extends CallbackAdapter<T> {

    private final IUpdatable<T> listener;

    public UpdatableCallbackAdapter(IUpdatable<T> listener) {
        this.listener = listener;
    }

    /**
     * SUCCESS with items calls onUpdateDataList with more fixed at 0. SUCCESS with an empty list,
     * or EMPTY, calls onUpdateEmptyList. Any other code, such as ERROR, calls onUpdateError. A
     * SUCCESS call needs a non-null list.
     */
    @Override
    public final void callback(List<T> list, int code, String message) {
        callbackImpl(list, code, message);

        if (listener != null) {
            if (code == SUCCESS) {
                if (list.size() > 0) {
                    listener.onUpdateDataList(list, 0, message);
                } else {
                    listener.onUpdateEmptyList(message);
                }
            } else if (CallbackAdapter.EMPTY == code) {
                listener.onUpdateEmptyList(message);
            } else {
                listener.onUpdateError(code, message);
            }
        }
    }

    protected void callbackImpl(List<T> list, int code, String msg) {
    }
}
