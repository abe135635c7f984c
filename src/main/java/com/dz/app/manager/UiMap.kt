/*
 * Maps short string keys to the resources and links the screens need: menu keys give a theme icon
 * attribute, a leading drawable attribute, a name string and an H5 address from
 * GlobalConfig.h5Object.getUrlBy, and protocol keys give a ProtocolItem holding a title and link.
 * A key with no branch gives 0, an empty string or null. isTradeLoginNeeded builds on key2Url. The
 * lookups are extensions declared inside the object, so callers import them from UiMap or call
 * them within its scope.
 */
package com.dz.app.manager

import android.content.Context
import com.dz.app.R
import com.dz.app.entity.ProtocolItem

object UiMap {

    /**
     * 我的工具
     */
    private const val KEY_MENU_SETTLEMENT_QUERY = "m_settlement_query"
    /**
     * Each menu key is matched in key2IconAttrId, key2NameResId and key2Url, so a new key needs a
     * branch in all three or it falls through to 0 or "".
     */
    private const val KEY_MENU_RISK_ASSESSMENT = "m_risk_assessment"
    private const val KEY_MENU_CASH_EXCHANGE = "m_cash_exchange"
    private const val KEY_MENU_MY_QUOTE = "m_my_quote"
    private const val KEY_MENU_TRANSFER_IN = "m_transfer_in"
    private const val KEY_MENU_NEW_CERTIFICATE = "m_new_certificate"
    private const val KEY_MENU_UPDATE_CERTIFICATE = "m_update_certificate"

    /**
     * 登录注册页面及关于
     */
    private const val KEY_PROTOCOL_DISCLAIMER = "p_disclaimer"

    /**
     * 关于自己
     */
    private const val KEY_PROTOCOL_ABOUT_USER_INFO = "p_about_user_info"
    /**
     * Only the about-service and about-privacy keys differ from the login keys in title; their
     * links match KEY_PROTOCOL_SERVICE and KEY_PROTOCOL_PRIVACY.
     */
    private const val KEY_PROTOCOL_ABOUT_SERVICE = "p_about_service"
    private const val KEY_PROTOCOL_ABOUT_PRIVACY = "p_about_privacy"

    /**
     * 登录时协议
     */
    private const val KEY_PROTOCOL_SERVICE = "p_user_service"
    private const val KEY_PROTOCOL_PRIVACY = "p_privacy"

    /**
     * Converts every key in the trade_login_require_menu array with key2Url and tests exact string
     * equality against url. The array is read again on each call. A key with no key2Url branch
     * becomes "", so it matches an empty url.
     */
    fun isTradeLoginNeeded(context: Context, url: String): Boolean {
        return context.resources.getStringArray(R.array.trade_login_require_menu)
            .map { it.key2Url() }
            .contains(url)
    }

    fun String.key2DrawableStartId(): Int {
        // The when is an expression over the flavor enum, so it must cover every value; adding a
        // flavor will not compile until a branch is added here. Only BASELINE with
        // KEY_MENU_MY_QUOTE gives a non-zero result.
        return when (AppManager.appSetting.appFlavor) {
            AppFlavor.BASELINE -> when (this) {
                KEY_MENU_MY_QUOTE -> {
                    R.attr.user_quote_start_icon
                }
                else -> 0
            }
            AppFlavor.CUSTOM -> {
                0
            }
        }
    }

    /**
     * Returns a theme attribute id, not a drawable id, so the caller must resolve it through the
     * current theme; 0 means no icon.
     */
    fun String.key2IconAttrId(): Int {
        return when (this) {
            KEY_MENU_SETTLEMENT_QUERY -> R.attr.user_order_check_icon
            KEY_MENU_RISK_ASSESSMENT -> R.attr.user_risk_assessment
            KEY_MENU_CASH_EXCHANGE -> R.attr.user_money_exchange_icon
            KEY_MENU_MY_QUOTE -> R.attr.user_quote_icon
            KEY_MENU_TRANSFER_IN -> R.attr.user_input_gold_icon

            KEY_MENU_NEW_CERTIFICATE -> R.attr.user_new_certificate
            KEY_MENU_UPDATE_CERTIFICATE -> R.attr.user_update_certificate
            else -> 0
        }
    }

    /**
     * Unknown keys give 0, which is not a valid resource id; passing it to getString throws
     * Resources.NotFoundException.
     */
    fun String.key2NameResId(): Int {
        return when (this) {
            KEY_MENU_SETTLEMENT_QUERY -> R.string.user_settlement_query
            KEY_MENU_RISK_ASSESSMENT -> R.string.user_risk_assessment
            KEY_MENU_CASH_EXCHANGE -> R.string.user_cash_exchange
            KEY_MENU_MY_QUOTE -> R.string.user_my_quote
            KEY_MENU_TRANSFER_IN -> R.string.user_transfer_in

            KEY_MENU_NEW_CERTIFICATE -> R.string.user_new_certificate
            KEY_MENU_UPDATE_CERTIFICATE -> R.string.user_update_certificate
            else -> 0
        }
    }

    /**
     * 协议key对应的标题和链接
     */
    fun String.key2ProtocolItem(): ProtocolItem? {
        // The disclaimer, about-service and login-service keys share one relative page, and both
        // privacy keys share another. Only the user-info key carries an absolute address. Unlike
        // key2Url, paths here are returned as written, without passing through getUrlBy. Unknown
        // keys give null.
        return when (this) {
            KEY_PROTOCOL_DISCLAIMER ->
                ProtocolItem(
                    R.string.login_disclaimers,
                    "/service-agreement-home.html"
                )

            KEY_PROTOCOL_ABOUT_USER_INFO ->
                ProtocolItem(
                    R.string.login_user_info_protocol,
                    "https://www.privacy-portal.example/zh/privacy-policy/"
                )

            KEY_PROTOCOL_ABOUT_SERVICE ->
                ProtocolItem(
                    R.string.about_us_service,
                    "/service-agreement-home.html"
                )

            KEY_PROTOCOL_SERVICE ->
                ProtocolItem(
                    R.string.login_user_protocol,
                    "/service-agreement-home.html"
                )

            KEY_PROTOCOL_ABOUT_PRIVACY ->
                ProtocolItem(
                    R.string.about_us_privacy_policy,
                    "/privacy-policy-home.html"
                )
            KEY_PROTOCOL_PRIVACY ->
                ProtocolItem(
                    R.string.login_privacy_protocol,
                    "/privacy-policy-home.html"
                )

            else -> null
        }
    }

    fun String.key2Url(): String {
        // Each branch passes a page or hash-route path to getUrlBy. The transfer-in branch passes
        // a bare name instead. Unknown keys give "".
        return when (this) {
            KEY_MENU_SETTLEMENT_QUERY -> GlobalConfig.h5Object.getUrlBy("/electronic-spam.html")
            KEY_MENU_RISK_ASSESSMENT -> GlobalConfig.h5Object.getUrlBy("/#/RiskAssessmentUI")
            KEY_MENU_CASH_EXCHANGE -> GlobalConfig.h5Object.getUrlBy("/currency-change.html")
            KEY_MENU_MY_QUOTE -> GlobalConfig.h5Object.getUrlBy("/subscribe.html")
            KEY_MENU_TRANSFER_IN -> GlobalConfig.h5Object.getUrlBy("fund_transfer_in")

            KEY_MENU_NEW_CERTIFICATE -> GlobalConfig.h5Object.getUrlBy("/#/AddCard")
            KEY_MENU_UPDATE_CERTIFICATE -> GlobalConfig.h5Object.getUrlBy("/#/UploadCard")
            else -> ""
        }
    }
}
