/*
 * Network callback that logs connectivity changes. When a network is gained or lost, it posts a
 * MessageEvent on the default EventBus. It receives calls only while registered with a
 * ConnectivityManager.
 */
package com.velvono.common

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import com.velvono.app.MessageEvent
import com.velvono.util.LogUtils

import org.greenrobot.eventbus.EventBus

class NetworkCallbackImpl : ConnectivityManager.NetworkCallback() {

    private val tag = "NetworkCallbackImpl"

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // Only validated networks are logged, so a network without the validated capability passes
        // silently.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> LogUtils.DEBUG.e(tag, "wifi已经连接")
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> LogUtils.DEBUG.e(tag, "数据流量已经连接")
                else -> LogUtils.DEBUG.e(tag, "其他网络")
            }
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        LogUtils.DEBUG.e(tag, "网络断开 $network")
        // Posts MessageEvent(36, 0); onAvailable posts the same first value with 1 instead of 0.
        EventBus.getDefault().post(MessageEvent(36, 0))
    }

    override fun onUnavailable() {
        super.onUnavailable()
        // Unlike onLost and onAvailable, this only logs and posts no event.
        LogUtils.DEBUG.e(tag, "网络不可用")
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        super.onLosing(network, maxMsToLive)
        LogUtils.DEBUG.e(tag, "网络丢失 $maxMsToLive")
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        LogUtils.DEBUG.e(tag, "网络连接")
        EventBus.getDefault().post(MessageEvent(36, 1))
    }
}
