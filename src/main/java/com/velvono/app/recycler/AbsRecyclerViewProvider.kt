/*
 * Base for list screens built on a RecyclerView, optionally inside a SwipeRefreshLayout whose pull
 * gesture calls request(). onCreateView picks the layout, then onViewCreated looks up the views,
 * builds an adapter from layoutId and handle, and wires end-of-list scrolling to requestMoreData
 * and item clicks to onItemClickImpl. Subclasses fetch data in request and requestMoreData, then
 * switch among progress bar, list and result text with the show methods, and showRecyclerView and
 * showResultText also end refreshing.
 */
package com.velvono.app.recycler

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvono.R
import com.velvono.app.AbstractViewProvider
import com.velvono.app.SwipeRefreshAdapter

/**
 * 默认集成SwipeRefreshLayout，可通过needSwipeRefreshLayout关闭
 */
abstract class AbsRecyclerViewProvider<T>(context: Context, layoutId: Int, handle: (View, T, Int) -> Unit) :
    AbstractViewProvider(context, null) {

    /**
     * These stay null until onViewCreated finds or builds them, so the show methods use safe calls
     * and count returns 0 before then.
     */
    protected var recyclerAdapter: AbsRecyclerAdapterKt<T>? = null
    protected var recyclerView: RecyclerView? = null
    protected var progressBar: ProgressBar? = null
    protected var resultView: TextView? = null

    protected var swipeRefreshAdapter:SwipeRefreshAdapter? = null
    /**
     * layoutId and handle are read once in onViewCreated to build the adapter; changing them
     * afterwards does not affect it.
     */
    open var layoutId: Int = layoutId
    /**
     * Set when a page request starts; nothing in this class clears it, so a subclass must reset it
     * before another page can be requested.
     */
    protected var isMore = false
    open var handle: (View, T, Int) -> Unit = handle

    protected open fun needSwipeRefreshLayout():Boolean = true

    override fun onCreateView(inflater: LayoutInflater): View? {
        return LayoutInflater.from(context).inflate(
            if (needSwipeRefreshLayout()) R.layout.dz_activity_recycler_view
            else R.layout.dz_item_recycler_view, parentView)
    }

    protected open fun onLoadMoreData() {
        // Requests a page only when no page is pending and the adapter allows more. length is the
        // item count, not the last index: with 20 items, the item at index 19 is passed with 20.
        if (null != recyclerAdapter && !isMore) {
            if (recyclerAdapter!!.canLoadMore()) {
                val itemCount = recyclerAdapter!!.getDataCount()
                if (itemCount > 0) {
                    isMore = true
                    recyclerAdapter!!.setLoadingMore()
                    requestMoreData(recyclerAdapter!!.getItem(itemCount - 1), itemCount)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if(needSwipeRefreshLayout()){
            val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_id)
            // Pulling to refresh calls request(), so a full reload goes through the subclass's
            // same data method.
            swipeRefreshAdapter = SwipeRefreshAdapter(swipeRefreshLayout,
                    Handler(Looper.getMainLooper()))
            {
                request()
            }
        }
        recyclerView = view.findViewById(R.id.recycle_view_id)
        resultView = view.findViewById(R.id.tv_result_id)
        progressBar = view.findViewById(R.id.progress_bar_id)
        recyclerAdapter = AbsRecyclerAdapterKt(context, layoutId, ArrayList(), handle)
        recyclerView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.adapter = recyclerAdapter
        recyclerView!!.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore(view: View?) {
                onLoadMoreData()
            }
        })
        recyclerAdapter!!.setOnItemClickListener({ _, view, position, id ->
            onItemClickImpl(view, position)
        })
        // The list starts hidden behind the progress bar until a subclass calls showRecyclerView
        // or showResultText.
        showProgressBar()
    }

    abstract fun onItemClickImpl(v:View, position:Int)

    fun showProgressBar(){
        progressBar?.visibility = View.VISIBLE
        resultView?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
    }

    abstract override fun request()

    abstract fun requestMoreData(data:T?, length:Int)

    fun showRecyclerView() {
        recyclerView?.visibility = View.VISIBLE
        resultView?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        finishRefreshing()
    }

    fun showResultText() {
        if(this.resultView!=null){
            resultView?.visibility = View.VISIBLE
        }
        progressBar?.visibility = View.GONE
        recyclerView?.visibility = View.GONE
        finishRefreshing()
    }

    fun finishRefreshing() {
        swipeRefreshAdapter?.finishRefreshing()
    }

    val count:Int get(){
        return this.recyclerAdapter?.getDataCount() ?: 0
    }

    fun setResultText(message: String) {
        resultView?.text = message
    }

    /**
     * 显示 “正在加载更多”View
     */
    fun showLoadingMoreView(){
        recyclerAdapter?.setLoadingMore()
    }

    fun showLoadingMoreNothingView(){
        recyclerAdapter?.setLoadingNothing()
    }
}
