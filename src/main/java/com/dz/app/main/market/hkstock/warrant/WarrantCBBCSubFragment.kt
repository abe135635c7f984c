/*
 * Hosts three tabbed child pages for a stock's warrant and CBBC data inside a view switcher: a
 * native quote list at position 0 and two H5 web pages at positions 1 and 2. Choosing a tab, or
 * the first lazy load, stores the position, switches the displayed child and calls createFragment.
 * createFragment either posts creation of the child under a fixed tag and container id, or tells
 * an existing child it is shown. setHidden then tells every other added child that it is hidden.
 * The stock and page flag read in readBundle feed both the quote parameters and the H5 query
 * string, while a local broadcast receiver registered in initLayout resizes the root container and
 * is unregistered in onDestroy.
 */
package com.dz.app.main.market.hkstock.warrant

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.fragment.page.StockSummaryFragment
import com.dz.app.main.market.fragment.page.StockWebFragment
import com.dz.app.main.market.presenter.StockDetailViewModel
import com.dz.app.manager.GlobalConfig
import com.dz.common.ThemeUtil
import com.dz.common.appendParams
import com.dz.common.resetStockNestedHeight
import com.velvono.app.AbsBaseFragment
import com.velvono.common.BroadcastRegister
import com.velvono.quote.WarrantParameter
import com.velvono.quote.entity.ViewItem
import com.velvono.util.UIUtils
import com.velvono.widget.NewViewSwitcher
import com.velvono.widget.ScrollTabView

/**
 * 股市行情-sub
 *
 */
class WarrantCBBCSubFragment : BaseLazyFragment() {

    /**
     * Scoped to the host activity, so other fragments of the same activity share it; the filter
     * click on the first tab is forwarded through it.
     */
    private val viewModel: StockDetailViewModel by lazy {
        ViewModelProvider(requireActivity()).get(StockDetailViewModel::class.java)
    }

    companion object {
        const val TAG1 = "fragment1"
        const val TAG2 = "fragment2"
        const val TAG3 = "fragment3"
        const val TAG_SIZE = 3
        /**
         * Bundle keys must match readBundle: "object" holds the stock and "arg" holds isInStock;
         * "lazyLoad" is not read in this class's readBundle.
         */
        fun getInstance(
            stock: BaseStock?,
            isInStock: Boolean = true,
            isLazyLoad: Boolean = true,
        ): WarrantCBBCSubFragment {
            return WarrantCBBCSubFragment()
                .apply {
                    arguments = Bundle().apply {
                        putParcelable("object", stock)
                        putBoolean("arg", isInStock)
                        putBoolean("lazyLoad", isLazyLoad)
                    }
                }
        }
    }


    private var mStock: BaseStock? = null
    private var isInStock = true
    private var register: BroadcastRegister? = null
    /**
     * Index of the selected tab, from 0 to 2, starting at 0; lazyLoad and scrollBottom both rely
     * on it.
     */
    private var mPosition = 0

    /**
     * 创建
     *
     * @param position
     */
    private fun createFragment(position: Int) {
        val tag = getFragmentTagBy(position)
        val oldFragment =
            childFragmentManager.findFragmentByTag(tag) as? AbsBaseFragment
        // New children are created in a posted block, so the transaction runs later on the message
        // queue, while setHidden below runs at once for the other tabs.
        if(oldFragment == null) {
            post {
                val fragment = createFragmentBy(position)
                val id = getFragmentIdBy(position)
                if (fragment != null) {
                    childFragmentManager.beginTransaction().replace(id, fragment, tag)
                        .commitAllowingStateLoss()
                    (parentFragment as? StockSummaryFragment)?.let {
                        val consumeListener = it.getScrollConsumeListener()
                        if (fragment is StockWebFragment) {
                            fragment.setScrollConsumeListener(consumeListener)
                        }
                        if (fragment is SubNewWarrantStockQuoteFragment) {
                            fragment.setScrollConsumeListener(consumeListener)
                        }
                    }
                }
            }
        } else{
            oldFragment.onFragmentShown()
        }

        setHidden(position)
    }

    /**
     * 创建
     *
     * @param position
     * @return
     */
    private fun createFragmentBy(position: Int): AbsBaseFragment? {
        // Positions outside 0 to 2 give null, and createFragment then adds nothing.
        return when (position) {
            0 -> {
                SubNewWarrantStockQuoteFragment().apply {
                    setFirstTitleClickListener {
                        viewModel.onWarrantFilterClick()
                    }
                // Inside this apply, this is the Bundle, so arguments = this sets it as the
                // arguments of the quote fragment being built.
                Bundle().apply {
                    putSerializable("object", WarrantParameter().apply {
                        stock = mStock?.simpleStock
                    })
                    putBoolean("fragmentShow", true)
                    arguments = this
                }
            }
            }
            1 -> {
                StockWebFragment.getInstance(
                    GlobalConfig.h5Object.getUrlBy("/cbbc-outstanding-distribution.html").appendParams(
                        getStockParams()
                    ),
                    isLazyLoad = false
                )
            }
            2 -> {
                StockWebFragment.getInstance(
                    GlobalConfig.h5Object.getUrlBy("/warrant-and-cbbc-deal-statistics-of-stock.html").appendParams(
                        getStockParams()
                    ),
                    isLazyLoad = false
                )
            }
            else -> null
        }
    }


    /**
     * 获取fragemnt ID
     *
     * @param position
     * @return
     */
    private fun getFragmentIdBy(position: Int): Int {
        // Each container id must line up with the tag that getFragmentTagBy returns for the same
        // position, or lookups by tag will miss the child.
        return when (position) {
            0 -> R.id.warrantFragmentId1
            1 -> R.id.warrantFragmentId2
            2 -> R.id.warrantFragmentId3
            else -> 0
        }
    }

    /**
     * 获取fragment的tag
     *
     * @param position
     * @return
     */
    private fun getFragmentTagBy(position: Int): String {
        return when (position) {
            0 -> TAG1
            1 -> TAG2
            2 -> TAG3
            else -> ""
        }
    }

    /**
     * 供H5界面用
     *
     * @return
     */
    private fun getStockParams(): String {
        // 主题
        val theme = ThemeUtil.getThemeForHtml(context)
        // With a stock of marketId 1 and code 00700 on the stock page, this yields
        // market=1&code=00700&isStockPage=true&theme=…; without a stock, only the theme is sent.
        return mStock?.let {
            "market=${it.marketId}&code=${it.code}&isStockPage=${isInStock}&theme=$theme"
        } ?: "theme=$theme"
    }

    public fun getPosition(): Int {
        return mPosition
    }

    /**
     * 切换类型回调
     */
    private fun onTabClicked(item: ViewItem, position: Int) {
        // The position is stored first so that lazyLoad and scrollBottom later act on the newly
        // chosen tab.
        mPosition = position
        val viewSwitcher = requireView().findViewById<NewViewSwitcher>(R.id.warrantViewSwitcherId)
        viewSwitcher?.setDisplayChild(position)
        createFragment(position)

    }

    /**
     * With the default -1 no index matches, so every added child that is currently shown is told
     * it is hidden; onFragmentHidden relies on this.
     */
    private fun setHidden(position: Int = -1) {
        if (!isAdded) {
            return
        }
        for (i in 0 until TAG_SIZE) {
            if (i != position) {
                val tag = getFragmentTagBy(i)
                val fragment =
                    childFragmentManager.findFragmentByTag(tag) as? AbsBaseFragment
                // Children that were never created or are not added are skipped, and only shown
                // ones get onFragmentHidden, so no child is notified twice.
                if(fragment!=null && fragment.isAdded) {
                    if(fragment.isFragmentShown) {
                        fragment.onFragmentHidden()
                    }
                }
            }
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_warrant_cbbc_sub
    }

    override fun initLayout(saveInstanceState: View?) {
        requireView().findViewById<ScrollTabView>(R.id.warrantScrollTabId)?.apply {
            // The listener's second and third arguments, named oldItem and oldIndex, are passed on
            // as the clicked item and its position.
            setOnItemSelectedListener { _, oldItem, oldIndex ->
                onTabClicked(oldItem, oldIndex)
            }
        }
        // Tab bar height plus 1dp, computed once; the delayed resize and the broadcast handler
        // both reuse this value.
        val height = run {
            resources.getDimension(R.dimen.stock_summary_tab_height) + UIUtils.dp2px(
                context,
                1f
            )
        }.toInt()
        // The resize runs 500 ms after layout setup, and the broadcast receiver below repeats it
        // whenever the content height changes.
        post({
            val rootContainer = requireView().findViewById<LinearLayout>(R.id.warrantRootId)
            rootContainer.resetStockNestedHeight(height)
        }, 500L)
        register =
            BroadcastRegister.registerLocal(context,
                { _, intent ->
                    when (intent.action) {
                        "action.CONTENT_HEIGHT_CHANGE" -> {
                            val rootContainer =
                                requireView().findViewById<LinearLayout>(R.id.warrantRootId)
                            rootContainer.resetStockNestedHeight(height)
                        }
                    }
                }, *arrayOf("action.CONTENT_HEIGHT_CHANGE"))
    }

    /**
     * The first visible load builds the tab at mPosition, which is 0 unless a tab was chosen
     * earlier.
     */
    override fun lazyLoad() {
        createFragment(mPosition)
    }

    override fun onDestroy() {
        register?.unregisterLocal()
        super.onDestroy()
    }

    /**
     * Hides all children with no exception, then calls cancelAll.
     */
    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)

        setHidden()
        cancelAll()
    }


    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        mStock = bundle?.getParcelable("object")
        // A missing bundle keeps isInStock true, but a present bundle without the key gives false
        // from getBoolean.
        isInStock = bundle?.getBoolean("arg") ?: true
    }

    /**
     * 滚到最底
     */
    fun scrollBottom(v: View?) {
        // Only the quote tab at position 0 can scroll to the bottom; on the web tabs the cast
        // fails and nothing happens.
        val tag = getFragmentTagBy(mPosition)
        val oldFragment =
            childFragmentManager.findFragmentByTag(tag) as? AbsBaseFragment
        (oldFragment as? SubNewWarrantStockQuoteFragment)?.scrollBottom(v)
    }
}
