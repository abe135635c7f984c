/*
 * Builds and drives a stock's order-book panels: a buy/sell panel for US or HK stocks, an HK
 * broker-queue panel at level 2, and a delay or no-permission notice panel, all stacked in one
 * vertical content layout. initLayout creates the panels through initTabHandler and TabFactory,
 * hooks scrolling and schedules a visibility check 500 ms later. initData subscribes to the
 * activity-scoped view models, so snapshot, push and broker data fan out to whichever handlers
 * exist. The listeners handed to the panels allow updates only while the fragment is shown, not
 * paused, the panel is on screen and no scroll is under way. Quote-tip changes and event 31 re-run
 * the permission check, which swaps notice panels for real ones.
 */
package com.dz.app.main.market.fragment.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.main.market.presenter.QuotationContract;
import com.dz.app.main.market.presenter.StockDetailViewModel;
import com.dz.app.main.market.util.ScrollCallbackHelper;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.UpdateStatusListener;
import com.dz.app.main.service.viewmodel.UserViewModel;
import com.dz.app.main.web.presenter.ScrollEventConsumeListener;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.manager.Level;
import com.velvono.app.MessageEvent;
import com.velvono.common.Callback;
import com.velvono.quote.Const;
import com.velvono.quote.QuotationUpdateView;
import com.velvono.quote.UpdateBrokerPushView;
import com.velvono.quote.UpdateQuotePushView;
import com.velvono.quote.entity.ViewBrokerQueue;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.util.LogUtils;
import com.velvono.widget.NewNestedScrollView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 行情界面切换和盘口
 */
public class TeletextFragment extends AbsCommonStockFragment implements QuotationUpdateView, UpdateQuotePushView, UpdateBrokerPushView, Callback {

    /**
     * Tags passed to TabFactory; -1 falls to its default branch, which builds a
     * NoPermissionTabHandler only when the app setting shows the quote-level upgrade, and
     * otherwise yields null.
     */
    private static final int UI_TYPE_NO_PERMISSION = -1;
    private static final int UI_TYPE_HK_BS = 0;
    private static final int UI_TYPE_HK_BROKER = 1;
    private static final int UI_TYPE_US_BS = 2;

    /**
     * A single reused holder: updateView copies each incoming quotation into it, so a delayed
     * refresh posted earlier still renders the newest data.
     */
    private final ViewQuotation mSymbol = ViewQuotation.Companion.create(new Const.QuoteSnapshots());
    private LinearLayout mTeletextContentLayout;
    //美股单独处理盘口
    private AbsTeletextTabHandler<?> mBuySellHandler;
    private AbsTeletextTabHandler<?> mUSBuySellHandler;
    /**
     * The HK delay notice added after the main panel; set only by initTabHandler's delay branch
     * and cleared in checkQuoteRightChanged once the delay no longer applies.
     */
    private AbsTeletextTabHandler<?> mBuySellNoPermissionHandler;
    private BrokerTeletextTabHandler mBrokerHandler;

    //盘口内容的滚动视图
    private NewNestedScrollView scrollView;
    //父Fragment的滚动事件消费监听
    private ScrollEventConsumeListener scrollConsumeListener;

    private UserViewModel userViewModel;
    private StockDetailViewModel detailViewModel;
    /**
     * Caches the level and supplier text; filled by the first initTabHandler call and compared in
     * the observer in initData to detect permission changes.
     */
    private String quoteTips = "";

    /**
     * 是否显示买卖盘
     */
    private boolean isBsVisible = true;
    /**
     * 是否显示买卖经纪
     */
    private boolean isBrokerVisible = true;

    /**
     * 行情级别发生变化，更新UI布局
     */
    private void checkQuoteRightChanged() {
        // At most one branch runs: a US no-permission panel is replaced once the US delay ends, an
        // HK no-permission panel is replaced once BMP no longer applies, or the HK delay notice is
        // removed. initTabHandler appends each new view, so a replacement sits after any children
        // that remain.
        Level level = GlobalConfig.INSTANCE.getLevelObject();
        int marketId = mStock.marketId;
        if (mUSBuySellHandler != null && mUSBuySellHandler instanceof NoPermissionTabHandler
                && Stocks.isUSMarket(marketId) && !level.isUSADelay(marketId)) {
            mTeletextContentLayout.removeView(mUSBuySellHandler.getView());
            mUSBuySellHandler = initTabHandler(UI_TYPE_US_BS);
        } else if (mBuySellHandler != null && mBuySellHandler instanceof NoPermissionTabHandler
                && Stocks.isHKMarket(marketId) && !level.isHKBMP(marketId)) {
            mTeletextContentLayout.removeView(mBuySellHandler.getView());
            mBuySellHandler = initTabHandler(UI_TYPE_HK_BS);
        } else if (mBuySellNoPermissionHandler != null
                && Stocks.isHKMarket(marketId) && !level.isHKDelay(marketId) && !level.isHKBMP(marketId)) {
            //港股动态权限变化
            //移除延时提示
            mTeletextContentLayout.removeView(mBuySellNoPermissionHandler.getView());
            mBuySellNoPermissionHandler = null;
            //重新设置档位
            if (mBuySellHandler != null) {
                mBuySellHandler.levelChoiceHandler.initLevel();
                // With the delay notice gone, the level choice is re-initialised and switched to
                // "10".
                mBuySellHandler.levelChoiceHandler.switchLevel("10");
            }
            // The broker panel is only created when the market reports HK level 2.
            if (Stocks.isHKMarket(marketId) && level.isHKLevel2(marketId)) {
                mBrokerHandler = (BrokerTeletextTabHandler) initTabHandler(UI_TYPE_HK_BROKER);
            }
        }
    }

    /**
     * Both listeners take the quote status from the host activity; they differ only in which
     * visibility flag gates updates.
     */
    private final UpdateStatusListener bsStatusListener = new UpdateStatusListener() {
        @Override
        public int getQuoteStatus() {
            return getActivityQuoteState();
        }

        @Override
        public boolean isUpdateEnable() {
            return isBsUpdateAllow();
        }
    };

    private final UpdateStatusListener brokerStatusListener = new UpdateStatusListener() {
        @Override
        public int getQuoteStatus() {
            return getActivityQuoteState();
        }

        @Override
        public boolean isUpdateEnable() {
            return isBrokerUpdateAllow();
        }
    };

    /**
     * Example: if the buy/sell panel was off screen (isBsVisible false) and is now on screen,
     * bsRefresh becomes true and the panel pulls data once. A panel that has not finished init is
     * also told it is visible, whatever its previous state. Both flags start true, so the first
     * check only triggers panels that are not yet initialised.
     */
    private void checkVisibleStatus() {
        // 保存上一次布局的可见性，来判断是否需要主动拉取数据
        boolean bsShow = isBsVisible;
        boolean brokerShow = isBrokerVisible;
        isBsVisible = isBsPanelVisible();
        isBrokerVisible = isBrokerPanelVisible();

        LogUtils.DEBUG.v("买卖盘", "=买卖盘档位模块是否可见=" + isBsVisible);
        LogUtils.DEBUG.v("买卖盘", "=买卖经纪模块是否可见=" + isBrokerVisible);

        //由不可见变为可见时主动拉一次数据
        boolean bsRefresh = false;
        if (!bsShow && isBsVisible) {
            bsRefresh = true;
        }
        // A broker refresh only fires on an off-to-on transition, with no init-done check.
        if (mBuySellHandler != null && (!mBuySellHandler.isInitDone() || bsRefresh)) {
            mBuySellHandler.onViewVisibleToUser();
        }

        if (mUSBuySellHandler != null && (!mUSBuySellHandler.isInitDone() || bsRefresh)) {
            mUSBuySellHandler.onViewVisibleToUser();
        }
        if (!brokerShow && isBrokerVisible) {
            if (mBrokerHandler != null) {
                mBrokerHandler.onViewVisibleToUser();
            }
        }


    }

    /**
     * 根据国别，创建不同的UI
     */
    private AbsTeletextTabHandler<?> initTabHandler(int uiTag) {
        // The requested tag can be overridden. For a delayed US stock, UI_TYPE_US_BS becomes -1,
        // so the result is a NoPermissionTabHandler or null. The same happens for any HK tag under
        // BMP. The returned handler can be null, and callers store it as is.
        Level level = GlobalConfig.INSTANCE.getLevelObject();
        int marketId = mStock.marketId;
        if (TextUtils.isEmpty(quoteTips)) {
            quoteTips = level.getQuoteLevelAndSupplier(getContext());
        }

        if (Stocks.isUSMarket(marketId) && level.isUSADelay(marketId)) {
            uiTag = UI_TYPE_NO_PERMISSION;
        } else if (Stocks.isHKMarket(marketId) && level.isHKBMP(marketId)) {
            uiTag = UI_TYPE_NO_PERMISSION;
        }

        AbsTeletextTabHandler<?> handler = TabFactory.create(getContext(), uiTag, mStock);
        if (handler != null) {
            setTabHandlerListener(handler);

            //加入Layout
            mTeletextContentLayout.addView(handler.getView());
        }

        // A delayed HK quote gets an extra notice panel after the main one. The method still
        // returns the main handler, and the notice is kept only in mBuySellNoPermissionHandler.
        if (Stocks.isHKMarket(marketId) && level.isHKDelay(marketId)) {
            AbsTeletextTabHandler<?> notificationHandler = TabFactory.create(getContext(), UI_TYPE_NO_PERMISSION, mStock);
            if (notificationHandler != null) {
                setTabHandlerListener(notificationHandler);

                //加入Layout
                mTeletextContentLayout.addView(notificationHandler.getView());
                mBuySellNoPermissionHandler = notificationHandler;
            }
        }
        return handler;
    }

    /**
     * 根据面板类型设置刷新状态监听
     */
    private void setTabHandlerListener(AbsTeletextTabHandler<?> handler) {
        // Notice panels match neither branch, so they receive no update status listener.
        if (handler instanceof BSTeletextTabHandler || handler instanceof USBSTeletextTabHandler) {
            handler.setUpdateStatusListener(bsStatusListener);
        } else if (handler instanceof BrokerTeletextTabHandler) {
            handler.setUpdateStatusListener(brokerStatusListener);
        }
    }

    @Override
    public boolean isNeedEventBus() {
        return true;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_market_stock_detail_teletext;
    }

    @Override
    public boolean isFragmentShowOnCreate() {
        return true;
    }

    @Override
    public void initData() {
        // isBrokerVisible is still true here before the first visibility check, so a broker panel
        // requests its data right away.
        if (mBrokerHandler != null) {
            if (isBrokerVisible) {
                mBrokerHandler.requestBrokerData(mStock.getSimpleStock());
            }
        }

        userViewModel.getQuoteTips().observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String s) {
                // A change counts only when a cached value exists and the new text differs; the
                // cache is updated before the check, so the same text does not trigger twice.
                if (!TextUtils.isEmpty(quoteTips) && !quoteTips.equals(s)) {
                    quoteTips = s;
                    checkQuoteRightChanged();
                }
            }
        });
        //详情界面传递下来的数据推送
        detailViewModel.getSymbol().observe(this, this::updateView);
        // These observers are bound to this fragment's lifecycle and forward to the same methods
        // the push interfaces define.
        detailViewModel.getPushList().observe(this, this::updatePushList);
        detailViewModel.getBrokerList().observe(this, this::updateBrokerPush);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the main and broker panels are closed; the notice panel has no close call here.
        if (mUSBuySellHandler != null) {
            mUSBuySellHandler.close();
        }
        if (mBuySellHandler != null) {
            mBuySellHandler.close();
        }
        if (mBrokerHandler != null) {
            mBrokerHandler.close();
        }
        cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新一次权限
        if (userViewModel != null) {
            // Permission is requested again on every resume.
            userViewModel.getQuotePermission();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the callback added in initLayout, so scroll changes no longer reach nextStep
        // after the view is gone.
        ScrollCallbackHelper.INSTANCE.removeCallback(this);
    }

    @Override
    public void initLayout(final View view) {
        if (view == null) return;
        // Both view models come from the activity scope, so this fragment shares their data with
        // the detail screen.
        detailViewModel = new ViewModelProvider(requireActivity()).get(StockDetailViewModel.class);
        userViewModel = new ViewModelProvider(requireActivity()).get(UserViewModel.class);
        final int marketId = mStock.marketId;
        mTeletextContentLayout = view.findViewById(R.id.teletext_content_layout_id);
        scrollView = view.findViewById(R.id.teletextRootId);

        // The US check here uses isUSStock, while initTabHandler and checkQuoteRightChanged test
        // isUSMarket.
        if (Stocks.isUSStock(marketId)) {
            //美股
            mUSBuySellHandler = initTabHandler(UI_TYPE_US_BS);
        } else {
            mBuySellHandler = initTabHandler(UI_TYPE_HK_BS);
            final Level level = GlobalConfig.INSTANCE.getLevelObject();
            if (Stocks.isHKMarket(marketId) && level.isHKLevel2(marketId)) {
                mBrokerHandler = (BrokerTeletextTabHandler) initTabHandler(UI_TYPE_HK_BROKER);
            }
        }
        // Reaching scrollY 0 posts event 25 and hands scrolling back to the parent. This happens
        // only when scrollConsumeListener was set, which requires a StockSummaryFragment parent.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            //滚动到顶部，交由外部处理
            if (scrollY == 0) {
                if (scrollConsumeListener != null) {
                    EventBus.getDefault().post(new MessageEvent(25));
                    //通知 StockSummaryFragment 消费滚动
                    scrollConsumeListener.onScrollingConsumed(true, 1);
                }
            }
        });
        //父布局是StockSummaryFragment时,需要做特殊处理
        if (getParentFragment() instanceof StockSummaryFragment) {
            // Inside StockSummaryFragment the panel's own scrolling starts disabled; event 28 from
            // "AbsPagerFragment" can switch it on later.
            scrollConsumeListener = ((StockSummaryFragment) getParentFragment()).getScrollConsumeListener();
            //关闭自身的滚动
            scrollView.setScrollEnable(false);
        }

        // 滑动状态变化时，需要重新计算可见性
        ScrollCallbackHelper.INSTANCE.addCallback(this);

        //等待tab初始化后计算可见性
        post(this::checkVisibleStatus, 500);
    }

    /**
     * 买卖盘面板是否在滚动区域内可见
     */
    private boolean isBsPanelVisible() {
        // Child 0 is treated as the buy/sell panel. It counts as visible when its top edge on
        // screen is above the scroll view's bottom: with bottom 1800, a top at 1200 is visible and
        // a top at 1900 is not. A bottom of 0 or less returns false.
        if (mTeletextContentLayout == null) {
            return false;
        }
        View view = mTeletextContentLayout.getChildAt(0);
        boolean visible = false;
        int bottom = ScrollCallbackHelper.INSTANCE.getScrollViewBottom();
        if (view != null && bottom > 0) {
            int[] location = new int[2];
            //获取在整个屏幕内的绝对坐标
            view.getLocationOnScreen(location);
            int viewFirst = location[1];
            //左上角Y轴位置小于底部的下边,即可见
            if (bottom > viewFirst) {
                visible = true;
            }
        }
        return visible;
    }

    /**
     * 经纪面板是否在滚动区域内可见
     */
    private boolean isBrokerPanelVisible() {
        if (mTeletextContentLayout == null) {
            return false;
        }
        // Uses whichever view sits at index 1, with the same top-above-bottom rule; if there is no
        // second child, the result is false.
        View view = mTeletextContentLayout.getChildAt(1);
        boolean visible = false;
        int bottom = ScrollCallbackHelper.INSTANCE.getScrollViewBottom();
        if (view != null && bottom > 0) {
            int[] location = new int[2];
            //获取在整个屏幕内的绝对坐标
            view.getLocationOnScreen(location);
            int viewFirst = location[1];
            //左上角Y轴位置小于底部的下边,即可见
            if (bottom > viewFirst) {
                visible = true;
            }
        }
        return visible;
    }


    @Override
    public void onMessageEvent(@Nullable MessageEvent event) {
        if (event == null) return;
        // Type 28 enables scrolling only when what is 0, type 2 passes a login success to the
        // notice panel if it is a Callback, and type 31 re-runs the permission check.
        switch (event.getType()) {
            case 28:
                if ("AbsPagerFragment".equals(event.getData())) {
                    boolean enable = event.getWhat() == 0;
                    scrollView.setScrollEnable(enable);
                }
                break;
            case 2:
                //登录成功后回调
                if (mBuySellNoPermissionHandler instanceof Callback) {
                    ((Callback) mBuySellNoPermissionHandler).nextStep(0, "login_success");
                }
                break;
            case 31: {
                checkQuoteRightChanged();
                break;
            }
        }
    }

    private boolean isBsUpdateAllow() {
        // Updates are refused during any scroll that ScrollCallbackHelper reports, not only while
        // this panel is off screen.
        return isFragmentShown() && !isPaused() && isBsVisible && !ScrollCallbackHelper.INSTANCE.isScrolling();
    }

    private boolean isBrokerUpdateAllow() {
        return isFragmentShown() && !isPaused() && isBrokerVisible && !ScrollCallbackHelper.INSTANCE.isScrolling();
    }

    private int getActivityQuoteState() {
        // Returns 0 when the host activity does not provide a quote state.
        if (getContext() instanceof QuotationContract.OnDataProviderListener) {
            return ((QuotationContract.OnDataProviderListener) getContext()).getQuotaState();
        }
        return 0;
    }

    //滑动回调，重新计算可见性
    @Override
    public void nextStep(int step, String data) {
        // Called by ScrollCallbackHelper; step and data are ignored and visibility is recomputed.
        checkVisibleStatus();
    }

    @Override
    public void updateView(ViewQuotation obj) {
        mSymbol.copy(obj);
        // Before init is done, rendering is retried once after 500 ms with the shared mSymbol
        // rather than the argument.
        if (isInitDone()) {
            doUpdatingView(mSymbol);
        } else {
            post(() -> doUpdatingView(mSymbol), 500);
        }
    }

    @Override
    public void updatePushList(List<ViewQuotation> datas) {
        //接收推送
        doUpdatePushList(datas, mBuySellHandler);
        doUpdatePushList(datas, mUSBuySellHandler);
        doUpdatePushList(datas, mBrokerHandler);
    }

    private <T> void doUpdatePushList(List<ViewQuotation> datas, AbsTeletextTabHandler<T> handler) {
        if (handler == null) return;
        if (handler instanceof UpdateQuotePushView) {
            ((UpdateQuotePushView) handler).updatePushList(datas);
        }
    }

    @Override
    public void updateBrokerPush(List<ViewBrokerQueue> list) {
        if (mBrokerHandler != null) {
            mBrokerHandler.updateBrokerPush(list);
        }
    }

    private void doUpdatingView(ViewQuotation data) {
        if (mBuySellHandler != null) {
            mBuySellHandler.updateSymbol(data);
        }
        if (mUSBuySellHandler != null) {
            mUSBuySellHandler.updateSymbol(data);
        }
        if (mBrokerHandler != null) {
            mBrokerHandler.updateSymbol(data);
        }
    }

    private static class TabFactory {
        /**
         * Each concrete case inflates its view before returning, so getView() is ready for the
         * caller to add to the layout.
         */
        static AbsTeletextTabHandler<?> create(Context context, int uiTag, BaseStock baseStock) {
            switch (uiTag) {
                case UI_TYPE_US_BS: {
                    AbsTeletextTabHandler<ViewQuotation> handler = new USBSTeletextTabHandler(context, baseStock);
                    handler.inflate(context);
                    return handler;
                }
                case UI_TYPE_HK_BS: {
                    AbsTeletextTabHandler<ViewQuotation> handler = new BSTeletextTabHandler(context, baseStock);
                    handler.inflate(context);
                    return handler;
                }
                case UI_TYPE_HK_BROKER: {
                    AbsTeletextTabHandler<ViewBrokerQueue> handler = new BrokerTeletextTabHandler(context, baseStock);
                    handler.inflate(context);
                    return handler;
                }
                default:
                    if (AppManager.INSTANCE.getAppSetting().isShowQuoteLevelUpgrade()) {
                        AbsTeletextTabHandler<ViewQuotation> handler = new NoPermissionTabHandler(context, baseStock.getSimpleStock());
                        handler.inflate(context);
                        return handler;
                    } else {
                        return null;
                    }
            }

        }

    }
}
