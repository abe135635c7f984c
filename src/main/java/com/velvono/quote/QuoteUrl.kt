/*
 * Describes a source for the quote connection URL; create wraps a fixed string, and its setter,
 * setUrl, bindSelf and unbindSelf do nothing.
 */
package com.velvono.quote

interface QuoteUrl<T> {



    fun hasUrl(): Boolean
    var httpUrl: String

    fun setUrl(gateWays: List<T>)

    fun bindSelf()

    fun unbindSelf()

    fun getUrl(): String

    companion object {
        fun create(url: String): QuoteUrl<String> {
            return object : QuoteUrl<String> {

                override fun hasUrl(): Boolean {
                    // True for any non-empty string, including ones checkQuoteUrl rejects.
                    return url.isNotEmpty()
                }

                /**
                 * Assignments are ignored; reads return the string given to create.
                 */
                override var httpUrl: String
                    get() = url
                    set(value) {}

                override fun setUrl(gateWays: List<String>) {

                }

                override fun bindSelf() {

                }

                override fun unbindSelf() {

                }

                override fun getUrl(): String {
                    return url
                }
            }
        }
    }
}

/** Property form of [QuoteUrl.getUrl], as the view models read it. */
val QuoteUrl<*>.url: String get() = getUrl()
