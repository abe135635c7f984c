/*
 * Parses a one-shot raw quote response into the given PluginResponse, then reports its code and
 * message through the optional callback and logs them. onOpen sends the same callback the OPEN
 * code with no response.
 */
package com.velvono.quote.plugin

import com.velvono.common.TCallback
import com.velvono.util.LogUtils

import dz.app.quote.DZResponseOnceAdapter
import dz.app.quote.DZUnknownResp

open class PluginResponseOnceAdapter<T : PluginResponse>(
    reqId: Int,
    private val pluginResponse: T,
    private val callback: TCallback<T>? = null
) : DZResponseOnceAdapter<DZUnknownResp>(reqId.toString()) {
    override fun onNewDataReceived(response: DZUnknownResp) {
        try {
            pluginResponse.parse(response.sourceObject)
        } catch (e: Exception) {
            // A parse failure is stored in the response instead of being thrown, so the callback
            // below still runs, with the exception text as its message.
            pluginResponse.code = -2018
            pluginResponse.message = e.toString()
        }
        callback?.nextStep(pluginResponse, pluginResponse.code, pluginResponse.message)
        LogUtils.DEBUG.i("插件", "${pluginResponse.code}, ${pluginResponse.message}" +
                ", ${pluginResponse.getReqType()}, 接收到插件数据：${response.sourceObject}")
    }

    override fun onOpen(message: String?) {
        // The response is null here, so callbacks must check for OPEN before reading it.
        callback?.nextStep(null, OPEN, message)
    }

    companion object {
        //notify to open plugin
        const val OPEN = -2022
    }
}
