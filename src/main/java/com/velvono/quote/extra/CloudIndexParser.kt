/*
 * Parser contract: takes the result code and body, then exposes the parsed rows.
 */
package com.velvono.quote.extra

import org.json.JSONObject

interface CloudIndexParser<T> {

    fun setResult(code: Int, msg: String?)

    fun parse(body: JSONObject?)

    val dataList: List<T>

}
