/*
 * Receivers implementing this get quote snapshot batches from PushReceiverCache.
 */
package com.velvono.quote

import dz.app.quote.bean.DZQuotePushSnapshots

interface QuotePush : Push{
    fun onQuoteListPush(list: List<DZQuotePushSnapshots>?,  requestCode: Int)
}
