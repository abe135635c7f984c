/*
 * Binds a caller-owned list to a RecyclerView through one layout and a caller-supplied init
 * callback, optionally adding a load-more footer row. The footer takes one extra slot at the end
 * only while load-more is enabled and the list holds at least canLoadMoreMinCount items. Its state
 * is set through the setLoading methods, each of which rebinds the whole list. Clicks on item rows
 * go to the base class's itemClickListener, gated by clickInterval.
 */
package com.velvono.app.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvono.util.DelayInterval

/**
 * items is used directly, not copied, so appendList, setList and the caller all share the same
 * list, and getList returns it.
 */
open class AbsRecyclerAdapterKt<T>(override var context: Context,private val layoutId:Int = 0, private var items:MutableList<T>, open var init: Function3<View,T,Int,Unit>) : RecyclerBaseAdapter<AbsRecyclerAdapterKt.ItemHolder<in T>>(context) {



    /**
     * The state handed to the footer on bind. It stays 0 until a setLoading method runs.
     */
    private var footerState = 0
    private var canLoadMoreMinCount = MIN_COUNT




    private var isLoadMoreEnable = false





    /**
     * 点击间隔，防止重复点击
     */
    private val clickInterval = DelayInterval(800)
    /**
     * Read when a footer holder is created, so replacing it affects only footers created
     * afterwards.
     */
    private var mColorAdapter = FooterViewHolder.FooterColorAdapter()
    /**
     * 设置加载状态
     *
     * @param state
     */
    private fun setLoadState(state: Int) {
        this.footerState = state
        notifyDataSetChanged()
    }




    /**
     * 追加数据
     */
    fun appendList(dataList: List<T>) {

        items.addAll(dataList)
        notifyDataSetChanged()


    }

    /**
     * 更新数据
     */
    fun setList(dataList: List<T>) {

        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()



    }


    /**
     * Example: with load-more enabled and the default minimum of 10, 12 items give 13 rows, the
     * last one a footer, while 8 items give 8 rows and no footer.
     */
    override fun getItemCount() =
        if (isLoadMoreEnable && canLoadMore()) items.size + 1 else items.size

    override fun getItemViewType(position: Int) =
        if (position + 1 == itemCount && isLoadMoreEnable && canLoadMore()) FOOTER else super.getItemViewType(
            position
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewType = getItemViewType(position)

        if (viewType == FOOTER) {
            //加载中
            (holder as FooterViewHolder).setLoadState(this.footerState)
        } else {
            (holder as ItemHolder<T>).bind(items[position], position)

            // The listener captures the position at bind time and is replaced on every bind. The
            // parent argument is passed as null.
            holder.itemView.setOnClickListener { v ->
                if (clickInterval.beyond()) {
                    itemClickListener?.onItemClick(null, v, position, getItemId(position))
                }
            }

        }

    }




    /**
     * 通过 init 回调将 item 绑定到 view
     */
    class ItemHolder<T>(val view: View,val init: Function3<View,T,Int,Unit>) : RecyclerView.ViewHolder(view) {


      fun bind(item:T,position: Int) {
            init.invoke(view,   item,position)
    }



    }


    /**
     * This method provides an override opportunity.
     * You can inflate the corresponding layout type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        if (viewType == FOOTER) {

            holder = FooterViewHolder(context, mColorAdapter)
        } else {
            val layoutInflater = LayoutInflater.from(context)
            var view = layoutInflater.inflate(layoutId, parent, false)


            holder = ItemHolder<T>(view,init)
        }
        return holder
    }





    /**
     * Counts data items only, never the footer. Subclasses may override getDataCount.
     */
    open fun canLoadMore(): Boolean {
        return getDataCount() >= canLoadMoreMinCount
    }



    open fun setLoadingMore() {
        setLoadState(1)
    }

    open fun setLoadingComplete() {
        setLoadState(2)
    }

    open fun setLoadingNothing() {
        setLoadState(2)
    }
    open fun getDataCount(): Int {
        return items.size
    }

    fun getList(): List<T>{
        return items
    }

    open fun setLoadMoreEnable(enable: Boolean) {
        isLoadMoreEnable = enable
    }

    open fun setColorAdapter(adapter: FooterViewHolder.FooterColorAdapter?) {
        if (adapter != null) {
            mColorAdapter = adapter
        }
    }



    fun getCanLoadMoreMinCount(): Int {
        return canLoadMoreMinCount
    }

    fun setCanLoadMoreMinCount(count: Int) {
        // Values of 5 or less fall back to MIN_COUNT: 3 gives 10, and 20 gives 20.
        this.canLoadMoreMinCount = if (count <= 5) MIN_COUNT else count
    }


    fun getItem(position: Int): T? {
        // Out-of-range positions, including the footer row, return null instead of throwing.
        if (position >= 0 && position < items.size) return items[position]
        return null
    }



    companion object {
        const val FOOTER = 99999
        const val MIN_COUNT = 10
    }

}
