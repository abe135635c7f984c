/*
 * Tab shown instead of quotes when the user lacks quote permission. It shows an upgrade text (US
 * wording for US stocks, HK wording otherwise) and a button that leads to the subscription web
 * page. When a trade login is needed first, it opens the login page and records a pending step in
 * isEventNeedToHandle and jumpToUrl. nextStep uses that pending step after a successful login to
 * open the page or continue to trade login. Quote pushes are ignored.
 */
package com.dz.app.main.market.fragment.page

import android.content.Context
import android.view.View
import android.widget.TextView
import com.dz.app.R
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.LoginEnterWay
import com.dz.app.manager.TradeManager
import com.dz.app.manager.UiMap
import com.dz.common.AccountUtil
import com.velvono.common.Callback
import com.velvono.quote.UpdateQuotePushView
import com.velvono.quote.entity.ViewQuotation
import com.velvono.util.UIUtils

internal class NoPermissionTabHandler(
    context: Context,
    stock: SimpleStock
) : AbsTeletextTabHandler<ViewQuotation>(context, stock), UpdateQuotePushView,
    Callback {

    /**
     * Set whenever this tab opens a login page, so nextStep acts only on logins started here.
     * Cleared on the first successful nextStep.
     */
    private var isEventNeedToHandle = false
    /**
     * Empty means no page is waiting. loginTradeEvent fills it, and nextStep opens and clears it.
     */
    private var jumpToUrl = ""

    override fun getTabResourceId(): Int {
        return R.layout.item_no_permission_quote
    }

    override fun initView(view: View?) {
        view?.let {
            val isUSMarket = Stocks.isUSMarket(mSimpleStock.marketId)
            val title = it.findViewById<TextView>(R.id.no_permission_quote_title_id)
            val buyNow = it.findViewById<TextView>(R.id.no_permission_quote_buy_now_id)
            title?.setText(if (isUSMarket) R.string.level_upgrade_desc_us else R.string.level_upgrade_desc_hk)
            buyNow?.setOnClickListener { onUpgradeClicked() }
        }
    }

    /**
     * Left empty because the tab displays no quote data.
     */
    override fun updateSymbol(symbol: ViewQuotation?) {
    }

    override fun updatePushList(list: List<ViewQuotation>?) {
    }

    /**
     * Guests go to visitor login with only the flag set. Logged-in users without trade login first
     * record the subscribe URL and then go to trade login. Otherwise, or when no login is needed
     * for the URL, the page opens directly.
     */
    private fun onUpgradeClicked() {
        val subscribeUrl = GlobalConfig.h5Object.getUrlBy("/subscribe.html")
        if (UiMap.isTradeLoginNeeded(mContext, subscribeUrl)) {
            if (AccountUtil.isGuest(mContext)) {
                isEventNeedToHandle = true
                AppManager.toUniformLoginPage(
                    mContext,
                    LoginEnterWay.VISITOR_TO_SERVICE.type
                )
            } else if (!TradeManager.isTradeLogin()) {
                loginTradeEvent()
                AppManager.toUniformLoginPage(
                    mContext,
                    LoginEnterWay.TRADE.type
                )
            } else {
                WebActivity.startActivity(
                    mContext,
                    subscribeUrl,
                    UIUtils.getString(
                        mContext,
                        R.string.user_my_quote
                    )
                )
            }
        } else {
            WebActivity.startActivity(
                mContext,
                subscribeUrl, UIUtils.getString(mContext, R.string.user_my_quote)
            )
        }
    }

    /**
     * Any non-zero code leaves the pending state untouched. After a guest logs in, jumpToUrl is
     * still empty, so the else branch runs and can chain into trade login. The page then opens on
     * the next successful nextStep.
     */
    override fun nextStep(code: Int, msg: String?) {
        if (code == 0) {
            if (isEventNeedToHandle) {
                isEventNeedToHandle = false
                if (jumpToUrl != "" && TradeManager.isTradeLogin()) {
                    WebActivity.startActivity(
                        mContext,
                        jumpToUrl,
                        UIUtils.getString(mContext, R.string.user_my_quote)
                    )
                    jumpToUrl = ""
                } else {
                    // 处在登录状态中
                    if (!AccountUtil.isGuest(mContext) && !TradeManager.isTradeLogin()) {
                        loginTradeEvent()
                        AppManager.toUniformLoginPage(
                            mContext,
                            LoginEnterWay.TRADE.type
                        )
                    }
                }
            }
        }
    }

    /**
     * Must run before the trade login page opens so that nextStep finds the pending URL.
     */
    private fun loginTradeEvent() {
        isEventNeedToHandle = true
        jumpToUrl = GlobalConfig.h5Object.getUrlBy("/subscribe.html")
    }
}
