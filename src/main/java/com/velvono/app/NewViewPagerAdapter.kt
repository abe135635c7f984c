/*
 * Feeds a ViewPager from a list and, in loop mode, pads the list so that swiping wraps around.
 * replace() stores the data with a copy of the last item in front and a copy of the first item at
 * the end, and getSourcePagerNumberBy() maps a padded position back to its source index. The
 * nested AutoScrollHelper listens to the pager: any scrolling cancels its timer, and when the
 * pager settles it jumps silently off a padding copy onto the real page and restarts the timer.
 * Subclasses create the item views, which can be cached per position and serve as their own page
 * keys.
 */
package com.velvono.app

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.velvono.util.LogUtils
import java.util.Timer
import java.util.TimerTask

/**
 * Function: ViewPagerAdapter.class数据模式
 * <p></p>
 * 1、循环：replace() 时在数据首尾各加一项，normalReplace() 不做循环处理
 * 2、getSourcePagerNumberBy(i: Int)->Int 方法：用于根据当前循环列表的position获取原始数据集合对应的position
 */
abstract class NewViewPagerAdapter<T : Any>(open var context: Context) : PagerAdapter() {


    /**
     * Holds the pages as shown. After replace() with two or more items, it is two longer than the
     * source list.
     */
    protected var mDataList: MutableList<T> = ArrayList()


    /**
     * Set by the caller, and normalReplace() stops and clears it. The adapter's start, stop and
     * interval methods do nothing while it is null.
     */
    var autoScrollHelper: AutoScrollHelper? = null

    /**
     * Set by each replace call. The helper reads it to decide whether to re-centre and resume
     * scrolling when the pager settles.
     */
    private var isLoop = true

    /**
     * Views keyed by pager position, filled only when needViewCache() is true. Entries are never
     * removed, so each position keeps the first view created for it.
     */
    private val mViewCacheMap = mutableMapOf<Int, View>()


    /**
     * Returns a new list of the cached views, or an empty list when caching is off.
     */
    val cacheViewList: List<View>
        get() = if (needViewCache()) {
            val list: MutableList<View> = mutableListOf()
            for (entry in mViewCacheMap.entries) {
                list.add(entry.value)
            }
            list
        } else {
            listOf()
        }

    protected abstract fun createItemView(position: Int): View


    /**
     * Reuses the cached view for this position and detaches it from any old parent first, because
     * a View can have only one parent and addView would throw otherwise. The view itself is
     * returned as the page key.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val itemView = if (needViewCache()) {
            var cacheView: View? = mViewCacheMap[position]
            if (cacheView != null) {
                val parent: ViewParent? = cacheView.parent
                if (parent != null && parent is ViewGroup) {
                    parent.removeView(cacheView)
                }
                //更新数据
                doUpdateItemView(cacheView, position)
            } else {
                cacheView = createItemView(position)
                mViewCacheMap[position] = cacheView
            }
            cacheView
        } else {
            createItemView(position)
        }
        container.addView(itemView)


        return itemView
    }


    /**
     * 更新view中的数据
     *
     * @param view     view
     * @param position
     */
    protected open fun doUpdateItemView(view: View, position: Int) {}

    /**
     * 是否需要缓存View
     *
     * @return
     */
    protected open fun needViewCache(): Boolean{
        return false

    }


    /**
     * Pages are keyed by their own view, as returned from instantiateItem.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {

        return view == o

    }

    override fun getCount(): Int {

        return mDataList.size

    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)


    }

    /**
     * Returning POSITION_NONE makes the pager drop and re-create its pages on
     * notifyDataSetChanged, so the pages pick up data passed to replace().
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    /**
     * 数据更新(原始数据)
     *
     * @param list
     */
    fun normalReplace(list: List<T>?) {
        // Loads the list unpadded. The helper is stopped and dropped because its wrap-around jumps
        // assume padding.
        replace(list, false)
        autoScrollHelper?.stopAutoScroll()
        autoScrollHelper = null
    }

    /**
     * 数据更新(原始数据)
     *
     * @param list
     */
    fun replace(list: List<T>?) {
        replace(list, true)
    }

    /**
     * 获取循环View的数据
     *
     * @param list
     * @param isRecycle
     */
    private fun replace(list: List<T>?, isRecycle: Boolean) {
        val newList = list
        // A null list leaves the current data and the loop flag untouched.
        if (newList != null) {
            mDataList.clear()
            mDataList.addAll(newList)
            isLoop = isRecycle
            if (isRecycle) {
                val size = newList.size
                // A single item is not padded, so it shows alone without wrapping. Example: [A, B,
                // C] becomes [C, A, B, C, A], with count 5.
                if (size > 1) {
                    mDataList.add(0, newList[size - 1])  //各加一个头尾
                    mDataList.add(newList[0])
                }
            }
            notifyDataSetChanged()
        }
    }


    /**
     * 相对原始position
     *
     * @param position
     * @return
     */
    fun getSourcePagerNumberBy(position: Int): Int {
        // With count 5 from [A, B, C], positions 4 and 1 map to 0 (A), 0 maps to count-3 = 2 (C),
        // 2 maps to 1 and 3 maps to 2. With a count of 0 or 1, the position is returned unchanged.
        var position = position
        val count = getCount()
        if (count > 1) {
            if (position == count - 1) {
                position = 0
            } else if (position == 0) {
                position = count - 3
            } else if (position == 1) {
                position = 0
            } else {
                position -= 1
            }
        }
        return position
    }



    /**
     * Drives a ViewPager whose adapter is a NewViewPagerAdapter in loop mode. Each timer tick
     * advances one page, and the page listener snaps off padding copies. The listener registered
     * in init forwards every callback to onPageChangeListener before acting.
     */
    @SuppressLint("ClickableViewAccessibility")
    class AutoScrollHelper(
        var name:String,
        val viewPager: ViewPager,
        val onPageChangeListener: OnPageChangeListener? = null,
        val autoScroll: Boolean = true
    ) {


        init {
            viewPager.addOnPageChangeListener( object:OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    onPageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // Fires for both finger and programmatic scrolls, including the timer's own
                    // smooth scroll. Each step therefore cancels the timer, and the idle callback
                    // starts a fresh one, so the next step waits a full interval.
                    stopAutoScroll()

                }

                override fun onPageSelected(position: Int) {
                    currentPosition = position
                    onPageChangeListener?.onPageSelected(position)


                }

                override fun onPageScrollStateChanged(state: Int) {

                    onPageChangeListener?.onPageScrollStateChanged(state)
                    // 滑至首页时调整、恢复轮播
                    if (state == ViewPager.SCROLL_STATE_IDLE && (viewPager.adapter as? NewViewPagerAdapter<*>)?.isLoop != false) {
                        checkPosition(currentPosition)
                        if (autoScroll) {
                            startAutoScroll()
                        }
                    }

                }
            })



        }

        /**
         * Timer tasks run on a background thread, so pager calls are posted here to run on the
         * main thread.
         */
        private val handler: Handler = Handler(Looper.getMainLooper())
        private var isDebug = false
        /**
         * The default period is 5000 ms. Changing it affects only the next timer started.
         */
        private var intervalTime: Long = (5 * 1000L)
        private var timer: Timer? = null
        private var currentPosition = 0


        //处理人工轮播,停在了首页和尾页
        private fun checkPosition(currentPosition: Int): Boolean {
            // Returns false after a silent jump, which tells the timer tick not to advance in the
            // same step. True means the current page is already a real one.
            val adapter = viewPager.adapter
            if (currentPosition == 0) {  //在第0页，需至倒数第二页
                adapter?.let {
                    viewPager.setCurrentItem(adapter.count - 2, false)
                }
                return false
            } else if (adapter != null && currentPosition == adapter.count - 1) {  //在倒数第一页,需至第1页
                viewPager.setCurrentItem(1, false)
                return false
            }
            return true
        }


        fun startAutoScroll() {
            if (!autoScroll) {
                if (isDebug) {
                    LogUtils.DEBUG.e(name, "autoScroll=$autoScroll, 停止轮播")
                }
                stopAutoScroll()
                return
            }



            if (timer != null) {
                if (isDebug) {
                    LogUtils.DEBUG.d(name, "不启动轮播")
                }
                return
            }
            // A running timer is kept, so repeated calls do not stack tasks. stopAutoScroll must
            // clear it before a new one can start.
            timer = Timer()

            // The first tick comes after one interval, then one per interval.
            timer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    handler.post {

                        try {

                            // A different adapter type throws here and is caught below, so that
                            // tick does nothing.
                            val adapter = viewPager.adapter as NewViewPagerAdapter<*>?
                            if (adapter != null) {
                                val count = adapter.count
                                if (count > 1) {
                                    // Only lists longer than one page advance. A pending jump off
                                    // a padding copy takes the place of the step.
                                    if (checkPosition(currentPosition)) {
                                        val nextItem: Int = viewPager.currentItem + 1
                                        viewPager.setCurrentItem(nextItem, true)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        if (isDebug) {
                            LogUtils.DEBUG.d(name, "正在执行轮播")
                        }
                    }

                }
            }, intervalTime, intervalTime)


        }

        fun stopAutoScroll() {
            if (isDebug) {
                LogUtils.DEBUG.d("$name 停止轮播")
            }
            // Cancelling discards any queued ticks, and setting null lets startAutoScroll create a
            // new timer.
            timer?.cancel()
            timer = null
        }

        fun setIntervalTime(intervalTime: Long) {
            this.intervalTime = intervalTime
        }
    }

    /**
     * 设置轮播间隔
     */
    fun setIntervalTime(intervalTime: Long) {
        // Passes the value through to the helper. A running timer keeps its old period until it is
        // restarted.
        autoScrollHelper?.setIntervalTime(intervalTime)

    }

    fun startAutoScroll(){

        autoScrollHelper?.startAutoScroll()
    }





    fun stopAutoScroll() {


        autoScrollHelper?.stopAutoScroll()

    }

}
