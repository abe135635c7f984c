/*
 * A search screen that debounces typing in the input box by 500 ms on a main-looper Handler, then
 * asks SearchViewModel to search the markets and blocks passed in the launch bundle. Each search
 * result switches a two-page pager from the history page to the result page and is pushed into the
 * result fragment. When a MessageEvent of type 17 carries the picked symbol, the symbol is stored
 * in search history and returned to the caller with RESULT_OK. initData relies on mHandler and
 * mSearchViewModel, which initView creates; if initData ran first, its ?. calls would quietly skip
 * both the debounce and the result observer.
 */
package com.dz.app.main.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.APIConfig
import com.dz.app.base.BaseActivity
import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleFragmentPagerAdapter
import com.dz.app.main.market.util.Stocks
import com.dz.app.widget.DzKeyboardUtil
import com.dz.common.bindInputWatch
import com.dz.common.onSingleClick
import com.velvono.app.MessageEvent
import com.velvono.common.BroadcastRegister
import com.velvono.common.IUpdatable
import com.velvono.common.SimpleTextWatcher
import com.velvono.quote.SymbolUpdatable
import com.velvono.quote.entity.ViewSymbol
import com.velvono.util.UIUtils
import com.velvono.widget.NoScrollViewPager
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.dz.common.toastOptionalMessage

/**
 * Quiet time in milliseconds after the last text change before a search is sent; each new change
 * restarts it.
 */
private const val INTERVAL: Long = 500

@SuppressLint("CheckResult")
open class WarrantSearchActivity : BaseActivity(), Handler.Callback, GettingCacheKey {

    /**
     * Passed as is to the search and may stay null, unlike mMarketArray, which falls back to
     * default markets in doSearching.
     */
    private var mBlockArray: IntArray? = null
    private var mMarketArray: IntArray? = null
    private var mKeyboardUtil: DzKeyboardUtil? = null
    private var mKeyboardParent: View? = null
    protected var mInputView: EditText? = null
    protected var mAllWarrantCBBCView: TextView? = null
    protected var mCancelView: TextView? = null
    protected var mHandler: Handler? = null
    protected var mHistorySearchFragment: BaseFragment? = null
    protected var mResultSearchFragment: BaseFragment? = null
    protected var mSearchViewModel: SearchViewModel? = null
    /**
     * Read from "arg1" and "arg2"; startWarrantCBBC always sets them to 1 and 0, and a missing
     * bundle gives 0.
     */
    private var mDerivative: Int = 0
    private var mOption: Int = 0
    private var register: BroadcastRegister? = null

    companion object {
        /**
         * The Message.what used for the delayed search; handleMessage consumes only this value.
         */
        private const val RC_SEARCH = 100
        /**
         * Writes the same keys that readBundle reads back. The screen opens only when context is
         * an Activity; any other context makes this a silent no-op.
         */
        fun startWarrantCBBC(context: Context, marketArray: IntArray, blockArray: IntArray?, requestCode: Int) {
            val bundle = Bundle()
            val intent = Intent(context, WarrantSearchActivity::class.java)
            bundle.putIntArray("object", marketArray)
            bundle.putIntArray("object1", blockArray)
            bundle.putInt("what", requestCode)
            bundle.putInt("arg1", 1)
            bundle.putInt("arg2", 0)
            intent.putExtras(bundle)
            val fragment = context as? Activity
            fragment?.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_activity_warrant_search
    }

    /**
     * If the system keyboard is in use, the custom keyboard is closed and soft input is shown;
     * otherwise the custom keyboard is shown and soft input is hidden. Either way the input box
     * keeps focus.
     */
    private fun clickKeyboard() {
        if (mKeyboardUtil!!.isUseSystemKeyboard) {
            mKeyboardUtil!!.closeCustomKeyboard()
            findViewById<EditText>(R.id.et).requestFocus()
            findViewById<EditText>(R.id.et).isFocusableInTouchMode = true
            UIUtils.showSoftInput(findViewById<EditText>(R.id.et))
        } else {
            mKeyboardUtil!!.showKeyboard(findViewById<EditText>(R.id.et))
            UIUtils.hideSoftKeyboard(this)
            findViewById<EditText>(R.id.et).requestFocus()
            findViewById<EditText>(R.id.et).isFocusableInTouchMode = true
        }
    }

    /**
     * Any non-empty text is searched as typed; empty text returns the pager to the history page 0.
     */
    private fun search() {
        val trim = findViewById<EditText>(R.id.et).text.toString()
        if (trim.isNotEmpty()) {
            doSearching(trim)
        } else {
            showFragment(0)
        }
    }

    /**
     * A copy of the stock goes into history under getCacheKey(), while the original is parceled
     * under "object" in the result intent before the screen closes.
     */
    private fun setResult(baseStock: BaseStock) {
        val stock = BaseStock()
        stock.copy(baseStock)
        SearchUtil.addSearchHistory(this, stock, getCacheKey())
        val data = Intent()
        val bundle = Bundle()
        bundle.putParcelable("object", baseStock)
        data.putExtras(bundle)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Returning false for other what values lets the Handler treat them as unhandled.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            RC_SEARCH -> search()
            else ->
                return false
        }
        return true
    }

    @CallSuper
    override fun initData() {
        findViewById<EditText>(R.id.et).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                //afterTextChanged:仅输入框文字有变化时响应此方法
                if (mHandler?.hasMessages(RC_SEARCH) == true) {
                    mHandler?.removeMessages(RC_SEARCH)
                }
                mHandler?.sendEmptyMessageDelayed(RC_SEARCH, INTERVAL)
            }
        })
        // The IME send action searches at once and cancels any pending delayed search, so the same
        // text is not searched twice.
        findViewById<EditText>(R.id.et).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (mHandler?.hasMessages(RC_SEARCH) == true) {
                    mHandler?.removeMessages(RC_SEARCH)
                }
                search()
                return@setOnEditorActionListener true
            }
            false
        }
        // Each emission shows page 1 and echoes its key to the result fragment. A code of 0 with a
        // non-empty list updates the data, an empty list shows the empty state, and any other case
        // reports an error.
        mSearchViewModel?.searchResultLiveData?.observe(this, androidx.lifecycle.Observer { t ->
            showFragment(1)
            setInputString(t.key)
            if (t.code == 0 && !t.list.isNullOrEmpty()) {
                getUpdatable()?.onUpdateDataList(t.list, t.code, t.message)
            } else {
                if (t.list.isEmpty()) {
                    getUpdatable()?.onUpdateEmptyList(t.message)
                } else {
                    getUpdatable()?.onUpdateError(t.code, t.message)
                }
            }
        })
    }

    @CallSuper
    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        mAllWarrantCBBCView = findViewById(R.id.right_text_id)
        mCancelView = findViewById(R.id.btn_cancel)
        mInputView = findViewById(R.id.et)
        // Pager order is history first and result second, which matches the 0 and 1 indices used
        // by showFragment.
        mHistorySearchFragment = createHistorySearchFragment()
        mHistorySearchFragment!!.arguments = Bundle().apply {
            putBoolean("lazyLoad", false)
        }
        mResultSearchFragment = createResultSearchFragment()
        val fragmentList = arrayListOf(mHistorySearchFragment!!, mResultSearchFragment!!)
        val adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragmentList)
        val viewPager = findViewById<NoScrollViewPager>(R.id.searchNoScrollViewPagerId)
        viewPager.adapter = adapter

        val keyboardRoot = findViewById<View>(R.id.searchKeyboardRoot)
        val ll_keyboard_root_layout = findViewById<View>(R.id.ll_keyboard_root_layout_id)
        mKeyboardParent = findViewById(R.id.ll_keyboard)
        mKeyboardUtil = createDzKeyboardUtil()
        mKeyboardUtil?.setEditText(findViewById(R.id.et))
        // With the custom keyboard, its container is shown with a 20 dp minimum height. Without
        // it, the system keyboard is forced and all keyboard views collapse to GONE with a zero
        // minimum height.
        if (APIConfig.hasCustomKeyboard()) {
            mKeyboardParent?.visibility = View.VISIBLE
            keyboardRoot.visibility = View.VISIBLE
            keyboardRoot.minimumHeight = UIUtils.dp2px(this, 20f)
            ll_keyboard_root_layout.visibility = View.VISIBLE
        } else {
            mKeyboardParent?.visibility = View.GONE
            mKeyboardUtil?.isUseSystemKeyboard = true
            keyboardRoot.visibility = View.GONE
            ll_keyboard_root_layout.visibility = View.GONE
            keyboardRoot.minimumHeight = 0
        }

        mInputView?.setOnClickListener {
            clickKeyboard()
        }
        mCancelView?.setOnClickListener {
            UIUtils.hideSoftKeyboard(this)
            finish()
        }
        // Closes with RESULT_CANCELED and the "show_all_warrants" action, so the caller can tell
        // this apart from a plain cancel by the intent action.
        mAllWarrantCBBCView?.setOnClickListener {
            UIUtils.hideSoftKeyboard(this)
            val intent = Intent("show_all_warrants")
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }

        findViewById<EditText>(R.id.et).bindInputWatch(findViewById<ImageView>(R.id.iv_clear_search))

        // Using the main looper with this as the callback routes delayed RC_SEARCH messages to
        // handleMessage on the UI thread.
        mHandler = Handler(Looper.getMainLooper(), this)
        mSearchViewModel = ViewModelProvider(this).get(SearchViewModel::class.java)

        mAllWarrantCBBCView?.visibility = View.VISIBLE
        mCancelView?.visibility = View.GONE
        mInputView?.hint = UIUtils.getString(this, R.string.search_input_hint_warrant)

        val popupEditGroupId = findViewById<View>(R.id.searchAddSuccessHintRoot).findViewById<TextView>(R.id.popupEditGroupId)
        // Opens the keyboard 500 ms after setup, once the views are in place.
        mHandler?.postDelayed({
            clickKeyboard()
        }, 500)

        if (!APIConfig.hasCustomKeyboard()) {
            val root = findViewById<LinearLayout>(R.id.warrantSearchRootLayoutId)
            // The bottom line's height follows the soft keyboard height, so the content stays
            // above the keyboard. When the keyboard is hidden, the height falls back to 10 dp.
            // Set only on a change: setting it lays the page out again, which calls this listener.
            UIUtils.addOnGlobalLayoutListener(root) { keyboardHeight, _, _ ->
                if ((keyboardHeight ?: 0) > 0) {
                    val lineView = findViewById<View>(R.id.searchBottomLine)
                    if (lineView.layoutParams.height != keyboardHeight) UIUtils.setViewHeight(lineView, keyboardHeight)
                } else {
                    val lineView = findViewById<View>(R.id.searchBottomLine)
                    if (lineView.layoutParams.height != UIUtils.dp2px(this, 10f)) UIUtils.setViewHeight(lineView, UIUtils.dp2px(this, 10f))
                }
            }
        }

        //监听回调
        register = BroadcastRegister.registerLocal(this, { _, intent ->
            val action = intent.action
            // The click handler is bound again on each broadcast with that broadcast's market and
            // code, so the hint always acts on the latest added symbol. The hint hides itself
            // after 3000 ms.
            if ("action.ADD_OPTIONAL_SUCCESS" == action) {
                val market = intent.getIntExtra("market", 0)
                val code = intent.getStringExtra("code") ?: ""
                popupEditGroupId.onSingleClick {
                    val allGroupId = NewOptionalPresenter.helper.findDefaultAllGroupId()
                    NewOptionalPresenter.helper.addOptionalDialog(this@WarrantSearchActivity, market, code, 0, allGroupId) { _, msg ->
                        this@WarrantSearchActivity.toastOptionalMessage(msg)
                    }
                }

                findViewById<View>(R.id.searchAddSuccessHintRoot).visibility = View.VISIBLE
                findViewById<View>(R.id.searchAddSuccessHintRoot).postDelayed({
                    findViewById<View>(R.id.searchAddSuccessHintRoot).visibility = View.GONE
                }, 3000)
            }
        }, "action.ADD_OPTIONAL_SUCCESS")
    }

    override fun onDestroy() {
        // Unregistering the local broadcast receiver stops later broadcasts from touching views of
        // a destroyed activity.
        register?.unregisterLocal()
        super.onDestroy()
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // Only type 17 is handled; a ViewSymbol is turned into a BaseStock by copying market,
        // code, names and flag, a BaseStock is used directly, and any other payload is ignored.
        if (event != null && event.type == 17) {
            UIUtils.hideSoftKeyboard(this)
            val obj = event.data
            if (obj is ViewSymbol) {
                val base = BaseStock(obj.marketId, obj.code)
                base.run {
                    name = obj.name
                    twName = obj.traditionalName
                    enName = obj.englishName
                    symbolFlag = obj.symbolFlag
                }
                setResult(base)
            } else {
                if (event.data is BaseStock) {
                    setResult(event.data as BaseStock)
                }
            }
        }
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        mMarketArray = bundle?.getIntArray("object")
        mBlockArray = bundle?.getIntArray("object1")
        // A missing bundle or key yields 0 for both flags.
        mDerivative = bundle?.getInt("arg1", 0) ?: 0
        mOption = bundle?.getInt("arg2", 0) ?: 0
    }

    protected open fun doSearching(content: String) {
        // A null market array falls back to Stocks.getDefaultSearchMarkets().
        val markets = mMarketArray ?: Stocks.getDefaultSearchMarkets()
        mSearchViewModel?.search(markets, mBlockArray, content, mDerivative, mOption)
    }

    private fun createDzKeyboardUtil(): DzKeyboardUtil {
        // key presses need no extra handling here
        return DzKeyboardUtil.create(this, mKeyboardParent!!) { _, _ -> }
    }

    /**
     * Returns null when the result fragment is not a SymbolUpdatable, so the observer in initData
     * then drops the results.
     */
    private fun getUpdatable(): IUpdatable<ViewSymbol>? {
        return if (mResultSearchFragment is SymbolUpdatable) {
            mResultSearchFragment as SymbolUpdatable
        } else null
    }

    /**
     * Runs on the UI thread because it can be called from the LiveData observer. Position 0 shows
     * history, and any other value shows results; paging happens without animation.
     */
    private fun showFragment(position: Int) {
        runOnUiThread {
            if (position == 0) {
                mHistorySearchFragment?.onFragmentShown()
                mResultSearchFragment?.onFragmentHidden()
                findViewById<NoScrollViewPager>(R.id.searchNoScrollViewPagerId).setCurrentItem(0, false)
            } else {
                mResultSearchFragment?.onFragmentShown()
                mHistorySearchFragment?.onFragmentHidden()
                findViewById<NoScrollViewPager>(R.id.searchNoScrollViewPagerId).setCurrentItem(1, false)
            }
        }
    }

    /**
     * Open so that subclasses can supply their own fragments for the two pager pages.
     */
    protected open fun createHistorySearchFragment(): BaseFragment {
        return HistorySearchFragment()
    }

    protected open fun createResultSearchFragment(): BaseFragment {
        return ResultSearchFragment()
    }

    /**
     * History entries saved in setResult are stored under this key, which keeps them apart from
     * other keys.
     */
    override fun getCacheKey(): String {
        return "warrant"
    }

    /**
     * Only a ResultSearchFragment receives the key; other result fragments ignore it unless a
     * subclass overrides this method.
     */
    open fun setInputString(key: String) {
        if (mResultSearchFragment is ResultSearchFragment) {
            val baseSearchFragment = mResultSearchFragment as ResultSearchFragment
            baseSearchFragment.setValue(key)
        }
    }
}
