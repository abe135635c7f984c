/*
 * Push listener that receives pushed DZQuoteTick lists together with their request code.
 */
package com.velvono.quote

import dz.app.quote.bean.DZQuoteTick

interface TickPush : Push {
    fun onTickListPush(list: List<DZQuoteTick>?, requestCode: Int)
}
