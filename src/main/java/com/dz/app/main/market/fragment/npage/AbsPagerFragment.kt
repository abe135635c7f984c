/*
 * Runs a stock detail page that places a detail child fragment and a summary child fragment under
 * fixed tags, requests the stock's quotation through an activity-scoped MarketQuotationViewModel
 * and hands results and pushes to other views through StockDetailViewModel LiveData. onAttach
 * binds the host activity's listeners and starts a push HandlerThread. initData registers the
 * LiveData observers, adds the children and, when data is loaded at creation, posts the first
 * show. initLayout wires pull-to-refresh, the nested scroll listener and the drawer. Show and hide
 * events are forwarded to the children and start or stop the index/block polling timer. Nested
 * touch handling is coordinated through touchInterceptStatus, which the scroll listener,
 * onScrollingConsumed and bus messages all read or change.
 */
package com.dz.app.main.market.fragment.npage

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleStock
import com.dz.app.main.market.fragment.QuotationTimer
import com.dz.app.main.market.fragment.page.AbsCommonStockFragment
import com.dz.app.main.market.fragment.page.AbsHandicapFragment
import com.dz.app.main.market.fragment.page.StockDetailFragment
import com.dz.app.main.market.fragment.page.StockSummaryFragment
import com.dz.app.main.market.presenter.QuotationContract
import com.dz.app.main.market.presenter.StockDetailViewModel
import com.dz.app.main.market.util.ScrollCallbackHelper
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.market.util.TransferUtils
import com.dz.app.main.market.widget.CommonDetailTitleHandler
import com.dz.app.main.web.presenter.ScrollEventConsumeListener
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.PagerMode
import com.dz.app.widget.WarrantCBBCDrawerHandler
import com.dz.common.BUtils
import com.dz.common.Constant
import com.dz.common.DzEvent
import com.dz.common.event.SymbolFlagEvent
import com.velvono.app.AbsBaseFragment
import com.velvono.app.MessageEvent
import com.velvono.app.SwipeRefreshAdapter
import com.velvono.common.AbsBusEvent
import com.velvono.common.IRefresh
import com.velvono.common.NotifyParent
import com.velvono.quote.CleanContract
import com.velvono.quote.CleanLimitAdapter
import com.velvono.quote.Const
import com.velvono.quote.Fields
import com.velvono.quote.MarketQuotationViewModel
import com.velvono.quote.NewPush
import com.velvono.quote.UpdateBrokerPushView
import com.velvono.quote.chart.IActivityCallback
import com.velvono.quote.chart.Intercept
import com.velvono.quote.chart.presenter.IGetPagerData
import com.velvono.quote.entity.ViewBrokerQueue
import com.velvono.quote.entity.ViewFinance
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity.ViewUpDownEven
import com.velvono.quote.entity2.MarketInfo
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.ThreadUtils
import com.velvono.util.UIUtils
import com.velvono.widget.NewNestedScrollView
import com.velvono.widget.NewSwipeRefreshLayout
import dz.app.quote.bean.DZBrokerQueue
import dz.app.quote.bean.DZQuotePushSnapshots
import dz.app.quote.bean.DZQuoteTick
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus

/**
 * Subclasses must supply the three child factories; mStock, inherited from the base class, is the
 * stock the page shows, and the listed interfaces let this page receive refresh, push, intercept,
 * notify and scroll-consumption calls.
 */
abstract class AbsPagerFragment : AbsCommonStockFragment(), IRefresh,
    QuotationContract.IPagerDetailView, NewPush, IGetPagerData, Intercept, NotifyParent, ScrollEventConsumeListener {
    /**
     * DETAIL and OTHERS are the tags initFragments uses to add children, and every child lookup
     * goes through these tags; INFO is only looked up, never added here.
     */
    companion object {
        private const val TAG = "AbsPagerFragment"
        private const val INFO = "info"
        private const val DETAIL = "detail"
        private const val OTHERS = "others"
    }

    /**
     * Created in initLayout; finishRefreshing dereferences it with !!, so quotation answers are
     * expected to arrive only after the layout has been set up.
     */
    private var mSwipeRefreshAdapter: SwipeRefreshAdapter? = null
    /**
     * These three listeners are the host activity itself, cast in onAttach, and stay null when the
     * activity does not implement the interface.
     */
    private var mTriggerListener: QuotationContract.OnChangePctTriggerListener? = null
    private var mPushTriggerListener: QuotationContract.OnPushTriggerListener? = null
    private var mActivityCallback: IActivityCallback? = null
    /**
     * Only created by startIndexBlockTimer, which runs for index or block stocks, so for other
     * stocks the start and stop calls on it do nothing.
     */
    private var indexBlockTimer: QuotationTimer? = null
    private var mScrollChildLayout: LinearLayout? = null
    private var swipeRefreshLayout: NewSwipeRefreshLayout? = null
    private var scrollView: NewNestedScrollView? = null
    private var mTitleHandler: CommonDetailTitleHandler? = null
    private var mDrawerRootLayout: DrawerLayout? = null
    private var mDrawerChildRootLayout: FrameLayout? = null
    private var mBottomScrollTabParentLayout: FrameLayout? = null
    /**
     * Kept as a separate quotation that mirrors mStock: answers are copied in with copy and pushes
     * with copyPush, and this same instance is posted to viewModel.symbol and returned by both
     * getSymbol and getFinance.
     */
    private val mSymbol: ViewQuotation = ViewQuotation.create(Const.QuoteSnapshots())
    private var mStockSourcePrice = Double.NaN

    //事件防止冲突判断
    private val STATUS_PARENT_INTERCEPT = 1
    /**
     * Touch states: 1 means the outer scroll view intercepts, 3 means the child consumes
     * scrolling, and 2 is set by bus message type 25 and lets a later consumed upward-direction
     * scroll hand control back to the parent.
     */
    private val STATUS_ROLL_TOP = 2
    private val STATUS_CHILD_CONSUME = 3
    private var touchInterceptStatus = STATUS_PARENT_INTERCEPT

    private val mDrawerHandler: WarrantCBBCDrawerHandler = WarrantCBBCDrawerHandler()
    /**
     * Set to true once a downward scroll passes the divider and to false when scrolling back above
     * it; while true, each new quotation also updates the price and percent shown by the title
     * listener.
     */
    private var isChangeTitleCodeContent = false

    private val mHandlerPushThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    @SuppressLint("HandlerLeak")
    private var mHandlerThread: HandlerThread? = null
    private var mPushHandlerThread: Handler? = null
    private var mMainHandler: Handler? = null

    /**
     * Activity-scoped, so other fragments in the same activity observe the same symbol, pushList,
     * tickPushList, brokerList and warrantFilterEvent values.
     */
    private val viewModel: StockDetailViewModel by lazy {
        ViewModelProvider(requireActivity()).get(StockDetailViewModel::class.java)
    }

    /**
     * Registered with the activity by setCleanableCallback; all four market-phase callbacks run
     * the same refresh, throttled to at most one request per minute.
     */
    private val mCleanLimitAdapter: CleanLimitAdapter = object : CleanLimitAdapter() {
        // 距上次刷新超过一分钟才重新请求
        private fun needRefresh(): Boolean {
            val currentTimeMillis = System.currentTimeMillis()
            // onResumeTimeBegin is the baseline: if onResume set it at 0 s, a callback at 30 s
            // returns false, one at 61 s returns true and moves the baseline to 61 s, so the next
            // refresh needs another full minute.
            if (currentTimeMillis - onResumeTimeBegin > 60000) {
                onResumeTimeBegin = currentTimeMillis
                return true
            }
            return false
        }

        private fun refresh() {
            if (needRefresh()) {
                requestSymbolQuotation()
                refreshTrend()
            }
        }

        override fun inAfterCallAuctionTimeImpl(context: Context?, mi: MarketInfo?, serverTime: String?) {
            refresh()
        }

        override fun inCallAuctionTimeImpl(context: Context?, mi: MarketInfo?, serverTime: String?) {
            refresh()
        }

        override fun inCleanTimeImpl(context: Context?, mi: MarketInfo?, serverTime: String?) {
            refresh()
        }

        override fun inTradeTimeImpl(context: Context?, mi: MarketInfo?, serverTime: String?) {
            refresh()
        }
    }

    /**
     * Factories for subclass-specific children; each may return null.
     */
    protected abstract fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment?
    protected abstract fun createInfoFragment(stock: BaseStock): BaseFragment?
    protected abstract fun createTeletextFragment(stock: BaseStock): BaseFragment?


    override fun handleMessage(msg: Message): Boolean {
        // Messages from both the push thread handler and mMainHandler arrive here;
        // handleMessageImpl returns false, so no message is consumed at this level.
        return handleMessageImpl(msg)
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_market_stock_detail_pager
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Stops polling, drops queued push messages, then lets the push looper finish what it is
        // already running before quitting.
        super.onDestroy()
        indexBlockTimer?.stop()
        mPushHandlerThread?.removeCallbacksAndMessages(null)
        mHandlerThread?.quitSafely()
    }

    override fun onDetach() {
        super.onDetach()
        // ScrollCallbackHelper is a shared object, so its registered callbacks would outlive this
        // fragment unless cleared on detach.
        mHandlerPushThreadPool.shutdown()
        ScrollCallbackHelper.removeAll()
    }

    /**
     * Runs through ThreadUtils.requestSync; because onAttach calls it, each attach builds a fresh
     * push thread, and pending messages are removed before the old thread quits so they are not
     * run after replacement.
     */
    private fun initHandlerThread() {
        ThreadUtils.requestSync(Runnable {
            if (mHandlerThread != null) {
                // Any existing thread is quit before a new one replaces it.
                mPushHandlerThread?.removeCallbacksAndMessages(null)
                mHandlerThread?.quitSafely()
            }
            mHandlerThread = HandlerThread("推送Handler")
            mHandlerThread!!.start()
            val looper = mHandlerThread!!.looper
            // The Handler is bound to the new thread's looper and uses this fragment as its
            // Handler.Callback.
            mPushHandlerThread = Handler(looper, this)
        })
    }

    private fun getPushHandler(): Handler? {
        return mPushHandlerThread
    }

    /**
     * Stops push handling, cancels this fragment's tasks, then cancels tasks of the detail and
     * summary children if they are added; it returns false in every case.
     */
    override fun onBackClick(): Boolean {
        LogUtils.DEBUG.e(TAG, "cancel handler queue")
        val pushHandler: Handler? = getPushHandler()
        pushHandler?.removeCallbacksAndMessages(null)
        mHandlerThread?.quitSafely()
        cancelAll()

        //将子类的Handler及任务清理
        val tags = arrayOf(DETAIL, OTHERS)
        for (tag in tags) {
            val fragment = childFragmentManager.findFragmentByTag(tag)
            if (fragment != null) {
                if (fragment.isAdded && fragment is AbsBaseFragment) {
                    fragment.cancelAll()
                }
            }
        }
        return false
    }

    private fun handleMessageImpl(msg: Message?): Boolean {
        return false
    }


    /**
     * mMainHandler is bound to the main looper with this fragment as callback, and the push thread
     * is started here, before initData or initLayout run.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mTriggerListener =
            if (context is QuotationContract.OnChangePctTriggerListener) context as QuotationContract.OnChangePctTriggerListener else null
        mPushTriggerListener =
            if (context is QuotationContract.OnPushTriggerListener) context as QuotationContract.OnPushTriggerListener else null
        mActivityCallback = if (context is IActivityCallback) context else null
        mMainHandler = Handler(Looper.getMainLooper(), this)
        initHandlerThread()
    }

    /**
     * setPresenter(null) runs first so the LiveData observers are in place before any request;
     * when data is loaded at creation, onFragmentShown is posted so it runs after the current
     * initialisation step.
     */
    override fun initData() {
        this.setPresenter(null)
        initFragments()
        mDrawerHandler.initData()
        if (needGetDataCreating) {
            setCleanableCallback()
            post(Runnable { onFragmentShown() })
        }
        viewModel.warrantFilterEvent.observe(this, Observer { event: DzEvent<Int>? ->
            val fro = event!!.getEventIfNotHandled()
            if (fro != null && fro == 0xf) {
                mDrawerHandler.onDrawerClick()
            }
        })
    }

    /**
     * The title handler is consulted in updateSymbolQuotation, which fills its title only while it
     * is "--", "null" or blank.
     */
    fun setTitleHandler(titleHandler: CommonDetailTitleHandler?) {
        mTitleHandler = titleHandler
    }

    override fun initLayout(rootView: View?) {
        if (rootView == null) {
            return
        }
        val swipeRefreshLayout = rootView.findViewById<NewSwipeRefreshLayout>(R.id.swipe_refresh_layout_id)
        val scrollView = rootView.findViewById<NewNestedScrollView>(R.id.scrollview_id)
        val bottomParentLayout = rootView.findViewById<View>(R.id.other_root_layout_id)
        mScrollChildLayout = rootView.findViewById(R.id.scroll_child_layout_id)
        // In tab mode the root detail layout is shown and the swipe-refresh layout is hidden; the
        // summary child is then placed in that root layout by initFragments.
        if (isPagerInTabMode) {
            rootView.findViewById<View>(R.id.stockDetailRootLayoutId).visibility = View.VISIBLE
            swipeRefreshLayout.visibility = View.GONE
        }
        val anInt = UIUtils.getColorByAttr(context, R.attr.swipe_refresh_color)
        val colors = intArrayOf(anInt)
        swipeRefreshLayout!!.setColorSchemeColors(colors[0])
        // The adapter receives this fragment as IRefresh, so a pull gesture ends in onRefresh
        // here.
        mSwipeRefreshAdapter = SwipeRefreshAdapter(swipeRefreshLayout, handler, this, colors)
        scrollView.setOnScrollBottomListener(object : NewNestedScrollView.OnScrollBottomListener {
            private var isTouchDividePoint2Up = false // 判断滑动时是否跨过【行情navigation】
            override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // While the page scrolls, quote pushes are dropped by this fragment and by the
                // info child; onScrollStopped lifts that again.
                this@AbsPagerFragment.setNeedInterceptPush(true)
                ScrollCallbackHelper.isScrolling = true
                val fragment = getFragmentByInfoTag()
                fragment?.setNeedInterceptPush(true)

                //标题栏滑动
                val DEFAULT_DIVIDE_UP =
                    BUtils.dp2px(55)
                if (oldScrollY > scrollY) {
                    if (scrollY <= DEFAULT_DIVIDE_UP) { // 往上移，跨过【行情navigation】
                        if (!isTouchDividePoint2Up) {
                            isTouchDividePoint2Up = true
                            isChangeTitleCodeContent = false
                            if (mTriggerListener != null && mStock != null) {
                                mTriggerListener!!.onStockCodeTriggered(mStock!!.code)
                            }
                        }
                    }
                } else if (scrollY > oldScrollY) {
                    // 往下移，跨过【行情navigation】
                    if (scrollY < DEFAULT_DIVIDE_UP) {
                        return
                    }
                    if (mStock != null) {
                        isTouchDividePoint2Up = false
                        isChangeTitleCodeContent = true
                        if (mTriggerListener != null) {
                            changePctTriggered(mTriggerListener!!, mStock!!)
                        }
                    }
                }
            }

            override fun onScrollStopped(scrollView: View, totalScrollY: Int) {
                // Releases the push interception set during scrolling before any position checks
                // run.
                this@AbsPagerFragment.setNeedInterceptPush(false)
                val fragment = getFragmentByInfoTag()
                fragment?.setNeedInterceptPush(false)

                //暂停事件的判断
                val parentTopToScrollView =
                    bottomParentLayout?.top ?: 0
                if (parentTopToScrollView > 0) {
                    val curParentTopToScrollView = parentTopToScrollView - totalScrollY
                    if (curParentTopToScrollView > 0) {
                        val contentHeight = AppManager.stockDetailContentHeight
                        val parentTopToContent =
                            contentHeight - curParentTopToScrollView
                        val summaryFragment =
                            (getFragmentByOthers() as? StockSummaryFragment)
                        summaryFragment?.scrollStop(parentTopToContent)
                    }
                }
                ScrollCallbackHelper.isScrolling = false
                // checkTabOnTop calls back only when the on-top state changes, so
                // setScrollViewIntercept is not re-run on every stop.
                this@AbsPagerFragment.checkTabOnTop { isTop: Boolean -> this@AbsPagerFragment.setScrollViewIntercept(isTop) }
            }

            override fun onScrollBottom(scrollView: View, x: Int, y: Int, oldScrollX: Int, oldScrollY: Int) {
                val fragment = getFragmentByOthers()
                if (fragment is StockSummaryFragment) {
                    // Only a StockSummaryFragment child receives the bottom-reached event.
                    fragment.scrollBottom(scrollView)
                }
            }
        })

        this.swipeRefreshLayout = swipeRefreshLayout
        this.scrollView = scrollView
        mDrawerHandler.initView(rootView)
        // Keeps a 68 dp margin between the drawer content and the bottom of the screen.
        mDrawerHandler.setOutsideMarginBottom(
            UIUtils.dp2px(context, 68f))
        val drawerRootLayout = rootView.findViewById<DrawerLayout>(R.id.warrantDrawerRootLayoutId)
        if (drawerRootLayout != null) {
            drawerRootLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
                // The drawer handler's global layout listener exists only while the drawer is
                // open; closing removes it and hides the soft keyboard.
                override fun onDrawerOpened(drawerView: View) {
                    mDrawerHandler.setOnGlobalLayoutListener()
                }

                override fun onDrawerClosed(drawerView: View) {
                    mDrawerHandler.cleanGlobalLayoutListener()
                    var context = myActivity
                    if (context != null) {
                        UIUtils.hideSoftKeyboard(context)
                    }
                }

                override fun onDrawerStateChanged(newState: Int) {}
            })
        }
        // Delayed by two seconds so the scroll view's screen position is read after layout has
        // settled; the default -1 makes it measure that position itself.
        post(Runnable { onRootVisibleAreaChange() }, 2_000)
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // The resume-after-pause flag is read once and then cleared, so only the first show after
        // a pause takes the resume path for the detail child.
        if (isInitDone) {
            doingFragmentShown(Constant.isActivityResumeAfterPause())
            Constant.setActivityResumeAfterPause(false)
            if (mActivityCallback != null) {
                mActivityCallback!!.notifyMenuChanged(true)
            }
        }
        LogUtils.DEBUG.d(TAG, "onFragmentShown() $mStock/$isInitDone")
        //若定时器停止掉，则重新开始
        indexBlockTimer?.start()
    }

    /**
     * Children are shown 300 ms after the quotation request is sent, not at the same moment.
     */
    private fun doingFragmentShown(isFromResume: Boolean) {
        setCleanableCallback()
        requestSymbolQuotation()
        handler.postDelayed({ showFragments(isFromResume) }, 300)
    }

    /**
     * Called on every show and in initData when data loads at creation, handing the activity this
     * page's throttled market-phase adapter.
     */
    private fun setCleanableCallback() {
        if (myActivity != null && myActivity is CleanContract.CleanableCallback) {
            (myActivity as CleanContract.CleanableCallback).setCleanable(mCleanLimitAdapter)
        }
    }

    override fun onFragmentHidden(isFragmentInitDoing: Boolean) {
        super.onFragmentHidden(isFragmentInitDoing)
        // When not added, the method returns before the timer is stopped.
        if (!isAdded) {
            return
        }

        //将子类的Handler及任务清理
        val tags = arrayOf(DETAIL, OTHERS)
        for (tag in tags) {
            val fragment = childFragmentManager.findFragmentByTag(tag)
            if (fragment != null && fragment.isAdded) {
                if (fragment is AbsBaseFragment) {
                    if (fragment.isFragmentShown) {
                        fragment.onFragmentHidden()
                    }
                }
            }
        }
        indexBlockTimer?.stop()
    }

    /**
     * On resume the detail child gets refreshFromPauseToResume instead of onFragmentShown; the
     * summary child is shown in both cases if it is a BaseFragment.
     */
    private fun showFragments(isFromResume: Boolean) {
        if (!isAdded) { //未添加时直接返回
            return
        }
        //调用子Fragment的FragmentShow方法
        val tags = arrayOf(DETAIL, OTHERS)
        for (tag in tags) {
            val fragment = childFragmentManager.findFragmentByTag(tag)
            if (isFromResume && TextUtils.equals(tag, DETAIL)) {
                if (fragment is StockDetailFragment) {
                    fragment.refreshFromPauseToResume()
                }
                continue
            }
            if (fragment is BaseFragment) {
                fragment.onFragmentShown()
            }
        }
    }

    /**
     * 更新滚动区域的上下边界并通知回调
     * @param rootViewTop 滚动区域top值，-1 时从scrollView位置获取
     */
    private fun onRootVisibleAreaChange(rootViewTop: Int = -1) {
        if (scrollView == null) {
            return
        }
        @SuppressLint("DrawAllocation") val location = IntArray(2)
        var curRootViewTop = rootViewTop
        if (curRootViewTop == -1) {
            scrollView!!.getLocationOnScreen(location)
            curRootViewTop = location[1] // 滚动区域top值
        }
        if (ScrollCallbackHelper.scrollViewTop != curRootViewTop) {
            ScrollCallbackHelper.scrollViewTop = curRootViewTop
        }
        val curRootViewBottom =
            curRootViewTop + scrollView!!.height // 滚动区域bottom值
        if (ScrollCallbackHelper.scrollViewBottom != curRootViewBottom) {
            ScrollCallbackHelper.scrollViewBottom = curRootViewBottom
        }
        for (callback in ScrollCallbackHelper.callbackList) {
            callback.nextStep(curRootViewBottom, "")
        }
    }

    /**
     * The tab counts as on top when the scroll view and the other_layout_id view are within 5 dp
     * on screen; for example 15 px at 3x density, so tops of 240 and 250 count as on top.
     */
    private fun checkTabOnTop(onTopEvent: (isOnTop: Boolean) -> Unit) {
        if (scrollView == null) {
            return
        }
        // view!! requires the fragment view to exist when this runs.
        val topLayout = view!!.findViewById<FrameLayout>(R.id.other_layout_id)
        val toTabLayoutDistance = UIUtils.dp2px(scrollView!!.context, 5f)
        val location = IntArray(2)
        scrollView!!.getLocationOnScreen(location)
        val locationTab = IntArray(2)
        topLayout?.getLocationOnScreen(locationTab)
        val isStockOnTop =
            Math.abs(location[1] - locationTab[1]) < toTabLayoutDistance // scrollView滑动到了区域顶部
        // Reuses the measured top so the shared visible-area bounds stay in step with the check.
        onRootVisibleAreaChange(location[1])
        topLayout?.let {
            // The state is kept as a Boolean tag on the layout; it starts unset, so the first
            // check always calls back.
            if (topLayout.getTag(topLayout.id) != isStockOnTop) { // 状态变化时才回调
                onTopEvent(isStockOnTop)
                topLayout.setTag(topLayout.id, isStockOnTop)
            }
        }
    }

    /**
     * Posts bus message type 28 with value 0 or 1 and flips the scroll view's intercept flag;
     * getRollTopTask and the downward branch of onScrollingConsumed apply the same pairs of steps.
     */
    internal fun setScrollViewIntercept(isOnTop: Boolean) {
        if (isOnTop) {
            // 滚到Tab顶部，触摸交给子视图
            EventBus.getDefault().post(MessageEvent(28, 0, TAG))
            scrollView?.touchInterceptHelper?.setNeedIntercept(false)
            touchInterceptStatus = STATUS_CHILD_CONSUME
        } else {
            // 由外层滚动视图拦截触摸
            EventBus.getDefault().post(MessageEvent(28, 1, TAG))
            scrollView?.touchInterceptHelper?.setNeedIntercept(true)
            touchInterceptStatus = STATUS_PARENT_INTERCEPT
        }
    }

    //按标签获取子Fragment，未添加时返回null
    private fun getFragmentByInfoTag(): BaseFragment? {
        if (!isAdded) { //未添加时直接返回
            return null
        }
        val fragmentManager = childFragmentManager
        return fragmentManager.findFragmentByTag(INFO) as? BaseFragment
    }

    //按标签获取子Fragment，未添加时返回null
    private fun getFragmentByOthers(): BaseFragment? {
        if (!isAdded) { //未添加时直接返回
            return null
        }
        val fragmentManager = childFragmentManager
        return fragmentManager.findFragmentByTag(OTHERS) as? BaseFragment
    }

    /**
     * Open hook that subclasses may override; the base version returns null.
     */
    open fun createUSPrevPostFragment(): BaseFragment? {
        return null
    }

    /**
     * Each child is added only when its tag is missing, so running this again after recreation
     * does not add duplicates; the detail child is skipped in tab mode, and
     * commitAllowingStateLoss lets the commit go through even after state has been saved.
     */
    private fun initFragments() {
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (fragmentManager.findFragmentByTag(DETAIL) == null) {
            if (!isPagerInTabMode) {
                val stockDetailFragment = StockDetailFragment()
                stockDetailFragment.arguments = createBundle()
                transaction.replace(R.id.stock_detail_layout_id, stockDetailFragment, DETAIL)
            }
        }
        if (fragmentManager.findFragmentByTag(OTHERS) == null) {
            val stockSummaryFragment = StockSummaryFragment.getInstance()
            val id = if (isPagerInTabMode) R.id.stockDetailRootLayoutId else R.id.other_layout_id
            stockSummaryFragment!!.arguments = createBundle()
            transaction.replace(id, stockSummaryFragment, OTHERS) //其他Layout
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * lazyLoad is always the inverse of needGetDataCreating, and both children receive the same
     * stock and position.
     */
    private fun createBundle(): Bundle {
        val args = Bundle()
        args.putParcelable("object", mStock)
        args.putBoolean("needGetDataCreating", needGetDataCreating)
        args.putBoolean("lazyLoad", !needGetDataCreating)
        args.putInt("arg", mPosition)
        return args
    }

    /**
     * If the price is invalid the last close is shown instead; the color is picked by
     * BUtils.getColor from the change value, with app_subtitle as the attribute.
     */
    private fun changePctTriggered(listener: QuotationContract.OnChangePctTriggerListener, mStock: BaseStock) {
        val dec = mStock.dec
        val p = if (QuoteUtils.illegal(mStock.price)) // 如果价格为0或无效，则显示昨收价
            mStock.lastClose
        else
            mStock.price
        val pct = mStock.getChangePct()
        val color = BUtils.getColor(context, mStock.getChange(), R.attr.app_subtitle)
        val pctStr = QuoteUtils.getPercentWithSign(pct, dec)
        listener.onChangePctTriggered(
            QuoteUtils.getPrice(p, dec),
            pctStr, color
        )
    }

    /**
     * Only children that implement SwipeRefreshLayout.OnRefreshListener are refreshed.
     */
    private fun refreshFragments() {
        val tags = arrayOf(DETAIL, OTHERS)
        val fragmentManager = childFragmentManager
        for (tag in tags) {
            val fragment = fragmentManager.findFragmentByTag(tag)
            if (fragment is SwipeRefreshLayout.OnRefreshListener) {
                fragment.onRefresh()
            }
        }
    }

    override fun onRefresh(refreshLayout: View) {
        requestSymbolQuotation()
        refreshFragments()
    }

    /**
     * The request tag joins the stock key with the pager position, so the same stock at positions
     * 0 and 3 gets different tags; index and block stocks also request up/down counts, whose
     * answer ends the refresh spinner.
     */
    private fun requestSymbolQuotation() {
        val stock = SimpleStock(mStock.marketId, mStock.code)
        val requestTag = Stocks.getKey(stock.marketId, stock.code) + "_" + mPosition
        marketViewModel?.requestSymbolListNew(arrayListOf(stock), getQuoteFields(), requestTag, mPosition)
        if (isIndexOrBlock(stock)) {
            marketViewModel?.requestUpDownNum(mStock.getSimpleStock(), mPosition)
        }
        LogUtils.DEBUG.i(TAG, "requestSymbolQuotation() $mStock")
    }

    /**
     * Subclasses override this to request a different field set.
     */
    open fun getQuoteFields(): List<String> {
        return Fields.A.FULL_SNAPSHOTS
    }

    override fun onResume() {
        super.onResume()
        // Resets the throttle baseline, so market-phase callbacks within a minute after resume do
        // not re-request.
        onResumeTimeBegin = System.currentTimeMillis()
    }

    /**
     * Created on first use per fragment from the activity's provider, and the quote URL is set at
     * that moment.
     */
    private val marketViewModel: MarketQuotationViewModel? by lazy {
        @SuppressLint("FragmentLiveDataObserve") val mMarketViewModel =
            ViewModelProvider(requireActivity()).get(MarketQuotationViewModel::class.java)
        mMarketViewModel.setQuoteUrl(GlobalConfig.quoteUrl)
        mMarketViewModel
    }

    /**
     * The presenter argument is ignored; observers are bound to this fragment's lifecycle, and a
     * symbol answer updates the view only when its code is 0 and its list is non-empty.
     */
    override fun setPresenter(presenter: QuotationContract.IPagerDetailPresenter?) {
        marketViewModel?.symbolLiveData?.observe(
            this,
            Observer { ans: MarketQuotationViewModel.SymbolResultAns ->
                if (ans.code == 0) {
                    if (!ans.list.isNullOrEmpty()) {
                        updateSymbolQuotation(ans.list!!)
                        viewModel.symbol.value = mSymbol // 设置名称等
                    }
                }
                // For index or block stocks the index-service detail is requested after every
                // symbol answer, whatever its code.
                if (isIndexOrBlock(mStock)) {
                    marketViewModel?.requestSymbolDetailByIndexService(mStock.key, mStock)
                }
            })

        marketViewModel?.upDownNumLiveData?.observe(
            this,
            Observer { ans: MarketQuotationViewModel.UpDownNumResultAns ->
                finishRefreshing()
            })
        if (needGetDataCreating) {
            refreshFragments()
        }
    }


    /**
     * Only the first element is used; it is copied into both mStock and mSymbol, and for index or
     * block stocks each answer restarts the polling timer.
     */
    override fun updateSymbolQuotation(list: List<ViewQuotation?>) {
        finishRefreshing()
        if (list.isNotEmpty()) {
            mStock.copy(list[0]!!)
            mSymbol.copy(list[0]!!)
            if (isIndexOrBlock(mStock)) {
                startIndexBlockTimer()
            }
            if (mTitleHandler != null && (mTitleHandler!!.getTitle() == "--" || mTitleHandler!!.getTitle() == "null"
                        || mTitleHandler!!.getTitle()?.trim { it <= ' ' }?.isEmpty() == true)
            ) {
                val stockName =
                    TransferUtils.transferName(mSymbol.name, mSymbol.traditionalName, mSymbol.englishName)
                mTitleHandler?.setTitle(stockName)
            }
            if (mPushTriggerListener != null) {
                mPushTriggerListener!!.onPushTriggered(list[0])
            }
            if (mTriggerListener != null && isChangeTitleCodeContent) {
                changePctTriggered(mTriggerListener!!, mStock)
            }
        }
    }

    /**
     * Any running timer is stopped first, so one timer polls at a time; the -1 arguments and the
     * interval pair are passed through as given.
     */
    private fun startIndexBlockTimer() {
        if (indexBlockTimer != null) {
            indexBlockTimer!!.stop()
        }
        indexBlockTimer = QuotationTimer("index_block_timer", -1, -1) { logId, linkId ->
            if (!isFragmentShown) { // 处在非激活状态
                indexBlockTimer?.stop()
                return@QuotationTimer
            }
            // 处于这些行情状态时跳过本次请求
            if (context is QuotationContract.OnDataProviderListener) {
                val state = (context as QuotationContract.OnDataProviderListener).quotaState
                // Ticks are skipped while the activity reports quota state 2, 5 or 11; other
                // states, or an activity without that interface, poll normally.
                if (state == 2 || state == 5 || state == 11) {
                    return@QuotationTimer
                }
            }
            marketViewModel?.requestSymbolDetailByIndexService(mStock.key, mStock)
        }

        indexBlockTimer!!.setInterval(3000L, 15000)
        indexBlockTimer!!.start()
    }

    private fun finishRefreshing() {
        // Posted through handler rather than run directly; mSwipeRefreshAdapter must already exist
        // when the post runs.
        handler.post(Runnable { mSwipeRefreshAdapter!!.finishRefreshing() })
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun refresh() {
        handler.postDelayed(Runnable {
            try {
                requestSymbolQuotation()
                refreshTrend()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1000)
    }

    /**
     * Only a StockDetailFragment under the DETAIL tag has its trend refreshed.
     */
    private fun refreshTrend() {
        val fragment = childFragmentManager.findFragmentByTag(DETAIL)
        if (fragment is StockDetailFragment) {
            fragment.refreshTrend()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mDrawerHandler.onActivityResult(requestCode, resultCode, data)
    }

    override fun getSymbol(): ViewQuotation? {
        return mSymbol
    }

    /**
     * Both update callbacks are left empty; index data arrives through the market view model
     * instead.
     */
    override fun updateIndexQuotation(result: ViewQuotation?) {
    }

    override fun updateMarketUpDown(upDownNum: ViewUpDownEven?) {
    }

    override fun getFinance(): ViewFinance? {
        return mSymbol
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // 不保存状态
    }

    /**
     * 判断是否为大盘指数或者板块，需要请求相关的接口
     */
    private fun isIndexOrBlock(stock: ViewSimpleStock): Boolean {
        return Stocks.isIndex(stock.marketId) || Stocks.isBlockMarket(stock.marketId)
    }

    override fun onQuoteListPush(list: List<DZQuotePushSnapshots>?, requestCode: Int) {
        // Pushes are dropped while the page is scrolling (see the scroll listener).
        if (isNeedInterceptPush()) { //拦截处理
            return
        }
        if (list.isNullOrEmpty()) {
            return
        }
        val viewSymbol = mutableListOf<ViewQuotation>()
        // Only pushes for the shown stock are kept; each match updates mSymbol and mStock, and
        // pushList is posted even when no item matched.
        for (it in list) {
            val quotation = ViewQuotation.create(it)
            if (mStock.isSameAs(quotation)) {
                viewSymbol.add(quotation)
                mSymbol.copyPush(quotation)
                mStock.copyPush(quotation)
                viewModel.symbol.postValue(mSymbol)
            }
        }
        viewModel.pushList.postValue(viewSymbol)
    }

    override fun onTickListPush(list: List<DZQuoteTick>?, requestCode: Int) {
        // Ticks are forwarded only while the fragment is added; postValue allows this call from a
        // background thread.
        if (!isAdded) { //判断当前Fragment是否加载进来
            return
        }
        viewModel.tickPushList.postValue(list)
    }

    override fun onBrokerSetPush(brokerList: List<DZBrokerQueue>?) {
        if (brokerList.isNullOrEmpty()) {
            return
        }
        // Broker pushes reach the summary child directly, if it implements UpdateBrokerPushView,
        // and also other observers through the view model.
        val viewBroker = brokerList.map {
            ViewBrokerQueue.create(it)
        }
        (childFragmentManager.findFragmentByTag(OTHERS) as? UpdateBrokerPushView)?.updateBrokerPush(viewBroker)
        viewModel.brokerList.postValue(viewBroker)
    }

    /**
     * Read from the app setting on each access, so later branches follow the current pager mode.
     */
    private val isPagerInTabMode
        get() = AppManager.getAppSetting().stockDetailPagerMode === PagerMode.TAB


    /**
     * Shared by onResume and the adapter's needRefresh as the start of the one-minute window.
     */
    private var onResumeTimeBegin = 0L

    override fun notify(data: AbsBusEvent?, resultCode: Int, message: String?) {
        // Only SymbolFlagEvent is handled; its type goes to the detail child.
        if (data is SymbolFlagEvent) {
            (childFragmentManager
                .findFragmentByTag(DETAIL) as? StockDetailFragment)?.setSymbolFlag(data.type)
        }
    }

    override fun setNeedIntercept(needIntercept: Boolean) {
        // Applies the same flag to both the scroll view and the swipe layout, so initLayout must
        // have run.
        scrollView!!.touchInterceptHelper.setNeedIntercept(needIntercept)
        swipeRefreshLayout!!.touchInterceptHelper.setNeedIntercept(needIntercept)
    }

    override fun onScrollingConsumed(isConsumed: Boolean, direction: Int) {
        if (isConsumed) {
            // In state 2 with a positive direction, control returns to the parent and the view is
            // nudged up by 5 dp, for example 15 px at 3x density; any other consumed scroll marks
            // the child as consuming.
            if (touchInterceptStatus == STATUS_ROLL_TOP && direction > 0) {
                post(getRollTopTask)
                scrollView?.smoothScrollBy(0, -UIUtils.dp2px(context, 5f))
            } else {
                touchInterceptStatus = STATUS_CHILD_CONSUME
            }
        } else if (direction < 0) { // 往下滚动
            // An unconsumed negative-direction scroll hands touch to the child only when the tab's
            // stored on-top tag is true.
            val topLayout = view!!.findViewById<FrameLayout>(R.id.other_layout_id)
            if (topLayout.getTag(topLayout.id) == true) {
                // 已经滚到了Tab的顶部
                scrollView?.touchInterceptHelper?.setNeedIntercept(false)
                EventBus.getDefault().post(MessageEvent(28, 0, TAG))
                touchInterceptStatus = STATUS_CHILD_CONSUME
            }
        }
    }

    /**
     * Restores parent interception; posted from onScrollingConsumed rather than run inline.
     */
    private val getRollTopTask = Runnable {
        scrollView?.touchInterceptHelper?.setNeedIntercept(true)
        EventBus.getDefault().post(MessageEvent(28, 1, TAG))
        touchInterceptStatus = STATUS_PARENT_INTERCEPT
    }

    override fun onMessageEvent(msg: MessageEvent?) {
        super.onMessageEvent(msg)
        // The drawer handler sees every message first; type 25 sets state 2, and type 34
        // re-requests the quotation and refreshes both children.
        mDrawerHandler.onMessageEvent(msg)

        if (msg != null && msg.getType() == 25) {
            if (touchInterceptStatus != STATUS_ROLL_TOP) {
                touchInterceptStatus = STATUS_ROLL_TOP
            }
        } else if (msg != null && msg.getType() == 34) {
            requestSymbolQuotation()
            refreshFragments()
            LogUtils.DEBUG.d(TAG, "收到鉴权成功事件！")
        }
    }

    /**
     * Returns the fragment context, which is null while the fragment is detached.
     */
    override fun getViewContext(): Context? {
        return context
    }
}
