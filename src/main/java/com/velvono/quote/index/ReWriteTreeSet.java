/*
 * A TreeSet whose add first asks an optional listener for permission, then removes any element the
 * set's ordering treats as equal, so the newest instance replaces the old one.
 */
package com.velvono.quote.index;

import java.util.TreeSet;

public class ReWriteTreeSet<T> extends TreeSet<T> {
    private OnAddListener<T>        mListener = null;

    public void setOnAddListener(OnAddListener<T> listener) {
        mListener = listener;
    }

    public interface OnAddListener<E> {
        boolean isAdd(E e);
    }

    @Override
    public boolean add(T t) {
        if ( mListener != null && mListener.isAdd(t) == false) {
            return false;
        }

        if (this.contains(t)) {
            this.remove(t);

        }
        return super.add(t);

    }

}
