/*
 * Runs the watch-list screen. It is a pull-to-refresh scroll view holding an index card, a tab bar
 * of watch-list groups and a ViewSwitcher that flips between an empty-state child fragment (child
 * 0) and a stock-list child fragment (child 1). Groups come from NewOptionalPresenter, or from its
 * cached helper.allGroup, and are turned into tabList; selecting a tab stores groupId and calls
 * requestSymbolListByGroupId, whose results return through an IViewContract made by
 * getViewContract. Quote push subscriptions are rebuilt from the rows visible on screen after each
 * scroll stop or list load, and pushed snapshots go to both the list and the index card. Local
 * broadcasts, EventBus messages and a market-phase cleaner trigger re-queries, and several entry
 * points re-post themselves with a delay until isInitDone is true.
 */
package com.dz.app.main.optional.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.base.BaseStock
import com.dz.app.base.SimpleStock
import com.dz.app.entity.BannerItem
import com.dz.app.entity.BannerType
import com.dz.app.main.market.fragment.IndexCardFragment
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.optional.activity.OptionalEditActivity
import com.dz.app.main.optional.entity.NewOptionalGroup
import com.dz.app.main.optional.entity.OptionalBean
import com.dz.app.main.optional.presenter.IViewContract
import com.dz.app.main.optional.presenter.NewOptionalPresenter
import com.dz.app.main.optional.presenter.NewOptionalViewModel
import com.dz.app.main.optional.presenter.SimpleNewOptionalContract
import com.dz.app.main.optional.widget.AllGroupPopupWindow
import com.dz.app.main.service.viewmodel.BannerViewModel
import com.dz.app.manager.AppManager
import com.dz.app.manager.GlobalConfig
import com.dz.app.manager.TradeManager
import com.dz.app.widget.dialog.DialogManager
import com.dz.common.AppUtil
import com.dz.common.Constant
import com.dz.common.setupCustomTab
import com.dz.common.showImageBanner
import com.dz.common.showIpoSubscribeDialog
import com.velvono.app.MessageEvent
import com.velvono.app.ShadowHeaderLayoutHandler
import com.velvono.app.SwipeRefreshAdapter
import com.velvono.common.BroadcastRegister
import com.velvono.common.IRefresh
import com.velvono.common.OnItemSelectedListener
import com.velvono.quote.CleanContract
import com.velvono.quote.CleanDataBroadcastReceiver
import com.velvono.quote.CleanUnlimitedAdapter
import com.velvono.quote.PushHelper
import com.velvono.quote.QuotePush
import com.velvono.quote.UpdateQuotePushView
import com.velvono.quote.entity.ViewItem
import com.velvono.quote.entity.ViewQuotation
import com.velvono.quote.entity.ViewSimpleStock
import com.velvono.quote.entity2.MarketInfo
import com.velvono.util.CommonUtils
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.ThreadUtils
import com.velvono.util.UIUtils
import com.velvono.widget.NewNestedScrollView
import com.google.android.material.tabs.TabLayout

import dz.app.quote.bean.DZQuotePushSnapshots

import java.util.ArrayList

/**
 * Serves as its own refresh target, broadcast callback and group-id source for OptionalContract;
 * getGroupId reports the id of the group most recently clicked or selected.
 */
class OptionalFragment : BaseFragment(), IRefresh, OnItemSelectedListener<BaseStock>,
    OptionalContract.OnStateCallback,
    OptionalContract.GetGroupIdCallback, BroadcastRegister.Callback {
    private val debugTag = "自选"
    /**
     * Offset saved when scrolling stops; handlerOptionalStockList reuses it to rebuild push
     * subscriptions when the list reloads without a pull-to-refresh.
     */
    private var scrollTop = 0
    private var mViewSwitcher: ViewSwitcher? = null
    private var mScrollView: NewNestedScrollView? = null
    private var mScrollTabView: TabLayout? = null
    private var mOptionalEmptyFragment: OptionalEmptyFragment? = null
    private var mOptionalContentFragment: OptionalContentFragment? = null
    private var mIndexCardFragment: IndexCardFragment? = null
    private var mSwipeRefreshAdapter: SwipeRefreshAdapter? = null
    private var mOptionalGroupRegister: BroadcastRegister? = null
    private var mCleanRegister: CleanDataBroadcastReceiver? = null
    /**
     * Rebuilt on every tab setup and holding only groups whose isShow is set, so a tab position
     * indexes straight into it; each item stores the group id as a string, which onTabSelect
     * converts back to Int.
     */
    private var tabList = arrayListOf<ViewItem>()
    private var mNewPresenter: NewOptionalPresenter? = null
    /**
     * Id of the selected group, starting at 0; negative values are routed in
     * requestSymbolListByGroupId to holdings or market-wide queries instead of a per-group symbol
     * list.
     */
    private var groupId: Int = 0
    private var refreshView: SwipeRefreshLayout? = null
    private var shadowHeaderLayout: LinearLayout? = null
    private var mShadowHeaderHandler: ShadowHeaderLayoutHandler? = null
    /**
     * At most one popup is kept: opening the group list dismisses and replaces it, and message
     * event type 9 dismisses and clears it.
     */
    private var popupWindow: AllGroupPopupWindow? = null
    private var mPushHelper: PushHelper? = null
    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first access, which
     * happens in initData.
     */
    internal val bannerViewModel: BannerViewModel by lazy {
        ViewModelProvider(this).get(BannerViewModel::class.java)
    }
    /**
     * Its symbolListLiveData carries the results of getHoldList, which initData renders as group
     * -5.
     */
    private val tradeHoldOptionalViewModel: NewOptionalViewModel by lazy {
        ViewModelProvider(this).get(NewOptionalViewModel::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_optional
    }

    /**
     * Must run before initData, because the observers set up there use requireView and the child
     * fragments created here. The scroll view is looked up twice by the same id, which is what the
     * CutPasteId suppression covers.
     */
    @SuppressLint("CutPasteId")
    override fun initLayout(rootView: View?) {
        mScrollView = rootView?.findViewById(R.id.optional_nested_scroll_id)
        mScrollTabView = rootView?.findViewById(R.id.item_optional_group_scroll_tab_view_id)
        mViewSwitcher = rootView?.findViewById(R.id.optional_view_switcher_id)

        rootView?.findViewById<NewNestedScrollView>(R.id.optional_nested_scroll_id)
            ?.setOnScrollBottomListener(onScrollBottomListener)
        refreshView = rootView?.findViewById(R.id.swipe_refresh_layout_id)
        val color =
            intArrayOf(
                UIUtils.getColorByAttr(
                    context,
                    R.attr.swipe_refresh_color
                )
            )
        // The refresh callback sets isRefreshing before calling onRefresh so that the next
        // handlerOptionalStockList scrolls back to the top; the run override clears the flag again
        // after the base run.
        mSwipeRefreshAdapter = object :
            SwipeRefreshAdapter(
                refreshView,
                handler,
                IRefresh { v ->
                    isRefreshing = true
                    onRefresh(v)
                },
                color
            ) {
            override fun run() {
                super.run()
                isRefreshing = false
            }
        }
        mIndexCardFragment =
            IndexCardFragment.getInstance(Stocks.getOptionalIndexStocks(), true, 401, true)
        mOptionalEmptyFragment = OptionalEmptyFragment()
        mOptionalContentFragment = OptionalContentFragment()
        // commitAllowingStateLoss does not throw if state has already been saved, and the commit
        // runs asynchronously, so the child fragments are not attached the moment this returns.
        val beginTransaction = childFragmentManager.beginTransaction()
        beginTransaction.add(R.id.optional_index_card_layout_id, mIndexCardFragment!!)
            .add(R.id.optional_empty_stock_layout_id, mOptionalEmptyFragment!!)
            .add(R.id.optionalStockListLayoutId, mOptionalContentFragment!!)
            .commitAllowingStateLoss()
        // The empty-state child is shown until a group or list result switches to child 1.
        mViewSwitcher?.displayedChild = 0
        shadowHeaderLayout = rootView?.findViewById(R.id.shadow_header_layout_id)
        mShadowHeaderHandler = ShadowHeaderLayoutHandler(shadowHeaderLayout)
        // Each state change recomputes the shadow header's top margin. It is optional_tab_height,
        // or optional_has_notice_tab_height while the banner strip is visible, so the pinned
        // header stays below the banner.
        mShadowHeaderHandler?.setOnStateChangeListener { _ ->
            var marginTop: Int = UIUtils.getDimen(
                context, R.dimen.optional_tab_height
            ).toInt()
            val bannerLayout: View? =
                requireView().findViewById(R.id.optional_banner_layout_id)
            if (bannerLayout != null) {
                val bannerHeight: Int = UIUtils.getDimen(
                    context, R.dimen.optional_has_notice_tab_height
                ).toInt()
                marginTop =
                    (if ((bannerLayout.visibility == View.VISIBLE)) (bannerHeight) else (marginTop))
            }
            if (shadowHeaderLayout != null) {
                setShadowHeaderLayoutMarginTop(shadowHeaderLayout!!, marginTop)
            }
        }


        // A marquee only scrolls when the TextView is single-line, selected and focusable;
        // isSelected is set again whenever the banner text changes.
        val tvBanner: TextView = requireView().findViewById(R.id.optional_banner_id)
        tvBanner.ellipsize = TextUtils.TruncateAt.MARQUEE
        tvBanner.setSingleLine()
        tvBanner.isSelected = true
        tvBanner.isFocusable = true
        tvBanner.isFocusableInTouchMode = true


        rootView?.findViewById<View>(R.id.optional_group_more_layout_id)
            ?.setOnClickListener { onShowOptionalGroupClicked() }
        rootView?.findViewById<View>(R.id.optional_editor_layout_id)
            ?.setOnClickListener { onEditOptionalGroupClicked() }
        // The helper is created and given onCreate once per view; afterwards only register and
        // unregister are toggled as the fragment is shown or hidden.
        mPushHelper =
            PushHelper(GlobalConfig.quoteUrl, this, PushHelper.OPTIONALS, 1)
        mPushHelper?.onCreate()
    }

    override fun isFragmentShowOnCreate(): Boolean {
        return true
    }

    /**
     * Clears the registered push subscriptions before unregistering the helper, forwards the
     * hidden state to all three child fragments, then calls cancelAll.
     */
    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        mIndexCardFragment?.onFragmentHidden()
        mPushHelper?.clearAllRegisterPush()
        mPushHelper?.unregister()
        mOptionalContentFragment?.onFragmentHidden()
        mOptionalEmptyFragment?.onFragmentHidden()
        cancelAll()
    }

    /**
     * Stops any leftover refresh spinner, reloads the current group and re-registers the push
     * helper that onFragmentHidden unregistered.
     */
    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        finishRefreshing()
        requestSymbolListByGroupId(groupId)
        mIndexCardFragment?.onFragmentShown()
        mPushHelper?.register()
    }

    override fun onPause() {
        super.onPause()
        cancelAll()
    }

    /**
     * Unregisters both receivers registered in initCleanBroadcast, so each view lifecycle
     * registers them once and releases them once.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mCleanRegister?.let { AppUtil.unregisterLocalBroadcast(myActivity, it) }
        mOptionalGroupRegister?.unregisterLocal()
    }

    override fun initData() {
        tradeHoldOptionalViewModel
            .symbolListLiveData
            .observe(this, Observer {
                // Type 1 only redraws both list columns from data the adapters already hold; any
                // other result is rendered as a fresh list for group -5 through a new view
                // contract.
                if (it.type == 1) {
                    mOptionalContentFragment?.listFragment?.let { listFragment ->
                        listFragment.leftAdapter?.notifyDataSetChanged()
                        listFragment.rightAdapter?.notifyDataSetChanged()
                    }
                } else {
                    getViewContract().run {
                        if (it.code == 0) {
                            // Code 0 with a null or empty list goes to the empty state; code 2018
                            // is rendered as an empty list rather than an error, and any other
                            // code shows the error state.
                            if (it.list.isNullOrEmpty()) {
                                showEmptyOptional(-5)
                            } else {
                                showOptionalList(-5, it.list)
                            }
                        } else if (it.code == 2018) {
                            showOptionalList(
                                -5,
                                emptyList()
                            )
                        } else {
                            showErrorOptional(-5)
                        }
                    }

                }
            })
        // Popup banners are shown with isCheckMoreNeeded set, so confirming or closing the dialog
        // also reports the banner as closed.
        bannerViewModel.popupBanner.observe(this, Observer { banner ->
            banner?.let {
                showBannerDialog(it, true)
            }
        })
        // A null marquee banner hides the strip, which also changes the shadow header margin
        // computed in initLayout.
        bannerViewModel.marqueeBanner.observe(this, Observer { banner ->
            if (banner != null) {
                requireView().findViewById<LinearLayout>(R.id.optional_banner_layout_id)
                    .visibility =
                    View.VISIBLE
                val tvBanner: TextView = requireView().findViewById(R.id.optional_banner_id)
                tvBanner.text = getMarqueeContent(banner.content)
                tvBanner.isSelected = true
                // The click opens the banner as a dialog only while the app setting allows it, and
                // without isCheckMoreNeeded, so closing that dialog does not mark the banner
                // closed.
                tvBanner.setOnClickListener {
                    if (AppManager.getAppSetting().isStatusBannerClickEnable) {
                        showBannerDialog(banner)
                    }
                }
                // Closing hides the strip at once and tells the view model, which receives the
                // banner that was shown.
                requireView().findViewById<View>(R.id.optional_banner_close_id).setOnClickListener {
                    requireView().findViewById<View>(R.id.optional_banner_layout_id).visibility =
                        View.GONE
                    bannerViewModel.closeBanner(context, banner)
                }
            } else {
                requireView().findViewById<View>(R.id.optional_banner_layout_id).visibility =
                    View.GONE
            }
        })
        // The banner list request is delayed 500 ms after init; the presenter and broadcast
        // receivers are set up right after, without waiting for it.
        bannerViewModel.init()
        delayQueryBanner()

        initOptionalPresenter()
        initCleanBroadcast()
    }

    /**
     * 拼接横幅轮滚内容，重复到约两倍屏宽
     */
    private fun getMarqueeContent(content: String): String {

        // Text of 0 to 5 characters is padded with eight spaces only for measuring. The result
        // keeps the original text and appends count more copies, each prefixed by eight spaces.
        var content1 = content
        content1 = if (content1.length in 0..5) {
            "        $content"
        } else {
            content
        }
        var newContent = content
        val width =
            requireView().findViewById<TextView>(R.id.optional_banner_id).paint.measureText(
                content1
            )
        // Number of copies that fill about two screen widths, rounded down: a 1080 px screen and
        // 300 px of measured text give 2160 / 300 = 7.2, so 7 copies are appended.
        val count = ((UIUtils.getScreenRect(context).width() * 2) / width).toInt()
        for (i in 0 until count) {
            newContent += "        $content"
        }
        return newContent
    }


    /**
     * Reloads the selected tab's group; a missing TabLayout counts as position 0 and no selection
     * (-1) skips the reload. The index card is refreshed only if it implements OnRefreshListener.
     */
    override fun onRefresh(refreshLayout: View?) {
        val i = mScrollTabView?.selectedTabPosition ?: 0
        if (i >= 0) {
            onTabSelect(i)
        }
        if (mIndexCardFragment is SwipeRefreshLayout.OnRefreshListener) {
            (mIndexCardFragment as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
    }

    /**
     * Group query results build the tabs on success; on failure the empty state is shown with a
     * toast of the optional string plus the message. Both paths stop the refresh spinner.
     */
    private fun initOptionalPresenter() {
        mNewPresenter =
            NewOptionalPresenter(
                AppManager.getSelfSessionCode(context),
                object : SimpleNewOptionalContract() {
                    override fun onQueryGroup(
                        groupList: List<NewOptionalGroup>,
                        code: Int,
                        msg: String?
                    ) {
                        if (code == 0) {
                            doCreateOptionalGroupTitle(groupList)
                        } else {
                            handlerEmptyOptional()
                            CommonUtils.ignoreToast(
                                context,
                                UIUtils.getString(
                                    context,
                                    R.string.optional
                                ) + ":" + msg
                            )
                        }
                        finishRefreshing()
                    }
                })
        // When the helper already holds groups, no network query is made and the tabs are built
        // from that cache.
        val allGroup = NewOptionalPresenter.helper.allGroup
        if (allGroup.isEmpty()) {
            mNewPresenter?.queryGroup()
        } else {
            LogUtils.DEBUG.d(debugTag, "使用缓存的分组数据")
            ThreadUtils.doSync { doCreateOptionalGroupTitle(allGroup) }
        }
    }


    private fun delayQueryBanner() {
        post({ bannerViewModel.requestBannerList() }, 500)
    }

    /**
     * Entry point that defaults activeLastPosition to false, so callers other than updateGroupTabs
     * always land on the first tab.
     */
    private fun handlerOptionalGroupTitle(
        list: List<NewOptionalGroup>,
        activeLastPosition: Boolean = false
    ) {
        handlerOptionalGroupTitleImpl(list, activeLastPosition)
    }

    private fun handlerOptionalGroupTitleImpl(
        list: List<NewOptionalGroup>?,
        activeLastPosition: Boolean = false
    ) {
        // A null or empty list returns early and leaves the existing tabs and selection unchanged.
        if (list.isNullOrEmpty()) {
            return
        }
        if (isInitDone) {
            tabList.clear()
            // firstPosition counts only the shown groups, so activePosition is the group's tab.
            var firstPosition = 0
            var activePosition = 0
            for (group in list) {
                // Groups -5 and -3 take their labels from string resources; every other group uses
                // its own name, or an empty string when the name is empty.
                val groupName: String? = when (group.id) {
                    -5 -> context.getString(R.string.stock_hold)
                    -3 -> context.getString(R.string.stock_hs)
                    else -> if (TextUtils.isEmpty(group.name)) "" else group.name
                }
                if (group.isShow) {
                    firstPosition++
                    if (groupId == group.id) {
                        activePosition = firstPosition - 1
                    }
                    tabList.add(
                        ViewItem.createItem(
                            groupName.toString(), group.id.toString(), false
                        )
                    )
                }
            }
            // The current group's tab is kept only when activeLastPosition is true; otherwise, or
            // if the position is out of range, tab 0 is used. For shown groups with ids [-5, 7,
            // 12] and groupId 12, activePosition is 2. If groupId is not among the shown groups,
            // activePosition stays 0.
            val targetPosition: Int =
                if (!tabList.isEmpty() && activePosition < tabList.size && activePosition >= 0
                    && activeLastPosition
                ) activePosition else 0
            setupTabs(targetPosition)
        } else {
            // The retry passes no activeLastPosition, so a deferred rebuild always selects the
            // first tab.
            post({ handlerOptionalGroupTitle(list) }, 500)
        }
    }

    /**
     * Clears all tabs and detaches any listener stored in the TabLayout's tag under its own id
     * before new tabs and a new callback are installed. The default tab's group is then loaded
     * directly through onTabSelect.
     */
    private fun setupTabs(defaultPosition: Int) {
        LogUtils.DEBUG.e("setupTabs", "setupTabs(defaultPosition=$defaultPosition, tabList=${tabList.size})")
        mScrollTabView?.removeAllTabs()
        if (mScrollTabView != null && mScrollTabView!!.getTag(mScrollTabView!!.id) is TabLayout.OnTabSelectedListener) {
            mScrollTabView!!.removeOnTabSelectedListener(mScrollTabView!!.getTag(mScrollTabView!!.id) as TabLayout.OnTabSelectedListener)
        }
        val tabs: MutableList<String> = ArrayList()
        for (item in tabList) {
            tabs.add(item.name)
        }
        mScrollTabView?.setupCustomTab(tabs, defaultPosition) {
            onTabSelect(it)
            LogUtils.DEBUG.e("setupTabs", "setupTabs(setupCustomTab=onTabSelect($it))")
        }
        onTabSelect(defaultPosition)
    }

    /**
     * Retries every 200 ms until init is done; this path shows child 0 only and leaves the tabs as
     * they are.
     */
    override fun handlerEmptyOptional() {
        if (isInitDone) {
            displayChild(0)
            LogUtils.DEBUG.d(debugTag, "空自选")
        } else {
            post({ handlerEmptyOptional() }, 200)
        }
    }

    /**
     * Shows the list child first, then builds the tabs, and building them loads the first shown
     * group.
     */
    override fun handlerOptionalGroup(list: List<NewOptionalGroup>) {
        if (isInitDone) {
            displayChild(1)
            handlerOptionalGroupTitle(list)
        } else {
            post({ handlerOptionalGroup(list) }, 200)
        }
    }

    /**
     * Set by the swipe-refresh callback and cleared either after the scroll reset below or when
     * the refresh adapter's run completes.
     */
    var isRefreshing = false
    override fun handlerOptionalStockList(list: List<OptionalBean>, groupId: Int) {
        LogUtils.DEBUG.d(debugTag, "展示自选列表，组ID=" + groupId)

        // After a pull-to-refresh the scroll reset is posted so it runs after the new rows are
        // laid out, and pushes are rebuilt for the top. Otherwise they are rebuilt at the last
        // saved offset; onScrollStopped only logs the offset and reads the visible rows from the
        // live views.
        displayChild(1)
        mSwipeRefreshAdapter?.finishRefreshing()
        if (isRefreshing) {
            post {
                mScrollView?.scrollTo(0, 0)
                onScrollStopped(0)
            }
            isRefreshing = false
        } else {
            onScrollStopped(scrollTop)
        }
    }

    /**
     * Registers two local receivers: the cleaner for market-phase broadcasts, and this fragment
     * for the group and stock actions listed in Constant.
     */
    private fun initCleanBroadcast() {
        mCleanRegister = CleanDataBroadcastReceiver(cleanable)
        AppUtil.registerLocalBroadcast(myActivity, mCleanRegister, *mCleanRegister!!.getActions())
        mOptionalGroupRegister = BroadcastRegister.registerLocal(
            context,
            this,
            *Constant.BROADCAST_GROUP_OPTIONAL_AND_STOCKS
        )
    }

    /**
     * Group-level actions rebuild the tabs from the cached helper groups and keep the current
     * group's tab; stock-level actions reload the current group after a delay. Unknown actions are
     * ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "action.ADD_OPTIONAL_GROUP" -> {// 添加分组
                updateGroupTabs()
            }
            "action.MOVE_OPTIONAL_GROUP" -> {// 分组排序
                updateGroupTabs()
            }
            "action.MOVE_GROUP_OPTIONAL_STOCKS" -> {
                val groupId = getGroupId()
                updateStocks(groupId)
            }
            "action.MOVE_OPTIONAL_STOCKS" -> {// 自选股排序
                val groupId = getGroupId()
                updateStocks(groupId)
            }
            "action.ADD_OPTIONAL_STOCKS" -> {// 添加股票
                val groupId = getGroupId()
                updateStocks(groupId)
            }
            "action.RENAME_OPTIONAL_GROUP" -> {// 重命名分组
                updateGroupTabs()
            }
            "action.DELETE_OPTIONAL_GROUP" -> {// 删除分组
                updateGroupTabs()
            }
            "action.TOP_OPTIONAL_STOCKS" -> {// 置顶股票
                val groupId = getGroupId()
                updateStocks(groupId)
            }
            "action.DELETE_OPTIONAL_STOCKS" -> {// 删除股票
                val groupId = getGroupId()
                updateStocks(groupId)
            }
        }
    }

    /**
     * Uses the helper's cached groups without a network query and passes true so the selected
     * group stays selected if it is still shown.
     */
    private fun updateGroupTabs() {
        handlerOptionalGroupTitle(
            NewOptionalPresenter.helper.allGroup,
            true
        )
    }

    /**
     * Runs 500 ms later. A null id, or an id the helper no longer knows, does nothing. Otherwise
     * the group is reloaded at the current tab position and the scroll view returns to the top.
     */
    private fun updateStocks(groupId: Int?) {
        post({
            if (groupId != null) {
                val newOptionalGroup = NewOptionalPresenter.helper.getGroupById(groupId)
                if (newOptionalGroup != null) {
                    val i = mScrollTabView?.selectedTabPosition ?: 0
                    onGroupClicked(
                        newOptionalGroup.name ?: "",
                        newOptionalGroup.id,
                        i
                    )
                }
            }
        }, 500)
    }

    /**
     * Each access returns a new adapter; the four numeric arguments are passed to
     * CleanUnlimitedAdapter as they are. Every market-phase callback re-queries only while this
     * fragment is shown and not paused.
     */
    private val cleanable: CleanContract.Cleanable
        get() {
            return object : CleanUnlimitedAdapter(
                2,
                8,
                8,
                8
            ) {
                override fun inAfterCallAuctionTimeImpl(
                    context: Context?,
                    mi: MarketInfo?,
                    serverTime: String?
                ) {
                    if (isFragmentShown && !isPaused) {
                        requestQueryGroup()
                    }
                }

                override fun inCallAuctionTimeImpl(
                    context: Context?,
                    mi: MarketInfo?,
                    serverTime: String?
                ) {
                    if (isFragmentShown && !isPaused) {
                        requestQueryGroup()
                    }
                }

                override fun inCleanTimeImpl(
                    context: Context?,
                    mi: MarketInfo?,
                    serverTime: String?
                ) {
                    if (isFragmentShown && !isPaused) {
                        requestQueryGroup()
                    }
                }

                override fun inTradeTimeImpl(
                    context: Context?,
                    mi: MarketInfo?,
                    serverTime: String?
                ) {
                    if (isFragmentShown && !isPaused) {
                        requestQueryGroup()
                    }
                }
            }
        }

    /**
     * A negative groupId re-queries the whole group list, which rebuilds the tabs; zero or above
     * reloads just that group's symbols. Until init is done it retries every 500 ms.
     */
    internal fun requestQueryGroup() {
        if (isInitDone) {
            if (getGroupId() < 0) {
                mNewPresenter?.queryGroup()
            } else if (getGroupId() >= 0) {
                mNewPresenter?.requestSymbolListByGroupId(
                    context,
                    getGroupId(),
                    getViewContract()
                )
            }
        } else {
            post({ requestQueryGroup() }, 500)
        }
    }

    private val onScrollBottomListener: NewNestedScrollView.OnScrollBottomListener
        get() = object : NewNestedScrollView.OnScrollBottomListener {
            // While scrolling, pushes are marked for interception. When the list child is showing,
            // the shadow header source is refreshed from the content fragment on every change so
            // the pinned copy tracks the real header.
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                setNeedInterceptPush(true)
                if (mViewSwitcher != null && mViewSwitcher!!.displayedChild == 1 && mShadowHeaderHandler != null && mOptionalContentFragment != null) {
                    mShadowHeaderHandler!!.setSourceHeaderLayout(
                        mOptionalContentFragment!!.getHeaderLayout(),
                        mOptionalContentFragment!!.getTitleHeight(),
                        mViewSwitcher?.top ?: 0
                    )
                    mShadowHeaderHandler!!.handleShadowHeaderLayout(t, oldt)
                }
            }

            // When scrolling stops, interception is cleared, the offset is saved for later list
            // reloads and the subscriptions are rebuilt; any exception is printed and not
            // rethrown.
            override fun onScrollStopped(view: View, t: Int) {
                try {
                    setNeedInterceptPush(false)
                    scrollTop = t
                    onScrollStopped(t)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    LogUtils.DEBUG.i(debugTag, "自选滚动结束")
                }
            }

            override fun onScrollBottom(
                view: View,
                l: Int,
                t: Int,
                oldl: Int,
                oldt: Int
            ) {
            }
        }

    /**
     * 滚动停止时，回调
     */
    private fun onScrollStopped(t: Int) {
        try {
            LogUtils.DEBUG.v("自选>滚动停止", "t=$t")
            doAddPushList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only FrameLayout.LayoutParams are changed; a header placed in any other parent keeps its
     * margin.
     */
    private fun setShadowHeaderLayoutMarginTop(shadowHeaderLayout: LinearLayout, top: Int) {
        val layoutParams = shadowHeaderLayout.layoutParams
        if (layoutParams is FrameLayout.LayoutParams) {
            layoutParams.topMargin = top
            shadowHeaderLayout.layoutParams = layoutParams
        }
    }

    /**
     * Each call returns a new contract object; every path stops the refresh spinner, and the error
     * path falls back to index-only push subscriptions.
     */
    private fun getViewContract(): IViewContract {
        return object : IViewContract {
            override fun showErrorOptional(groupId: Int) {
                finishRefreshing()
                mOptionalContentFragment?.showErrorOptional(groupId)
                doAddPushListOnlyIndex()
            }

            override fun showOptionalList(groupId: Int, list: List<OptionalBean>?) {
                finishRefreshing()
                // With no TabLayout or no selected tab, the result goes to the empty-state path. A
                // non-empty list is shown and pushes are rebuilt 500 ms later, after layout. An
                // empty list updates the view only for group -5 and otherwise leaves the previous
                // rows on screen.
                if (mScrollTabView?.selectedTabPosition ?: -1 != -1) {
                    if (!list.isNullOrEmpty()) {
                        mOptionalContentFragment?.showOptionalList(groupId,list)
                        post({ doAddPushList() }, 500)
                    } else {
                        if (groupId == -5)
                            mOptionalContentFragment?.showEmptyOptional(groupId)
                    }
                } else {
                    doShowOptionalEmpty(groupId)
                }
            }

            override fun showEmptyOptional(groupId: Int) {
                doShowOptionalEmpty(groupId)
            }
        }
    }

    /**
     * Posted so that callers on any thread stop the spinner on the handler's thread.
     */
    private fun finishRefreshing() {
        post {
            mSwipeRefreshAdapter?.finishRefreshing()
        }
    }

    /**
     * Chooses the child: a group id above 1 that is not the first default group keeps the list
     * child; group -5 shows it only when logged in to trading; anything else shows child 0. For
     * example, id 3 (not the default) gives 1, -5 while logged out gives 0, and 0 gives 0.
     */
    private fun doShowOptionalEmpty(groupId: Int) {
        post(Runnable {
            finishRefreshing()
            mOptionalContentFragment?.showEmptyOptional(groupId)
            val optionalGroup = NewOptionalPresenter.helper.getGroupById(groupId)
            var optGroup = false
            if (optionalGroup != null) {
                optGroup = optionalGroup.isFirstDefaultGroup
            }
            if (groupId > 1 && !optGroup) {
                displayChild(1)
            } else {
                val isLogin = TradeManager.isTradeLogin()
                displayChild(
                    if (groupId == -5 && isLogin) 1 else 0
                )
            }
            doAddPushListOnlyIndex()
        })
    }

    override fun isNeedEventBus(): Boolean {
        return true
    }

    override fun onMessageEvent(event: MessageEvent?) {
        when (event?.type) {
            2 -> {
                if (event.what == 103) {//登录成功刷新持仓
                    // Passes whether the login event's pageTag is "optional_hold", then clears the
                    // event so it is handled only once.
                    tradeHoldOptionalViewModel.getHoldList(AppManager.getLoginEvent().pageTag == "optional_hold")
                    AppManager.getLoginEvent().clearEvent()
                } else {
                    // The session code is refreshed before re-querying groups so the query uses
                    // the new login.
                    mNewPresenter?.sessionCode = AppManager.getSelfSessionCode(context)
                    mNewPresenter?.queryGroupOnLogin()
                    LogUtils.DEBUG.d("自选内容", "登录成功，更新分组！")
                    bannerViewModel.checkChangeAccount()
                }
            }
            27 -> {
                mNewPresenter?.queryGroup()
            }
            21 -> {
                mNewPresenter?.queryGroup()
            }
            9 -> {
                if (popupWindow != null) {
                    popupWindow!!.dismiss()
                    popupWindow = null
                }
            }
            20 -> {
                requestSymbolListByGroupId(groupId)
            }
            34 -> {
                LogUtils.DEBUG.d(debugTag, "自选收到鉴权成功事件")
                onRefresh(null)
            }
        }

    }

    /**
     * Posted so handlerOptionalGroup, and its own retry check, runs on the handler rather than
     * inside the presenter's callback.
     */
    private fun doCreateOptionalGroupTitle(list: List<NewOptionalGroup>) {
        post { handlerOptionalGroup(list) }
    }

    /**
     * Zero or above asks the presenter for that group's symbols. -5 first shows the empty state
     * and then, if logged in to trading, fetches holdings, whose result arrives through
     * symbolListLiveData. -3, -2, -1 and -6 query whole markets by the codes listed. Any other
     * negative id does nothing.
     */
    private fun requestSymbolListByGroupId(groupId: Int) {
        if (groupId >= 0) {
            mNewPresenter?.requestSymbolListByGroupId(context, groupId, getViewContract())
        } else {
            when (groupId) {
                -5 -> {
                    getViewContract().showEmptyOptional(groupId)
                    if (TradeManager.isTradeLogin()) {
                        tradeHoldOptionalViewModel.getHoldList()
                    }
                }
                -3 -> {
                    val ss = arrayOf<String>(
                        "SZMK",
                        "SHMK"
                    )
                    mNewPresenter?.requestSymbolListByBigMarkets(
                        groupId, ss, getViewContract()
                    )
                }
                -2 -> {
                    val ss2 = arrayOf<String>("USA")
                    mNewPresenter?.requestSymbolListByBigMarkets(
                        groupId, ss2, getViewContract()
                    )
                }
                -1 -> {
                    val ss2 = arrayOf<String>("HKEX")
                    mNewPresenter?.requestSymbolListByBigMarkets(
                        groupId, ss2, getViewContract()
                    )
                }
                -6 -> {
                    val ss2 = arrayOf<String>("ALL")
                    mNewPresenter?.requestSymbolListByBigMarkets(
                        groupId, ss2, getViewContract()
                    )
                }
            }
        }
    }

    /**
     * Dispatches on banner type. isCheckMoreNeeded is true only for popup banners, and only then
     * is closeBanner called when the dialog finishes. A subscription hint without obj shows
     * nothing and is just closed. Other types are ignored.
     */
    private fun showBannerDialog(banner: BannerItem, isCheckMoreNeeded: Boolean = false) {
        val type = banner.type
        if (type == BannerType.TEXT.type) {
            post {
                DialogManager.showTextConfirmDialog(
                    context,
                    banner.content,
                    banner.title,
                    getString(R.string.text_dialog_confirm),
                    true
                ) { _, _, _ ->
                    if (isCheckMoreNeeded) {
                        bannerViewModel.closeBanner(
                            context,
                            banner
                        )
                    }
                }
            }
        } else if (type == BannerType.IMAGE.type) {
            showImageBanner(this, banner) {
                if (isCheckMoreNeeded) {
                    bannerViewModel.closeBanner(context, banner)
                }
            }
        } else if (type == BannerType.SUBSCRIPTION_HINT.type) {
            if (banner.obj != null) {
                showIpoSubscribeDialog(context, banner) {
                    if (isCheckMoreNeeded) {
                        bannerViewModel.closeBanner(context, banner)
                    }
                }
            } else if (isCheckMoreNeeded) {
                bannerViewModel.closeBanner(context, banner)
            }
        }
    }

    /**
     * Child visibility is passed on only while this fragment is shown, so hidden children are not
     * told they are shown.
     */
    private fun displayChild(index: Int) {
        mViewSwitcher?.displayedChild = index
        if (isFragmentShown) {
            if (index == 0) {
                mOptionalEmptyFragment?.onFragmentShown()
                mOptionalContentFragment?.onFragmentHidden()
            } else {
                mOptionalEmptyFragment?.onFragmentHidden()
                mOptionalContentFragment?.onFragmentShown()
            }
        }
    }

    /**
     * Lists only shown groups in helper order, the same filter tabList uses, so the position read
     * from the clicked view's tag matches a tab index. The group is loaded first and the matching
     * tab is selected after.
     */
    private fun onShowOptionalGroupClicked() {
        popupWindow?.dismiss()
        popupWindow = null
        popupWindow = AllGroupPopupWindow()
        val allGroup = arrayListOf<NewOptionalGroup>()
        val groups = NewOptionalPresenter.helper.allGroup.toMutableList()
        for (group in groups) {
            if (group.isShow) {
                allGroup.add(group)
            }
        }
        popupWindow!!.show(context, groupId, allGroup, View.OnClickListener { vp ->
            val position = NumberUtils.toInt(vp.tag.toString())
            val group = allGroup[position]
            onGroupClicked(group.name ?: "", group.id, position)
            scrollToTarget(position)
        })
    }

    private fun onEditOptionalGroupClicked() {
        // Assumes the fragment's context is an Activity; the current group id is passed to the
        // editor.
        OptionalEditActivity.start(context as Activity, getGroupId())
    }

    /**
     * Out-of-range positions, including -1, are ignored.
     */
    private fun onTabSelect(position: Int) {
        val action = if (position >= 0 && position < tabList.size) tabList[position] else null
        if (action != null) {
            onGroupClicked(action.name, action.id.toInt(), position)
        }
    }

    /**
     * Stores the id before requesting, so getGroupId and later reloads see the new group; the
     * scroll view then returns to the top.
     */
    private fun onGroupClicked(groupName: String, groupId: Int, position: Int) {
        this@OptionalFragment.groupId = groupId
        requestSymbolListByGroupId(groupId)
        mScrollView?.scrollTo(0, 0)
    }


    private fun scrollToTarget(position: Int) {
        mScrollTabView?.getTabAt(position)?.select()
    }

    override fun onItemSelected(view: View?, t: BaseStock?, position: Int) {

    }

    override fun getGroupId(): Int {
        return groupId
    }

    /**
     * Subscribes only the index stocks: register is used while the list adapter still has rows,
     * and clearAndRegister when it is empty or missing.
     */
    private fun doAddPushListOnlyIndex() {
        val count = if (mOptionalContentFragment?.listFragment?.rightAdapter == null) 0 else
            mOptionalContentFragment?.listFragment?.rightAdapter!!.count
        val stocks = arrayListOf<ViewSimpleStock>()
        val indexStocks = Stocks.getOptionalIndexStocks()
        stocks.addAll(indexStocks)
        if (count > 0) {
            mPushHelper?.register(stocks, mPushReceiver)
        } else {
            mPushHelper?.clearAndRegister(stocks, mPushReceiver)
        }
    }

    /**
     * A null list is ignored; otherwise each snapshot is converted once, and the same list goes to
     * the stock list and the index card, each only if it implements UpdateQuotePushView.
     */
    private val mPushReceiver: QuotePush = object : QuotePush {
        override fun onQuoteListPush(list: List<DZQuotePushSnapshots>?, requestCode: Int) {
            val quoteList = arrayListOf<ViewQuotation>()
            if (list != null) {
                for (it in list) {
                    quoteList.add(ViewQuotation.create(it))
                }
                val listFragment =
                    mOptionalContentFragment?.listFragment as? UpdateQuotePushView
                listFragment?.updatePushList(quoteList)
                val indexFragment = mIndexCardFragment as? UpdateQuotePushView
                indexFragment?.updatePushList(quoteList)
            }
        }
    }

    /**
     * Skips the work when the list fragment is missing or paused. It subscribes rows from start up
     * to, not including, end, stopping at the list size. The finally block adds the index stocks
     * and re-registers even if reading rows throws.
     */
    private fun doAddPushList() {
        val listFragment = mOptionalContentFragment?.listFragment
        if (listFragment == null || listFragment.isPaused) {
            return
        }
        val list = listFragment.rightAdapter.list
        val headLayout = listFragment.headerLayout
        val listView = listFragment.rightListView
        val itemHeight = listFragment.itemHeight
        val pos = getVisiblePositions(headLayout, listView, itemHeight)
        val end = pos[1]
        val stocks = arrayListOf<ViewSimpleStock>()
        try {
            val size = list.size
            for (i in pos[0] until end) {
                if (i < size) {
                    stocks.add(SimpleStock(list[i].marketId, list[i].code))
                } else {
                    break
                }
            }
        } catch (e: Exception) {
            LogUtils.ERROR.e(debugTag, "获取自选推送股票异常：$e")
        } finally {
            val indexStocks = Stocks.getOptionalIndexStocks()
            stocks.addAll(indexStocks)
            mPushHelper?.clearAndRegister(stocks, mPushReceiver)
        }
    }


    /**
     * clipTop is the bottom of the header, or of the shadow header while it is visible; the bottom
     * edge is the refresh view's bottom, or the screen height. With clipTop 400, list top 100 and
     * itemHeight 60, start is 300 / 60 = 5. A bottom of 1920 gives clipHeight 1520 and 25 whole
     * rows with 20 px left over, so end is 5 + 25 + 1 = 31. An itemHeight of 0 returns [0, 0], so
     * no rows are subscribed.
     */
    private fun getVisiblePositions(
        headLayout: View, listView: View, itemHeight: Int
    ): IntArray {
        val positions = intArrayOf(0, 0)
        if (itemHeight == 0) {
            return positions
        }
        var topView = headLayout
        val shadowHeaderLayout = shadowHeaderLayout
        if (shadowHeaderLayout != null && shadowHeaderLayout.visibility == View.VISIBLE) {
            topView = shadowHeaderLayout
        }
        val clipTop = getViewTopLocation(topView) + topView.height
        val refreshView = this@OptionalFragment.refreshView
        val screenHeight = if (refreshView != null) getViewTopLocation(
            refreshView
        ) + refreshView.height else UIUtils.getScreenRect(
            context
        ).height()
        val viewTop = getViewTopLocation(listView)
        var start = 0
        if (viewTop < clipTop) {
            start = (clipTop - viewTop) / itemHeight
        }
        val clipHeight = screenHeight - clipTop
        val visibleSize = clipHeight / itemHeight
        var end = start + visibleSize
        if (itemHeight * visibleSize < clipHeight) {
            end++
        }
        positions[0] = start
        positions[1] = end
        return positions
    }

    /**
     * Returns the view's y position on screen, so every value compared in getVisiblePositions uses
     * the same screen coordinates.
     */
    private fun getViewTopLocation(viewOnTop: View): Int {
        val location = IntArray(2)
        viewOnTop.getLocationOnScreen(location)
        return location[1]
    }
}
