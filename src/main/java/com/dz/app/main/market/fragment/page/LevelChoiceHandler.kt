/*
 * Controls how many buy/sell price levels a BuySellSectionView shows and lets the user switch
 * between them. initLevel works out from market and permission checks whether switching is allowed
 * and sets the starting count. doUpdateTitleState then turns that count into a position in the
 * three index-aligned arrays (titles, drawables, checked drawables) and applies the matching
 * indicator drawable and left/right captions. A popup pick or switchLevel goes through the same
 * path and then notifies the listener. Call setTitles before initLevel, or the captions stay
 * unchanged.
 */
package com.dz.app.main.market.fragment.page

import android.content.Context
import android.view.View
import com.dz.app.R
import com.dz.app.main.market.util.Stocks
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.widget.CommonPopupImageWindow
import com.dz.app.widget.dialog.ElementPopupWindow
import com.velvono.util.AvoidDoubleClickListener
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils
import com.velvono.widget.BuySellSectionView

const val MODE_BS_TELETEXT = 0
const val MODE_BUSINESS_BROKER = 1

internal class LevelChoiceHandler(
    var context: Context,
    var rootLayout: View,
    private var bsSectionView: BuySellSectionView?,
    var marketId: Int,
    var mode: Int = MODE_BS_TELETEXT,
    var listener: ElementPopupWindow.OnItemSelectedCallback?
) {

    /**
     * Three entries per mode, in the same order as mDrawables, mCheckedDrawables and the pairs
     * given to setTitles; titlePosition indexes all of them.
     */
    private val mTitles: Array<String> = getTitleBy(mode)
    /**
     * Current level count; 0 means the section is hidden (see doUpdateTitleState).
     */
    private var count = 1 // 默认
    private val mDrawables: IntArray = getDrawablesBy(mode)
    private val mCheckedDrawables: IntArray = getCheckedDrawablesBy(mode)

    private var titlePosition = 0

    /**
     * Stays null until setTitles runs, and while it is null setTitle leaves the captions as they
     * are.
     */
    private var mBSTitleList: List<List<String>>? = null

    private var hasRight = false

    val levelCount: Int
        get() = count

    /**
     * The popup gets the current title so it can mark it, plus the normal and checked drawables. A
     * pick updates count and the UI before the outside listener hears about it.
     */
    private fun doShowingPopupWindow() {
        bsSectionView?.let {
            val window = CommonPopupImageWindow(it.context)
            window.show(
                it.getBuySellSectionStateLayoutId(),
                mTitles,
                mTitles[titlePosition],
                mDrawables,
                mCheckedDrawables,
                true,
                object : ElementPopupWindow.OnItemSelectedCallback {
                    override fun onItemClicked(v: View?, text: String?) {
                        text?.let {
                            count = NumberUtils.toInt(it)
                            doUpdateTitleState(it)
                        }
                        listener?.onItemClicked(v, text)
                    }

                    override fun onDismiss() {
                        listener?.onDismiss()
                    }
                }
            )
        }
    }

    private fun getCheckedDrawablesBy(mode: Int): IntArray {
        return if (mode == MODE_BUSINESS_BROKER) {
            intArrayOf(
                R.attr.market_sd_level_5c,
                R.attr.market_sd_level_10c,
                R.attr.market_sd_level_40c
            )
        } else {
            intArrayOf(
                R.attr.market_sd_level_1c,
                R.attr.market_sd_level_5c,
                R.attr.market_sd_level_10c
            )
        }
    }

    private fun getDrawablesBy(mode: Int): IntArray {
        return if (mode == MODE_BUSINESS_BROKER) {
            intArrayOf(
                R.attr.market_sd_level_5,
                R.attr.market_sd_level_10,
                R.attr.market_sd_level_40
            )
        } else {
            intArrayOf(
                R.attr.market_sd_level_1,
                R.attr.market_sd_level_5,
                R.attr.market_sd_level_10
            )
        }
    }

    /**
     * Resolves two string resources into a [left, right] caption pair for setTitle.
     */
    private fun getTitle(
        title1: Int,
        title2: Int
    ): List<String> {
        val titleList: MutableList<String> = ArrayList(2)
        titleList.add(UIUtils.getString(context, title1))
        titleList.add(UIUtils.getString(context, title2))
        return titleList
    }

    private fun getTitleBy(mode: Int): Array<String> {
        return if (mode == MODE_BUSINESS_BROKER) {
            arrayOf("5", "10", "40")
        } else {
            arrayOf("1", "5", "10")
        }
    }

    /**
     * Overrides count by market after initLevel has set a default. HS: 10 for A level2 with
     * permission, 5 for other HS with permission, otherwise 1. HK: level2 gives 40 in broker mode
     * and 10 otherwise, BMP gives 0 and hides the root, everything else 1. US is 1 in every
     * branch. Other markets keep the count initLevel set.
     */
    private fun setLevelCount() {
        val state = bsSectionView?.getClBuySellSectionStateLayoutId()
        state?.visibility = View.VISIBLE
        if (Stocks.isHSMarket(marketId)) {
            // 沪深市场，，根据后台设置返回
            val isLevel = AppManager.getAppSetting()
                .isHSBuySellTaxisGrantPermission
            count = if (GlobalConfig.levelObject.isALevel2(marketId)) {
                if (isLevel) 10 else 1
            } else {
                // delay
                if (isLevel) 5 else 1
            }
        } else if (Stocks.isHKMarket(marketId)) {
            // 香港市场
            if (GlobalConfig.levelObject.isHKLevel2(marketId)) {
                // level2
                count = if (mode == MODE_BUSINESS_BROKER) 40 else 10
            } else if (GlobalConfig.levelObject.isHKBMP(marketId)) {
                // A count of 0 matches no title, and doUpdateTitleState also hides the root for
                // "0".
                count = 0
                rootLayout.visibility = View.GONE
            } else if (GlobalConfig.levelObject.isHKDelay(marketId)) {
                // delay
                count = 1
            } else {
                count = 1
            }
        } else if (Stocks.isUSMarket(marketId)) {
            // 美股市场
            count = if (GlobalConfig.levelObject.isUSALevel2(marketId)) {
                // level2
                1
            } else if (GlobalConfig.levelObject.isUSADelay(marketId)) {
                1
            } else {
                1
            }
        }
    }

    /**
     * Applies only when a pair exists at position and holds at least two strings. bsSectionView
     * must be non-null here.
     */
    private fun setTitle(position: Int) {
        mBSTitleList?.let {
            if (it.isNotEmpty() && it.size > position) {
                val list: List<String> = it[position]
                if (list.isNotEmpty() && list.size >= 2) {
                    bsSectionView!!.setLeftText(list[0])
                    bsSectionView!!.setRightText(list[1])
                }
            }
        }
    }

    /**
     * Matches the string against mTitles. For example, "40" in broker mode gives position 2, so
     * the level_40 drawable and the third caption pair are used. A value with no match, such as
     * "40" in teletext mode, changes nothing.
     */
    fun doUpdateTitleState(count: String) {
        if (count == "0") {
            rootLayout.visibility = View.GONE
        } else {
            mTitles.forEachIndexed { index, title ->
                if (title == count) {
                    titlePosition = index

                    bsSectionView!!.setStatePointDrawableAttr(mDrawables[titlePosition])
                    setTitle(titlePosition)
                }
            }
        }
    }

    /**
     * hasRight is true for HK level2 in any case, and for A level2 only when the HS permission
     * setting is on. Only with hasRight is the click listener set, so only then can the popup
     * open. Example: HK level2 in broker mode sets count to defCount 10, setLevelCount raises it
     * to 40, and the title "40" selects position 2.
     */
    @JvmOverloads
    fun initLevel(defCount: Int = 10) {
        val levelChecker = GlobalConfig.levelObject
        hasRight = if (AppManager.getAppSetting().isHSBuySellTaxisGrantPermission) {
            (levelChecker.isALevel2(marketId) || levelChecker.isHKLevel2(marketId))
        } else {
            levelChecker.isHKLevel2(marketId)
        }

        if (hasRight) {
            bsSectionView?.setRedPointVisible(true)
            bsSectionView?.setOnStateClickListener(object : AvoidDoubleClickListener() {
                override fun onAvoidDoubleClick(view: View) {
                    doShowingPopupWindow()
                }
            })
            count = defCount
            // Index 2 is the highest level of the current mode.
            bsSectionView?.setStatePointDrawableAttr(mDrawables[2])
        } else {
            count = 1
            bsSectionView?.setRedPointVisible(false)
            bsSectionView?.setStatePointDrawableAttr(mDrawables[0])
        }
        // Runs after the branch above so the market rules win over defCount and 1.
        setLevelCount()
        doUpdateTitleState(levelCount.toString())
    }

    /**
     * Pairs are stored in level order, so pair n is used when mTitles[n] is selected.
     */
    fun setTitles(
        resId11: Int,
        resId12: Int,
        resId21: Int,
        resId22: Int,
        resId31: Int,
        resId32: Int
    ) {
        val titleList: MutableList<List<String>> = ArrayList(3)
        titleList.add(getTitle(resId11, resId12))
        titleList.add(getTitle(resId21, resId22))
        titleList.add(getTitle(resId31, resId32))
        mBSTitleList = titleList
    }

    /**
     * Same as a popup pick, except the listener receives bsSectionView as the view.
     */
    fun switchLevel(level: String) {
        count = NumberUtils.toInt(level)
        doUpdateTitleState(level)
        listener?.onItemClicked(bsSectionView, level)
    }
}
