/*
 * Shows a grid of index cards. A FrameLayout wraps a RecyclerView that uses a GridLayoutManager,
 * and an IndexCardAdapter turns each ViewStock into a MarketIndexItem styled from the view's XML
 * attributes. The adapter reads the outer view's private attribute fields through its cardView
 * reference, so init must fill those fields before any view holder is created. A click flips the
 * item's isSelected flag and sets its expand/collapse icon. updateView keeps the selected item
 * selected across list replacements by matching keys. Push quotes are merged into the existing
 * items in place, and the public update calls are posted to the view's message queue.
 */
package com.velvono.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvono.R
import com.velvono.app.recycler.AbsRecyclerViewAdapter
import com.velvono.app.recycler.OnItemClickListener
import com.velvono.app.recycler.SimpleViewHolder
import com.velvono.app.recycler.SpaceItemDecoration
import com.velvono.common.TCallback
import com.velvono.quote.Fields
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewStock
import com.velvono.util.ListUtils
import com.velvono.util.UIUtils
import com.velvono.util.resetDrawableSize

class IndexCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Base for adapters this card view can host; besides binding, each one must accept a language
     * and merge pushed quotes into its own items.
     */
    abstract class NewCardAdapter<T>(context: Context, var cardView: IndexCardView) : AbsRecyclerViewAdapter<T, SimpleViewHolder>(context, null) {
        abstract fun setLanguage(language: Fields.Language)
        abstract fun updatePushList(list: MutableList<ViewQuotation>?, isScrolling: Boolean)
    }



    /**
     * These property initializers run before the init block because they are declared above it, so
     * the attribute reads in init override them; init falls back to 3 columns when the value is 0
     * or less.
     */
    private var columns = 3

    private var spaceVertical: Int = 0
    private var spaceHorizontal: Int = 0

    /**
     * Drawable resource ids for item backgrounds by price direction; 0 means the attribute was
     * absent.
     */
    private var itemUpBackgroundResId = 0
    private var itemDownBackgroundResId = 0
    private var itemEvenBackgroundResId = 0
    /**
     * Layout size of each item; values read from XML are pixel sizes, otherwise the item fills the
     * width and wraps its height.
     */
    private var itemWidth = LayoutParams.MATCH_PARENT
    private var itemHeight = LayoutParams.WRAP_CONTENT

    private var nameTextSize: Int = 0
    private var changeTextSize: Int = 0
    private var priceTextSize: Int = 0

    private var nameTextColor: Int = 0
    private var changeTextColor: Int = 0
    private var priceTextColor: Int = 0

    /**
     * Colours passed to the items for each price direction; an absent attribute leaves 0, which is
     * fully transparent.
     */
    private var upColor = 0
    private var downColor = 0
    private var evenColor = 0

    /**
     * Icon resource ids for the name arrow; when collapseResId is 0, new items start with
     * expandResId instead.
     */
    private var collapseResId = 0
    private var expandResId = 0

    private lateinit var mRecyclerView: RecyclerView
    /**
     * The adapter that updateView, push merges, language changes and the selection helpers act on;
     * after setNewAdapter it can differ from the adapter the RecyclerView shows.
     */
    private var mAdapter: NewCardAdapter<ViewStock>? = null

    private var mOnItemClickListener: OnItemClickListener<ViewStock>? = null
    private var mOnItemAngleClickListener: OnItemClickListener<ViewStock>? = null
    /**
     * Called once for each item view that is created, before the attribute styling is applied to
     * that view.
     */
    private var mOnItemInitCallback: TCallback<MarketIndexItem>? = null

    /**
     * Only the RecyclerView switches adapters; mAdapter keeps the old one, so updateView,
     * setLanguage and push updates still go to it.
     */
    fun <T> setNewAdapter(newAdapter: NewCardAdapter<T>?) {
        mRecyclerView.adapter = newAdapter
    }

    /**
     * Switches both the displayed adapter and mAdapter, so later updates reach the new adapter;
     * the click handler set up in init stays on the default adapter.
     */
    fun <T> setNewAdapter2(newAdapter: NewCardAdapter<ViewStock>?) {
        mAdapter = newAdapter
        mRecyclerView.adapter = newAdapter
    }

    fun setOnAngleClickListener(listener: OnItemClickListener<ViewStock>?) {
        mOnItemAngleClickListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener<ViewStock>?) {
        mOnItemClickListener = listener
    }

    fun setOnItemInitCallback(callback: TCallback<MarketIndexItem>?) {
        mOnItemInitCallback = callback
    }

    init {
        if (attrs != null) {
            var typedArray: TypedArray? = null
            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndexCardView)
                columns = typedArray.getInt(R.styleable.IndexCardView_icvColumn, 3)
                nameTextSize = typedArray.getDimensionPixelSize(R.styleable.IndexCardView_icvNameTextSize, 0)
                priceTextSize = typedArray.getDimensionPixelSize(R.styleable.IndexCardView_icvPriceTextSize, 0)
                changeTextSize = typedArray.getDimensionPixelSize(R.styleable.IndexCardView_icvChangeTextSize, 0)
                nameTextColor = typedArray.getColor(R.styleable.IndexCardView_icvNameColor, 0)
                priceTextColor = typedArray.getColor(R.styleable.IndexCardView_icvPriceColor, 0)
                changeTextColor = typedArray.getColor(R.styleable.IndexCardView_icvChangeColor, 0)
                spaceVertical = typedArray.getDimensionPixelSize(R.styleable.IndexCardView_icvSpaceVertical, 0)
                spaceHorizontal = typedArray.getDimensionPixelSize(R.styleable.IndexCardView_icvSpaceHorizontal, 0)
                itemUpBackgroundResId = typedArray.getResourceId(R.styleable.IndexCardView_icvUpBackground, 0)
                itemDownBackgroundResId = typedArray.getResourceId(R.styleable.IndexCardView_icvDownBackground, 0)
                itemEvenBackgroundResId = typedArray.getResourceId(R.styleable.IndexCardView_icvEvenBackground, 0)
                itemWidth = typedArray.getDimensionPixelSize(R.styleable.IndexCardView_icvItemWidth, LayoutParams.MATCH_PARENT)
                itemHeight = typedArray.getDimensionPixelSize(R.styleable.IndexCardView_icvItemHeight, LayoutParams.WRAP_CONTENT)
                upColor = typedArray.getColor(R.styleable.IndexCardView_icvUpColor, 0)
                downColor = typedArray.getColor(R.styleable.IndexCardView_icvDownColor, 0)
                evenColor = typedArray.getColor(R.styleable.IndexCardView_icvEvenColor, 0)
                collapseResId = typedArray.getResourceId(R.styleable.IndexCardView_icvCollapse, 0)
                expandResId = typedArray.getResourceId(R.styleable.IndexCardView_icvExpand, 0)
            } finally {
                typedArray?.recycle()
            }
        }

        // Built after the attributes are read, because the column count and the spacing come from
        // them.
        mRecyclerView = RecyclerView(context)
        mRecyclerView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        mRecyclerView.layoutManager = GridLayoutManager(context, if (columns > 0) columns else 3)
        mRecyclerView.addItemDecoration(SpaceItemDecoration(spaceVertical, spaceHorizontal, spaceVertical, spaceHorizontal))

        mAdapter = IndexCardAdapter(context, this)
        mRecyclerView.adapter = mAdapter
        addView(mRecyclerView)

        // Attached only to the default IndexCardAdapter. The icon is set from the old selection
        // state, then the flag flips, and then the caller's listener receives the item with its
        // new state.
        mAdapter!!.setOnItemClickListener(object : OnItemClickListener<ViewStock> {
            override fun onItemClick(viewHolder: RecyclerView.ViewHolder, item: ViewStock, position: Int) {
                // selection state of the clicked item before this click
                val isSelected = item.isSelected

                // If mAdapter was replaced by an adapter of another type, the cast yields null and
                // only the flag toggles.
                val adapter = mAdapter as? IndexCardAdapter
                adapter?.setViewSelectStatus(viewHolder.itemView as MarketIndexItem, isSelected, true)

                // The item takes the opposite of its own selection, so a click on an
                // unselected item marks it selected and the next click clears it.
                item.isSelected = !isSelected
                mOnItemClickListener?.onItemClick(viewHolder, item, position)
            }
        })
    }

    class IndexCardAdapter(context: Context, cardView: IndexCardView) : NewCardAdapter<ViewStock>(context, cardView) {
        /**
         * Passed to each item's updateView during bind.
         */
        private var language = Fields.Language.TW

        fun setViewSelectStatus(view: MarketIndexItem, isSelected: Boolean, isOnClick: Boolean = false) {
            // On a click the icon flips from the item's current selection state: an
            // unselected view or a click on a selected one both show the collapse icon, and only a
            // bind of a selected item shows the expand icon.
            var resId = cardView.expandResId
            // With isOnClick true the test is !s or s, which holds in both states; with isOnClick
            // false, a selected item (s = true) gives false or false and keeps expandResId.
            if (!isSelected or (isOnClick and isSelected)) {
                resId = cardView.collapseResId
            }
            view.setNameAngleViewResId(resId)

            val width = UIUtils.dp2px(context, 8F)
            val height = UIUtils.dp2px(context, 6F)
            // Re-applies the 6dp and 8dp sizes, in the same argument order as
            // onCreateViewHolderImpl, after each icon change.
            view.mktNameView.resetDrawableSize(height, width)
        }

        override fun onCreateViewHolderImpl(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            val marketIndexItem = MarketIndexItem(context)
            marketIndexItem.layoutParams = RecyclerView.LayoutParams(cardView.itemWidth, cardView.itemHeight)
            // The callback runs before the colours, sizes and icon below are set, so those
            // settings are applied after whatever the callback does.
            cardView.mOnItemInitCallback?.nextStep(marketIndexItem, 0, "")

            marketIndexItem.setDefaultTextColor(cardView.nameTextColor)
            // Each direction gets the name text colour together with its own colour and background
            // resource.
            marketIndexItem.setChangePctRed(cardView.nameTextColor, cardView.upColor, cardView.itemUpBackgroundResId)
            marketIndexItem.setChangePctDown(cardView.nameTextColor, cardView.downColor, cardView.itemDownBackgroundResId)
            marketIndexItem.setChangePctEven(cardView.nameTextColor, cardView.evenColor, cardView.itemEvenBackgroundResId)

            // The sizes were read as pixels; they go through UIUtils.px2sp before setTextSize, and
            // a size whose attribute was absent stays 0.
            val nameTextSize = UIUtils.px2sp(context, cardView.nameTextSize).toFloat()
            val priceTextSize = UIUtils.px2sp(context, cardView.priceTextSize).toFloat()
            val changeTextSize = UIUtils.px2sp(context, cardView.changeTextSize).toFloat()

            // Example: collapseResId 0 with expandResId set gives the expand icon; if both are 0,
            // 0 is passed.
            val resId = if (cardView.collapseResId != 0) cardView.collapseResId else cardView.expandResId
            marketIndexItem.setTextSize(nameTextSize, priceTextSize, changeTextSize)
            marketIndexItem.setFitNameTextSize(nameTextSize)

            marketIndexItem.setNameAngleViewResId(resId)

            val dp8 = UIUtils.dp2px(context, 8F)
            val dp6 = UIUtils.dp2px(context, 6F)

            marketIndexItem.mktNameView.resetDrawableSize(dp6, dp8)

            return SimpleViewHolder(marketIndexItem, viewType)
        }

        protected override fun onBindViewHolderImpl(viewHolder: SimpleViewHolder, position: Int) {
            val view = viewHolder.itemView as? MarketIndexItem
            val item = getItem(position)
            // A null item skips the whole bind, so a recycled view keeps what it last showed.
            if (item != null) {
                val isSelected = item.isSelected
                view?.let { setViewSelectStatus(it, isSelected) }
                view?.updateView(item, language)
            }
        }

        override fun updatePushList(list: MutableList<ViewQuotation>?, isScrolling: Boolean) {
            // Each existing item whose key appears in the pushed list copies that quote in place;
            // pushed quotes with no matching item are dropped, and unmatched items keep their old
            // data.
            val pushMap = ListUtils.toMap(list)
            for (oldStock in mList) {
                val newStock = pushMap[oldStock.key]
                if (newStock != null) {
                    oldStock.copyPush(newStock as ViewQuotation)
                }
            }

            // While scrolling, the data is updated but the views refresh only on a later notify or
            // bind.
            if (!isScrolling) {
                notifyDataSetChanged()
            }
        }

        override fun setLanguage(language: Fields.Language) {
            this@IndexCardAdapter.language = language
        }
    }

    /**
     * Returns the first selected item, or null when no item is selected or there is no adapter.
     */
    private fun findSelectedViewStock(): ViewStock? {
        val list = mAdapter?.list
        if (list != null) {
            for (viewStock in list) {
                if (viewStock.isSelected) {
                    return viewStock
                }
            }
        }
        return null
    }

    /**
     * Clears every item except the one at selectPosition, without setting that one; a position
     * outside the list clears all of them.
     */
    fun setOtherUnselected(selectPosition: Int) {
        mAdapter?.list?.forEachIndexed { index, element ->
            if (index != selectPosition) {
                element.isSelected = false
            }
        }

        mAdapter?.notifyDataSetChanged()
    }

    fun updateView(list: List<ViewStock>?) {
        // A null or empty list leaves the current items on screen.
        if (list.isNullOrEmpty()) {
            return
        }

        // Carries the selection over to the new list: the first selected old item is matched by
        // key, and only that one new item is marked selected.
        val oldSelected = findSelectedViewStock()
        if (oldSelected != null) {
            for (newViewStock in list) {
                if (newViewStock.key == oldSelected.key) {
                    newViewStock.isSelected = oldSelected.isSelected
                    break
                }
            }
        }
        mAdapter?.update(list)
    }

    /**
     * Returns the list held by mAdapter, or null when there is no adapter.
     */
    fun getList(): MutableList<ViewStock>? {
        return mAdapter?.list
    }

    fun notifyDataSetChanged() {
        // Posted so callers off the main thread can trigger a redraw; while the view is detached
        // the redraw waits in the view's run queue.
        post { mAdapter?.notifyDataSetChanged() }
    }

    /**
     * The adapter only stores the language; nothing is redrawn until the next bind or
     * notifyDataSetChanged.
     */
    fun setLanguage(language: Fields.Language) {
        mAdapter?.setLanguage(language)
    }

    fun updatePushList(list: MutableList<ViewQuotation>?, isScrolling: Boolean) {
        // Posted like notifyDataSetChanged; the list is read when the runnable runs, not at call
        // time.
        post { mAdapter?.updatePushList(list, isScrolling) }
    }
}
