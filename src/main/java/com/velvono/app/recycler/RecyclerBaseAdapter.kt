/*
 * Base RecyclerView adapter that also implements the AdapterView click and long-click listener
 * interfaces with empty defaults. It holds optional external click and long-click listeners for
 * subclasses to call. Item ids are positions, and every item shares a single view type.
 */
package com.velvono.app.recycler

import android.content.Context
import android.view.View
import android.widget.AdapterView

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView.Adapter简单的基类实现
 *  1.提供Item点击事件
 *  2.提供Item长按事件
 **/
abstract class RecyclerBaseAdapter<VH : RecyclerView.ViewHolder>(open var context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    var itemClickListener: AdapterView.OnItemClickListener? = null
    var itemLongClickListener: AdapterView.OnItemLongClickListener? = null

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}

    /**
     * Returning true reports every long press as consumed.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        return true
    }

    /**
     * The id is the position itself, so position 3 always reports id 3 whatever item sits there.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position reports type 0, so a subclass with several layouts must override this.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        itemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: AdapterView.OnItemLongClickListener) {
        itemLongClickListener = listener
    }
}
