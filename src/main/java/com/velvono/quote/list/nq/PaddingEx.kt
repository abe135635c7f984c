/*
 * Per-side padding where -1, the default, keeps that side's current padding in QuoteFooter.
 */
package com.velvono.quote.list.nq

data class PaddingEx(
    var start:Int = -1,
    var top:Int = -1,
    var end:Int = -1,
    var bottom:Int = -1
)
