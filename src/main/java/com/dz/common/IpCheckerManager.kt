/*
 * Finds the device's IP address, preferring the public address reported by an HTTP lookup and
 * falling back to a local one. check calls getNetIp, which runs getNetIpImpl through ThreadUtils
 * and passes the parsed IpInfo, or null, to a callback. On null, getLocalIp picks the mobile or
 * Wi-Fi route from ConnectivityManager state. The object keeps no state between calls.
 */
package com.dz.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.util.Log

import com.velvono.common.TCallback
import com.velvono.util.JsonUtil
import com.velvono.util.ThreadUtils

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URL
import java.util.Collections
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

object IpCheckerManager {
    private fun intToIp(ipInt: Int): String {
        val sb = StringBuilder()
        sb.append(ipInt and 0xFF).append(".")
          .append ((ipInt shr 8) and 0xFF).append(".")
          .append ((ipInt shr 16) and 0xFF).append(".")
          .append ((ipInt shr 24) and 0xFF)
        return sb.toString()
    }

    // 校验是否为ipv4
    private fun isIpv4(ipAddress: String): Boolean {
        val p3 = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")
        return p3.matcher(ipAddress).matches()
    }

    /**
     * 获取本地Ip
     */
    private fun getLocalMobileIp(): String? {
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            // Returns the first non-loopback address that passes isIpv4, so IPv6 entries are
            // skipped and the search goes on.
            for (intf in Collections.list(en)) {
                for (enumIpAddr in Collections.list(intf.inetAddresses)) {
                    if (!enumIpAddr.isLoopbackAddress) {
                        val ip = enumIpAddr.hostAddress
                        if (isIpv4(ip)) {
                            return ip
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            Log.e("IpCheckerManager", e.toString())
        }
        // Reached when no interface has a matching address or when enumeration throws
        // SocketException.
        return null
    }

    fun getLocalIp(context: Context): String? {
        var ipStr: String? = null
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mobile: NetworkInfo? = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        val wifi: NetworkInfo? = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        // Mobile is checked first, so when both mobile and Wi-Fi are connected the interface scan
        // is used; if neither is connected the result stays null.
        if (mobile != null && mobile.isConnected) {
            // 手机
            val mobileIp = getLocalMobileIp()
            ipStr = mobileIp
        } else if (wifi != null && wifi.isConnected) {
            // wifi
            val wifiManager: WifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val ip = wifiInfo.ipAddress
            val wifiIp = intToIp(ip)
            ipStr = wifiIp
        }
        return ipStr
    }

    /**
     * Holds the fields of the lookup's JSON reply; as_ is used because as is a Kotlin keyword.
     */
    data class IpInfo(
        var status: String? = "",
        var country: String? = "",
        var countryCode: String? = "",
        var region: String? = "",
        var regionName: String? = "",
        var city: String? = "",
        var zip: String? = "",
        var lat: Float = 0f,
        var lon: Float = 0f,
        var timezone: String? = "",
        var isp: String? = "",
        var org: String? = "",
        var as_: String? = "",
        var query: String? = "",
    )

    /**
     * 获取公网ip
     */
    private fun getNetIpImpl(): IpInfo? {
        var result: IpInfo? = null
        try {
            val urlStr = "http://ip-api.com/json/"
            val httpURLConnection = URL(urlStr).openConnection() as HttpURLConnection
            // Any status other than 200 skips parsing and leaves result null.
            if (HttpURLConnection.HTTP_OK == httpURLConnection.responseCode) {
                val inputStream = httpURLConnection.inputStream
                val bufferedReader = BufferedReader(InputStreamReader(inputStream, "utf-8"))
                val stringBuilder = StringBuilder()
                var string: String?
                while (bufferedReader.readLine().also { string = it } != null) {
                    // Puts back the line break that readLine strips, so the text handed to the
                    // parsers keeps its line structure.
                    stringBuilder.append("""$string
""")
                }
                inputStream.close()
                val json = JSONObject(stringBuilder.toString())
                result = JsonUtil.jsonToBean(stringBuilder.toString(), IpInfo::class.java)
                // The reply key "as" does not match the property name as_, so it is copied by hand
                // from the separately parsed JSONObject.
                result.as_ = json.optString("as")

            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        /**
         * Null on a non-200 status or on any of the caught URL, I/O or JSON errors.
         */
        return result
    }

    fun getNetIp(callback: TCallback<IpInfo>?) {
        ThreadUtils.requestSync {
            val ip = getNetIpImpl()
            // The callback gets code 0 and an empty message whether or not the lookup succeeded,
            // so callers must test the result for null.
            callback?.nextStep(ip, 0, "")
        }
    }

    fun check(context: Context, newIp: (String?) -> Unit) {
        // 先试试公网
        getNetIp { result, resultCode, msg ->
            if (result != null) {
                // Passes query through as is, even when it is null.
                newIp(result.query)
            } else {
                // Used only when the public lookup gave no IpInfo.
                newIp(getLocalIp(context))
            }
        }
    }
}
