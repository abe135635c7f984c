package com.dz.app.main.service.viewmodel

/**
 * Keeps the code and message of this result and turns its data into another type; null data stays
 * null.
 */
fun <T, R> Result<T>.wrapInfo(transform: (T) -> R?): Result<R> {
    // Copied to a local so the null check still holds when transform is called.
    val value = data
    return Result(code, message, if (value != null) transform(value) else null)
}
