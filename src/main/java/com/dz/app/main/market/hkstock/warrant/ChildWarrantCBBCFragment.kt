/*
 * Shows a warrant/CBBC quote list that can be narrowed to one underlying stock chosen on a search
 * screen. initLayout wires the view model observer, the search bar, the stock bar and a child
 * NewWarrantStockQuoteFragment. A search result (request 2000) stores the stock in mStock, shows
 * the stock bar, updates the list and calls lazyLoad to request a snapshot. The snapshot observer
 * fills the bar and registers push for that stock, and onQuoteListPush then keeps mStock and the
 * bar current. Filter changes arrive as type-16 MessageEvents, and hide/show callbacks are passed
 * to the list and push helper.
 */
package com.dz.app.main.market.hkstock.warrant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.activity.StockDetailActivity
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.search.WarrantSearchActivity
import com.dz.app.manager.GlobalConfig
import com.dz.common.ThemeUtil
import com.velvono.app.MessageEvent
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.PushHelper
import com.velvono.quote.QuotePush
import com.velvono.quote.WarrantParameter
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewStock
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.velvono.widget.SearchInputBar
import com.velvono.widget.SimpleStockBarView
import dz.app.quote.bean.DZQuotePushSnapshots
import org.greenrobot.eventbus.EventBus

class ChildWarrantCBBCFragment : BaseLazyFragment(), QuotePush {
    /**
     * Created in initLayout, so it is null before that; every call goes through ?. and does
     * nothing until then.
     */
    private var mListFragment: NewWarrantStockQuoteFragment? = null
    private var isDefaultStock = true

    /**
     * Underlying chosen on the search screen. While it is null, lazyLoad requests nothing,
     * onTrendClicked returns and pushes update nothing.
     */
    private var mStock: ViewStock? = null
    /**
     * Read from bundle key "arg". When true, the search bar and divider are hidden and lazyLoad
     * resets the list filter.
     */
    private var isInStock = false
    /**
     * Passed to the list through WarrantParameter. On a search result its marketId and code are
     * overwritten in place.
     */
    private var mCurrentStock: SimpleStock? = null


    private var mPresenter: MarketQuotationViewModel? = null
    /**
     * Created and onCreate'd on first use, which may be a hide/show callback, a search result or a
     * snapshot.
     */
    private val mPushHelper by lazy { PushHelper(GlobalConfig.quoteUrl, this, "warrant_cbbc_stock", 1).also { it.onCreate() } }
    /**
     * Measured container height, stored after the first layout pass. It stays 0 until then, which
     * the check in onActivityResult guards against.
     */
    private var mListFragmentHeight = 0

    /**
     * Dimension scaled by font scale, plus 10dp, then truncated. For example, a 30px dimen at
     * scale 1.2 with 10dp = 30px gives 36 + 30 = 66.
     */
    private fun getQuoteStateDescHeight(): Int {
        return (UIUtils.getDimen(context, R.dimen.bottom_level_height) * GlobalConfig.getFontScale(context) + UIUtils.dp2px(context, 10f)).toInt()
    }

    //点击跳转到搜索界面
    private fun onSearchClicked() {
        // Request code 2000 is the one onActivityResult matches for a chosen stock.
        WarrantSearchActivity.startWarrantCBBC(
            context,
            Stocks.getSearchWarrantCBBCMarkets(),
            null,
            2000
        )
    }

    //搜索的权证走势
    private fun onTrendClicked() {
        if (null == mStock) return
        StockDetailActivity.start(context, BaseStock(mStock!!.marketId, mStock!!.code))
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_child_warrant_cbbc
    }

    //解析数据
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // A missing key gives false, and a missing or non-SimpleStock parcelable gives null
        // through as?.
        isInStock = bundle?.getBoolean("arg") ?: false
        mCurrentStock = bundle?.getParcelable<Parcelable>("object") as? SimpleStock
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun initData() {
        super.initData()
        //字体
        val textContainer = requireView().findViewById<SimpleStockBarView>(R.id.warrantSimpleStockBarId).priceChangeTextView
        // Takes the first three price-change text views, so the array needs at least three.
        GlobalConfig.setNewFonts(context, textContainer[0], textContainer[1], textContainer[2])
    }

    //初始化布局
    override fun initLayout(view: View?) {
        // Scoped to this fragment, so the same instance is returned while the fragment lives.
        mPresenter = ViewModelProvider(this).get(MarketQuotationViewModel::class.java)
        mPresenter?.setQuoteUrl(GlobalConfig.quoteUrl)

        // Only a non-empty list with code 0 is used, and only its first element. The bar always
        // shows it, but mStock is replaced and push re-registered only when the key matches the
        // current selection.
        mPresenter?.indexItemsLiveData?.observe(this) { ans ->
            if (null != ans.list && ans.list!!.isNotEmpty() && ans.code == 0) {
                post {
                    val stock = ans.list!![0] as ViewStock
                    val simpleStockBarView = requireView().findViewById<SimpleStockBarView>(R.id.warrantSimpleStockBarId)
                    simpleStockBarView?.setData(ans.list!![0] as ViewStock, ThemeUtil.getLanguage(context))

                    if (mStock != null && mStock?.key == stock.key) {
                        mStock = stock
                        // Replaces any earlier registration with just this one stock.
                        mPushHelper.clearAndRegister(arrayListOf(stock.simpleStock), this@ChildWarrantCBBCFragment)
                    }
                }
            }
        }

        requireView().findViewById<SearchInputBar>(R.id.warrantSearchInputBarId).setInputMode(false)
        requireView().findViewById<SearchInputBar>(R.id.warrantSearchInputBarId).setOnClickListener { onSearchClicked() }

        requireView().findViewById<SimpleStockBarView>(R.id.warrantSimpleStockBarId).setOnTrendClickListener {
            onTrendClicked()
        }

        val fragment = NewWarrantStockQuoteFragment()
        mListFragment = fragment
        val bundle = Bundle()
        val parameter = WarrantParameter()
        parameter.stock = mCurrentStock
        // Stored as Serializable under "object", the key the list fragment receives its arguments
        // in.
        bundle.putSerializable("object", parameter)
        bundle.putBoolean("fragmentShow", true)
        fragment.arguments = bundle


        // A filter tap posts event 15. Type-16 events carrying a WarrantParameter are applied in
        // onMessageEvent.
        fragment.setFirstTitleClickListener {
            LogUtils.DEBUG.i(TAG, "触发筛选")
            EventBus.getDefault().post(MessageEvent(15))
        }
        // commit is asynchronous, so mListFragment can be called before the child is attached.
        childFragmentManager.beginTransaction().add(R.id.warrantListFragmentId, fragment).commit()
        if (isInStock) {
            requireView().findViewById<SearchInputBar>(R.id.warrantSearchInputBarId).visibility = View.GONE
            requireView().findViewById<View>(R.id.warrantListDivideId).visibility = View.GONE
        }

        (this@ChildWarrantCBBCFragment).post {
            // 获取默认的的高度？？
            mListFragmentHeight = requireView().findViewById<FrameLayout>(R.id.warrantListFragmentParentId).measuredHeight

            // 一启动 默认没有选择股票
            if (null != requireView().findViewById<SimpleStockBarView>(R.id.warrantSimpleStockBarId)) {
                requireView().findViewById<SimpleStockBarView>(R.id.warrantSimpleStockBarId).visibility = View.GONE
            }

            LogUtils.DEBUG.d(TAG, "默认的报价表高度=$mListFragmentHeight")
        }
    }

    //懒加载
    override fun lazyLoad() {
        if (null != mStock && null != mPresenter) {
            // The snapshot result comes back through indexItemsLiveData, which then registers
            // push.
            mPresenter!!.requestIndexSymbolList(arrayListOf(SimpleStock(mStock!!.marketId, mStock!!.code)), 0)
        }

        if (isInStock)
            mListFragment?.updateWarrantParameter(null)
    }

    //接收点击跳转到搜索界面的回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            val stock = data?.extras?.getParcelable<Parcelable>("object") as? BaseStock
            if (null != stock) {
                // The search result carries no values for the two NaN fields. The snapshot
                // requested by lazyLoad replaces this object when its key matches.
                mStock = ViewStock.newIndex(
                    stock.marketId,
                    stock.code,
                    TransferUtils.transferName(stock),
                    stock.price,
                    stock.lastClose,
                    Double.NaN,
                    Double.NaN,
                    stock.dec,
                    stock.isSelected
                )
                isDefaultStock = false
                mCurrentStock?.marketId = stock.marketId
                mCurrentStock?.code = stock.code

                if (null != requireView().findViewById<SimpleStockBarView>(R.id.warrantSimpleStockBarId)) {
                    requireView().findViewById<SimpleStockBarView>(R.id.warrantSimpleStockBarId).visibility = View.VISIBLE
                }

                if (mListFragmentHeight > 0) {
                    val h = mListFragmentHeight - getQuoteStateDescHeight()
                    LogUtils.DEBUG.d(TAG, "选择股票之后的报价高度=$h")
                }

                // Order matters: first the list gets the new stock and a reset filter, then
                // lazyLoad requests the snapshot for mStock.
                mListFragment?.updateWarrantStock(stock.simpleStock)
                mListFragment?.updateWarrantParameter(null)
                lazyLoad()
            }

            // Runs for every OK result, even with no stock. Push for the new stock starts again
            // only when its snapshot arrives.
            mPushHelper.unregister()
            LogUtils.DEBUG.e(TAG, "搜索的股票=${stock}")
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Only the "show_all_warrants" action is handled. It clears the list's underlying,
            // resets the filter and hides the bar. Other cancelled results change nothing.
            when (data?.action) {
                "show_all_warrants" -> {
                    isDefaultStock = true
                    mListFragment?.updateWarrantStock(null)
                    mListFragment?.updateWarrantParameter(null)
                    if (null != requireView().findViewById<SimpleStockBarView>(R.id.warrantSimpleStockBarId)) {
                        requireView().findViewById<SimpleStockBarView>(R.id.warrantSimpleStockBarId).visibility = View.GONE
                    }
                }
            }
        }
    }

    //当fragment隐藏的时候，进行注销推送
    override fun onFragmentHidden(isInitDone: Boolean) {
        // Both the list and the push helper are told, so each can pause its own updates.
        super.onFragmentHidden(isInitDone)
        mListFragment?.onFragmentHidden()
        mPushHelper.onFragmentHidden()
    }

    //当fragment显示的时候，进行注册推送
    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        mListFragment?.onFragmentShown()
        mPushHelper.onFragmentShown()
    }

    //设置回调
    override fun onMessageEvent(event: MessageEvent?) {
        if (null != event) {
            val parameter = event.data as? WarrantParameter
            // Only type 16 with a WarrantParameter payload is applied, and it is posted so it runs
            // on the view's thread.
            if (event.type == 16) {
                if (null != parameter) {
                    LogUtils.DEBUG.e(TAG, "更新筛选条件")
                    post {
                        mListFragment?.updateWarrantParameter(parameter)
                    }
                }
            }
        }
    }

    //推送
    override fun onQuoteListPush(list: List<DZQuotePushSnapshots>?, requestCode: Int) {
        // Entries are matched by market/code key, and the rest are ignored. The bar refresh is
        // posted even when nothing matched or mStock is null.
        if (null != mStock && null != list) {
            list.forEach {
                if ((Stocks.getKey(it.market_id, it.code) == mStock?.key)) {
                    mStock?.copyPush(ViewQuotation.create(it))
                }
            }
        }
        (this@ChildWarrantCBBCFragment).post {
            val simpleStockBarView = requireView().findViewById<SimpleStockBarView>(R.id.warrantSimpleStockBarId)
            simpleStockBarView?.setData(mStock, ThemeUtil.getLanguage(context))

        }
    }

    companion object {
        const val TAG = "窝轮牛熊"

        /**
         * Keys "arg" and "object" are the ones readBundle reads back. isInStock defaults to false
         * and isLazyLoad to true.
         */
        fun getInstance(stock: SimpleStock?, isInStock: Boolean = false, isLazyLoad: Boolean = true): ChildWarrantCBBCFragment {
            val b = Bundle()
            val f = ChildWarrantCBBCFragment()
            b.putBoolean("arg", isInStock)
            b.putBoolean("lazyLoad", isLazyLoad)
            b.putParcelable("object", stock)
            f.arguments = b
            return f
        }
    }
}
