/*
 * Builds full H5 page URLs from the path and key constants below. getUrlBy picks a base for each
 * key: the three certificate and risk routes go under AppManager.netHallBaseUrl, the open-account
 * and fund-home keys map straight to fixed AppManager URLs, and the fund-transfer key maps to the
 * EDDA URL. Any other value is treated as a path under AppManager.h5BaseUrl. Every result except
 * the open-account and fund-home URLs gets the theme and language suffix. getNetHallUrl also
 * appends params, but only for the net-hall routes; for all other keys it delegates to getUrlBy.
 */
package com.dz.app.manager

import com.dz.common.appendParams
import com.dz.common.appendThemeLanguage

class Html {

    /**
     * The else branch covers every plain path; for example "/ipo.html" becomes h5BaseUrl +
     * "/ipo.html" with the theme and language suffix added.
     */
    fun getUrlBy(api: String): String {
        return when (api) {
            H5_NEW_CERTIFICATE,
            H5_RISK_ASSESSMENT,
            H5_UPDATE_CERTIFICATE
				-> (AppManager.netHallBaseUrl + api).appendThemeLanguage()

            // This key is not a path, so the configured open-account URL is returned exactly as
            // stored, with no theme or language suffix.
            H5_OPEN_ACCOUNT
                -> {
                AppManager.openAccountUrl
            }

            // Like the open-account key, the fund-home URL is returned unchanged.
            H5_FUND_HOME -> AppManager.h5FundUrl

            H5_FUND_TRANSFER_IN -> AppManager.h5EddaUrl.appendThemeLanguage()
            else -> api.getApi().appendThemeLanguage()
        }
    }

    /**
     * This differs from getUrlBy only for the three net-hall routes, which get appendParams("")
     * after the theme and language suffix.
     */
    fun getNetHallUrl(api: String): String {
        return when (api) {
            H5_NEW_CERTIFICATE,
            H5_RISK_ASSESSMENT,
            H5_UPDATE_CERTIFICATE -> (AppManager.netHallBaseUrl + api).appendThemeLanguage().appendParams("")
            else -> getUrlBy(api)
        }
    }

    /**
     * Prefixes the receiver path with the shared H5 base URL.
     */
    private fun String.getApi(): String = AppManager.h5BaseUrl + this

    companion object {
        /**
         * This route, H5_RISK_ASSESSMENT and H5_UPDATE_CERTIFICATE are hash routes joined to
         * netHallBaseUrl, not to h5BaseUrl.
         */
        const val H5_NEW_CERTIFICATE = "/#/AddCard"
        const val H5_RISK_ASSESSMENT = "/#/RiskAssessmentUI"
        const val H5_TRADE_SETTING = "/trade-setting.html"
        const val H5_MY_ASSET = "/my-asset.html"
        const val H5_MY_QUOTE_SUBSCRIBE = "/subscribe.html"
        const val H5_QUESTIONS_HOME = "/questions-home.html"
        const val H5_INDIVIDUAL_SITUATION = "/individual-situation-home.html"
        const val H5_FEEDBACK = "/feedback.html"
        const val H5_STOCK_FINANCIAL = "/stock-financial-home.html"
        const val H5_STOCK_INFO = "/stock-information.html"
        const val H5_MESSAGE_CENTER = "/message-center-home.html"
        const val H5_INFO_HOME = "/information-home.html"
        const val H5_SERVICE_AGREEMENT = "/service-agreement-home.html"
        const val H5_PRIVACY_POLICY = "/privacy-policy-home.html"
        const val H5_IPO = "/ipo.html"

        const val H5_SIGN_INVESTMENT = "/alert-trading-system-cid.html"
        const val H5_SIGN_FUNDING_RISK = "/foreign-exchange-control.html"

        const val H5_TRADE_INDEX = "/trade.html#/trade/index"
        const val H5_TRADE_ALL = "/trade.html#/trade/all"
        const val H5_TRADE_WITHDRAW = "/trade.html#/trade/trade"
        /**
         * This has the same value as H5_TRADE_WITHDRAW, so the two constants build identical URLs.
         */
        const val H5_TRADE_ORDER = "/trade.html#/trade/trade"
        const val H5_TRADE_ENTRUST_DETAIL = "/trade.html#/trade/history-detail/entrust"
        const val H5_TRADE_DEAL_DETAIL = "/trade.html#/trade/history-detail/agree"

        const val H5_SETTLEMENT_QUERY = "/electronic-spam.html"
        const val H5_TRADE_FIND_PWD = "https://webtrade.broker.example/hks/servlet/ITradeServlet?action=hksResetPassword&rpmtd=main&channelID=DZ_APP&lang="
        /**
         * H5_OPEN_ACCOUNT, H5_FUND_HOME and H5_FUND_TRANSFER_IN are lookup keys matched in
         * getUrlBy rather than paths.
         */
        const val H5_OPEN_ACCOUNT = "open_account"
        const val H5_USER_INFO_PRIVACY_POLICY = "https://www.broker.example/zh/privacy-policy/"
        const val H5_FUND_HOME = "fund_home"
        const val H5_FUND_TRANSFER_IN = "fund_transfer_in"
        const val H5_CURRENCY_EXCHANGE = "/currency-change.html"
        const val H5_MONEY_FLOW = "/money-flow.html"

        /**窝轮牛熊重点数据情况*/
        const val H5_CBBC_DEAL_STATS_MARKET = "/warrant-and-cbbc-deal-statistics-of-market.html"
        const val H5_CBBC_DEAL_STATS_STOCK = "/warrant-and-cbbc-deal-statistics-of-stock.html"
        const val H5_CBBC_OUTSTANDING = "/cbbc-outstanding-distribution.html"

        const val H5_BIOMETRIC_PROTOCOL = "/bio-authentication-deal.html"
        const val H5_UPDATE_CERTIFICATE = "/#/UploadCard"
    }
}
