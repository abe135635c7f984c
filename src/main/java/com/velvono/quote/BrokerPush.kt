/*
 * Adds to Push a callback that receives broker queue lists, which may be null.
 */
package com.velvono.quote

import dz.app.quote.bean.DZBrokerQueue

interface BrokerPush : Push {
    fun onBrokerSetPush(array: List<DZBrokerQueue>?)
}
