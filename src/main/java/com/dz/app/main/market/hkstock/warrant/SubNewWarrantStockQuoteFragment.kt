/*
 * Defers loading of the warrant list until it is shown and delays each start. The first load is
 * posted after 300 ms, and later loads after 2000 ms. After the first response, data or empty,
 * each later show only schedules a push refresh 500 ms later. Push updates are dropped while more
 * rows load, while the list scrolls, or, inside StockDetailActivity, while the outer page scrolls
 * as reported by ScrollCallbackHelper. When scrolling stops at the top, it posts event 25 and
 * tells the scroll-consume listener 200 ms later. nextStep is empty here, so presenter callbacks
 * do not trigger a new request.
 */
package com.dz.app.main.market.hkstock.warrant

import android.view.View
import android.widget.AbsListView
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.market.util.ScrollCallbackHelper
import com.dz.app.main.web.presenter.ScrollEventConsumeListener
import com.velvono.app.MessageEvent
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import org.greenrobot.eventbus.EventBus

class SubNewWarrantStockQuoteFragment : NewWarrantStockQuoteFragment() {
    private var scrollConsumeListener: ScrollEventConsumeListener? = null
    /**
     * True only when hosted by StockDetailActivity; it decides both the ScrollCallbackHelper
     * registration and the extra push check.
     */
    private var isInStockPage: Boolean = false
    /**
     * Set by the first data or empty response; it chooses between a full request and a push
     * refresh when the fragment is shown.
     */
    private var isListLoaded: Boolean = false
    /**
     * Set by any scroll change and cleared when scrolling stops; push updates are skipped while it
     * is true.
     */
    private var isListScrolling: Boolean = false

    private val requestTask = Runnable {
        request(0)
    }

    /**
     * Cancelling first means repeated calls leave one pending request. For example, showing twice
     * within 300 ms before the first load gives a single request(0).
     */
    private fun startRequest() {
        cancel(requestTask)
        post(requestTask, if (isListLoaded) 2000 else 300)
    }

    private val refreshPushTask = Runnable {
        // The fragment may be hidden between posting and running, so the refresh is skipped then.
        if (!isFragmentShown) return@Runnable
        refreshPush()
    }

    private fun refreshPushImpl() {
        cancel(refreshPushTask)
        post(refreshPushTask, 500)
    }

    override fun createPushStockList(list: List<ViewQuotation>?): List<ViewSimpleStock>? {
        // While hidden, no stocks are passed on for push updates.
        if (!isFragmentShown) return emptyList()
        return super.createPushStockList(list)
    }

    override fun needRefreshView(): Boolean {
        return false
    }

    override fun initChildData() {
        super.initChildData()
        if (requireActivity() is StockDetailActivity) {
            isInStockPage = true
            // Registered only here and removed in onDestroyView under the same flag, so
            // registrations stay paired.
            ScrollCallbackHelper.addCallback(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (isInStockPage)
            ScrollCallbackHelper.removeCallback(this)
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        cancelAll()
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // The first show loads the first page; later shows only refresh push data.
        if (!isListLoaded) {
            startRequest()
        } else {
            refreshPushImpl()
        }
    }

    override fun scrollBottom(v: View?) {
        // Reported as a scroll stop at item 0, so the top-of-list branch in onScrollStopForChild
        // runs.
        onScrollStopForChild(mListView, 0, getVisibleCount(), getCount())
    }

    override fun onScrollChangedForChild(
            scrollY: Int,
            oldScrollY: Int
    ) {
        super.onScrollChangedForChild(scrollY, oldScrollY)
        isListScrolling = true
    }

    override fun onScrollStopForChild(
            view: AbsListView?,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int
    ) {
        super.onScrollStopForChild(view, firstVisibleItem, visibleItemCount, totalItemCount)
        isListScrolling = false
        // Only at the top with a listener set: event 25 goes out now, and the listener is told 200
        // ms later with true and 1.
        if (firstVisibleItem == 0 && scrollConsumeListener != null) {
            EventBus.getDefault().post(
                    MessageEvent(
                            25
                    )
            )
            post(
                    {
                        scrollConsumeListener!!.onScrollingConsumed(true, 1)
                    },
                    200
            )
        }
    }

    fun setScrollConsumeListener(listener: ScrollEventConsumeListener?) {
        scrollConsumeListener = listener
    }

    override fun onUpdateDataList(list: List<ViewQuotation>, code: Int, msg: String?) {
        super.onUpdateDataList(list, code, msg)
        isListLoaded = true
    }

    override fun onUpdateEmptyList(msg: String?) {
        super.onUpdateEmptyList(msg)
        isListLoaded = true
    }

    override fun updatePushList(newQuotations: List<ViewQuotation>?) {
        // && binds tighter than ||, so the outer scroll state is checked only inside the stock
        // page.
        if (isGettingMore() || isListScrolling || isInStockPage && ScrollCallbackHelper.isScrolling) {
            return
        }
        super.updatePushList(newQuotations)
    }

    /**
     * Left empty, so a presenter callback does not re-request the list as it does in the parent.
     */
    override fun nextStep(code: Int, msg: String?) {}
}
