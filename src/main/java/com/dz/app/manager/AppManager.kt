package com.dz.app.manager

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import com.dz.SimpleConfig
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.entity.FootprintItem
import com.dz.app.entity.RegionItem
import com.dz.app.main.login.BaseLoginActivity
import com.dz.app.main.login.LoginHelper
import com.dz.app.main.login.fragment.AccountSecurityFragment
import com.dz.app.main.login.fragment.AutoLoginSettingFragment
import com.dz.app.main.login.fragment.BindPhoneFragment
import com.dz.app.main.login.fragment.DevicesManagerFragment
import com.dz.app.main.login.fragment.FootprintFragment
import com.dz.app.main.login.fragment.ForgetPwdFlowFragment
import com.dz.app.main.login.fragment.ForgetTradePwdFlowFragment
import com.dz.app.main.login.fragment.GeneralSettingFragment
import com.dz.app.main.login.fragment.LoginFlowFragment
import com.dz.app.main.login.fragment.LoginHistoryFragment
import com.dz.app.main.login.fragment.MessageSettingFragment
import com.dz.app.main.login.fragment.ModifyServicePwdFragment
import com.dz.app.main.login.fragment.ModifyTradePwdFragment
import com.dz.app.main.login.fragment.QuotationSettingFragment
import com.dz.app.main.login.fragment.SecurityMobileFlowFragment
import com.dz.app.main.login.fragment.ThirdPartyBindFragment
import com.dz.app.main.login.fragment.Trade2FAFlowFragment
import com.dz.app.main.login.fragment.TradeLoginHistoryFragment
import com.dz.app.main.login.fragment.TradeVerifySettingFragment
import com.dz.app.main.market.fragment.StatementFragment
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.preference.Preferences
import com.dz.app.main.service.remote.UniformUserService
import com.dz.common.AccountUtil
import com.dz.common.AppUtil
import com.dz.common.BUtils
import com.dz.common.appendThemeLanguage
import com.dz.common.getSaveItemJson
import com.dz.common.saveItem
import com.google.gson.reflect.TypeToken
import com.velvono.util.DateTimeUtils
import com.velvono.util.JsonUtil
import com.velvono.util.NumberUtils
import com.velvono.util.PreferencesUtils

/**
 * App-wide state and entry points: the app settings handed over by [initApp], the server and H5
 * addresses, the login entry, app/page state, pending theme/language/font switches, the web page
 * stack, footprints, the region list and the container routes of BaseContainerActivity.
 * Persistent values live in the app's preferences ("account_data", "sp_common_config") or in the
 * saved "service_path"; the rest is process state.
 */
object AppManager {

    /**
     * "account_data" holds the background time used by auto login; "sp_common_config" holds the
     * area codes and their update date.
     */
    private const val SP_ACCOUNT = "account_data"
    private const val SP_COMMON = "sp_common_config"
    /**
     * Milliseconds when the app last went to the background; 0 means none was recorded.
     */
    private const val KEY_BACKGROUND_TIME = "app_background_time"
    private const val KEY_AREA_CODE_DATE = "area_code_update"
    private const val KEY_AREA_CODE_LIST = "area_code_list"
    private const val KEY_FOOTPRINTS = "footprint_list"
    /**
     * Section key of the two fixed entries at the head of regionList.
     */
    private const val SECTION_COMMON = "常用"

    // ---------------- settings ----------------

    private var setting: AppSetting? = null

    /**
     * The settings given to [initApp]; before that, the flavor's settings from SimpleConfig.
     */
    @get:JvmName("appSettingValue")
    val appSetting: AppSetting
        get() = setting ?: SimpleConfig.appSetting.also { setting = it }

    fun getAppSetting(): AppSetting = appSetting

    fun initApp(appSetting: AppSetting) {
        // Replaces the settings even when a read has already cached the SimpleConfig default.
        setting = appSetting
    }

    // ---------------- server and H5 addresses ----------------

    /**
     * The address chosen at start-up (locate probe or backup server). Empty until then, when
     * [uniformUserUrl] falls back to the saved server path or the settings' address.
     */
    var alternateServerUrl: String = ""
        set(value) {
            // Moving to another server makes the next token check against it pointless.
            if (field != "" && field != value) isServerSwitch = true
            // The flag is only raised here: the first value after "" and a repeat of the same
            // address leave it alone.
            field = value
        }

    /** Set when the server changed; SpecialPresenter.checkToken skips one check and clears it. */
    var isServerSwitch = false

    /**
     * With no alternate address and no saved path this is ServerManager.serverPath.
     */
    @get:JvmName("uniformUserUrlValue")
    val uniformUserUrl: String
        get() = alternateServerUrl.ifEmpty { ServerManager.saveServerPath ?: ServerManager.serverPath }

    fun getUniformUserUrl(): String = uniformUserUrl

    /** The trade gateway: the settings' trade url (string trade_route). */
    fun getTradeGateWay(): String = appSetting.tradeUrl

    /** The watchlist service under the uniform entry; its APIs are "/self/...". */
    fun getSelfServiceUrl(): String = uniformUserUrl + "self"

    /** Whether requests ask the gateway for an encryption token (gateway/security/getToken). */
    var isReqEncrypt = true

    fun changeReqEncStatus(isEncrypt: Boolean) {
        isReqEncrypt = isEncrypt
    }

    // Addresses from platform/api/config/get
    var h5Url: String = ""
    var openAccUrl: String = ""
    var eddaUrl: String = ""
    /**
     * Nullable unlike the other addresses; h5FundUrl reads it with orEmpty.
     */
    var fundUrl: String? = ""
    var ipoUrl: String = ""
    var netHallUrl: String = ""
    var checkOpenUrl: String = ""

    @get:JvmName("h5BaseUrlValue")
    val h5BaseUrl: String
        get() = h5Url

    fun getH5BaseUrl(): String = h5BaseUrl

    /**
     * removeSuffix drops one trailing "/"; e.g. "hall/" gives "hall", "hall//" gives "hall/".
     */
    val netHallBaseUrl: String
        get() = netHallUrl.removeSuffix("/")

    val openAccountUrl: String
        get() = openAccUrl

    val h5EddaUrl: String
        get() = eddaUrl

    /** The fund tab page, with theme and language like the other H5 pages. */
    val h5FundUrl: String
        get() = fundUrl.orEmpty().let { if (it.isEmpty()) it else it.appendThemeLanguage() }

    /** The H5 base is joined with paths that start with "/", so it must not end with one. */
    fun transferH5Url(url: String?): String = url.orEmpty().trim().removeSuffix("/")

    // ---------------- device, area, account ----------------

    @get:JvmName("deviceIdValue")
    val deviceId: String
        get() = Preferences.get().valuePreference.defaultDeviceToken

    fun getDeviceId(): String = deviceId

    /**
     * Null or empty means the area is not known yet.
     */
    private var areaTypeValue: String? = null

    /**
     * The area (Area.CN / Area.HK) of the server in use: the last update, else the area saved with
     * the server path, else null (not located yet).
     */
    fun getUserAreaType(): String? {
        if (areaTypeValue.isNullOrEmpty()) {
            // Reading the saved path pushes its area type through updateAreaType(type, true).
            ServerManager.saveServerPath
        }
        // Still null when no saved server path carries an area.
        return areaTypeValue
    }

    /**
     * A located area replaces the current one only when it is known; a forced update (the saved
     * server path) always replaces it.
     */
    fun updateAreaType(type: String?, isForce: Boolean = false) {
        // An unforced null or empty type keeps the previous area; a forced null clears it.
        if (isForce || !type.isNullOrEmpty()) {
            areaTypeValue = type
        }
    }

    /** Session code of the watchlist service: the user centre token of the current login. */
    fun getSelfSessionCode(context: Context?): String = UniformUserService.getToken()

    /**
     * Kept in process memory by image url with no size limit until clearUserHeadImg.
     */
    private val headImages = HashMap<String, Bitmap>()

    /**
     * Returns the live map, so callers see later saves and clears.
     */
    fun getUserHeaderMap(): Map<String, Bitmap> = headImages

    fun saveUserHeadImg(url: String, bitmap: Bitmap) {
        headImages[url] = bitmap
    }

    fun clearUserHeadImg() {
        headImages.clear()
    }

    /** Set when the login created a new user (first password, binding). */
    private var newUserRegistered = false

    fun setRegisterUser(isRegister: Boolean) {
        newUserRegistered = isRegister
    }

    /** Unread messages of push/query/typeInfo, summed. */
    var unReadMsgCount = 0

    fun getDefCustomerTel(): String = BUtils.getApp().getString(R.string.customer_tel1_num)

    private var pendingCallPhone = ""

    /** A number waiting for the CALL_PHONE permission. */
    fun setCallPhone(phone: String?) {
        // Null is stored as "", so getCallPhone never returns null.
        pendingCallPhone = phone.orEmpty()
    }

    fun getCallPhone(): String = pendingCallPhone

    // ---------------- region codes ----------------

    private var regionCache: MutableList<RegionItem>? = null

    /**
     * The common section (mainland, Hong Kong) followed by the area codes last fetched from the
     * server (platform/common/dictList), in letter order.
     */
    val regionList: MutableList<RegionItem>
        get() {
            // Callers share this same mutable list, so changing it changes the cache until the
            // cache is dropped.
            regionCache?.let { return it }
            val context = BUtils.getApp()
            // The two fixed entries always come first, even when nothing was fetched.
            val list = mutableListOf(
                RegionItem(name = context.getString(R.string.region_china), code = "+86", alpha = SECTION_COMMON),
                RegionItem(name = context.getString(R.string.region_china_hk), code = "+852", alpha = SECTION_COMMON),
            )
            val json = PreferencesUtils.getString(context, SP_COMMON, KEY_AREA_CODE_LIST, "")
            if (!json.isNullOrEmpty()) {
                val saved: List<RegionItem>? = JsonUtil.jsonToBeanList(json, object : TypeToken<List<RegionItem>>() {}.type)
                // Sorted by alpha, then pinyin; a fetched +86 or +852 entry is not removed and
                // shows a second time.
                saved?.sortedWith(compareBy<RegionItem>({ it.alpha }, { it.pinyin }))?.let { list.addAll(it) }
            }
            // Cached even with only the fixed entries; saveRegionList or clearRegionCache forces a
            // rebuild.
            regionCache = list
            return list
        }

    /** Saves the fetched area codes and marks today as updated, so they are fetched once a day. */
    fun saveRegionList(list: List<RegionItem>) {
        val context = BUtils.getApp()
        PreferencesUtils.putString(context, SP_COMMON, KEY_AREA_CODE_LIST, JsonUtil.beanToJson(list))
        PreferencesUtils.putString(context, SP_COMMON, KEY_AREA_CODE_DATE, DateTimeUtils.getDateTime())
        // The next regionList read rebuilds from the saved json.
        regionCache = null
    }

    /** Drops the area codes (e.g. after a language change), so they are fetched again. */
    fun clearRegionCache() {
        val context = BUtils.getApp()
        PreferencesUtils.remove(context, SP_COMMON, KEY_AREA_CODE_LIST)
        PreferencesUtils.remove(context, SP_COMMON, KEY_AREA_CODE_DATE)
        regionCache = null
    }

    // ---------------- login entry ----------------

    private var currentLoginEvent = LoginHelper()

    fun getLoginEvent(): LoginHelper = currentLoginEvent

    /** Remembers the page that asked for the login, to be resumed after it. */
    fun setLoginEvent(pageTag: String) {
        // A new request replaces any page still waiting for the login.
        currentLoginEvent = LoginHelper(pageTag)
    }

    fun resetLoginEvent() {
        currentLoginEvent = LoginHelper()
    }

    /**
     * Opens the login page (BaseLoginActivity + LoginFlowFragment) for the given entry
     * ([LoginEnterWay.type], read by LoginFlowFragment as "what"). [from] tells the page where
     * the login started; by default the launcher, the settings (logout) or, for trade logins, the
     * navigation.
     */
    @JvmOverloads
    fun toUniformLoginPage(context: Context?, type: Int = LoginEnterWay.LAUNCH.type, from: String = "") {
        val c = context ?: BUtils.getApp()
        // An explicit from wins; e.g. LOGOUT with from "" gives "from setting".
        val pageFrom = from.ifEmpty {
            when (type) {
                LoginEnterWay.LAUNCH.type, LoginEnterWay.SERVICE_UNAVAILABLE.type -> "from launcher"
                LoginEnterWay.LOGOUT.type -> "from setting"
                LoginEnterWay.TRADE.type, LoginEnterWay.VISITOR_TO_TRADE.type -> LaunchTradeFrom.NAVIGATION.name
                else -> ""
            }
        }
        val bundle = Bundle()
        bundle.putInt("what", type)
        // Without the app config the login page offers to retry the server.
        bundle.putBoolean("arg7", type != LoginEnterWay.SERVICE_UNAVAILABLE.type)
        BaseLoginActivity.startActivity(c, pageFrom, bundle)
    }

    /** The login asked for by a page action; the page opens the login for that entry. */
    fun showLoginDialog(context: Context?, type: Int) {
        toUniformLoginPage(context, type)
    }

    /** Trade login from a page: guests log in to the user centre first. */
    fun clickTradeLogin(context: Context?) {
        val c = context ?: BUtils.getApp()
        // Guests always go through the user-centre login; a user already logged in to trade gets
        // no page.
        if (AccountUtil.isGuest(c)) {
            toUniformLoginPage(c, LoginEnterWay.VISITOR_TO_TRADE.type)
        } else if (!TradeManager.isTradeLogin()) {
            toUniformLoginPage(c, LoginEnterWay.TRADE.type)
        }
    }

    fun getOtherLoginActivity(): String = BaseLoginActivity::class.java.name

    /**
     * Auto login needs the saved token and either the auto-login switch or a return within the
     * chosen background period (AccountUtil.getKeepAliveTime, minutes).
     */
    fun isAutoLoginEnable(context: Context?): Boolean {
        val c = context ?: BUtils.getApp()
        // Without the saved token the switch and the background time don't matter.
        if (AccountUtil.getUniformToken(c).isNullOrEmpty()) return false
        if (AccountUtil.getAutoLoginStatus(c)) return true
        val backgroundTime = PreferencesUtils.getLong(c, SP_ACCOUNT, KEY_BACKGROUND_TIME, 0L)
        // 0 means no time recorded; e.g. a keep-alive of 30 gives 1,800,000 ms, so a return after
        // 20 minutes passes and the exact limit still counts.
        return backgroundTime > 0L &&
                System.currentTimeMillis() - backgroundTime <= AccountUtil.getKeepAliveTime(c) * 60_000L
    }

    /** One-key login needs the carrier SDK, which this app does not carry. */
    fun isOneKeyLoginEnable(): Boolean = false

    fun isVisitorEnable(): Boolean = appSetting.allowGuest

    /** Pages that stay open when the account changes (they don't belong to an account). */
    fun isVisitorAllowPage(destination: String?): Boolean =
        destination == "general_setting" || destination == "quotation_setting"

    /** Pages of the login flow take the login title style. */
    fun isLoginTitle(destination: String?): Boolean = destination in LOGIN_PAGES

    /** No container page shows the message entry in its title. */
    fun isTitleMsgShow(destination: String?): Boolean = false

    /**
     * Each entry is also a route in getFragmentByName.
     */
    private val LOGIN_PAGES = setOf(
        "login_flow", "forget_pwd_flow", "trade_2fa_flow", "third_party_bind_phone", "reset_trade_pwd_flow"
    )

    /** The fragment BaseContainerActivity shows for a route. */
    fun getFragmentByName(name: String?): BaseFragment? = when (name) {
        "account_security_setting" -> AccountSecurityFragment()
        "general_setting" -> GeneralSettingFragment()
        "quotation_setting" -> QuotationSettingFragment()
        "message_setting" -> MessageSettingFragment()
        "auto_login_setting" -> AutoLoginSettingFragment()
        "trade_login_setting" -> TradeVerifySettingFragment()
        "devices_manager" -> DevicesManagerFragment()
        "login_history" -> LoginHistoryFragment()
        "trade_login_history" -> TradeLoginHistoryFragment()
        "change_security_mobile" -> SecurityMobileFlowFragment()
        "service_modify_pwd" -> ModifyServicePwdFragment()
        "trade_modify_pwd" -> ModifyTradePwdFragment()
        "forget_pwd_flow" -> ForgetPwdFlowFragment()
        "reset_trade_pwd_flow" -> ForgetTradePwdFlowFragment()
        "trade_2fa_flow" -> Trade2FAFlowFragment()
        "third_party_bind_phone" -> BindPhoneFragment()
        "third_party_bind_status" -> ThirdPartyBindFragment()
        "footprint_page" -> FootprintFragment()
        "statement_pdf" -> StatementFragment()
        "login_flow" -> LoginFlowFragment()
        else -> null
    }

    // ---------------- app state ----------------

    private var isMainActive = false

    /** Whether MainActivity is running. */
    fun isActive(): Boolean = isMainActive

    fun setActive(active: Boolean) {
        isMainActive = active
    }

    /**
     * Renamed because the generated setter would clash with setAppAlive.
     */
    @get:JvmName("appAliveValue")
    @set:JvmName("appAliveValue")
    var appAlive = false

    fun isAppAlive(): Boolean = appAlive

    fun setAppAlive(alive: Boolean) {
        appAlive = alive
    }

    var appVersion = ""
    var appFlavor = ""

    /** The flavor handed to a restart from a notification. */
    val appFlavorName: String
        get() = appFlavor

    /**
     * Starts at 0, so the first id is 1; the counter is process state and starts over after a
     * restart.
     */
    private var lastNotificationId = 0

    /** A new id for each local notification, so none replaces another. */
    fun getPushNotificationId(): Int = ++lastNotificationId

    /** A theme switch is rebuilding the pages (they use the switch animations). */
    var isAppRebooting = false

    /** Null until the login page records whether this is the first launch. */
    @get:JvmName("appFirstLaunchValue")
    @set:JvmName("appFirstLaunchValue")
    var isAppFirstLaunch: Boolean? = null

    /**
     * The property getter is renamed, as it would clash with this function on the JVM.
     */
    fun isAppFirstLaunch(): Boolean? = isAppFirstLaunch

    fun setAppFirstLaunch(isFirst: Boolean?) {
        isAppFirstLaunch = isFirst
    }

    /**
     * Holds strong references until removePage is called.
     */
    private val pages = mutableListOf<Activity>()

    fun addPage(activity: Activity) {
        // Duplicates are kept; remove drops one occurrence, so an activity added twice needs two
        // removals.
        pages.add(activity)
    }

    fun removePage(activity: Activity) {
        pages.remove(activity)
    }

    /**
     * Run periodically (CleanTimer): records when the app went to the background, the start of
     * the auto-login background period.
     */
    fun checkAppToBackground() {
        // Nothing is recorded while the app object is unavailable.
        val context = BUtils.getApp() ?: return
        val foreground = AppUtil.isAppOnForeground(context)
        if (foreground) {
            // Clearing the flag lets the next move to the background be recorded.
            isInBackground = false
        } else if (!isInBackground) {
            isInBackground = true
            PreferencesUtils.putLong(context, SP_ACCOUNT, KEY_BACKGROUND_TIME, System.currentTimeMillis())
        }
    }

    /**
     * Process state: after a restart the first background tick records the time again.
     */
    private var isInBackground = false

    fun isConnect(): Boolean {
        val manager = BUtils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // No active network counts as disconnected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    // ---------------- wake-up ----------------

    @get:JvmName("wakeupToPageValue")
    @set:JvmName("wakeupToPageValue")
    var wakeupToPage: String = ""

    fun getWakeupToPage(): String = wakeupToPage

    fun setWakeupToPage(page: String?) {
        wakeupToPage = page.orEmpty()
    }

    // ---------------- theme, language, font (-1: no switch pending) ----------------

    private var pendingTheme = -1
    /**
     * Passing -1 to a setter clears its pending switch.
     */
    private var pendingLanguage = -1
    private var pendingFont = -1

    fun setSwitchTheme(theme: Int) {
        pendingTheme = theme
    }

    fun getSwitchTheme(): Int = pendingTheme

    fun isSwitchThemeNeeded(): Boolean = pendingTheme != -1

    fun setSwitchLanguage(language: Int) {
        pendingLanguage = language
    }

    fun getSwitchLanguage(): Int = pendingLanguage

    fun setSwitchFont(font: Int) {
        pendingFont = font
    }

    fun getSwitchFont(): Int = pendingFont

    // ---------------- web pages ----------------

    private val webPages = mutableListOf<Activity>()

    fun getWebActivityList(): MutableList<Activity> = webPages

    fun closeAllWeb() {
        // Finishing a copy keeps the loop unaffected by changes to webPages while the pages close.
        val list = webPages.toList()
        webPages.clear()
        // Pages already finishing are skipped.
        list.forEach { if (!it.isFinishing) it.finish() }
    }

    /** The H5 trade pages draw their own title; other pages get the native title bar. */
    fun isWebPageWithTitle(url: String?): Boolean = url.isNullOrEmpty() || !url.contains("/trade.html")

    // ---------------- footprints (kept locally per account, newest first) ----------------

    fun getFootPrintList(): MutableList<FootprintItem> {
        val json = BUtils.getApp().getSaveItemJson(key = KEY_FOOTPRINTS)
        // A missing or unparsable json gives an empty list.
        val list: MutableList<FootprintItem> = if (json.isNullOrEmpty()) mutableListOf() else
            JsonUtil.jsonToBeanList<FootprintItem>(json, object : TypeToken<List<FootprintItem>>() {}.type)
                ?.toMutableList() ?: mutableListOf()
        // The date shows on the first item of each day.
        list.forEachIndexed { i, item -> item.isTimeShow = i == 0 || list[i - 1].time != item.time }
        return list
    }

    fun addFootprint(item: FootprintItem) {
        val list = getFootPrintList()
        // An item already present moves to the front instead of appearing twice.
        list.removeAll { it.id == item.id }
        list.add(0, item)
        // The list has no length limit here.
        saveFootprints(list)
    }

    fun deleteFootprint(ids: List<Int>) {
        // Ids not in the list are ignored.
        saveFootprints(getFootPrintList().filterNot { ids.contains(it.id) })
    }

    private fun saveFootprints(list: List<FootprintItem>) {
        BUtils.getApp().saveItem(key = KEY_FOOTPRINTS, obj = list)
    }

    // ---------------- misc ----------------

    /** Whether the watchlist leaves out a market (a trade market or a market id). */
    fun isFilterInOptional(market: String?): Boolean {
        // Null or empty markets are never left out.
        if (market.isNullOrEmpty()) return false
        val filters = appSetting.optionalFilterMarkets
        if (filters.contains(market)) return true
        // -1 marks a non-numeric market, which only matches by name; e.g. "HKEX" not in the
        // filters gives false.
        val marketId = NumberUtils.toInt(market, -1)
        return marketId != -1 && filters.contains(Stocks.getTradeMarketBy(marketId))
    }

    /** The trade markets whose holdings the watchlist shows. */
    fun getOptionalMarkets(): List<String> =
        listOf("HKEX", "USA", "SZMK", "SHMK").filterNot { isFilterInOptional(it) }

    /** Set once the notices were requested; a theme or setting change asks for them again. */
    @get:JvmName("bannerReqValue")
    @set:JvmName("bannerReqValue")
    var isBannerReq = false

    /**
     * Both properties and setBannerReq would map to the same JVM names, hence the renames.
     */
    @get:JvmName("bannerReqAlias")
    @set:JvmName("bannerReqAlias")
    var bannerReq: Boolean
        get() = isBannerReq
        set(value) {
            isBannerReq = value
        }

    fun setBannerReq(isReq: Boolean) {
        isBannerReq = isReq
    }

    /** Height of the stock detail content area, published by the detail page. */
    @get:JvmName("stockDetailContentHeightValue")
    @set:JvmName("stockDetailContentHeightValue")
    var stockDetailContentHeight = 0

    /**
     * The property accessors are renamed, as they would clash with these functions.
     */
    fun getStockDetailContentHeight(): Int = stockDetailContentHeight

    fun setStockDetailContentHeight(height: Int) {
        stockDetailContentHeight = height
    }

    /**
     * Process state: false again after a restart.
     */
    private var quoteTipClosed = false

    /** The user closed the delayed-quote tip (kept for this run). */
    fun isUserCloseQuoteTip(): Boolean = quoteTipClosed

    fun setUserCloseQuoteTip(isClose: Boolean) {
        quoteTipClosed = isClose
    }
}
