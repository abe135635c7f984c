/*
 * Abstract base fragment for a paged stock quote list that keeps visible rows updated from live
 * quote pushes. Rows are loaded through the abstract request(begin, count), handed to
 * ThreadUtils.requestSync, and the update callbacks post their work to the handler before
 * replacing or appending adapter rows. After each first-page load and each scroll stop, the rows
 * on screen are registered with the PushHelper. Incoming pushes and snapshot replies both pass
 * through updatePushList into handleSymbolPushing, which merges them into adapter items and
 * throttles redraws via MSG_PUSH_TYPE and DELAY_TIME. The load-more flags isGettingMore,
 * isNoMoreData and duplicationCount tie each page request to its callback.
 */
package com.velvono.quote.list.nq

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.AbsListView
import androidx.annotation.ArrayRes
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.velvono.R
import com.velvono.common.IUpdatable
import com.velvono.common.TCallback
import com.velvono.quote.Fields
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.PushHelper
import com.velvono.quote.QuotePush
import com.velvono.quote.QuoteUrl
import com.velvono.quote.Transfers
import com.velvono.quote.UpdateQuotePushView
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.util.CommonUtils
import com.velvono.util.DelayInterval
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.ThreadUtils
import com.velvono.util.UIUtils
import dz.app.quote.bean.DZQuotePushSnapshots

abstract class AbsNewListStockQuoteFragment<G> : AbsNewStockQuoteFragment<G>(),
    UpdateQuotePushView, IUpdatable<G>, Runnable {
    /**
     * Created in initChildData; before that it is null, so every use is null-checked.
     */
    protected var mPushHelper: PushHelper? = null
    private var requestBeginTime: Long = 0
    /**
     * True from onLoadMore until the result callback runs; decides whether results are appended or
     * replace the list. Read and written through the synchronized accessors.
     */
    private var isGettingMore = false
    protected var mStocks: List<ViewSimpleStock>? = null
    private var titleCount = 0
    private var sortTypes: IntArray? = null
    /**
     * When false, PushHelper.onCreate is deferred to the first onFragmentShown, which then sets
     * this true so onCreate runs only once.
     */
    private var needInitPushFirst = false
    private var isPushingContinued = false
    /**
     * Lets handleSymbolPushing choose between redrawing at once and deferring the redraw by
     * DELAY_TIME.
     */
    private val delayInterval: DelayInterval = DelayInterval(DELAY_TIME)

    /**
     * When true, initChildData loads the first page right away; the bundle can override it.
     */
    protected open var needGetDataCreating: Boolean = true

    /**
     * Sort column code and direction flag (onSort stores 1 for descending, 0 otherwise); also set
     * from the bundle and by setTitleCellBySortType.
     */
    protected var mSortType = 0
    var mDesc: Int = 1

    /**
     * Rows missing from the last load-more page, computed as requestCount minus endRow; added to
     * the next begin offset, then reset. Example: 40 requested, endRow 37 gives 3, so with 80 rows
     * loaded the next request begins at 83.
     */
    private var duplicationCount = 0
    /**
     * Set when a load-more returns endRow 0 or an empty list; cleared by any request that begins
     * at 0.
     */
    private var isNoMoreData = false

    /**
     * Builds a new ViewSimpleStock from each row's market id and code only, in the same order; a
     * helper for subclass createPushStockList.
     */
    fun createPushStockListImpl(list: List<ViewSimpleStock>): List<ViewSimpleStock> {
        val newList: MutableList<ViewSimpleStock> = ArrayList(list.size)
        for (simpleStock in list) {
            newList.add(
                ViewSimpleStock.create(simpleStock.marketId, simpleStock.code)
            )
        }
        return newList
    }

    private fun addPushParameter(list: List<G>, isAppend: Boolean) {
        // Rows that fit on one screen, by integer division. Example: a 2400 px screen with 180 px
        // items gives 13 rows to register.
        val count = screenHeight / itemHeight
        var endPos = count
        if (list.size <= count) {
            endPos = list.size
        }
        val subList = list.subList(0, endPos)
        val stocks = createPushStockList(subList)
        // Only a full replace registers pushes, so a load-more leaves the subscription on the
        // first screenful unchanged.
        if (!isAppend && stocks != null && stocks.isNotEmpty()) {
            registerPushing(stocks)
        }
    }

    private fun onScrollStopped(firstVisibleItem: Int, visibleItemCount: Int) {
        try {
            // Clamps a negative first index to 0.
            val start = 0.coerceAtLeast(firstVisibleItem)
            val end = start + visibleItemCount
            val list = mAdapter.getList()
            val size = list.size
            // If end fits inside the list, [start, end) is used; if only start fits, [start,
            // size); if start is past the end, the whole list. Example: size 10, start 8, 5
            // visible gives end 13, so rows 8 and 9.
            val stockList: List<ViewSimpleStock>? =
                if (end >= size) if (start >= size) createPushStockList(list.subList(0, size)) else createPushStockList(
                    list.subList(
                        start,
                        size
                    )
                )
                else createPushStockList(list.subList(start, end))
            // For a non-empty range, full snapshots are requested for the visible rows and pushes
            // are re-registered for them. Any exception here is printed and dropped.
            if (stockList != null && stockList.isNotEmpty()) {
                requestSymbolDetail(stockList)
                registerPushing(stockList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Each title may look like "[a,b]Title"; b becomes the column's sort type
    private fun parseTitles(): List<String> {
        val arrayId = getTitleStringArrayId()
        val context = context
        val titles = context!!.resources.getStringArray(arrayId)
        val size = titles.size
        val validTitles: MutableList<String> = java.util.ArrayList<String>(size)
        val sortTitleValues = IntArray(size)
        // Both arrays are sized to the raw title array, so index i always matches title i.
        titleCount = size
        sortTypes = IntArray(titleCount)
        for (i in 0 until size) {
            val s: String = titles[i]
            val beginPos = s.indexOf('[')
            val endPos = s.indexOf(']')
            val centerPos = s.indexOf(',')
            // Needs the first '[' before the first ',' before the first ']'. Otherwise the whole
            // string is the title and the sort type is -1. Example: "[1,5]Price" gives title
            // "Price" and sort type 5.
            if (beginPos == -1 || endPos == -1 || centerPos == -1 || centerPos <= beginPos || centerPos >= endPos) {
                validTitles.add(s)
                sortTitleValues[i] = -1
                sortTypes!![i] = -1
            } else {
                try {
                    val sortTitleStr: CharSequence = s.substring(beginPos + 1, centerPos)
                    val sortValueStr: CharSequence = s.substring(centerPos + 1, endPos)
                    val title: CharSequence = s.substring(endPos + 1)

                    validTitles.add(title.toString())

                    // The trim drops every character up to and including space before parsing.
                    sortTitleValues[i] = NumberUtils.toInt(sortTitleStr.trim { it <= ' ' }.toString())
                    sortTypes!![i] = NumberUtils.toInt(sortValueStr.trim { it <= ' ' }.toString())
                } catch (e: Exception) {
                    validTitles.add(s)
                    sortTitleValues[i] = -1
                    sortTypes!![i] = -1
                }
            }
        }
        return validTitles
    }

    override fun createSortTypeByTitle(titles: List<String>?): IntArray {
        // Ignores its argument and returns the array filled by parseTitles, or an empty array if
        // titles have not been parsed yet.
        return sortTypes ?: IntArray(0)
    }

    abstract fun createPushStockList(list: List<G>?): List<ViewSimpleStock>?

    protected open fun sortAfterCopyPushing(list: List<G>?) {}

    /**
     * Each adapter item that is a ViewQuotation and whose key is in the push map gets copyPush
     * from the pushed quotation. Other items are skipped. The subclass may then re-sort, and a
     * redraw is scheduled.
     */
    open fun handleSymbolPushing(list: List<ViewQuotation>, rightAdapter: AbsQuoteAdapter<*>) {
        var isFind = false
        // 分别获取缓存的数据和推送过来的数据，便于随后将推送过来的数据传输给缓存的数据
        var quotation: ViewQuotation
        val pushMap: Map<String, ViewQuotation> = Transfers.newCopyPush(list)
        var target: ViewQuotation?
        var key: String
        for (t in rightAdapter.getList() as List<*>) {
            quotation = t as? ViewQuotation ?: continue
            key = quotation.key
            target = pushMap.get(key) ?: continue
            isFind = true
            quotation.copyPush(target)
        }
        sortAfterCopyPushing(mAdapter.getList() as List<G>)

        // Drops any pending delayed redraw, so at most one is queued and each push restarts the
        // delay.
        handler.removeCallbacks(this)
        val scrolling = isVerticalScrolling || isHorizontalScrolling
        if (isFind) {
            // With a match, no scrolling and the interval passed, the list redraws now. While
            // scrolling nothing is queued, and the scroll-stop callbacks post the redraw. In every
            // other case the redraw runs after 250 ms.
            if (delayInterval.beyond() && !scrolling) {
                isPushingContinued = false
                handler.sendEmptyMessage(MSG_PUSH_TYPE)
            } else {
                if (scrolling) {
                    isPushingContinued = true
                } else {
                    handler.postDelayed(this, DELAY_TIME)
                }
            }
        } else {
            if (scrolling) {
                isPushingContinued = true
            } else {
                handler.postDelayed(this, DELAY_TIME)
            }
        }
    }

    protected open fun isFragmentShownWhilingPushing(): Boolean {
        return true
    }

    override fun getTitleSortType(): Int
        = if (sortTypes != null && sortTypes!!.size > 0) sortTypes!![0] else -1
    open val requestCount: Int
        get() = COUNT

    /**
     * Does nothing until initChildData has created the PushHelper.
     */
    open fun registerPushing(stockList: List<ViewSimpleStock>?) {
        if (mPushHelper != null) {
            mPushHelper!!.clearAndRegister(stockList, mPushReceiver)
        }
    }

    /**
     * Created lazily on first use and scoped to this fragment; NewInstanceFactory builds it
     * through its no-argument constructor.
     */
    private val mMarketQuotationViewModel: MarketQuotationViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        ).get(MarketQuotationViewModel::class.java)
    }

    private val mPushReceiver = object : QuotePush {
        override fun onQuoteListPush(list: List<DZQuotePushSnapshots>?, requestCode: Int) {
            // Pushes are dropped while intercepted, while the subclass reports the list as not
            // shown, or when empty. Otherwise each snapshot becomes a ViewQuotation and goes
            // through updatePushList.
            if (isNeedInterceptPush() || !isFragmentShownWhilingPushing()) {
                return
            }
            if (list == null || list.isEmpty()) {
                return
            }
            val quotations: MutableList<ViewQuotation> = ArrayList(list.size)
            for (snapshots in list) {
                quotations.add(ViewQuotation.create(snapshots))
            }
            updatePushList(quotations)
        }
    }

    private fun requestSymbolDetail(stockList: List<ViewSimpleStock>) {
        if (stockList.isEmpty()) {
            return
        }
        // Uses this instance's hashCode in both the tag and the code of the request.
        mMarketQuotationViewModel.requestSymbolListNew(
            stockList,
            Fields.HELPER.FULL_SNAPSHOTS,
            "push_" + hashCode(),
            hashCode()
        )
    }

    protected abstract val quoteUrl: QuoteUrl<*>

    @CallSuper
    override fun initLayout(contentView: View?) {
        super.initLayout(contentView)
        val urls = quoteUrl
        // The view model gets the quote URL before observing. Every snapshot answer that carries a
        // list is merged like a push.
        mMarketQuotationViewModel.setQuoteUrl(urls)
        val symbolLiveData = mMarketQuotationViewModel.symbolLiveData
        symbolLiveData?.observe(this, Observer { ans ->
            if (ans.list != null) {
                updatePushList(ans.list)
            }
        })
        mRefreshLayout!!.setColorSchemeColors(refreshColor)
    }


    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing "desc", so a bundle without it replaces the
            // field's default of 1.
            mSortType = bundle.getInt("sort_type", 0)
            mDesc = bundle.getInt("desc")
            needGetDataCreating = bundle.getBoolean("needGetDataCreating", true)
            // The "arg" key controls whether push setup runs at creation, defaulting to true.
            needInitPushFirst = bundle.getBoolean("arg", true)
        }
    }

    override fun initData() {
        super.initData()
        initChildData()
    }

    @CallSuper
    open fun initChildData() {
        mPushHelper = PushHelper(quoteUrl, this, PushHelper.QUOTE_LIST, 1)
        if (needInitPushFirst) {
            mPushHelper!!.onCreate()
        }
        if (needGetDataCreating) {
            // request(0) already sets the loading state; it is set again right after.
            request(0)
            setLoadingState()
        }
    }

    override fun getItemHeight(): Int
        {
            // 60 dp scaled by the subclass font scale; addPushParameter divides the screen height
            // by this.
            val scale: Float = getFontScale(getContext())
            return (UIUtils.dp2px(getContext(), 60f) * scale).toInt()
        }
    open val screenHeight: Int
        get() = getContext()!!.getResources().getDisplayMetrics().heightPixels
    val lineCount: Int
        get() = mAdapter.getCount()

    protected abstract fun getFontScale(context: Context?): Float

    override fun onFragmentHidden(isInitPushed: Boolean) {
        super.onFragmentHidden(isInitPushed)
        if (mPushHelper != null) {
            mPushHelper!!.onFragmentHidden()
        }
    }

    override fun isFragmentShowOnCreate(): Boolean
        = true

    override fun onFragmentShown(isFirstShow: Boolean) {
        super.onFragmentShown(isFirstShow)
        if (mPushHelper != null) {
            // Runs the deferred onCreate the first time the fragment is shown.
            if (!needInitPushFirst) {
                needInitPushFirst = true
                mPushHelper!!.onCreate()
            }
            mPushHelper!!.onFragmentShown()
        }
    }

    override fun onLoadMore() {
        // A load-more arriving while a page is in flight or after the end requests nothing. At the
        // end it also shows the no-more message, and the loading indicator is always closed.
        if (isGettingMore() || isNoMoreData) {
            if (isNoMoreData) {
                handleMoreEmptyList(
                    UIUtils.getString(getContext(), R.string.loading_no_more),
                    true
                )
            }
            finishLoadingMore()
            return
        }
        setGettingMore(true)
        // The offset skips the rows already shown plus the shortfall of the previous page.
        val beginPos: Int = lineCount + duplicationCount
        request(beginPos)
        duplicationCount = 0
        LogUtils.DEBUG.i(javaClass.simpleName, "加载更多，begin=$lineCount")
    }

    open val refreshColor: Int
        get() = Color.parseColor("#2758D1")

    override fun onRefresh() {
        super.onRefresh()
        // Clearing the flag makes the result replace the list instead of appending.
        setGettingMore(false)
        request(0)
        scrollTop()
    }

    protected override fun onRetry() {
        setLoadingState()
        request(0)
    }

    override fun onScrollStop(
        scrollView: QuoteRowOtherCellLayout?,
        l: Int,
        t: Int
    ) {
        super.onScrollStop(scrollView, l, t)
        // When a horizontal scroll stops, a redraw is posted after DELAY_TIME to show pushes
        // merged during the scroll.
        handler.postDelayed(this, DELAY_TIME)
        isPushingContinued = false
    }

    @CallSuper
    override fun onScrollStopForChild(
        view: AbsListView?,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // When a vertical scroll stops, the newly visible rows are re-subscribed before the redraw
        // is posted.
        onScrollStopped(firstVisibleItem, visibleItemCount)
        handler.postDelayed(this, DELAY_TIME)
        isPushingContinued = false
    }

    override fun onSort(
        titleCell: QuoteTitleCell,
        titleStateStr: String,
        titleSortValue: Int
    ) {
        super.onSort(titleCell, titleStateStr, titleSortValue)
        // Only "D" sets descending (1); every other state stores 0. A column with sort value -1
        // maps to sort type 0.
        val isDesc: Boolean = ("D" == titleStateStr)
        val isAsc: Boolean = ("A" == titleStateStr)
        mDesc = if (isDesc) 1 else 0
        mSortType = if (titleSortValue == -1) 0 else titleSortValue
        setGettingMore(false)
        request(0)
    }

    fun request(begin: Int) {
        if (begin == 0) {
            isNoMoreData = false
        }
        request(begin, false)
    }

    fun request(begin: Int, isRefresh: Boolean) {
        if (begin == 0) {
            isNoMoreData = false
        }
        // Only non-refresh requests for the first page show the loading state.
        if (begin == 0 && !isRefresh) {
            setLoadingState()
        }
        requestBeginTime = System.currentTimeMillis()
        // The page size comes from requestCount. Results come back through onUpdateDataList,
        // onUpdateEmptyList or onUpdateError.
        ThreadUtils.requestSync(Runnable { request(begin, requestCount) })
    }

    protected abstract fun request(begin: Int, count: Int)

    @CallSuper
    override fun onUpdateDataList(
        list: List<G>,
        code: Int,
        errorMsg: String?
    ) {
        // All UI changes are posted to the handler.
        handler.post(Runnable {
            if (isGettingMore()) {
                // The callback gives a content flag, endRow and a total. endRow 0 marks the end of
                // data; otherwise the shortfall for the next offset is recorded.
                update(list, true,
                    TCallback<Boolean?> { content, endRow, totalNum ->
                        if (content!!) {
                            if (endRow == 0) {
                                isNoMoreData = true
                                handleMoreEmptyList("", true)
                            }
                            duplicationCount = requestCount - endRow
                        }
                    })
                addPushParameter(list, true) // 获取到数据再添加
                setSuccessState()
            } else { // 分析数据  更新界面
                // The list is cleared to no state, success is shown 100 ms later, and the rows
                // replace the list.
                setAllNoneState()
                post({
                    setSuccessState()
                }, 100)
                update(list, false,
                    TCallback<Boolean?> { _, _, _ -> })
                addPushParameter(list, false)
            }
            finishRefreshing()
            finishLoadingMore()
            // Every outcome clears the load-more flag, so the next onLoadMore can request again.
            setGettingMore(false)
        })
    }

    override fun onUpdateEmptyList(errorMsg: String?) {
        handler.post(Runnable {
            if (isGettingMore()) {
                // An empty load-more page marks the end; an empty first page shows the empty
                // state.
                isNoMoreData = true
                handleMoreEmptyList(errorMsg, true)
            } else {
                setEmptyState()
            }
            finishRefreshing()
            finishLoadingMore()
            setGettingMore(false)
        })
    }

    override fun onUpdateError(code: Int, errorMsg: String?) {
        handler.post(Runnable {
            if (isGettingMore()) {
                handleMoreErrorList(errorMsg, true)
            } else {
                setErrorState()
            }
            finishLoadingMore()
            finishRefreshing()
            setGettingMore(false)
        })
    }

    open fun handleMoreEmptyList(errorMsg: String?, isGettingMore: Boolean) {
        CommonUtils.toast(getContext(), R.string.loading_no_more)
    }

    open fun handleMoreErrorList(errorMsg: String?, isGettingMore: Boolean) {
        CommonUtils.toast(getContext(), R.string.fail_get_data)
    }

    open fun refresh() {
        // Calls the abstract request directly, skipping the loading state and the isNoMoreData
        // reset. It reloads as many rows as are shown, or requestCount when the list is empty.
        request(0, if (lineCount == 0) requestCount else lineCount)
    }

    protected override fun createStockQuoteTitles(): List<String> {
        val newTitles: MutableList<String> = java.util.ArrayList<String>()
        newTitles.addAll(parseTitles())
        return newTitles
    }

    @ArrayRes
    protected abstract fun getTitleStringArrayId(): Int
    override fun run() {
        // Runs as the delayed redraw posted by handleSymbolPushing and the scroll-stop callbacks.
        handler.sendEmptyMessage(MSG_PUSH_TYPE)
    }

    @Synchronized
    override fun setNeedInterceptPush(needInterceptPush: Boolean) {
        super.setNeedInterceptPush(needInterceptPush)
        if (mPushHelper != null) {
            mPushHelper!!.setNeedInterceptPush(needInterceptPush)
        }
    }

    @Synchronized
    open fun setGettingMore(isGettingMore: Boolean) {
        this.isGettingMore = isGettingMore
    }

    @Synchronized
    open fun isGettingMore(): Boolean {
        return isGettingMore
    }

    fun setTitleCellBySortType(sortType: Int, sortValue: Int) {
        // An empty title list returns early. Otherwise the matching column gets the direction and
        // every other column is cleared.
        if (mTitles != null && mTitles!!.size == 0) {
            return
        }
        mSortType = sortType
        mDesc = sortValue
        for (title in (mTitles)!!) {
            if (title.sortType == sortType) {
                title.setSortUpDown(sortValue)
            } else {
                val isReset = isNeedResetOtherTitleCellSortState
                title.setSortNone(isReset)
            }
        }
    }

    open fun handleConvertItemView(
        itemView: View?,
        position: Int,
        cell: G,
        itemId: String?,
        isRight: Boolean
    ) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun notifyDataPushing() {
        // Partial refresh, unlike the full notifyDataSetChanged done for MSG_PUSH_TYPE.
        mAdapter.notifyPartialDataChanged()
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // Consumes the redraw message with a full adapter refresh; other messages go to the
            // superclass.
            MSG_PUSH_TYPE -> {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged()
                }
                LogUtils.DEBUG.v(
                    "报价表推送" + hashCode() + "  " + isFragmentShown,
                    "更新列表！"
                )
                return true
            }
        }
        return super.handleMessage(msg)
    }

    override fun updatePushList(list: List<ViewQuotation>?) {
        // While the fragment is hidden, pushed and snapshot quotations are discarded.
        if (!isFragmentShown) {
            LogUtils.DEBUG.d("报价表推送", "跳过报价表推送" + hashCode())
            return
        }
        try {
            // Locks on the fragment, the same monitor the synchronized accessors use, so merges do
            // not interleave.
            synchronized(this) {
                LogUtils.printList("报价表推送" + hashCode() + "  " + isFragmentShown, list)
                if (list != null) handleSymbolPushing(list, mAdapter)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Default page size, the redraw message id, and the redraw delay in milliseconds.
         */
        const val COUNT: Int = 40
        const val MSG_PUSH_TYPE = 1000
        const val DELAY_TIME: Long = 250
    }
}
