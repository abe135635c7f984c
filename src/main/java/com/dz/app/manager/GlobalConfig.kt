/*
 * Holds app-wide state in a singleton object and wires it into the quote, chart and font code. On
 * first use, generateCertificates picks one pinned certificate per host and builds an SSLContext,
 * which createSSLContext later hands out by the domain of a URL. BrokerCache keeps the broker list
 * in memory and also stores it on disk, encrypted with a key built from getRandomString. The other
 * methods copy settings from themes and preferences into shared objects. checkQuotePermission and
 * setWebSocketServerUrl pass quote rights and gateway addresses on to levelObject and quoteUrl.
 */
package com.dz.app.manager

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.Pair
import android.widget.TextView
import com.dz.app.R
import com.dz.app.entity.GateWay
import com.dz.app.entity.QuoteRightItem
import com.dz.app.entity.QuoteSettingItem
import com.dz.app.main.preference.Preferences
import com.dz.common.ThemeUtil
import com.dz.common.getSaveItemJson
import com.dz.common.saveItem
import com.dz.common.toFontScale
import com.velvono.app.MessageEvent
import com.velvono.quote.chart.Charts
import com.velvono.quote.entity.ViewBrokerInfo
import com.velvono.util.EncryptUtil
import com.velvono.util.FileUtils
import com.velvono.util.FontUtil
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.PreferencesUtils
import com.velvono.util.SSL
import com.velvono.util.UIUtils
import com.velvono.util.getDomainName
import dz.app.quote.DZQuotationReceiverManager
import dz.app.quote.bean.DZBrokerInfo
import dz.app.quote.network.DZNetWorkOptions
import java.io.IOException
import java.io.InputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Date
import java.util.UUID
import javax.net.ssl.SSLContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

object GlobalConfig {

    const val SHARED_PREFERENCES_NAME = "sp_name"
    var isTW = false
    val levelObject = Level()
    val h5Object = Html()
    val brokerInfoCache = BrokerCache()
    val quoteUrl = QuoteUrlImpl()
    val quoteNetworkOptions = DZNetWorkOptions()
    const val showingTaxisFirst = false
    const val showDownloadingLauncherImage:Boolean = true
    const val DIR_PICTURE = "picture"

    /**
     * Empty until setDefaultDeviceToken runs; after that it holds the persisted token.
     */
    private var defaultDeviceToken: String = ""

    /**
     * Keyed by host name as written in generateCertificates. A value is null when both that host's
     * certificates have expired, so createSSLContext returns null for it too.
     */
    val validSSLContextMap=mutableMapOf<String, SSLContext?>()

    fun generateCertificates(context: Context) {
        // The map is filled only once, so later calls do nothing. Certificates that expire while
        // the process runs are not checked again.
        if (validSSLContextMap.isEmpty()) {
            //检查证书有效期
            val date = Date()
           //第一个是证书，第二个是备用证书
            var configInfo = mutableMapOf<String,Pair<Int?,Int?>>()
            configInfo["quote.broker.example"] = Pair(R.raw.cscihk, R.raw.csci_hk)
            configInfo["203.0.113.10"] = Pair(R.raw.szbak,R.raw.new_szbak)
            val cf = CertificateFactory.getInstance("X.509")

            for (key in configInfo.keys) {
                // A missing backup becomes 0, which the else branch treats as having no backup.
                val primaryRaw = configInfo[key]?.first?:0
                val backupRaw = configInfo[key]?.second?:0

                val primaryStream = context.resources.openRawResource(primaryRaw)
                val primaryCert = cf.generateCertificate(primaryStream) as X509Certificate
                var validTo = primaryCert.notAfter
                var sSLContext: SSLContext? = null
                // A certificate counts as usable only if its notAfter lies after the current time.
                // If the primary fails this check, the backup gets the same test, and if the
                // backup also fails, null is stored.
                if (validTo.time > date.time) {
                    LogUtils.DEBUG.e(GlobalConfig::class.java.simpleName,"key=$key, validTo.time=${ validTo.time}, date.time=${date.time}")
                    closeSafely(primaryStream)
                    sSLContext = SSL.createSSLContextFromCER(primaryCert)
                } else {
                    if (backupRaw != 0) {
                        val backupStream = context.resources.openRawResource(backupRaw)
                        val backupCert = cf.generateCertificate(backupStream) as X509Certificate
                        closeSafely(backupStream)
                        validTo = backupCert.notAfter
                        if (validTo.time > date.time) {
                            sSLContext = SSL.createSSLContextFromCER(backupCert)
                        }
                    }
                }
                // Every configured host gets an entry, even a null one, so a later check for an
                // empty map sees that the work is done.
                validSSLContextMap[key]=sSLContext
            }
        }
    }

    private fun closeSafely(inputStream: InputStream) {
        try {
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The lookup uses the URL's domain, so a host that is not in the map also gives null.
     */
    fun createSSLContext(url: String):SSLContext?{
        return validSSLContextMap[url.getDomainName()]
    }

    class BrokerCache{
        /**
         * Guarded by the object's monitor in the synchronized methods; readCache adds to it
         * without that lock.
         */
        private val brokerInfoList = mutableListOf<ViewBrokerInfo>()

        @Synchronized
        fun isEmpty(): Boolean {
            return brokerInfoList.isEmpty()
        }

        @Synchronized
        fun addBrokerInfoList(list: List<ViewBrokerInfo>?) {
            // A null or empty list is ignored, which keeps the current brokers instead of clearing
            // them.
            if (list == null || list.isEmpty()) return
            // The list is replaced as a whole rather than merged, so brokers missing from the new
            // list are dropped.
            this.brokerInfoList.clear()
            this.brokerInfoList.addAll(list)
        }

        @Synchronized
        fun findBrokerInfoBy(seat: Int): ViewBrokerInfo? {
            if (brokerInfoList.isNotEmpty()) {
                // The first broker in list order whose seatList holds the seat wins. If two
                // brokers share a seat, the one added earlier is returned.
                for (i in brokerInfoList.indices) {
                    val info = brokerInfoList[i]
                    val seatList = info.seatList
                    if (seatList.isNotEmpty() && seatList.contains(seat)) {
                        return info
                    }
                }
            }
            return null
        }

        fun readCache(context: Context) {
            // Reads the disk only to fill an empty list, so fresher data from addBrokerInfoList is
            // never overwritten.
            if (brokerInfoList.isNotEmpty()) return
            val data = FileUtils.readFileGBK(FileUtils.getFileDir(context, "broker.txt").absolutePath) ?: return
            if (data.isEmpty()) return
            // The key must come from the same seed that writeCache uses, or the stored file cannot
            // be decrypted.
            val keyPair = EncryptUtil.getKey2(getRandomString().first)
            // Undoes the write steps in reverse: first AES decryption, then Base64 decoding. These
            // two steps are outside the try, so their failures reach the caller.
            val jsonData = EncryptUtil.decryptByAes(data.toString(), keyPair.first, keyPair.second).trim()
            val info = EncryptUtil.base64ToString(jsonData)

            try {
              val list =  JsonUtil.jsonToBeanList(JSONArray(info),DZBrokerInfo::class.java)
                // Brokers are added one by one inside the try. If a later element fails, the ones
                // already added stay in the list.
                list?.forEach {
                    brokerInfoList.add(ViewBrokerInfo.create(it))
                }
            }catch (e:Exception){
                LogUtils.DEBUG.e("经纪人", "读取经纪人缓存失败", e)
            }
        }

        fun writeCache(context: Context, list: List<ViewBrokerInfo>?) {
            // An empty list leaves the old file untouched. A null list passes this check and
            // writes an empty JSON array.
            if (list != null && list.isEmpty()) return
            try {
                val array = JSONArray()
                // Each broker is rebuilt from its toString output, so that output must be a JSON
                // object for the entry to be stored.
                list?.forEach { array.put(JSONObject(it.toString())) }
                val jsonData = array.toString()
                // Base64 encoding comes before AES encryption, which is the mirror image of the
                // order in readCache.
                val encodeData = EncryptUtil.stringToBase64(jsonData)
                val keyPair = EncryptUtil.getKey2(getRandomString().first)
                val data = EncryptUtil.encryptByAes(encodeData, keyPair.first, keyPair.second).trim()
                FileUtils.writeFileGBK(FileUtils.getFileDir(context, "broker.txt").absolutePath, data, false)
            } catch (e: Exception) {
                LogUtils.DEBUG.e("经纪人", "写入经纪人缓存失败", e)
            }
        }
    }

    fun getFontScale(context: Context): Float {
        val fontScale = ThemeUtil.getGlobalFontInt(context).toFontScale()
        // Scales below 1 are raised to 1, so text never shrinks: 0.85 becomes 1F, while 1.15 stays
        // 1.15.
        return if (fontScale < 1F) 1F else fontScale
    }

    /**
     * Colors are read from the attributes of the given context's theme into the shared Charts
     * object. After a theme change, the charts only show the new colors once this runs again.
     */
    fun initChartSettings(c: Context) {
        Charts.apply {
            colorAdapter.apply {
                defCoordinateColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_default_title)
                chartDefBackground = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_bg)
                upColor = UIUtils.getColorByAttr(c, R.attr.up_color)
                downColor = UIUtils.getColorByAttr(c, R.attr.down_color)
                klineLoadingAnimResId = R.drawable.loading_anim
                drawUpBitmapResourceId = R.mipmap.index_bartech_ktoc
                drawDownBitmapResourceId = R.mipmap.index_bartech_dtoc
                klineMaxMinColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_k_max_min)
                crossLineBorderColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_cross_line_border)
                crossLineBorderBgColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_cross_line_border_bg)
                crossLineBorderTextColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_cross_line_border_text)
                crossLineColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_cross_line)
                coordinateLineColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_coordinate)
                trendLineColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_price_line)
                trendLineStartColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_price_line_start)
                trendLineCenterColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_price_line_center)
                trendLineEndColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_price_line_end)
                trendLineAvgPriceColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_avg_line)
                subChartDefaultTitleColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_default_title)
                subChartVolumeLineColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_vr)
                subChartMacdColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_macd)
                subChartMacdDifColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_macd_dif)
                subChartMacdDeaColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_macd_dea)
                subChartKdjKColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_kdj_k)
                subChartKdjDColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_kdj_d)
                subChartKdjJColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_kdj_j)
                subChartRsiRColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_rsi_r)
                subChartRsiSColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_rsi_s)
                subChartRsiIColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_rsi_i)
                indexTitleColor = UIUtils.getColorByAttr(c, R.attr.market_stock_detail_chart_index_title)
            }
            loadingString = UIUtils.getString(c, R.string.loading_msg)
            indexJanxLineTitle = UIUtils.getString(c, R.string.index_janx_line)
            indexYmjhLineTitle = UIUtils.getString(c, R.string.index_ymjh_line)
            numberUnits = UIUtils.getStringArray(c.resources, R.array.number_unit)
            // Uses the same lower bound of 1 as getFontScale.
            fontScale = getFontScale(c)
        }
    }

    fun isQuotePriceTwinkle(context: Context): Boolean {
        var isPriceTwinkle = false
        val jsonData = context.getSaveItemJson("APP", "quote_setting_price_twinkle")
        // If nothing is saved yet, the default from appSetting is stored, so later calls read a
        // fixed value even if the default changes.
        if (!TextUtils.isEmpty(jsonData)) {
            val item = JsonUtil.jsonToBean(jsonData, QuoteSettingItem::class.java)
            isPriceTwinkle = item?.priceTwinkle ?: false
        } else {
            val item = QuoteSettingItem()
            item.priceTwinkle = AppManager.appSetting.isPriceTwinkleDefaultEnable
            context.saveItem("APP", "quote_setting_price_twinkle", item)
            isPriceTwinkle = item.priceTwinkle
        }
        return isPriceTwinkle
    }

    fun setDefaultDeviceToken(context: Context) {
        val valuePreference = Preferences.get().valuePreference
        var token: String = Preferences.get().valuePreference.defaultDeviceToken
        // A token never written is a fresh random one on each read, so it is saved here once.
        if (token.isEmpty() || !PreferencesUtils.containKey(context, valuePreference.name, "defaultToken")) {
            token = UUID.randomUUID().toString()
            valuePreference.defaultDeviceToken = token
            valuePreference.write(context)
        }
        defaultDeviceToken = token
    }

    fun setNewFonts(context: Context, vararg tvs: TextView) {
        val appSetting = AppManager.appSetting
        // A font is applied only if a special font is enabled and named; otherwise the views keep
        // their current typeface.
        if (appSetting.hasSpecialFont && appSetting.specialFont.isNotEmpty()) FontUtil.setNewFonts(context, appSetting.specialFont, tvs.toMutableList())
    }

    fun setPaintFonts(context: Context, vararg tvs: Paint) {
        val appSetting = AppManager.appSetting
        // Follows the same rule as setNewFonts, but for Paint objects used in custom drawing.
        if (appSetting.hasSpecialFont && appSetting.specialFont.isNotEmpty()) FontUtil.setPaintFonts(context, appSetting.specialFont, tvs.toMutableList())
    }


    fun checkQuotePermission(item: QuoteRightItem) {
        // The change must be checked before the new item is stored, because afterwards the
        // comparison would see nothing new.
        val changed = levelObject.isQuoteRightChanged(item)
        levelObject.setQuoteRightItem(item)
        if (changed) {
            // A change in rights drops every quote connection, so the next connection uses the new
            // rights. The event then tells listeners to react.
            DZQuotationReceiverManager.get().disconnectAll()
            EventBus.getDefault().post(MessageEvent(31))
        }
    }

    //经纪人缓存加解密所用的密钥种子
    private fun getRandomString(): Pair<String, String> {
        // Only the first component is used, by both readCache and writeCache. Changing it makes
        // any existing broker cache file unreadable.
        return Pair(
                "TVRJek5EVTJOemc9VFZSSmVrNUVWVEpPZW1jOTFhZ2VoR1dmZWdyc2FBUmRmRkRBM0ZBRnNkZ2VzZmRHREFhREYzRjNGQUdGM0ZhZGZlM0YzRkE=",
                "cDZ0YkI2eHMvb3lRRzRuQW85WG1Odz09Cg=="
        )
    }

    fun setWebSocketServerUrl(gateWay: List<GateWay>) {
        // Passes the gateway list to quoteUrl, which decides the websocket address that quote
        // connections use.
        quoteUrl.setUrl(gateWay)
    }
}
