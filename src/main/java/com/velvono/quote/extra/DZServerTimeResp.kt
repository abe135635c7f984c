/*
 * Turns a server time reply into one formatted string in dataList, falling back to the local UTC
 * clock when the body or its time is missing.
 */
package com.velvono.quote.extra

import com.velvono.util.DateTimeUtils
import dz.app.quote.DZResponse
import org.json.JSONObject

class DZServerTimeResp : DZResponse() {

    val dataList: MutableList<String> = ArrayList()

    override fun parseBody(body: JSONObject?) {
        // Cleared first, and each branch adds one entry, so after any parse dataList holds exactly
        // one string.
        dataList.clear()
        if (body == null) {
            val format = DateTimeUtils.getUTCTime("yyyy-MM-dd HH:mm:ss")
            dataList.add(format)
            return
        }

        val time = body.optString("time")
        if (time == null || time.isEmpty()) {
            val format = DateTimeUtils.getUTCTime("yyyy-MM-dd HH:mm:ss")
            dataList.add(format)
            return
        }

        // Reformats the ISO-style UTC timestamp with milliseconds into the same yyyy-MM-dd
        // HH:mm:ss layout the fallbacks use.
        val format = DateTimeUtils.formatDate(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss")
        dataList.add(format)
    }
}
