/*
 * Displays an IPO summary panel: the count available to subscribe, three further counts, and a
 * line naming the stocks whose subscription is open, with taps opening tabs of a web IPO page.
 * Lazy loading and pull-to-refresh call request(), which starts three queries in the nested
 * IpoViewModel; each query posts to its own LiveData, and the observers registered in initData
 * write the results into the views. An optional TextStyleAdapter restyles colours and text sizes:
 * it is applied in initLayout if it was set before the layout existed, or at once by
 * setTextStyleAdapter if set afterwards.
 */
package com.dz.app.main.market.fragment

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dz.app.R
import com.dz.app.base.BaseLazyFragment
import com.dz.app.entity.IpoStockItem
import com.dz.app.entity.SubscribeStockItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.main.service.viewmodel.BodyResult
import com.dz.app.main.service.viewmodel.Result
import com.dz.app.main.web.activity.WebActivity
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.TradeManager
import com.dz.common.appendParams
import com.velvono.common.NotifyParent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IpoSummaryFragment : BaseLazyFragment() {
    /**
     * Style waiting to be applied; while null, the layout's own colours and sizes stay in place.
     */
    private var mTextStyleAdapter: TextStyleAdapter? = null

    override fun getLayoutResource(): Int {
        return R.layout.dz_item_new_ipo
    }

    override fun lazyLoad() {
        request()
    }

    override fun initData() {
        super.initData()
        GlobalConfig.setNewFonts(
            context,
            requireView().findViewById<TextView>(R.id.ipoCanBuyId),
            requireView().findViewById<TextView>(R.id.ipoBgTradeId),
            requireView().findViewById<TextView>(R.id.ipoPublishWinBallotId),
            requireView().findViewById<TextView>(R.id.ipoOnMarketId)
        )
        // Each count below of -1 or less is shown as "--", e.g. await = -1 gives "--" and await =
        // 3 gives "3"; the parent is notified even when data is null.
        mIpoViewModel.ipoLiveData.observe(this) {
            post {
                val item = it.data
                item?.let {
                    requireView().findViewById<TextView>(R.id.ipoBgTradeId).text =
                        if (it.await < 0) "--" else it.await.toString()
                    requireView().findViewById<TextView>(R.id.ipoPublishWinBallotId).text =
                        if (it.ballot < 0) "--" else it.ballot.toString()
                    requireView().findViewById<TextView>(R.id.ipoOnMarketId).text =
                        if (it.market < 0) "--" else it.market.toString()
                }
                if (parentFragment is NotifyParent) {
                    (parentFragment as NotifyParent).notify(null, 0, "Ipo Summary")
                }
            }
        }
        mIpoViewModel.ipoList.observe(this) { result ->
            if (result.isSuccessful && !result.data.isNullOrEmpty()) {
                // Joins every entry with two spaces; the separator is skipped while the builder is
                // still empty, so items A(001) and B(002) become "A(001)  B(002)".
                val values = StringBuilder()
                result.data?.forEach {
                    if (!TextUtils.equals(values.toString(), "")) {
                        values.append("  ")
                    }
                    values.append("${it.stockName}(${it.stockCode})")
                }
                // The joined names fill the placeholder in the localized "subscription ongoing"
                // sentence.
                val msg =
                    String.format(getString(R.string.ipo_subscription_ongoing), values)
                requireView().findViewById<TextView>(R.id.ipoNoNewStockId).text = msg
                requireView().findViewById<TextView>(R.id.ipoNoNewStockId).setOnClickListener {
                    val url =
                        GlobalConfig.h5Object.getUrlBy("/ipo.html").appendParams(
                            "active", "subscription"
                        )
                    WebActivity.startActivity(
                        context, url, getString(R.string.ipo_subscription_page_title)
                    )
                }
            } else {
                // Reached on a failed request as well as an empty list, so both cases show the
                // same no-subscription text.
                requireView().findViewById<TextView>(R.id.ipoNoNewStockId).text =
                    getString(R.string.ipo_no_subscription_listing)
                // Replaces the listener set by an earlier successful result, so a tap does nothing
                // once the list is empty.
                requireView().findViewById<TextView>(R.id.ipoNoNewStockId).setOnClickListener { }
            }
        }
        // canBuyNum starts at 0 and is set to -1 when the query fails, which renders as "--".
        mIpoViewModel.canBuyNum.observe(this) { num ->
            requireView().findViewById<TextView>(R.id.ipoCanBuyId).text =
                if (num < 0) "--" else num.toString()
        }
        setListeners()
    }

    private fun setListeners() {
        // All four targets are the same page; only the "active" parameter picks the tab, and each
        // value label opens the same tab as its title label.
        val webUrl = GlobalConfig.h5Object.getUrlBy("/ipo.html")
        val urlHgBuy = webUrl.appendParams(
            "active", "amountTendered"
        )
        val urlApplyBuy = webUrl.appendParams(
            "active", "subscription"
        )
        val urlBgTrading = webUrl.appendParams(
            "active", "waitListed"
        )
        val urlBgProt = webUrl.appendParams(
            "active", "alreadyListed"
        )
        requireView().findViewById<ImageView>(R.id.ipoMarkId).setOnClickListener {
            WebActivity.startActivity(context, urlHgBuy)
        }
        requireView().findViewById<TextView>(R.id.ipoCanBuyId)?.setOnClickListener {
            WebActivity.startActivity(context, urlApplyBuy)
        }
        requireView().findViewById<TextView>(R.id.ipoCanBuyTitleId)?.setOnClickListener {
            WebActivity.startActivity(context, urlApplyBuy)
        }
        requireView().findViewById<TextView>(R.id.ipoBgTradeId)?.setOnClickListener {
            WebActivity.startActivity(context, urlBgTrading)
        }
        requireView().findViewById<TextView>(R.id.ipoBgTradeTitleId)?.setOnClickListener {
            WebActivity.startActivity(context, urlBgTrading)
        }
        // The published-ballot labels open the same waitListed tab as the pending-trade labels.
        requireView().findViewById<TextView>(R.id.ipoPublishWinBallotId)?.setOnClickListener {
            WebActivity.startActivity(context, urlBgTrading)
        }
        requireView().findViewById<TextView>(R.id.ipoPublishWinBallotTitleId)?.setOnClickListener {
            WebActivity.startActivity(context, urlBgTrading)
        }
        requireView().findViewById<TextView>(R.id.ipoOnMarketId)?.setOnClickListener {
            WebActivity.startActivity(context, urlBgProt)
        }
        requireView().findViewById<TextView>(R.id.ipoOnMarketTitleId)?.setOnClickListener {
            WebActivity.startActivity(context, urlBgProt)
        }
    }

    override fun initLayout(v: View?) {
        // Placeholders shown until the first query result arrives.
        requireView().findViewById<TextView>(R.id.ipoCanBuyId).text = "--"
        requireView().findViewById<TextView>(R.id.ipoBgTradeId).text = "--"
        requireView().findViewById<TextView>(R.id.ipoPublishWinBallotId).text = "--"
        requireView().findViewById<TextView>(R.id.ipoOnMarketId).text = "--"
        val lineView: View = requireView().findViewById(R.id.ipoDivideId)
        // Applies a style set before the view existed; a later style is applied directly by
        // setTextStyleAdapter.
        mTextStyleAdapter?.let {
            fillTextStyleAdapter(it)
        }
    }

    /**
     * Colours the root, the divider and the mark image, then styles the four value labels by
     * position and the four title labels uniformly. The order of the value views must match
     * valueColors, because index i pairs them: the first view takes valueColor1, the fourth takes
     * valueColor4.
     */
    private fun fillTextStyleAdapter(adapter: TextStyleAdapter) {
        requireView().findViewById<ConstraintLayout>(R.id.ipoRootLayoutId)
            .setBackgroundColor(adapter.rootLayoutColor)
        requireView().findViewById<View>(R.id.ipoDivideId)?.setBackgroundColor(adapter.divideColor)
        requireView().findViewById<ImageView>(R.id.ipoMarkId)?.setImageResource(adapter.markResId)
        var arrayValues = arrayListOf(
            requireView().findViewById<TextView>(R.id.ipoCanBuyId),
            requireView().findViewById<TextView>(R.id.ipoBgTradeId),
            requireView().findViewById<TextView>(R.id.ipoPublishWinBallotId),
            requireView().findViewById<TextView>(R.id.ipoOnMarketId)
        )
        val valueColors = arrayListOf<Int>(
            adapter.valueColor1,
            adapter.valueColor2,
            adapter.valueColor3,
            adapter.valueColor4
        )
        val valueTextSizes = arrayListOf<Float>(
            adapter.valueTextSize,
            adapter.valueTextSize,
            adapter.valueTextSize,
            adapter.valueTextSize
        )
        var i = 0
        arrayValues.forEach {
            it.setTextColor(valueColors[i])
            // TextView.setTextSize(float) interprets the size as scaled pixels, so 15f means 15sp.
            it.setTextSize(valueTextSizes[i])
            i++
        }
        arrayValues = arrayListOf(
            requireView().findViewById<TextView>(R.id.ipoCanBuyTitleId),
            requireView().findViewById<TextView>(R.id.ipoBgTradeTitleId),
            requireView().findViewById<TextView>(R.id.ipoPublishWinBallotTitleId),
            requireView().findViewById<TextView>(R.id.ipoOnMarketTitleId)
        )
        arrayValues.forEach {
            it.setTextColor(adapter.titleColor)
            it.setTextSize(adapter.titleTextSize)
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        request()
    }

    override fun onResume() {
        super.onResume()
        // Refresh the account-dependent data only while logged in to trading
        if (TradeManager.isTradeLogin()) {
            mIpoViewModel.queryIpoList()
            mIpoViewModel.queryCanBuyNum()
        }
    }

    /**
     * The three queries run concurrently and may complete in any order; each updates only its own
     * LiveData and views.
     */
    private fun request() {
        mIpoViewModel.querySubscribeStockStatics()
        mIpoViewModel.queryIpoList()
        mIpoViewModel.queryCanBuyNum()
    }

    /**
     * Created on first use in initData and scoped to this fragment, so ViewModelProvider returns
     * the same instance across configuration changes.
     */
    private val mIpoViewModel by lazy {
        ViewModelProvider(this).get(IpoViewModel::class.java)
    }

    /**
     * Holds three independent LiveData results; each query method launches one IO coroutine in
     * viewModelScope, which is cancelled when the ViewModel is cleared.
     */
    class IpoViewModel : ViewModel() {
        var ipoLiveData: MutableLiveData<BodyResult<SubscribeStockItem>> = MutableLiveData()
        private val apiService: UniformUserService = RetrofitBuilder.apiService
        val ipoList: MutableLiveData<Result<List<IpoStockItem>>> = MutableLiveData()
        val canBuyNum = MutableLiveData(0)

        fun queryCanBuyNum() {
            // postValue is used because the result is delivered on an IO thread rather than the
            // main thread.
            viewModelScope.launch(Dispatchers.IO) {
                apiService.queryIpoSubscriptionNum().run {
                    // A successful response with null data and a failed response both post -1,
                    // which the observer shows as "--"; a successful value of 5 posts 5.
                    canBuyNum.postValue(if (isSuccessful) data ?: -1 else -1)
                }
            }
        }

        fun queryIpoList() {
            viewModelScope.launch(Dispatchers.IO) {
                apiService.getIpoStockList().run {
                    // The whole Result is posted, including failures, so the observer checks
                    // isSuccessful itself.
                    ipoList.postValue(this)
                }
            }
        }

        fun querySubscribeStockStatics() {
            viewModelScope.launch(Dispatchers.IO) {
                apiService.querySubscribeStockStatics().run {
                    // Copies data, code and message into a new BodyResult; the observer reads only
                    // data.
                    val bodyResult: BodyResult<SubscribeStockItem> =
                        BodyResult()
                    bodyResult.data = data
                    bodyResult.code = code
                    bodyResult.message = message
                    ipoLiveData.postValue(bodyResult)
                }
            }
        }
    }

    /**
     * Default style: grey titles, the first two values in one shared hex colour, the last two in
     * black, and a white root on which a light divider sits. Every property can be reassigned
     * before the adapter is passed to setTextStyleAdapter.
     */
    class TextStyleAdapter {
        @DrawableRes
        var markResId = R.mipmap.home_hshk_mark

        @ColorInt
        var titleColor = Color.parseColor("#666666")

        @ColorInt
        var valueColor1 = Color.parseColor("#FF6C00")

        @ColorInt
        var valueColor2 = Color.parseColor("#FF6C00")

        @ColorInt
        var valueColor3 = Color.BLACK

        @ColorInt
        var valueColor4 = Color.BLACK

        @ColorInt
        var divideColor = Color.parseColor("#F0F0F0")

        @ColorInt
        var rootLayoutColor = Color.WHITE
        /**
         * Sizes are in sp, as passed to TextView.setTextSize.
         */
        var titleTextSize: Float = 12f
        var valueTextSize: Float = 15f
    }

    /**
     * Before initialisation the adapter is only stored and later picked up by initLayout. Passing
     * null clears the stored adapter but leaves any styling already applied on screen.
     */
    fun setTextStyleAdapter(adapter: TextStyleAdapter?) {
        mTextStyleAdapter = adapter
        // Touches views only once the fragment is attached and initialised, since
        // fillTextStyleAdapter calls requireView().
        if (isInitDone && isAdded && adapter != null) {
            fillTextStyleAdapter(adapter)
        }
    }
}
