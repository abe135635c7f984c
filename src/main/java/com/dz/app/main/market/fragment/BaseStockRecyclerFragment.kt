/*
 * Shows a short, sortable list of stock rows in a RecyclerView, filled with quote results.
 * readBundle copies the stock list and Params from the arguments into the fields. initLayout
 * builds the list and subscribes to the view model's rankingItemsLiveData. lazyLoad runs on every
 * show and refresh and requests either an IPO list or a market ranking, and both requests deliver
 * through that same LiveData. Accepted results pass through updateImpl, which holds them back
 * while the parent scrolls, then updates the adapter and notifies the nearest NotifyParent
 * ancestor.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.service.SpecialPresenter
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.widget.quote.StockStateHandler
import com.dz.common.AppUtil
import com.dz.common.ThemeUtil
import com.velvono.app.recycler.AbsRecyclerViewAdapter
import com.velvono.app.recycler.DividerItemDecoration
import com.velvono.app.recycler.SimpleViewHolder
import com.velvono.common.NotifyParent
import com.velvono.common.UpdatableAdapter
import com.velvono.quote.Fields
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.Transfers
import com.velvono.quote.entity.ViewStock
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils
import com.velvono.widget.ItemCardView
import java.util.ArrayList
import java.util.Objects

/**
 * 股票的Recycler列表
 * 注意：使用的布局 dz_item_base_ranking
 */
open class BaseStockRecyclerFragment : BaseLazyFragment() {

    /**
     * Created in initLayout and null before it, so an update posted earlier does nothing.
     */
    protected var mAdapter: AbsRecyclerViewAdapter<ViewStock, SimpleViewHolder>? = null
    /**
     * Read from the "object" argument; lazyLoad throws a NullPointerException with "stock is null"
     * when it is still null.
     */
    protected open var stocks: List<SimpleStock>? = null
    protected open var otherParams: Params? = null

    /**
     * These defaults apply only without Params. Params has its own defaults, so a default Params
     * gives count 20 and position -1 rather than 6 and 0.
     */
    protected open var begin = 0
    protected open var count = 6
    protected open var sortField = 2
    protected open var desc = 1
    /**
     * Chooses the value column in onBinder: 3 shows amount, 2 shows turnover rate, and anything
     * else, including 0 and -1, shows change percent.
     */
    protected open var currentPosition = 0
    /**
     * Tags each request and filters results through isViewModelTypeMatched; the value 110 switches
     * lazyLoad to the IPO request.
     */
    protected open var viewModelType = 0
    protected open var needNewFont = true

    /**
     * Kept so initLayout can apply the header visibility when the view is built.
     */
    private var noHeaderMode = false
    private val mStockStateHandler = StockStateHandler()

    /**
     * Grows by 250 per deferral and resets on a real update, so a result waits at most 8 deferrals
     * (2000 ms) before it is applied even if scrolling continues.
     */
    private var passUpdateTotalTime = 0 //延迟列表数据更新的累计时长

    /**
     * The view model is scoped to this fragment and built on first access, so the quote URL is set
     * once.
     */
    protected val mPresenter: MarketQuotationViewModel? by lazy {
        ViewModelProvider(this)[MarketQuotationViewModel::class.java].apply {
            setQuoteUrl(GlobalConfig.quoteUrl)
        }
    }

    /**
     * Subclasses that override this must call it, because it creates the adapter and the observer.
     */
    @CallSuper
    override fun initLayout(view: View?) {
        val container = requireView().findViewById<ConstraintLayout>(R.id.baseRankingHeaderLayoutId)
        if (container != null) {
            container.visibility = if (noHeaderMode) View.GONE else View.VISIBLE
        }
        requireView().findViewById<RecyclerView>(R.id.baseRankingRecyclerViewId)
            .layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        val mDecoration = createItemDecoration()
        requireView().findViewById<RecyclerView>(R.id.baseRankingRecyclerViewId)
            .addItemDecoration(mDecoration)

        mAdapter = createAdapter()
        requireView().findViewById<RecyclerView>(R.id.baseRankingRecyclerViewId)
            .setAdapter(mAdapter)

        // A result is applied only if its type matches, its list is non-empty and its code is 0;
        // otherwise the rows already shown stay in place.
        mPresenter?.rankingItemsLiveData?.observe(this, Observer {
            if (it != null) {
                if (isViewModelTypeMatched(it.type) && it.list?.isNotEmpty() == true) {
                    if (it.code == 0) {
                        updateImpl(it.list, it.isMore)
                    }
                }
            }
        })
    }

    override fun getLayoutResource() = R.layout.dz_item_base_ranking

    override fun lazyLoad() {
        Objects.requireNonNull(stocks, "stock is null")
        val language = ThemeUtil.getLanguageForParams(context)
        // The IPO branch ignores stocks, sortField, begin and count, and always posts isMore
        // false.
        if (viewModelType == 110) { // IPO列表
            SpecialPresenter().requestIPOStockListTop6(
                "${AppManager.getUniformUserUrl()}ipo/api",
                viewModelType,
                language,
                object : UpdatableAdapter<ViewStock>() {
                    override fun onUpdateDataList(viewStocks: MutableList<ViewStock>?, code: Int, msg: String?) {
                        // postValue lets the callback deliver from any thread; the result then
                        // reaches the observer set up in initLayout.
                        mPresenter?.rankingItemsLiveData?.postValue(
                            MarketQuotationViewModel.RankingItemResultAns(
                                code,
                                msg,
                                viewModelType,
                                false,
                                viewStocks
                            )
                        )
                    }
                })
        } else {
            // The stocks!! cannot fail here because requireNonNull above has already checked it.
            // begin and count select the window, and desc sets the direction.
            mPresenter?.requestMarketRanking(
                stocks!!,
                Fields.A.BASE_SNAPSHOTS,
                Stocks.getSortFieldBy(sortField),
                desc,
                begin,
                count,
                viewModelType,
                Transfers.transfer(language)
            )
        }
    }

    /**
     * Open so subclasses can accept results tagged with other types.
     */
    protected open fun isViewModelTypeMatched(dataTargetViewModelType: Int) =
        viewModelType == dataTargetViewModelType

    /**
     * Draws a 1 dp divider whose color comes from a theme attribute.
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(
            UIUtils.getColorByAttr(context, R.attr.quotation_list_item_divider),
            UIUtils.dp2px(context, 1F).toInt()
        )
    }

    /**
     * Forwards binding to onBinder and holder creation to onCreateBinder, so subclasses can
     * customise rows without replacing the adapter; paging is switched off.
     */
    protected open fun createAdapter(): AbsRecyclerViewAdapter<ViewStock, SimpleViewHolder>? {
        return object : AbsRecyclerViewAdapter<ViewStock, SimpleViewHolder>(
            context,
            null
        ) {

            override fun onBindViewHolderImpl(
                binder: SimpleViewHolder,
                position: Int
            ) {
                onBinder(binder, getItem(position), position)
            }

            override fun onCreateViewHolderImpl(
                parent: ViewGroup,
                type: Int
            ): SimpleViewHolder {
                return onCreateBinder(parent, type)
            }

            override fun canLoadMore() = false

        }
    }

    /**
     * When viewStock is null the row keeps whatever a recycled holder last showed.
     */
    protected open fun onBinder(
        binder: SimpleViewHolder,
        viewStock: ViewStock?,
        position: Int
    ) {
        val name = binder.getView(R.id.stock_name_id) as TextView
        val code = binder.getView(R.id.stock_code_id) as TextView
        val price = binder.getView(R.id.stock_price_id) as TextView
        val value = binder.getView(R.id.stock_value_id) as TextView
        val mark = binder.getView(R.id.stock_mark_layout_id) as ItemCardView
        if (viewStock != null) {
            val isHKUnit = Stocks.isUsingHKUnit(viewStock.marketId)
            val numberUnit = UIUtils.getStringArray(binder.itemView.context.resources, R.array.number_unit)
            name?.text = TransferUtils.transferName(viewStock.name, viewStock.nameTw, viewStock.nameEn)
            code?.text = viewStock.code
            price?.text = QuoteUtils.getPrice(viewStock.price, viewStock.dec)
            val normalColor = UIUtils.getColorByAttr(context, R.attr.market_ranking_list_item_value)
            // Chooses among the up, down and normal colors from change; the change-percent column
            // reuses this color.
            val textColor = UIUtils.getColor(
                context,
                viewStock.change,
                R.attr.up_color,
                R.attr.down_color,
                normalColor
            )
            val markText = viewStock.mark
            price.setTextColor(textColor)
            // The mark is hidden when empty so that a recycled row does not keep an old tag.
            if (!markText.isNullOrEmpty()) {
                mark.setText(markText)
                mark.setCardBackgroundColor(Stocks.getMarkColorBy(context, markText))
                mark.visibility = View.VISIBLE
                AppUtil.setMarkLayoutWidthHeight(context, mark)
            } else {
                mark?.visibility = View.GONE
            }
            // For example, with currentPosition 2 and a turnover text of "3.21", the row shows
            // "3.21%" in the normal color.
            when (currentPosition) {
                3 -> {
                    value.setTextColor(normalColor)
                    value.text = QuoteUtils.getAmount(viewStock.amount, 2, isHKUnit, numberUnit)
                }
                2 -> {
                    val text = QuoteUtils.getPrice(viewStock.turnoverRate, 2)
                    value.setTextColor(normalColor)
                    // The "--" placeholder is shown as it is, without a "%" suffix.
                    value.text = if ("--" == text) text else "${text}%"
                }
                else -> {
                    value.setTextColor(textColor)
                    value.text = QuoteUtils.getPercentWithSign(viewStock.changePct, 2)
                }
            }
            // priceWidth holds the name view's measured width. When that is 0 the row is not laid
            // out yet, so the state handling is posted to run after layout.
            val priceWidth = name.measuredWidth
            val stateLayout = binder.getView(R.id.stock_state_layout_id) as View
            val state = binder.getView(R.id.stock_state_id) as ImageView
            if (priceWidth > 0) {
                mStockStateHandler.handleStockStateByOtherList(
                    name.measuredWidth,
                    name,
                    stateLayout,
                    state,
                    0
                )
            } else {
                binder.itemView.post {
                    mStockStateHandler.handleStockStateByOtherList(
                        name.measuredWidth,
                        name,
                        stateLayout,
                        state,
                        0
                    )
                }
            }
        }
    }

    /**
     * 使用新字体时修改价格和数值TextView的字体
     */
    protected fun onCreateBinder(parent: ViewGroup, type: Int): SimpleViewHolder {
        // Every holder inflates dz_item_stock_line regardless of type.
        val root = LayoutInflater.from(context)
            .inflate(R.layout.dz_item_stock_line, parent, false)
        // The font is applied only when a holder is created, so changing needNewFont later affects
        // new holders only.
        if (needNewFont) {
            val priceView = root.findViewById<TextView>(R.id.stock_price_id)
            val valueView = root.findViewById<TextView>(R.id.stock_value_id)
            GlobalConfig.setNewFonts(context, priceView, valueView)
        }
        LogUtils.DEBUG.d("BaseStockRecyclerFragment", "onCreateBinder()")
        return SimpleViewHolder(root, type)
    }

    /**
     * A request goes out every time the fragment is shown, not only the first time.
     */
    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        lazyLoad()
    }

    /**
     * The keys "object" and "arg" match those written by getInstance; without Params the field
     * defaults remain.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        stocks = bundle?.getParcelableArrayList("object")
        otherParams = bundle?.getParcelable<Params>("arg")
        otherParams?.also {
            begin = it.begin
            count = it.count
            sortField = it.sortField
            desc = it.desc
            currentPosition = it.position
            viewModelType = it.viewModelType
            // Params carries the font flag as an Int, and only 1 counts as true.
            needNewFont = it.needNewFont == 1
        }
    }

    /**
     * Must be called after the view exists, because requireView throws before that. Calling it
     * earlier still stores nothing, since the throw happens after the assignment only in order of
     * statements, not of effect.
     */
    fun setNoHeaderMode(noHeaderMode: Boolean) {
        this.noHeaderMode = noHeaderMode
        (requireView().findViewById<ConstraintLayout>(R.id.baseRankingHeaderLayoutId))?.also {
            it.visibility = if (noHeaderMode) View.GONE else View.VISIBLE
        }
    }

    override fun onRefresh() {
        lazyLoad()
    }

    /**
     * Walks up the parentFragment chain, notifies only the nearest NotifyParent, and stops there;
     * without one it does nothing.
     */
    private fun notifyParent() {
        var parent = parentFragment
        while (parent != null) {
            val isNotifyParent = parent is NotifyParent
            if (!isNotifyParent) {
                parent = parent.parentFragment
            } else {
                val notifyParent = if (isNotifyParent) parent as NotifyParent else null
                notifyParent?.apply {
                    notify(null, 0, "base stock recycler")
                }
                break
            }
        }
    }

    /**
     * While isParentScrolling() is true, the same list is retried every 250 ms through handler
     * until the 2000 ms budget is spent.
     */
    private fun updateImpl(list: List<ViewStock>, isMore: Boolean) {
        if (isParentScrolling() && passUpdateTotalTime < 2000) {//父容器滚动时延迟更新
            handler.postDelayed({
                updateImpl(list, isMore)
            }, 250)
            passUpdateTotalTime += 250
        } else {
            passUpdateTotalTime = 0
            update(list, isMore)
            notifyParent()
        }
    }

    /**
     * Posted so the adapter changes after the current frame's work; subclasses can override to
     * change how rows are replaced.
     */
    protected open fun update(list: List<ViewStock>, isMore: Boolean) {
        post {
            mAdapter?.update(list, isMore)
        }
    }

    companion object {
        /**
         * Always creates the base class; the flag is stored under the "lazyLoad" key for the base
         * fragment.
         */
        fun getInstance(
            stocks: ArrayList<SimpleStock>,
            otherParams: Params,
            isLazyLoad: Boolean = true
        ): BaseStockRecyclerFragment {
            val arg = Bundle()
            val fragment = BaseStockRecyclerFragment()
            arg.putParcelableArrayList("object", stocks)
            arg.putParcelable("arg", otherParams)
            arg.putBoolean("lazyLoad", isLazyLoad)
            fragment.arguments = arg
            return fragment
        }
    }


    /**
     * Carries the list settings through a Bundle; needNewFont is an Int so it can travel as a
     * plain parcel int.
     */
    data class Params(
        var begin: Int = 0,
        var count: Int = 20,
        var sortField: Int = 2,
        var desc: Int = 1,
        var position: Int = -1,
        var viewModelType: Int = 0,
        var needNewFont: Int = 1
    ) : Parcelable {

        /**
         * Fields are read in the same order writeToParcel writes them, so the two must change
         * together.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(begin)
            parcel.writeInt(count)
            parcel.writeInt(sortField)
            parcel.writeInt(desc)
            parcel.writeInt(position)
            parcel.writeInt(viewModelType)
            parcel.writeInt(needNewFont)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The framework uses this to rebuild Params from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<Params> {
            override fun createFromParcel(parcel: Parcel): Params {
                return Params(parcel)
            }

            override fun newArray(size: Int): Array<Params?> {
                return arrayOfNulls(size)
            }
        }
    }


}
