/*
 * Shows the A-share/H-share row and the ADR row linked to one stock, loading them in two steps.
 * lazyLoad and onRefresh call request, and the AH/ADR response fills the AH row and stores the
 * item for the ADR row in adrObj. It also asks for snapshots of the HK and US stocks under type
 * 112. The snapshot observer then takes the first price as HK and the second as ADR and passes
 * them to doUpdateADR. The ADR row can only update after adrObj is set, and initLayout hides both
 * rows until data arrives.
 */
package com.dz.app.main.market.fragment.page

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.manager.GlobalConfig
import com.velvono.quote.Fields
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.QuotationUpdateView
import com.velvono.quote.entity.ViewAhAdr
import com.velvono.quote.entity.ViewQuotation
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

/**
 * A股，美股页面
 */
class StockAhAdrFragment : BaseLazyFragment(), QuotationUpdateView {

    /**
     * Created in initLayout, so request() does nothing through the safe call until initLayout has
     * run.
     */
    private var presenter: MarketQuotationViewModel? = null
    /**
     * Read from the bundle key "object" in readBundle; request() dereferences it with !!, so the
     * fragment must be given one.
     */
    private var baseStock: BaseStock? = null

    /**
     * Set on each AH/ADR response and read only inside that observer to decide which rows stay
     * visible.
     */
    private var hasA = false
    private var hasHK = false
    private var hasAdr = false

    // 维护一份 adr 对象，收到行情时用于更新
    private var adrObj: ViewAhAdr? = null

    /**
     * hkPrice is the first snapshot item's price and price is the second's. The ADR price is
     * converted as price / adrExchangeRate * USD2HKD and compared with the HK price. Example: 20 /
     * 10 * 7.8 = 15.6; with hkPrice 15, dValue is 0.6 and percent is 0.04.
     */
    private fun doUpdateADR(hk: ViewAhAdr, hkPrice: Double, price: Double) {
        if (hk.isNull()) return
        // A zero rate or a zero HK price becomes NaN rather than a division by zero. The NaN
        // carries through, so the premium shows "--".
        val adrPrice = price / (if (hk.adrExchangeRate == 0.0) Double.NaN else hk.adrExchangeRate) * hk.USD2HKD
        val dValue = adrPrice - hkPrice
        val percent = dValue / (if (hkPrice == 0.0) Double.NaN else hkPrice)

        // 转溢价率
        val premium = if (percent.isNaN() || percent.isInfinite()) "--" else NumberUtils.formatPercentWithSign(percent)
        val adrText = UIUtils.getString(context, R.string.stock_detail_aradr_adr_price)
        val adrHKText = UIUtils.getString(context, R.string.stock_detail_aradr_adr_hk)
        requireView().findViewById<ViewGroup>(R.id.stockADRLayoutId)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.stockADRLeftId)?.text = "$adrText ${QuoteUtils.getPrice(adrPrice, hk.dec)}"
        requireView().findViewById<TextView>(R.id.stockADRRightId)?.text = "$adrHKText ${QuoteUtils.getPrice(dValue, hk.dec)} $premium"
    }

    /**
     * Fills the AH row with the premium rate (no sign, ah.dec decimals) and the label, price,
     * change and change percent against lastClose. When the A item and the H item are both
     * present, the H call runs second and overwrites the same views.
     */
    private fun doUpdateAH(ah: ViewAhAdr, tip: String) {
        if (ah.isNull()) return
        // 更新 AH 溢价
        val aadrTxt = UIUtils.getString(context, R.string.stock_detail_aradr_premium)
        requireView().findViewById<TextView>(R.id.stockAHRightId)?.text = "$aadrTxt ${QuoteUtils.getPercentWithoutSign(ah.HAPremiumRate, ah.dec)}"

        requireView().findViewById<ViewGroup>(R.id.stockAHLayoutId)?.visibility = View.VISIBLE
        val change = NumberUtils.formatWithSign(QuoteUtils.getChange(ah.price, ah.lastClose), ah.dec)
        val percent = NumberUtils.formatPercentWithSign(QuoteUtils.getChangePercent(ah.price, ah.lastClose))
        val ahText = "$tip ${QuoteUtils.getPrice(ah.price, ah.dec)} $change $percent"
        requireView().findViewById<TextView>(R.id.stockAHLeftId)?.text = ahText
    }


    /**
     * The simpleStockLiveData observer only reacts to type 112, so the type passed here and the
     * type checked there must match.
     */
    private fun requestSymbolQuotation(stocks: List<SimpleStock>, viewModelType: Int = 112) {
        presenter?.requestSimpleSymbolList("ahadr_$viewModelType", stocks, Fields.A.BASE_SNAPSHOTS, viewModelType)
    }

    /**
     * HK is added before US because the observer reads list[0] as the HK price and list[1] as the
     * ADR price. With only one stock the list has one entry, and the ADR row is hidden.
     */
    private fun requestQuotation(hkStock: SimpleStock?, usStock: SimpleStock?) {
        val stocks = mutableListOf<SimpleStock>()
        if (hkStock != null) {
            stocks.add(hkStock)
        }
        if (usStock != null) {
            stocks.add(usStock)
        }
        if (stocks.isNotEmpty()) {
            requestSymbolQuotation(stocks)
        }
    }

    /**
     * Keeps the item in adrObj so later snapshots can recompute the ADR figures. Tapping the row
     * opens the stock on the other side of the pair from the one being viewed.
     */
    private fun showADRLayout(hk: ViewAhAdr, hkStock: SimpleStock?, usStock: SimpleStock?, reqType: String?) {
        adrObj = hk
        requireView().findViewById<ViewGroup>(R.id.stockADRLayoutId)?.visibility = View.VISIBLE
        requestQuotation(hkStock, usStock)

        // 跳到对应的股票详情
        requireView().findViewById<ViewGroup>(R.id.stockADRLayoutId)?.setOnClickListener {
            // For reqType "adr", hkStock is the HK item and usStock is the viewed stock; otherwise
            // usStock is the ADR item.
            val goStock = if ("adr" == reqType) hkStock else usStock
            StockDetailActivity.start(context, BaseStock(goStock))
        }
    }

    override fun initLayout(view: View?) {
        // 首先拿到最近交易/对应的A股/H股/ADR数据
        presenter = ViewModelProvider(this).get(MarketQuotationViewModel::class.java)
        presenter!!.setQuoteUrl(GlobalConfig.quoteUrl)
        // Any non-zero code or empty list hides both rows. Otherwise only the first list entry is
        // used.
        presenter?.dzQueryAhAdrLiveData?.observe(this) {
            if (it.list.isNullOrEmpty() || it.code != 0) {
                requireView().findViewById<ViewGroup>(R.id.stockADRLayoutId)?.visibility = View.GONE
                requireView().findViewById<ViewGroup>(R.id.stockAHLayoutId)?.visibility = View.GONE
            } else {
                val adr = it.list[0]
                post {
                    val a = adr.a
                    val hk = adr.HK
                    val adrItem = adr.ADR

                    hasA = !a.isNull()
                    hasHK = !hk.isNull()
                    hasAdr = !adrItem.isNull()

                    if (hasA) {
                        val aText = UIUtils.getString(context, R.string.stock_detail_aradr_a)
                        doUpdateAH(a, aText)
                        // 点击 a点击
                        requireView().findViewById<ViewGroup>(R.id.stockAHLayoutId)?.setOnClickListener() {
                            StockDetailActivity.start(context, BaseStock(a.marketId, a.code))
                        }
                    }
                    if (hasHK) {
                        // For reqType "adr", the HK item goes into the ADR row, paired with the
                        // viewed stock as the US side, instead of into the AH row.
                        if ("adr" == adr.reqType) {
                            showADRLayout(hk, SimpleStock(hk.marketId, hk.code), baseStock?.simpleStock, adr.reqType)
                        } else {
                            val hkText = UIUtils.getString(context, R.string.stock_detail_aradr_hk)
                            doUpdateAH(hk, hkText)
                            // 点击h股
                            requireView().findViewById<ViewGroup>(R.id.stockAHLayoutId)?.setOnClickListener() {
                                StockDetailActivity.start(context, BaseStock(hk.marketId, hk.code))
                            }
                        }
                    }
                    if (hasAdr) {
                        showADRLayout(adrItem, baseStock?.simpleStock, SimpleStock(adrItem.marketId, adrItem.code), adr.reqType)
                    }

                    // 最后更新一下A/HK 布局对应的 visibility
                    if (!hasA && !hasHK) {
                        requireView().findViewById<ViewGroup>(R.id.stockAHLayoutId)?.visibility = View.GONE
                    }
                    // adrObj is only ever assigned and never cleared, so once any response has set
                    // it, this check no longer hides the ADR row.
                    if (adrObj == null) {
                        requireView().findViewById<ViewGroup>(R.id.stockADRLayoutId)?.visibility = View.GONE
                    }
                }
            }
        }

        presenter?.simpleStockLiveData?.observe(this) {
            if (it.list.isNullOrEmpty()) {
                // An empty type-112 result still shows the ADR row, with "--" placeholders instead
                // of prices.
                if (it.type == 112) {
                    val adrTxt = UIUtils.getString(context, R.string.stock_detail_aradr_adr_price)
                    val adrHKTxt = UIUtils.getString(context, R.string.stock_detail_aradr_adr_hk)
                    requireView().findViewById<ViewGroup>(R.id.stockADRLayoutId)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.stockADRLeftId)?.text = "$adrTxt --"
                    requireView().findViewById<TextView>(R.id.stockADRRightId)?.text = "$adrHKTxt -- --"
                }
            } else {
                post {
                    val stock = it.list[0]
                    if (it.type == 112) {
                        // 这个对应 关联ADR 最新价
                        val adr = if (it.list.size >= 2) it.list[1] else null
                        // Fewer than two snapshots means there is no ADR price to compare, so the
                        // row is hidden.
                        if (adr != null) {
                            val obj = adrObj
                            if (obj != null) {
                                doUpdateADR(obj, stock.price, adr.price)
                            }
                        } else {
                            requireView().findViewById<ViewGroup>(R.id.stockADRLayoutId)?.visibility = View.GONE
                        }
                    }
                }

            }
        }
        // Both rows start hidden and are shown only by the observers above.
        requireView().findViewById<ViewGroup>(R.id.stockAHLayoutId)?.visibility = View.GONE
        requireView().findViewById<ViewGroup>(R.id.stockADRLayoutId)?.visibility = View.GONE
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        baseStock = bundle?.getParcelable("object")
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_stock_ah_adr
    }

    /**
     * Runs the same query as onRefresh; both rely on presenter and baseStock already being set.
     */
    override fun lazyLoad() {
        request()
    }

    private fun request() {
        presenter?.requestAhAdrByStock(baseStock!!.marketId, baseStock!!.code)
    }

    override fun onRefresh() {
        request()
    }

    override fun updateView(t: ViewQuotation?) {

    }

}
