/*
 * Base class that sets the shared look and behaviour of the new quote lists before app subclasses
 * add their own columns. initChildData styles the divider, title row, footer and empty-state
 * image, and looks up an optional scroll listener on the host; later scroll callbacks from the
 * library base are forwarded to it. Subclasses implement getFrom and the two cell handlers, and
 * can delegate to the default first-cell and other-cell helpers, which fill a DataCell with text,
 * colors, padding and marks from a ViewQuotation. Paging asks for 40 rows, and a fresh full page
 * scrolls the list back to the top.
 */
package com.dz.app.main.market.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.annotation.CallSuper
import com.dz.app.R
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.manager.GlobalConfig
import com.dz.app.widget.quote.StockStateHandler
import com.dz.common.BUtils
import com.velvono.quote.Fields
import com.velvono.quote.QuoteUrl
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.list.nq.AbsNewListStockQuoteFragment
import com.velvono.quote.list.nq.AbsQuoteAdapter
import com.velvono.quote.list.nq.AutoFit
import com.velvono.quote.list.nq.DataCell
import com.velvono.quote.list.nq.NewConvert
import com.velvono.quote.list.nq.NothingQuoteAdapter
import com.velvono.quote.list.nq.PaddingEx
import com.velvono.quote.list.nq.QuoteRow
import com.velvono.quote.list.nq.QuoteRowFirstCell
import com.velvono.quote.list.nq.QuoteRowOtherCellLayout
import com.velvono.quote.list.nq.ViewCell
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

/**
 * 新报价表基类
 * 这个基类会在App级基类之前做一些配置，比如LoadingHelper的listView分隔线
 */

abstract class AbsBasicListStockQuoteFragment<T> : AbsNewListStockQuoteFragment<T>() {

    /**
     * Implemented by the host activity or the parent fragment to hear about sideways scrolling of
     * the quote columns; the lookup happens once, in initChildData.
     */
    interface OnBasicScrollListener {
        /**
         * 滑动左右
         *
         * @param toLeft 到左边
         * @param isEnd  是否到头了
         */
        fun onScrollChanged(
            toLeft: Boolean,
            isEnd: Boolean
        )

        /**
         * 滚动停止
         */
        fun onScrollStop()
    }

    /**
     * Stays null until initChildData runs, and also when neither host implements the interface;
     * both scroll overrides then skip forwarding.
     */
    protected var mOnBasicScrollListener: OnBasicScrollListener? = null

    /**
     * 请求更多时，如果结束了要显示`没有更多数据`
     */
    override fun isAlwaysShowingFooter(): Boolean = false

    /**
     * 是否设置HeaderDividersEnabled
     * 是否仅在添加Header的分割线
     */
    open val isHeaderDividersEnabled: Boolean
        get() = false

    /**
     * 是否设置FooterDividersEnabled
     * 是否仅在添加Footer的时候显示分割线
     */
    open val isFooterDividersEnabled: Boolean
        get() = count > 0

    /**
     * 股票代码字体大小
     */
    override fun getCodeTextSizeSp(): Float = 12f

    /**
     * Themed row color; handleRowConvertQuoteCell applies it to every row.
     */
    protected override fun getItemBackground(): Int = UIUtils.getColorByAttr(context, R.attr.quote_list_item_bg)

    /**
     * Item文字大小
     */
    override fun getItemTextSizeSp(): Float = 15f

    /**
     * Item文字的对齐方式
     */
    open val itemGravity: Int
        get() = Gravity.END or Gravity.CENTER_VERTICAL

    /**
     * item格子的padding
     */
    open val itemPaddingEx: PaddingEx
        get() = PaddingEx(end = UIUtils.dp2px(context, 12f))

    /**
     * Header标题文字大小
     */
    override fun getTitleTextSizeSp(): Float = 14f

    override val refreshColor: Int
        get() = UIUtils.getColorByAttr(context, R.attr.colorAccent)

    /**
     * 每次请求的数量
     */
    override val requestCount: Int
        get() = 40

    /**
     * The passed context is ignored; the scale always comes from GlobalConfig, using the
     * fragment's own context.
     */
    override fun getFontScale(context: Context?): Float {
        return GlobalConfig.getFontScale(this.context)
    }

    /**
     * 行情请求的URL
     */
    protected override val quoteUrl: QuoteUrl<*>
        get() = GlobalConfig.quoteUrl

    /**
     * The convert argument is not used; the adapter is built from the fragment's context, with
     * this fragment as its second argument.
     */
    override fun createStockQuoteAdapter(context: Context?, convert: NewConvert<T>?): AbsQuoteAdapter<T> {
        return NothingQuoteAdapter<T>(this.context, this)
    }

    /**
     * The library handling runs first, then the listener, if one was found, gets the direction and
     * whether the edge was reached.
     */
    override fun onScrollLeftRightChanged(
        layout: QuoteRowOtherCellLayout?,
        toLeft: Boolean,
        isEnd: Boolean
    ) {
        super.onScrollLeftRightChanged(layout, toLeft, isEnd)
        mOnBasicScrollListener?.onScrollChanged(toLeft, isEnd)
    }

    /**
     * 在滑动停止的时候触发此回调
     */
    override fun onScrollStop(
        layout: QuoteRowOtherCellLayout?,
        scrollX: Int,
        scrollY: Int
    ) {
        super.onScrollStop(layout, scrollX, scrollY)
        mOnBasicScrollListener?.onScrollStop()
    }

    /**
     * 处理全新的显示：在请求更多的时候，请求无更多数据时
     *
     * @param msg          无数据提示语
     * @param isGettingMore 是否是请求更多的请求
     */
    override fun handleMoreEmptyList(msg: String?, isGettingMore: Boolean) {
        // isAlwaysShowingFooter returns false in this class, so this branch runs only in a
        // subclass that overrides it; otherwise the library's empty handling applies.
        if (isAlwaysShowingFooter) {
            setListViewFooterText(
                UIUtils.getString(
                    context,
                    com.velvono.R.string.loading_no_more
                )
            )
        } else {
            super.handleMoreEmptyList(msg, isGettingMore)
        }
    }

    /**
     * 处理全新的显示：请求出错时
     *
     * @param msg          请求出错提示语
     * @param isGettingMore 是否是请求更多的请求
     */
    override fun handleMoreErrorList(msg: String?, isGettingMore: Boolean) {
        // Same choice as in the empty case: a subclass that always shows the footer gets a failure
        // text there instead of the library handling.
        if (isAlwaysShowingFooter) {
            setListViewFooterText(UIUtils.getString(context, com.velvono.R.string.fail_get_data))
        } else {
            super.handleMoreErrorList(msg, isGettingMore)
        }
    }

    override fun setGettingMore(isGettingMore: Boolean) {
        super.setGettingMore(isGettingMore)
        // The loading text is set when a load-more starts; with an always-visible footer it is
        // also set when isGettingMore is false.
        if (isGettingMore || isAlwaysShowingFooter) {
            setListViewFooterText(UIUtils.getString(context, com.velvono.R.string.loading_more))
        }
    }

    /**
     * 初始化，有关ListView，Convert配置在这里
     */
    @CallSuper
    override fun initChildData() {
        // The library setup runs before the styling below; the annotation requires subclasses that
        // override this method to call it too.
        super.initChildData()

        val titleBackground = UIUtils.getColorByAttr(context, R.attr.quote_list_title_bg)
        val titleStyle = UIUtils.getColorByAttr(context, R.attr.quote_list_title_text)
        //设置分隔线
        setListViewDivider(
            UIUtils.getColorByAttr(context, R.attr.quote_list_item_divide),
            UIUtils.dp2px(context, 1f)
        )
        //设置ListView的Title样式
        setListViewTitleStyle(titleBackground, titleStyle, titleTextSizeSp)
        //标题行左侧为左对齐
        setListViewFirstTitleLayoutGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        //标题行左侧的Padding
        setListViewFirstTitleLayoutPadding(
            UIUtils.dp2px(context, 10f),
            -1,
            -1,
            -1
        )


        val footerTextColor = UIUtils.getColorByAttr(context, R.attr.quote_list_item_title)
        setListViewFooterStyle(
            UIUtils.getColorByAttr(context, R.attr.quote_list_item_footer_bg),
            footerTextColor,
            14f,
            Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        )
        // isFooterDividersEnabled reads count at this moment, so footer dividers follow the row
        // count at setup time, not after later loads.
        mListView.setHeaderDividersEnabled(isHeaderDividersEnabled)
        mListView.setFooterDividersEnabled(isFooterDividersEnabled)

        val context = context
        // Lookup order is the host activity first, then the parent fragment; the first one that
        // implements OnBasicScrollListener is used.
        mOnBasicScrollListener = if (context is OnBasicScrollListener) {
            context
        } else if (parentFragment is OnBasicScrollListener) {
            parentFragment as OnBasicScrollListener
        } else {
            null
        }

        mLoadingHelper.setDrawable(
            null,
            UIUtils.getDrawableByAttr(context, R.attr.trade_summary_def_no_data),
            null
        )
    }

    override fun onFinalUpdateInvoked(thisCells: List<T>?, append: Boolean) {
        super.onFinalUpdateInvoked(thisCells, append)
        // Only a replacing load that returned exactly requestCount rows scrolls back up: 40 fresh
        // rows scroll to the top, while 25 fresh rows or any appended page leave the position
        // alone.
        if (!append && count == requestCount) {
            scrollTop()
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Clicks are ignored while the row is being dragged sideways, so a horizontal swipe does
        // not open the detail page.
        if (!isMovingLeftRight) {
            val first = firstVisiblePosition
            // end is one past the last visible position, so StockDetailActivity gets a half-open
            // range of the visible rows.
            val end = lastVisiblePosition + 1
            // 第一屏时要减去标题行
            val row = if (first == 0) position - 1 else position
            // With first 0, a click at position 3 becomes row 2; once the title row has scrolled
            // off, say first 5, position 7 is passed on unchanged.
            StockDetailActivity.start(myActivity, parent, first, end, row, getFrom())
            LogUtils.DEBUG.d("新报价表", "点击行位置：" + position + "/" + row + ", first：" + first + "， end：" + end)
        }
    }

    /**
     * 来源，用于跳转时，相关统计
     *
     * @return 统计上报的来源
     */
    abstract fun getFrom(): String

    /**
     * 处理显示第一个数据单元，如：证券名称，代码
     *
     * @param cell       控件数据需要填充的view显示的简单单元
     * @param data       要显示的数据类（一行）
     * @param title      数据的标题
     * @param targetDataCell 要填充的数据,Cell的数据单元
     * @param sortType   排序类型
     */
    abstract override fun handleFirstConvertQuoteCell(
        cell: ViewCell?,
        data: T,
        title: String?,
        targetDataCell: DataCell,
        sortType: Int
    )

    /**
     * 处理默认的第一个Cell的显示
     *
     * @param cell       要填充的View
     * @param vq         数据
     * @param targetDataCell 要封装的Cell
     */
    fun handleDefaultFirstConvertQuoteCell(
        cell: ViewCell?,
        vq: ViewQuotation?,
        targetDataCell: DataCell
    ) {
        // A null vq fills nothing; otherwise the display name is picked from the simplified,
        // traditional and English names and the work goes to the fuller overload.
        vq?.let {
            val name =
                TransferUtils.transferName(vq.name, vq.traditionalName, vq.englishName)
            val marketId = vq.marketId
            val code = vq.code
            handleDefaultFirstConvertQuoteCell(cell, vq, name, marketId, code, targetDataCell)
        }
    }

    /**
     * 处理显示默认的第一个数据单元<br></br>
     * 像股票名称这种参照系的属性，不在此处设置大小，纯显示文字信息
     *
     * @param cell       数据需要填充的view显示的简单单元
     * @param vq         要显示的数据类
     * @param name       名称
     * @param marketId   市场Id，涉及到显示的前缀，符号Mark
     * @param code       代码
     * @param targetDataCell 要填充的数据
     */
    fun handleDefaultFirstConvertQuoteCell(
        cell: ViewCell?
        , vq: ViewQuotation?
    , name: String? = ""
    , marketId: Int = -1
    , code: String? = ""
    , targetDataCell: DataCell
    ) {
        // The name uses the title text size (14sp) and the code uses 12sp, both from this class's
        // getters unless a subclass overrides them.
        targetDataCell.text = name
        targetDataCell.textSize = titleTextSizeSp
        targetDataCell.textColor = UIUtils.getColorByAttr(context, R.attr.quote_list_item_title)

        targetDataCell.code = code
        targetDataCell.codeTextSize = codeTextSizeSp
        targetDataCell.codeColor =
            UIUtils.getColorByAttr(context, R.attr.quote_list_item_subtitle)

        // The prefix mark comes from the market id; the default of -1 is passed to getMarkString
        // unchanged.
        targetDataCell.mark = Stocks.getMarkString(marketId)

        // The same 12dp left padding is also handed to the state handler below.
        val paddingLeft = UIUtils.dp2px(context, 12f)
        val paddingEx = PaddingEx(paddingLeft)
        targetDataCell.paddingEx = paddingEx

        if (vq != null) {
            // The state decoration is queued through post and runs after this method returns; only
            // a QuoteRowFirstCell with both a content view and a title view gets it, driven by the
            // stock's symbolFlag.
            post {
                val titleCell = if (cell is QuoteRowFirstCell) cell else null
                if (titleCell != null) {
                    val contentView = titleCell.cellView
                    val titleView = titleCell.titleView
                    if (contentView != null && titleView != null) {
                        StockStateHandler().handleStockStateByNewQuoteList(
                            contentView,
                            titleView,
                            paddingLeft,
                            0, vq.symbolFlag
                        )
                    }
                }
            }
        }
    }

    /**
     * 处理默认的非第一个Cell的显示
     *
     * @param cell       要填充的View
     * @param vq         数据
     * @param targetDataCell 要封装的Cell
     * @param sortType   排序类型，涨跌相关时按涨跌着色
     */
    fun handleDefaultOtherConvertQuoteCell(
        cell: ViewCell?,
        vq: ViewQuotation?,
        targetDataCell: DataCell,
        sortType: Int
    ) {
        // A null vq leaves targetDataCell untouched, but the cell's font is still set below.
        if (vq != null) {
            val marketId = vq.marketId
            val usingHKUnit = Stocks.isUsingHKUnit(marketId)
            val usMarket = Stocks.isUSMarket(marketId)
            val numberUnits = UIUtils.getStringArray(context.resources, R.array.number_unit)
            targetDataCell.text =
                Fields.HELPER.getValueBy(context, vq, sortType, numberUnits, usingHKUnit, usMarket)
            targetDataCell.textSize = itemTextSizeSp
            val titleColorAttr = R.attr.quote_list_item_title
            targetDataCell.textColor = UIUtils.getColorByAttr(context, titleColorAttr)
            targetDataCell.gravity = itemGravity
            targetDataCell.paddingEx = itemPaddingEx
            targetDataCell.autoFit = AutoFit(true, itemTextSizeSp, 6f, 6)
            // For sortType 1, 2 or 3, the neutral title color is replaced by one that
            // BUtils.getColor picks from vq.change and the title attribute.
            if (sortType == 1 || sortType == 2 || sortType == 3) {
                targetDataCell.textColor = BUtils.getColor(context, vq.change, titleColorAttr)
            }
        }
        setViewCellFonts(cell)
    }


    /**
     * 处理非第一个Cell的显示，如涨幅，今开
     *
     * @param cell       数据需要填充的view显示的单元
     * @param data       要显示的数据类（一行）
     * @param position   当前列
     * @param title      数据的标题
     * @param targetDataCell 要填充的数据Cell的数据单元
     * @param sortType   排序类型，一般是涨跌的显示，辅助确定显示效果
     */
    abstract override fun handleConvertQuoteCell(
        cell: ViewCell?,
        data: T,
        position: Int,
        title: String?,
        targetDataCell: DataCell,
        sortType: Int
    )

    override fun handleRowConvertQuoteCell(rowLayout: QuoteRow?, data: T, row: Int) {
        // Called once per row; every row gets the same themed background.
        rowLayout?.setBackgroundColor(itemBackground)
    }


    /**
     * 处理默认的新报价列表的ViewCell的字体设置
     *
     * @param cell 要设置的View
     */
    fun setViewCellFonts(cell: ViewCell?) {
        if (cell != null) {
            val cellView = cell.cellView
            // Only a cellView that is a TextView gets the app font; other views and a null cell
            // are left as they are.
            if (cellView != null && cellView is TextView) {
                GlobalConfig.setNewFonts(context, *arrayOf(cellView as TextView))
            }
        }
    }

    /**
     * 设置第一列标题的排序样式和点击监听
     *
     * @param iconDrawable   他的Drawable
     * @param textColor      文字的颜色
     * @param iconResW       Icon的宽
     * @param iconResH       Icon的高
     * @param clickListener  点击监听
     */
    fun setListViewFirstTitleSortStyle(
        iconDrawable: Drawable?,
        textColor: Int,
        iconResW: Int,
        iconResH: Int,
        clickListener: View.OnClickListener?
    ) {
        // The title text is end-aligned inside a start-aligned layout with 12dp left padding,
        // where initChildData used 10dp.
        val textControl = Gravity.END
        //布局样式必须先安排好
        setListViewFirstTitleStyle(textColor, null, textControl)
        //设置Icon，要在布局样式之后
        setListViewFirstTitleSortDrawable(iconDrawable, iconResW, iconResH)

        setListViewFirstTitleLayoutGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        setListViewFirstTitleLayoutPadding(UIUtils.dp2px(context, 12f), -1, -1, -1)

        // The listener is wrapped, so a null clickListener still installs a handler that does
        // nothing.
        setListViewFirstTitleClickListener { clickListener?.onClick(it) }
    }
}
