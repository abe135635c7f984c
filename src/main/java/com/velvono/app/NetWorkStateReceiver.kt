/*
 * BroadcastRegister callback that, on each broadcast, walks every network the ConnectivityManager
 * reports and appends each one's type name and connected flag into a description string.
 */
package com.velvono.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.velvono.common.BroadcastRegister

class NetWorkStateReceiver : BroadcastRegister.Callback {

    private fun onReceiveNetWorkState(context: Context?, intent: Intent?) {
        try {
            // The as? cast yields null when context is null or the service is another type, which
            // skips the scan.
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

            if (cm != null) {
                val networks = cm.allNetworks
                val builder = StringBuilder()
                for (network in networks) {
                    val networkInfo = cm.getNetworkInfo(network)
                    networkInfo?.let {
                        builder.append("${it.typeName} connect is ${it.isConnected} ")
                    }
                }
                "当前网络:$builder"
            }
        } catch (e: Exception) {
            // Exceptions from the system calls are printed and not rethrown to onReceive.
            e.printStackTrace()
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        onReceiveNetWorkState(context, intent)
    }
}
