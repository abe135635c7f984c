/*
 * Holds the set of Push receivers and delivers push batches to each receiver that implements the
 * matching interface. Adds and removes are synchronized on the instance. Delivery copies the set
 * under that lock and then calls receivers outside it, so a callback can change the set without
 * affecting the current pass.
 */
package com.velvono.quote

import android.util.ArraySet

import dz.app.quote.bean.DZBrokerQueue
import dz.app.quote.bean.DZQuotePushSnapshots
import dz.app.quote.bean.DZQuoteTick

class PushReceiverCache {
    /**
     * ArraySet drops duplicates, so adding the same receiver twice keeps one entry and addReceiver
     * returns false.
     */
    private val mPushReceiver = ArraySet<Push>()

    @Synchronized
    private fun getReceivers(): List<Push> {
        val receivers = ArrayList<Push>()
        for (recv in mPushReceiver) {
            receivers.add(recv)
        }
        return receivers
    }

    @Synchronized
    fun addReceiver(receiver: Push?): Boolean {
        if (receiver == null) {
            return false
        }
        return mPushReceiver.add(receiver)
    }

    @Synchronized
    fun removeAllReceiver() {
        mPushReceiver.clear()
    }

    @Synchronized
    fun removeReceiver(receiver: Push?): Boolean {
        if (receiver == null) {
            return false
        }
        return mPushReceiver.remove(receiver)
    }

    /**
     * A receiver implementing several push interfaces is reached by each matching update method;
     * broker pushes carry no requestCode.
     */
    fun updateBrokerPushList(brokerList: List<DZBrokerQueue>) {
        val receivers = getReceivers()
        for (push in receivers) {
            if (push is BrokerPush) {
                push.onBrokerSetPush(brokerList)
            }
        }
    }

    fun updateQuotePushList(quoteList: List<DZQuotePushSnapshots>, requestCode: Int) {
        val receivers = getReceivers()
        for (push in receivers) {
            if (push is QuotePush) {
                push.onQuoteListPush(quoteList, requestCode)
            }
        }
    }

    fun updateTickPushList(tickList: List<DZQuoteTick>, requestCode: Int) {
        val receivers = getReceivers()
        for (push in receivers) {
            if (push is TickPush) {
                push.onTickListPush(tickList, requestCode)
            }
        }
    }

}
