/*
 * Shows OptionFragment full screen in landscape, under a header with the stock's price, change and
 * change percent. readBundle takes the stock, date, call/put type and decimals, with HK_HSI as the
 * default stock. initView adds the fragment and observes the quote view model. initData's request
 * then fills the header through that observer. The fragment is added by a plain transaction, so
 * onPause, onResume and onStop are forwarded to it by hand.
 */
package com.dz.app.main.market.hkstock.hkoption

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseActivity
import com.dz.app.base.SimpleStock
import com.dz.app.manager.GlobalConfig
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.StockType
import com.velvono.quote.entity.ViewStock
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

class LandscapeOptionActivity: BaseActivity(), GettingLandscapeCallback {

    private var optionFragment : OptionFragment? = null
    private var mStock = SimpleStock(StockType.HK_HSI)
    private var mCurrentDate: String? = null
    private var mCallPutType = 0
    private var mDec = 0

    /**
     * Built on first use, with the quote URL set once before any request goes through it.
     */
    private val mQuoteViewModel by lazy {
        val model = ViewModelProvider(this).get(MarketQuotationViewModel::class.java)
        model.setQuoteUrl(GlobalConfig.quoteUrl)
        model
    }

    override fun isLandscape(): Boolean {
        return true
    }

    /**
     * Android requires requestWindowFeature before any content is set. That is why the window
     * changes happen here, before super.onCreate.
     */
    override fun beforeSuperOnCreateMethod() {
        super.beforeSuperOnCreateMethod()
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 去除状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // 设置为横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)

        // The stock default covers both a null bundle and a missing key. The int defaults cover
        // only a null bundle, because getInt already yields 0.
        mStock = bundle?.getParcelable<SimpleStock>("object") ?: SimpleStock(StockType.HK_HSI)
        mCurrentDate = bundle?.getString("arg")
        mCallPutType = bundle?.getInt("type") ?: 0
        mDec = bundle?.getInt("arg3") ?: 0
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_activity_landscape_option
    }

    override fun initView() {
        // A null date becomes an empty string, and the fragment is kept in optionFragment for the
        // lifecycle forwarding below.
        optionFragment = OptionFragment.getInstance(mStock, mCallPutType, mCurrentDate?: "", false, true, false, mDec)
        supportFragmentManager.beginTransaction().add(R.id.optionContentLayoutId, optionFragment!!).commit()

        // The back card just finishes this activity.
        findViewById<CardView>(R.id.optionBackToPortraitId).setOnClickListener {
            finish()
        }

        // 设置字体
        arrayOf<TextView>(findViewById(R.id.optionStockPriceId),
            findViewById(R.id.optionStockChangeId),
            findViewById(R.id.optionStockChangePctId)).apply {
            // The three numeric fields get the app's number fonts.
            GlobalConfig.setNewFonts(this@LandscapeOptionActivity, *this)
        }

        // Only code 0 with a non-empty list updates the header. Other results are ignored, so the
        // header keeps its last values.
        mQuoteViewModel.simpleStockLiveData?.observe(this,{ans ->
            if (ans.code == 0) {
                if (ans.list != null && ans.list.isNotEmpty()) {
                    runOnUiThread {
                        val defNormalTextColor = UIUtils.getColorByAttr(this, R.attr.option_land_stock_name_text)

                        // Only the first entry is used, and it is cast to ViewStock.
                        val stock = ans.list[0] as ViewStock
                        val dec = stock.dec
                        // One color, chosen from change with the up, down and default attributes,
                        // is applied to all three numeric fields.
                        val color = UIUtils.getColor(this, stock.change, R.attr.up_color,
                            R.attr.down_color, defNormalTextColor)
                        findViewById<TextView>(R.id.optionStockNameId).text = "${stock.code} ${stock.name}"
                        findViewById<TextView>(R.id.optionStockPriceId).text = QuoteUtils.getPrice(stock.price, dec)
                        findViewById<TextView>(R.id.optionStockChangeId).text = NumberUtils.formatWithSign(stock.change, dec)
                        // The percent always uses 2 decimals, while price and change use the
                        // stock's own dec.
                        findViewById<TextView>(R.id.optionStockChangePctId).text = NumberUtils.formatPercentWithSign(stock.changePct, 2)
                        findViewById<TextView>(R.id.optionStockPriceId).setTextColor(color)
                        findViewById<TextView>(R.id.optionStockChangeId).setTextColor(color)
                        findViewById<TextView>(R.id.optionStockChangePctId).setTextColor(color)
                    }
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // 通知内嵌的Fragment生命周期事件
        optionFragment?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // 通知内嵌的Fragment生命周期事件
        optionFragment?.onFragmentShown()
    }

    /**
     * Pause and hide are separate signals: onPause forwards onPause, and the fragment is told it
     * is hidden only on onStop.
     */
    override fun onStop() {
        super.onStop()
        // 通知内嵌的Fragment生命周期事件
        optionFragment?.onFragmentHidden()
    }

    override fun initData() {
        // The result comes back through simpleStockLiveData, which initView observes.
        mQuoteViewModel.requestSimpleSymbolList(mStock, true, 0)
    }

}
