/*
 * Generic envelope for server replies: a code, a message and a payload read from the JSON "result"
 * key, with list left null by every constructor.
 */
package com.dz.app.main.service.viewmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 服务器返回数据 封装别的各模块可能会有
 * 服务器 result 字段对应的实体类；有的 result 是对象，有的是数组、或者具体数据项；
 * 这里统一使用一个容器类封装
 */

public class Result<T> {

    public Result(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.list = null;
    }

    public Result(int code, String message) {
        this(code, message, null);
    }

    /**
     * Defaults code to 100, so an instance is not successful until a code of 0 is set.
     */
    public Result() {
        this(100, "", null);
    }

    public int code;
    public String message;
    @SerializedName("result") public T data;
    public List<T> list;

    public boolean isSuccessful() {
        return code == 0;
    }
}
