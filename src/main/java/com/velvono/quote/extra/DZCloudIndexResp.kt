/*
 * Base for cloud index replies: parseBody gives the result code, message and body to the
 * subclass's parser, then hands that same parser to afterParsingBody.
 */
package com.velvono.quote.extra

import dz.app.quote.DZResponse
import org.json.JSONObject

abstract class DZCloudIndexResp<T> : DZResponse() {

    abstract val parser: CloudIndexParser<T>?

    override fun parseBody(body: JSONObject?) {
        if (body == null) return
        run b@{
            // The parser is read once, so the instance that parses is the one passed on; a null
            // parser skips parsing and afterParsingBody.
            val parser = parser ?: return@b

            parser.setResult(code, message)
            parser.parse(body)
            afterParsingBody(parser)
        }
    }

    abstract fun afterParsingBody(parser: CloudIndexParser<T>)

    companion object Key {

        const val VOLUME_RATE = "volume_rate"
        const val MMLD = "mmld"
    }
}
