package com.dz.app.entity

import com.dz.common.checkUrl
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import java.util.Random

data class AppConfigItem(
    val fundUrl: String? = null,
    @SerializedName("h5")
    val h5: String = "",
    @SerializedName("edda")
    val edda: String = "",
    @SerializedName("ipo")
    val ipo: String = "",
    @SerializedName("open")
    val open: String = "",
    @SerializedName("hkServerIp")
    val hkServerIp: String = "",
    @SerializedName("szServerIp")
    val szServerIp: String = "",
    @SerializedName("netHall")
    val netHall: String = "",
    @SerializedName("checkOpen")
    val checkOpen: String = "",
    @SerializedName("serverBakIp")
    val serverBakIp: String? = null,
    var alternateServerIp: String = "",
    val status: Int = 0,
    val verId: Int = 0
) {
    /**
     * 备用服务器地址
     */
    fun getAlternateServer(): String {
        // Puts the comma-separated HK and SZ server lists together, HK first.
        val serverBackup = ArrayList<String>()
        // Blank entries (an empty field or a trailing comma) are skipped, so the list may be empty.
        for (ip in hkServerIp.split(",")) {
            if (ip.isNotBlank()) serverBackup.add(ip)
        }
        for (ip in szServerIp.split(",")) {
            if (ip.isNotBlank()) serverBackup.add(ip)
        }
        var address = ""
        if (serverBackup.isNotEmpty()) {
            // Chooses one entry at random, which spreads clients over the backups.
            val index = Random().nextInt(serverBackup.size)
            // The chosen entry is passed through checkUrl with true before it is returned.
            address = serverBackup[index].checkUrl(true)
        }
        return address
    }
}
