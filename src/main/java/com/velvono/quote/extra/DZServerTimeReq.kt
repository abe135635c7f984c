/*
 * Requests the server time with an empty body and maps the reply to DZServerTimeResp.
 */
package com.velvono.quote.extra

import dz.app.quote.DZJSONParamsWrapper
import dz.app.quote.DZRequest

class DZServerTimeReq : DZRequest{

    constructor(url: String, reqId: String?) : super(url, reqId) {}

    override fun getSf(): Int {
        return 1
    }

    override fun getMf(): Int {
        return 10
    }

    override fun getBody(): DZJSONParamsWrapper {
        // The call needs no parameters.
        return DZJSONParamsWrapper()
    }

    override fun getRespClass(): String {
        return DZServerTimeResp::class.java.name
    }

}
