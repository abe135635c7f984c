/*
 * Shows a US stock's pre-market or post-market quote line: price, change and percent change, time,
 * and an expandable panel of high, low and two further values. Full snapshots from the shared
 * StockDetailViewModel replace the local ViewQuotation, while pushed quotes are merged into it.
 * Both paths end in updateViewImpl, which redraws every view from that one merged copy. The
 * session state chooses which prev or post fields are read and coloured. The whole block is hidden
 * when GlobalConfig reports delayed US data for the market.
 */
package com.dz.app.main.market.fragment.page

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.main.market.presenter.StockDetailViewModel
import com.dz.app.main.market.util.Stocks
import com.dz.app.manager.GlobalConfig
import com.velvono.quote.Fields
import com.velvono.quote.QuotationUpdateView
import com.velvono.quote.UpdateQuotePushView
import com.velvono.quote.entity.ViewQuotation
import com.velvono.util.DateTimeUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils
import dz.app.quote.bean.DZQuoteSnapshots

@Suppress("MemberVisibilityCanBePrivate")
class StockUSPrevPostFragment : BaseLazyFragment(), QuotationUpdateView, UpdateQuotePushView {

    /**
     * Single long-lived quote that every update is merged into, so partial pushes keep the fields
     * they do not carry.
     */
    private val mSymbol = ViewQuotation.create(DZQuoteSnapshots())
    /**
     * Tracks the stock from the arguments and later snapshots; initLayout reads its marketId to
     * decide the first visibility.
     */
    private val mStock = BaseStock()
    private var mFirstLineValue1: TextView? = null
    private var mFirstLineValue2: TextView? = null
    private var mSecondLineValue1: TextView? = null
    private var mSecondLineValue2: TextView? = null
    private var mOpenDrawable: Drawable? = null
    private var mCloseDrawable: Drawable? = null
    /**
     * Unit suffixes handed to Stocks.getValueBy for formatting; null until initLayout loads the
     * array.
     */
    private var mUnits: Array<String>? = null

    private val detailViewModel: StockDetailViewModel by lazy {
        ViewModelProvider(requireActivity()).get(StockDetailViewModel::class.java)
    }

    /**
     * Colours one value against a reference price. The reference is the regular price when
     * Fields.HELPER.isNotIn is true for the state, otherwise prevClose. For example, a prev price
     * of 10.5 checked against a price of 10 sends getChange(10.5, 10) to UIUtils.getColor. Unknown
     * st codes, or a NaN field, keep defaultColor.
     */
    private fun getColorBy(symbol: ViewQuotation, st: Int, defaultColor: Int): Int {
        var tmp = defaultColor
        val isPrevOrIn = isPrevOrIn(symbol)
        val value = when (st) {
            1, 2, 3 -> if (isPrevOrIn) symbol.prevPrice else symbol.postPrice
            56 -> if (isPrevOrIn) symbol.prevHigh else symbol.postHigh
            57 -> if (isPrevOrIn) symbol.prevLow else symbol.postLow
            else -> Double.NaN
        }
        if (!value.isNaN()) {
            tmp = UIUtils.getColor(
                context,
                QuoteUtils.getChange(value, if (isNotIn(symbol)) symbol.price else symbol.prevClose),
                R.attr.up_color, R.attr.down_color,
                defaultColor
            )
        }
        return tmp
    }

    /**
     * Converts the session timestamp, parsed with a microsecond pattern, to US Eastern HH:mm and
     * appends the us_time label.
     */
    private fun getTimeBy(symbol: ViewQuotation): String {
        val isPrevOrIn = isPrevOrIn(symbol)
        val time = if (isPrevOrIn) symbol.prevTime else symbol.postTime
        val us_time = UIUtils.getString(context, R.string.us_time)
        val usEasternTime = DateTimeUtils.getUSEastTime(time, "yyyy-MM-dd HH:mm:ss.SSSSSS", "HH:mm")
        return "$usEasternTime$us_time"
    }

    /**
     * Each display code maps to one of two field numbers depending on the session. Any other code
     * gives -1, which is passed on to Stocks.getValueBy unchanged.
     */
    private fun getValueBy(symbol: ViewQuotation, st: Int): String {
        val isPrevOrIn = isPrevOrIn(symbol)
        //按盘前或盘后取对应的字段类型
        val field = when (st) {
            1 -> if (isPrevOrIn) 110 else 117
            2 -> if (isPrevOrIn) 112 else 119
            3 -> if (isPrevOrIn) 111 else 118
            4 -> if (isPrevOrIn) 114 else 121
            5 -> if (isPrevOrIn) 113 else 120
            56 -> if (isPrevOrIn) 115 else 122
            57 -> if (isPrevOrIn) 116 else 123
            else -> -1
        }
        return Stocks.getValueBy(context, symbol, field, mUnits)
    }

    /**
     * Null entries are skipped, so missing views do not stop the rest being reset.
     */
    private fun setNone(vararg tvs: TextView?) {
        for (item in tvs) {
            item?.setText(R.string.none2)
        }
    }

    override fun initData() {
        super.initData()
        // Pushes are merged incrementally, while symbol emissions replace the whole snapshot. Both
        // are tied to this fragment's lifecycle.
        detailViewModel.pushList.observe(this, {
            updatePushList(it?.toMutableList())
        })
        detailViewModel.symbol.observe(this, {
            updateView(it)
        })
    }

    override fun initLayout(view: View?) {
        // The first sub-layout holds the high and amount cells, and the second holds the low and
        // volume cells. Title and value ids are reused inside each container, so every lookup
        // first finds the container.
        val hlLayoutId = R.id.usPrevPostLineMoreSubLayoutId1
        val hlTitleId = R.id.usPrevPostSubLineTitleId1
        val adLayoutId = R.id.usPrevPostLineMoreSubLayoutId1
        val adTitleId = R.id.usPrevPostSubLineTitleId2
        val lpLayoutId = R.id.usPrevPostLineMoreSubLayoutId2
        val lpTitleId = R.id.usPrevPostSubLineTitleId1
        val udLayoutId = R.id.usPrevPostLineMoreSubLayoutId2
        val udTitleId = R.id.usPrevPostSubLineTitleId2
        val hlValue1Id = R.id.usPrevPostLineMoreSubLayoutId1
        val hlValue2Id = R.id.usPrevPostLineMoreSubLayoutId2
        val hlValue1 = R.id.usPrevPostSubLineValueId1
        val hlValue2 = R.id.usPrevPostSubLineValueId2
        val highLowTitle1 = requireView().findViewById<View>(hlLayoutId).findViewById<TextView?>(hlTitleId)
        val adTitle = requireView().findViewById<View>(adLayoutId).findViewById<TextView?>(adTitleId)
        val lpTitle = requireView().findViewById<View>(lpLayoutId).findViewById<TextView?>(lpTitleId)
        val udTitle = requireView().findViewById<View>(udLayoutId).findViewById<TextView?>(udTitleId)
        mFirstLineValue1 = requireView().findViewById<View>(hlValue1Id).findViewById<TextView?>(hlValue1)
        mFirstLineValue2 = requireView().findViewById<View>(hlValue1Id).findViewById<TextView?>(hlValue2)
        mSecondLineValue1 = requireView().findViewById<View>(hlValue2Id).findViewById<TextView?>(hlValue1)
        mSecondLineValue2 = requireView().findViewById<View>(hlValue2Id).findViewById<TextView?>(hlValue2)
        highLowTitle1?.setText(R.string.high_price2)
        adTitle?.setText(R.string.deal_amount)
        lpTitle?.setText(R.string.low_price2)
        udTitle?.setText(R.string.deal_volume)
        // Shows the placeholder text until the first quote arrives.
        setNone(
            mFirstLineValue1,
            mFirstLineValue2,
            mSecondLineValue1,
            mSecondLineValue2,
            requireView().findViewById(R.id.usPrevPostLinePriceId),
            requireView().findViewById(R.id.usPrevPostLinePriceRiseId),
            requireView().findViewById(R.id.usPrevPostLinePriceRisePctId),
            requireView().findViewById(R.id.usPrevPostLineTimeId),
        )

        // Tapping the line toggles the sub-panel and swaps the arrow icon. The drawables are read
        // at tap time, so assigning them further down this method still works.
        requireView().findViewById<ConstraintLayout?>(R.id.usPrevPostLineLayoutId)?.setOnClickListener {
            val subId = R.id.usPrevPostLineMoreSubLayoutId
            val subLayout = requireView().findViewById<ConstraintLayout>(subId)
            if (subLayout.visibility == View.VISIBLE) {
                subLayout.visibility = View.GONE
                requireView().findViewById<ImageView?>(R.id.usPrevPostLineMoreId)
                    ?.setImageDrawable(mCloseDrawable)
            } else {
                subLayout.visibility = View.VISIBLE
                requireView().findViewById<ImageView?>(R.id.usPrevPostLineMoreId)
                    ?.setImageDrawable(mOpenDrawable)
            }
        }
        // These four views must exist in the layout; the !! operators throw if any lookup returned
        // null.
        GlobalConfig.setNewFonts(
            context, mFirstLineValue1!!, mFirstLineValue2!!, mSecondLineValue1!!,
            mSecondLineValue2!!
        )
        requireView().findViewById<LinearLayout?>(R.id.usPrevPostRootLayoutId)
            ?.visibility = if (GlobalConfig.levelObject.isUSADelay(mStock.marketId)) View.GONE else View.VISIBLE
        // The sub-panel starts collapsed, which matches the first tap expanding it.
        requireView().findViewById<ConstraintLayout?>(R.id.usPrevPostLineMoreSubLayoutId)
            ?.visibility = View.GONE
        mOpenDrawable = UIUtils.getDrawableByAttr(context, R.attr.app_arrow_open)
        mCloseDrawable = UIUtils.getDrawableByAttr(context, R.attr.app_arrow_close)
        mUnits = requireContext().resources.getStringArray(R.array.number_unit)
    }

    override fun lazyLoad() {}

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // Missing or null arguments fall back to an empty BaseStock, so mStock is always filled.
        val stock = bundle?.getParcelable<BaseStock>("object") ?: BaseStock()
        mStock.copy(stock)
    }

    /**
     * Each quote is merged in list order, so later entries overwrite earlier ones. A null list
     * still triggers a redraw of the current state.
     */
    override fun updatePushList(t: MutableList<ViewQuotation>?) {
        if (t != null) {
            for (quote in t) {
                mSymbol.copyPush(quote)
            }
        }
        updateViewImpl(mSymbol)
    }

    override fun updateView(t: ViewQuotation?) {
        if (null != t) {
            mSymbol.copy(t)
            // Keeps mStock in step with the snapshot; a null snapshot leaves both objects
            // unchanged.
            mStock.copyOnly(t)
        }
        updateViewImpl(mSymbol)
    }

    private fun isNotIn(symbol: ViewQuotation): Boolean {
        return Fields.HELPER.isNotIn(symbol.quoteState)
    }

    private fun isPrevOrIn(symbol: ViewQuotation): Boolean {
        return Fields.HELPER.isPrevOrIn(symbol.quoteState)
    }

    /**
     * Runs inside post. When the market is delayed it hides the root and exits before any field is
     * written. Otherwise the title switches between prev and post labels. Price and high/low
     * colours use different default attrs.
     */
    private fun updateViewImpl(symbol: ViewQuotation) {
        post {
            if (GlobalConfig.levelObject.isUSADelay(symbol.marketId)) {
                requireView().findViewById<LinearLayout?>(R.id.usPrevPostRootLayoutId)
                    ?.visibility = View.GONE
                return@post
            } else {
                requireView().findViewById<TextView?>(R.id.usPrevPostLineTitleId)
                    ?.setText(if (isPrevOrIn(symbol)) R.string.stock_detail_us_prev else R.string.stock_detail_us_post)
            }
            requireView().findViewById<LinearLayout?>(R.id.usPrevPostRootLayoutId)
                ?.visibility = View.VISIBLE
            val col = UIUtils.getColorByAttr(context, R.attr.market_us_title_text)
            val col3 = UIUtils.getColorByAttr(context, R.attr.market_us_subtitle_value)
            val priceColor = getColorBy(symbol, 1, col)
            val highColor = getColorBy(symbol, 56, col3)
            val lowColor = getColorBy(symbol, 57, col3)
            requireView().findViewById<TextView?>(R.id.usPrevPostLineTimeId)?.text = getTimeBy(symbol)
            requireView().findViewById<TextView?>(R.id.usPrevPostLinePriceId)?.text =
                getValueBy(symbol, 1)
            requireView().findViewById<TextView?>(R.id.usPrevPostLinePriceId)?.setTextColor(priceColor)

            requireView().findViewById<TextView?>(R.id.usPrevPostLinePriceRiseId)?.text =
                getValueBy(symbol, 3)
            requireView().findViewById<TextView?>(R.id.usPrevPostLinePriceRiseId)?.setTextColor(priceColor)

            requireView().findViewById<TextView?>(R.id.usPrevPostLinePriceRisePctId)?.text =
                getValueBy(symbol, 2)
            requireView().findViewById<TextView?>(R.id.usPrevPostLinePriceRisePctId)?.setTextColor(priceColor)

            //高点价格
            mFirstLineValue1?.text = getValueBy(symbol, 56)
            mFirstLineValue1?.setTextColor(highColor)
            mFirstLineValue2?.text = getValueBy(symbol, 4)

            //低点价格
            mSecondLineValue1?.text = getValueBy(symbol, 57)
            mSecondLineValue1?.setTextColor(lowColor)
            mSecondLineValue2?.text = getValueBy(symbol, 5)

        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_us_prev_post
    }

}
