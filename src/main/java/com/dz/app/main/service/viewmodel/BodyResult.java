/*
 * A Result variant whose payload is read from the JSON "body" key into a data field that hides
 * Result.data.
 */
package com.dz.app.main.service.viewmodel;

import com.google.gson.annotations.SerializedName;

public class BodyResult<T> extends Result<T> {
    public BodyResult() {
    }

    public BodyResult(int code, String message, T result) {
        super(code, message, result);
        // Sets this class's data as well, since super only fills the hidden Result.data.
        this.data = result;
    }

    @SerializedName("body") public T data;
}
