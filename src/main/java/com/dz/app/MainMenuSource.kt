/*
 * Supplies the bottom menu of the home screen as parallel arrays of fragments, titles, positions,
 * icon attributes and tags. Every method branches on AppManager.getAppSetting().hasFundTab.
 * Without the fund tab, each array has four entries: market, trade, info and user. With the fund
 * tab, each has five, and fund is inserted at index 1, which moves trade, info and user up by one.
 * Index i in one array must describe the same tab as index i in the others, so a tab added or
 * reordered here must change every method together.
 */
package com.dz.app

import com.dz.app.base.BaseFragment
import com.dz.app.main.login.fragment.FundHomeFragment
import com.dz.app.main.login.fragment.TradeFragment
import com.dz.app.main.market.fragment.MarketFragment
import com.dz.app.main.market.fragment.NewInfoFragment
import com.dz.app.main.user.fragment.UserFragment
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.velvono.util.LogUtils
import com.velvono.widget.MenuSource

/** 主页底部切换Menu资源 */
open class MainMenuSource : MenuSource() {

    /**
     * Each call creates new fragment instances. The page URLs are resolved through
     * GlobalConfig.h5Object at call time.
     */
    fun getFragments(): List<BaseFragment> {
        val fragments: MutableList<BaseFragment>
        val infoUrl = GlobalConfig.h5Object.getUrlBy("/information-home.html")
        val tradeUrl = GlobalConfig.h5Object.getUrlBy("/trade.html#/trade/index")
        val tradeFragment = TradeFragment.getTradeFragment(tradeUrl)
        val infoFragment = NewInfoFragment.getNewInfoFragment(infoUrl)
        LogUtils.DEBUG.d("MainActivity", "infoUrl=$infoUrl， tradeUrl=$tradeUrl")
        // The list order must match getTitles, getTags and the icon arrays. For example, with the
        // fund tab, index 2 is the trade fragment, "trade" and nav_menu_trade.
        if (!AppManager.getAppSetting().hasFundTab) {
            fragments = mutableListOf(
                MarketFragment.create(), tradeFragment, infoFragment, UserFragment()
            )
        } else {
            // The fund page is built only when the fund tab is enabled. Its URL is looked up with
            // the key "fund_home".
            val fundFragment = FundHomeFragment.create(GlobalConfig.h5Object.getUrlBy("fund_home"))
            fragments = mutableListOf(
                MarketFragment.create(), fundFragment, tradeFragment, infoFragment, UserFragment()
            )
        }
        return fragments
    }


    /**
     * These are string resource ids, in the same order as the fragments from getFragments.
     */
    override fun getTitles(): IntArray? {
        return if (!AppManager.getAppSetting().hasFundTab) {
            intArrayOf(R.string.nav_menu_quote, R.string.nav_menu_trade, R.string.nav_menu_info, R.string.nav_menu_user)
        } else {
            intArrayOf(R.string.nav_menu_quote, R.string.nav_menu_fund, R.string.nav_menu_trade, R.string.nav_menu_info, R.string.nav_menu_user)
        }
    }

    /**
     * The positions are simply 0 to n-1, where n is 4 or 5 depending on the fund flag.
     */
    override fun getPositions(): IntArray? {
        return if (!AppManager.getAppSetting().hasFundTab) {
            intArrayOf(0, 1, 2, 3)
        } else {
            intArrayOf(0, 1, 2, 3, 4)
        }
    }


    override fun getIconAttrs(): IntArray? {
        return if (!AppManager.getAppSetting().hasFundTab) {
            intArrayOf(
                R.attr.main_menu_optional_normal_icon,
                R.attr.main_menu_selection_normal_icon,
                R.attr.main_menu_features_normal_icon,
                R.attr.main_menu_user_normal_icon,
            )
        } else {
            // In the five-tab layout, indexes 1 (fund) and 2 (trade) both use
            // main_menu_selection_normal_icon.
            intArrayOf(
                R.attr.main_menu_optional_normal_icon,
                R.attr.main_menu_selection_normal_icon,
                R.attr.main_menu_selection_normal_icon,
                R.attr.main_menu_features_normal_icon,
                R.attr.main_menu_user_normal_icon,
            )
        }
    }

    /**
     * This array runs parallel to getIconAttrs and holds the checked-state attributes, with the
     * same duplicate at indexes 1 and 2 when the fund tab is shown.
     */
    override fun getIconSelectedAttrs(): IntArray? {
        return if (!AppManager.getAppSetting().hasFundTab) {
            intArrayOf(
                R.attr.main_menu_optional_checked_icon,
                R.attr.main_menu_selection_checked_icon,
                R.attr.main_menu_features_checked_icon,
                R.attr.main_menu_user_checked_icon,
            )
        } else {
            intArrayOf(
                R.attr.main_menu_optional_checked_icon,
                R.attr.main_menu_selection_checked_icon,
                R.attr.main_menu_selection_checked_icon,
                R.attr.main_menu_features_checked_icon,
                R.attr.main_menu_user_checked_icon,
            )
        }
    }

    /**
     * These tags are in tab order. The market tab is tagged "optional".
     */
    override fun getTags(): Array<String>? {
        return if (!AppManager.getAppSetting().hasFundTab) {
            arrayOf("optional", "trade", "info", "user")
        } else {
            arrayOf("optional", "fund", "trade", "info", "user")
        }
    }
}
