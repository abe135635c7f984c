/*
 * Drives a vertical RecyclerView list whose adapter, item decoration, load-more threshold and
 * empty, error and loading views all come from the Creator given at construction. Scrolling to the
 * end asks the Creator for the next page with the last loaded item. Results arrive through the
 * IUpdatable callbacks, which post to the main thread to switch state views, replace or append
 * adapter data and end refreshing. The isMore flag marks a pending page request: it blocks further
 * requests, selects append over replace, and is cleared once any result, empty or error arrives.
 */
package com.velvono.app.recycler

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvono.R
import com.velvono.common.IUpdatable
import com.velvono.util.CommonUtils
import com.velvono.util.UIUtils

open class AbsRecyclerViewHelper<T>(var context: Context, var mRecyclerView: RecyclerView, var listener: Creator<T>) :
IUpdatable<T> {

    /**
     * Created by the Creator during construction; the !! uses elsewhere rely on initRecyclerView
     * having set it.
     */
    private var mAdapter: AbsRecyclerAdapterKt<T>? = null
    /**
     * True from a page request until the next result callback runs; it is read inside posted
     * blocks, so its value when the block runs on the main thread decides append versus replace.
     */
    private var isMore = false
    private var onItemClickListener:AdapterView.OnItemClickListener? = null
    private var onRecyclerScrollListener:OnRecyclerScrollListener? = null

    interface OnRecyclerScrollListener{
        fun onRecyclerViewScrolled(recyclerView: RecyclerView,dx: Int,
                                   dy: Int, firstVisibleItemPosition:Int, lastVisibleItemPosition:Int)
    }

    interface Creator<T> {

        /**
         * 初始化Adapter必须使用此方法，设置RecyclerView的{@link RecyclerView#setAdapter(Adapter)}操作。
         * adapter将作为RecycleView的适配器，用于展示数据，显示列表item。
         */
        fun createRecyclerViewAdapter(): AbsRecyclerAdapterKt<T>
        fun createItemDecoration(): RecyclerView.ItemDecoration

        /**
         * 完成下拉刷新，通常需要实现此方法，而调用该方法一般在 {@link #onUpdateDataList(List, int, String)}方法中
         */
        fun finishRefreshing()

        fun hideEmptyState()

        fun hideErrorState()

        fun hideLoadingState()

        /**
         * 上拉加载时的数据最小阈值，RecyclerView底部将出现‘正在加载更多’TextView，
         * 判断该TextView是否出现的条件
         * 1、设置canLoadMore=true
         * 2、当前检索到的数据总量 >= 该阈值
         */
        fun getLoadMoreMinCount(): Int

        /**
         * 当列表滑动到RecyclerView底部且不处于加载更多过程中，将触发此事件，
         * 一般调用网络请求等获取数据方法
         */
        fun requestMoreData(lastData: T, position: Int)

        fun showEmptyState()

        fun showErrorState()

        fun showLoadingState()
    }

    /**
     * Creator 的默认空实现，只需实现创建Adapter与ItemDecoration的方法
     */
    abstract class SimpleCreator<T> : Creator<T> {

        override fun finishRefreshing() {
        }

        /**
         * Twenty loaded items are needed before the loading-more footer can appear, unless
         * overridden.
         */
        override fun getLoadMoreMinCount(): Int {
            return 20
        }

        override fun hideEmptyState() {
        }

        override fun hideErrorState() {
        }

        override fun hideLoadingState() {
        }

        override fun requestMoreData(lastData: T, position: Int) {
        }

        override fun showEmptyState() {
        }

        override fun showErrorState() {
        }

        override fun showLoadingState() {
        }
    }

    companion object {
        /**
         * One main-looper Handler shared by all instances; posting through it runs every Creator
         * and adapter call on the UI thread, whichever thread delivers a result, and keeps those
         * calls in call order.
         */
        private val H = Handler(Looper.getMainLooper())
    }

    /**
     * Runs after the property initializers above it; placed before them, the mAdapter initializer
     * would reset the adapter to null after initRecyclerView set it.
     */
    init {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false).apply {
                    isSmoothScrollbarEnabled = true
                };

        mRecyclerView.addItemDecoration(listener.createItemDecoration())
        mAdapter = listener.createRecyclerViewAdapter()
        mAdapter!!.setCanLoadMoreMinCount(listener.getLoadMoreMinCount())
        mRecyclerView.adapter = mAdapter
        mRecyclerView.isFocusableInTouchMode = false
        mRecyclerView.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onRecyclerScrollListener?.onRecyclerViewScrolled(recyclerView,dx,dy,firstVisibleItemPosition,lastVisibleItemPosition)
            }
            override fun onLoadMore(view: View) {
                onLoadMoreData()
            }
        })
    }

    private fun onLoadMoreData() {
        // A page is requested only when the adapter allows more and none is pending, and an empty
        // list requests nothing. With 20 loaded items, the item at index 19 is passed with
        // position 19.
        if (mAdapter!!.canLoadMore() && !isMore) {
            val itemCount = mAdapter!!.getDataCount()
            if (itemCount > 0) {
                isMore = true
                mAdapter!!.setLoadingMore()
                val item = mAdapter!!.getItem(itemCount - 1)
                if (null != item) {
                    listener.requestMoreData(item, itemCount - 1)
                }
            }
        }
    }

    fun getItem(position: Int):T? {
        return mAdapter?.getItem(position)
    }

    /**
     * During a page load the state views stay as they are and the toast says there is no more
     * data; otherwise the empty view is shown with the no-data text.
     */
    override fun onUpdateEmptyList(msg: String?) {
        if (!isMore) {
            hideLoadingState()
            hideErrorState()
            showEmptyState()
        }
        val text: String = UIUtils.getString(context,
                if (isMore) R.string.loading_no_more else R.string.no_data_req
        )
        emptyToast(text)
    }


    /**
     * A failed page load leaves the current list visible and only toasts the message; a failed
     * full load switches to the error view.
     */
    override fun onUpdateError(code: Int, msg: String) {
        if (!isMore) {
            hideLoadingState()
            hideEmptyState()
            showErrorState()
        }
        emptyToast(msg)
    }

    /**
     * Empty List 并吐司提示
     */
    private fun emptyToast(msg: String) {
        // Ends refreshing, removes the footer and clears isMore so later scrolls can request
        // again; an empty message shows no toast.
        H.post {
            finishRefreshing()
            mAdapter!!.setLoadingNothing()
            isMore = false
            if (!TextUtils.isEmpty(msg)) {
                CommonUtils.toast(
                        context,
                        msg
                )
            }
        }
    }

    private fun finishRefreshing() {
        listener.finishRefreshing()
    }

    /**
     * 隐藏 刷新成功，但为空时的状态View
     */
    private fun hideEmptyState() {
        H.post {
            listener.hideEmptyState()
        }
    }

    /**
     * 隐藏 刷新失败时的状态View
     */
    private fun hideErrorState() {
        H.post {
            listener.hideErrorState()
        }
    }

    /**
     * 隐藏 刷新的loading动画View
     */
    private fun hideLoadingState() {
        H.post {
            listener.hideLoadingState()
        }
    }

    private fun showEmptyState() {
        H.post {
            listener.showEmptyState()
        }
    }

    private fun showErrorState() {
        H.post {
            listener.showErrorState()
        }
    }

    fun hasData():Boolean{
        return mAdapter != null && mAdapter!!.getDataCount() != 0
    }

    /**
     * A null list leaves the adapter untouched; during a page load the list is appended, otherwise
     * it replaces the current data.
     */
    protected open fun onUpdateAdapter(newList: List<T>?, isMore: Boolean) {
        if (null == newList) {
            return
        }
        if (isMore) {
            mAdapter?.appendList(newList)
        } else {
            mAdapter?.setList(newList)
        }
    }

    protected open fun onUpdateChanged(list:List<T>?, code:Int, isMore: Boolean){
        //回调
    }

    /**
     * Applied to every successful result before it reaches the adapter; returning null skips the
     * adapter update, but onUpdateChanged still runs.
     */
    protected open fun onUpdateDataFilter(list:List<T>?):List<T>?{
        return list
    }

    override fun onUpdateDataList(list: List<T>?, code: Int, msg: String?) {
        H.post {
            mAdapter!!.setLoadingNothing()
            hideLoadingState()
            hideErrorState()
            hideEmptyState()
            //只有两种回调 null List 或 数据List<T>
            var l = list as List<T>?
            l = onUpdateDataFilter(l)
            onUpdateAdapter(l, isMore)
            finishRefreshing()
            onUpdateChanged(l, code, isMore)
            // Cleared only after the adapter update and onUpdateChanged, because both read it to
            // tell a page append from a full reload.
            isMore = false
        }
    }

    fun setList(list:List<T>?){
        if(null == list){
            return
        }
        mAdapter?.setList(list)
    }

    /**
     * A null listener is ignored, so an existing one cannot be cleared through this method.
     */
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?){
        if(null == listener){
            return
        }
        mAdapter?.setOnItemClickListener(listener)
    }

    fun setOnRecyclerScrollListener(listener: OnRecyclerScrollListener?){
        onRecyclerScrollListener = listener
    }

    fun showLoadingState() {
        H.post {
            listener.showLoadingState()
        }
    }
}
