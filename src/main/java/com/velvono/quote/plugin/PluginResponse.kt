/*
 * Base class for plugin replies. parseBaseData copies the header fields Status, Msg, ReqType,
 * ServerTime and ReqID into the DZResponse fields, and the body is read from the Data key.
 */
package com.velvono.quote.plugin

import com.velvono.util.LogUtils
import dz.app.quote.DZResponse
import org.json.JSONObject

abstract class PluginResponse : DZResponse() {

    companion object {
        const val NONE_STATUS = -10000
        const val UnknownReq = -10001
    }

    open var serverTime: String = ""

    final override fun getBodyKey(): String = "Data"

    override fun parseBaseData(data: JSONObject?) {
        // With a null header, code becomes NONE_STATUS and sf becomes UnknownReq; a missing key
        // inside a present header gives 0 instead.
        this.code = data?.optInt("Status") ?: NONE_STATUS
        this.message = data?.optString("Msg")
        this.sf = data?.optInt("ReqType") ?: UnknownReq
        this.session = data?.optString("ServerTime")
        this.serverTime = data?.optString("ServerTime") ?: ""
        this.mf = 1024
        // reqid is stored as text, for example "0" when the header is null.
        this.reqid = (data?.optInt("ReqID") ?: 0).toString()
        LogUtils.DEBUG.d("插件", "$code, $message, $mf, $sf, $reqid")
    }

    fun getReqType(): Int = sf

}
