/*
 * Base for list callbacks. Subclasses receive a list with a status code, where SUCCESS is 0, EMPTY
 * marks no data and ERROR a parse failure, each with a matching default message. createList
 * returns a presized ArrayList.
 */
package com.velvono.common;

import java.util.ArrayList;
import java.util.List;

public abstract class CallbackAdapter<T> {

    public static final int EMPTY = 2018;
    public static final int ERROR = -2018;
    public static final int SUCCESS = 0;

    public static final String EMPTY_MSG = "empty data";
    public static final String ERROR_MSG = "error parse";
    public static final String SUCCESS_MSG = "Success";

    public abstract void callback(List<T> list, int code, String message);

    public final List<T> createList(int initialCapacity) {
        return new ArrayList<>(initialCapacity);
    }
}
