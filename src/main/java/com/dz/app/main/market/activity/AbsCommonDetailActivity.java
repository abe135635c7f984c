/*
 * Shows the detail page for one stock out of a list handed in by the caller, swapping a single
 * tagged content fragment as the user steps left or right through that list. readDataByBundle
 * fills the list and start position from a thread-local cache or the intent extras. initData,
 * which needs that list already set, then clamps the position, builds the push helper and adds the
 * first fragment from the subclass's createFragment. Quote, broker and tick pushes arrive here and
 * go on to the current fragment when it implements the matching push interface, while the last
 * quote state is kept for the US tick timer. Lifecycle callbacks register and drop broadcasts,
 * start and cancel that timer, and keep the bottom optional-stock button in step with the stored
 * optional list.
 */
package com.dz.app.main.market.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dz.app.R;
import com.dz.app.base.BaseFragment;
import com.dz.app.base.BaseStock;
import com.dz.app.base.LightModeActivity;
import com.dz.app.base.SimpleStock;
import com.dz.app.base.SymbolMark;
import com.dz.app.base.wrap.StockDetailWrapData;
import com.dz.app.main.market.chart.helper.ChartUtils;
import com.dz.app.main.market.presenter.QuotationContract;
import com.dz.app.main.market.util.CleanTimer;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.app.main.market.widget.CommonDetailTitleHandler;
import com.dz.app.main.optional.entity.NewOptionalBean;
import com.dz.app.main.optional.presenter.NewOptionalPresenter;
import com.dz.app.main.optional.presenter.SimpleNewOptionalContract;
import com.dz.app.main.search.GlobalSearchActivity;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.dialog.DialogManager;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.dz.common.BUtils;
import com.dz.common.Constant;
import com.dz.common.DzUtilsKt;
import com.dz.common.DzWigetExtKt;
import com.dz.common.ThemeUtil;
import com.velvono.app.AbsBaseFragment;
import com.velvono.app.WrapData;
import com.velvono.common.BroadcastRegister;
import com.velvono.quote.BrokerPush;
import com.velvono.quote.CleanContract;
import com.velvono.quote.CleanDataBroadcastReceiver;
import com.velvono.quote.Fields;
import com.velvono.quote.NewPush;
import com.velvono.quote.Push;
import com.velvono.quote.PushHelper;
import com.velvono.quote.QuotePush;
import com.velvono.quote.TickPush;
import com.velvono.quote.chart.IActivityCallback;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.quote.index.IndexCacheUtils;
import com.velvono.util.CommonUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import dz.app.quote.bean.DZBrokerQueue;
import dz.app.quote.bean.DZQuotePushSnapshots;
import dz.app.quote.bean.DZQuoteTick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbsCommonDetailActivity extends LightModeActivity implements CommonDetailTitleHandler.OnCommonDetailTitleClickListener, View.OnClickListener, NewPush, CleanContract.CleanableCallback, QuotationContract.OnChangePctTriggerListener, QuotationContract.OnPushTriggerListener, QuotationContract.OnChartCircleClickListener, QuotationContract.OnDataProviderListener, IActivityCallback {
    protected static final int BOTTOM_INDEX_0 = 0;
    protected static final int BOTTOM_INDEX_1 = 1;
    /**
     * Tag of the one content fragment; getFragment finds it by this tag, so both the add and the
     * replace must use it.
     */
    public static final String FRAGMENT_CONTENT_TAG = "stock_detail";
    private CleanDataBroadcastReceiver mCleanReceiver;
    /**
     * Size of mStocks taken in initData; the left and right arrows wrap around using this count.
     */
    protected int mCount;
    protected FrameLayout mFragmentLayout;
    protected TextView mItemView0;
    protected TextView mItemView1;
    protected FrameLayout mLayoutItemView0;
    private PushHelper mPushHelper;
    /**
     * Last quote state seen from pushes; read by the US tick timer thread and handed to tick
     * pushes in place of their own flag.
     */
    private int mQuoteState;
    private BroadcastRegister mRegister;
    private BroadcastRegister mScreenRegister;
    protected List<BaseStock> mStocks;
    protected CommonDetailTitleHandler mTitleHandler;
    /**
     * Timer behind the repeating US tick refresh; a new one is built on each start and the old one
     * cancelled first.
     */
    private Timer mUSTickTimer;
    /**
     * Index into mStocks of the stock on screen; after initData it lies in 0..mCount-1 unless the
     * extras gave a negative value.
     */
    protected int mPosition = 0;
    /**
     * Set by onPause and cleared by onResume, so the title and fragment refresh in onResume only
     * runs after a real pause.
     */
    protected boolean isPause = false;
    /**
     * Set by onStop and cleared by onResume, which uses it to register the local receiver again.
     */
    protected boolean isStop = false;
    protected String mPageFrom = "";
    /**
     * Defaults to -1 when the extras lack "method_type"; handed to fragments through
     * StockDetailWrapData.
     */
    protected int mMethodType = -1;
    /**
     * True from the time the US tick timer starts until stopUSTickTimer runs.
     */
    private boolean isUsTickOpen = false;
    protected TextView mQuoteLevelView;
    protected View mRootLayout;

    /**
     * May return null, in which case neither initFragment nor replaceFragmentBy adds anything to
     * the layout.
     */
    protected abstract BaseFragment createFragment(BaseStock baseStock, int i);

    @Override
    public final int getLayoutResource() {
        return R.layout.activity_market_abs_common_detail;
    }

    @Override
    public void notifyMenuChanged(boolean isRecreate) {
    }

    protected abstract void onBottomMenuClicked(View view, int i);

    protected void onScreenOff() {
    }

    protected void onScreenOn() {
    }

    protected abstract void initChildData();

    /**
     * Returns null when no fragment carries the tag or when it is not a BaseFragment.
     */
    public BaseFragment getFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_CONTENT_TAG);
        if (fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    /**
     * Goes through getStockBy, so an out-of-range mPosition yields BaseStock.createEmpty() and not
     * an exception.
     */
    public BaseStock getCurrentItem() {
        return getStockBy(this.mPosition);
    }

    @Override
    public void setCleanable(CleanContract.Cleanable viewClean) {
        CleanDataBroadcastReceiver cleanDataBroadcastReceiver = this.mCleanReceiver;
        if (cleanDataBroadcastReceiver != null) {
            cleanDataBroadcastReceiver.setCleanable(viewClean);
        }
    }

    @Override
    public int getQuotaState() {
        return this.mQuoteState;
    }

    @Override
    public boolean isUsTickTimerOpen() {
        return this.isUsTickOpen;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        readDataByBundle();
    }

    /**
     * The thread-local list wins over the extras. When it is used, the position comes from "arg".
     * Without it, the list comes from "object" and the position from "arg1", which defaults to 0
     * when missing and overrides "arg".
     */
    protected void readDataByBundle() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        ThreadLocal<List<BaseStock>> threadLocal = Constant.STOCKS_CACHE;
        List<BaseStock> list = threadLocal.get();
        // Cleared at once so a later detail page on the same thread cannot pick up this list.
        threadLocal.set(null);
        if (extras != null) {
            this.mPosition = extras.getInt("arg", this.mPosition);
            this.mPageFrom = extras.getString("from", this.mPageFrom);
            this.mMethodType = extras.getInt("method_type", -1);
            if (list == null) {
                list = extras.getParcelableArrayList("object");
                // Example: no cached list, extras with arg=3 and no arg1 gives mPosition 0, not 3.
                this.mPosition = extras.getInt("arg1");
            }
            // Removes the notification channel whose id came with the intent, or -1 when none was
            // given.
            UIUtils.deleteNotificationChannel(this, extras.getInt("notify.id", -1));
        }
        if (list == null) {
            list = new ArrayList<>(1);
        }
        // A single placeholder stock keeps mStocks from ever being empty, so later size and index
        // logic always has one item.
        if (list.size() == 0) {
            list.add(new BaseStock());
        }
        this.mStocks = list;
    }

    protected abstract void initChildView();

    @Override
    public final void initData() {
        this.mCount = this.mStocks.size();
        // Example: 3 stocks and a requested position 5 falls back to 0.
        if (this.mPosition >= this.mCount) {
            this.mPosition = 0;
        }
        this.mPushHelper = new PushHelper(GlobalConfig.INSTANCE.getQuoteUrl(), this, PushHelper.STOCK_DETAIL, 0);
        initFragment();
        // Posted to the UI thread after the fragment transaction is queued. It hides the arrows
        // when there is at most one stock and shows the trade item only for a tradable market.
        runOnUiThread(() -> {
            if (this.mStocks.size() <= 1) {
                this.mTitleHandler.hideLeftRightChangeIcon();
            }
            onPagerChanged(this.mPosition);
            this.mLayoutItemView0.setVisibility(Stocks.isTradableMarket(getCurrentItem().marketId) ? View.VISIBLE : View.GONE);
        });
        initChildData();
    }

    @Override
    protected final void initView() {
        // Subclasses' initChildView runs only after the shared views are looked up, so it may use
        // them.
        View findViewById = findViewById(R.id.top_layout_id);
        this.mRootLayout = findViewById(R.id.stockDetailRootLayoutId);
        this.mQuoteLevelView = (TextView) findViewById(R.id.bottom_level_tip_id);
        this.mTitleHandler = new CommonDetailTitleHandler(findViewById);
        this.mFragmentLayout = (FrameLayout) findViewById(R.id.content_fragment_layout_id);
        this.mItemView0 = (TextView) findViewById(R.id.item0_id);
        this.mItemView1 = (TextView) findViewById(R.id.item1_id);
        this.mLayoutItemView0 = (FrameLayout) findViewById(R.id.layout_item0_id);
        this.mItemView0.setOnClickListener(this);
        this.mItemView1.setOnClickListener(this);
        this.mTitleHandler.setOnCommonDetailTitleClickListener(this);
        findViewById(R.id.search_layout_id).setOnClickListener(this);
        initChildView();
        // Optional add and delete broadcasts refresh the bottom button. A finished trade order
        // refreshes it too and then closes the page.
        this.mRegister = BroadcastRegister.registerLocal(this, (context, intent) -> {
            updateOptionalState();
            if ("trade_order.done".equals(intent.getAction())) {
                finish();
            }
        }, new String[]{"optional.add", "optional.delete", "trade_order.done"});
        // System screen broadcasts are routed to the onScreenOn and onScreenOff hooks, which do
        // nothing unless a subclass overrides them.
        this.mScreenRegister = BroadcastRegister.register(this, (context, intent) -> {
            String action = intent.getAction();
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                onScreenOn();
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                onScreenOff();
            }
        }, new String[]{"android.intent.action.SCREEN_ON", "android.intent.action.SCREEN_OFF", "0123456789"});
        this.mCleanReceiver = new CleanDataBroadcastReceiver();
        // Registered with the actions the receiver reports itself; setCleanable later passes the
        // view to clean through to it.
        AppUtil.registerLocalBroadcast(this, this.mCleanReceiver, this.mCleanReceiver.getActions());
        checkQuoteState();
        IndexCacheUtils.setDefaultSkillsAndRemoveNoPermissionIndex(this, AccountUtil.isLogin(this), AccountUtil.getNewAccount(this));
        // Once laid out, publish the content height if it changed
        this.mRootLayout.postDelayed(() -> {
            int height = this.mFragmentLayout.getHeight();
            AppManager instance = AppManager.INSTANCE;
            // Broadcasts only on a change, so pages that share the stored height are not refreshed
            // for nothing.
            if (instance.getStockDetailContentHeight() != height) {
                instance.setStockDetailContentHeight(height);
                AppUtil.sendLocalBroadcast(this, "action.CONTENT_HEIGHT_CHANGE");
            }
        }, 1000L);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into an ArrayList because putParcelableArrayList needs that type; the keys match
        // the ones readDataByBundle reads.
        ArrayList<BaseStock> stocks = new ArrayList<>(this.mStocks.size());
        stocks.addAll(this.mStocks);
        outState.putInt("arg", this.mPosition);
        outState.putString("from", this.mPageFrom);
        outState.putParcelableArrayList("object", stocks);
    }

    /**
     * For futures the trade code is shown in place of the code when present. An empty name or code
     * becomes "--". The market and trade time id go to CleanTimer. The optional button is
     * refreshed even when no stock is found.
     */
    protected void onPagerChanged(int position) {
        BaseStock stock = getStockBy(position);
        if (stock != null) {
            String code = stock.code;
            if (Stocks.isFutures(stock.marketId) && !TextUtils.isEmpty(stock.tradeCode)) {
                code = stock.tradeCode;
            }
            String name = TransferUtils.transferName(stock.name, stock.twName, stock.enName);
            if (TextUtils.isEmpty(name)) {
                name = "--";
            }
            this.mTitleHandler.setTitle(name);
            this.mTitleHandler.setSubtitle(TextUtils.isEmpty(code) ? "--" : code);
            this.mTitleHandler.setSubtitleVisible(0);
            CleanTimer.getInstance().setMarketId(stock.marketId, stock.tradeTimeId);
        }
        updateOptionalState();
    }

    protected void checkQuoteState() {
        if (this.mQuoteLevelView != null) {
            GlobalConfig instance = GlobalConfig.INSTANCE;
            String levelAndSupplier = instance.getLevelObject().getQuoteLevelAndSupplier(this);
            this.mQuoteLevelView.setText(levelAndSupplier);
            this.mQuoteLevelView.setVisibility(View.VISIBLE);
            // Minimum height follows the font scale: for example a 40 px dimension at scale 1.15
            // becomes 46 px after the int cast.
            this.mQuoteLevelView.setMinHeight((int) (UIUtils.getDimen(this, R.dimen.bottom_level_height) * instance.getFontScale(this)));
        }
    }

    /**
     * Shows the current stock's full translated name in a dialog with a single confirm button.
     */
    @Override
    public void onTitleClicked(View view) {
        BaseStock stock = getCurrentItem();
        if (stock != null) {
            DialogManager.showTextConfirmDialog(this, TransferUtils.transferName(stock), null, "知道了", false, null);
        }
    }

    @Override
    public void onBackClicked(View view) {
        BaseFragment fragment = getFragment();
        if (fragment != null) {
            fragment.onBackClick();
        }
        finish();
        PushHelper pushHelper = this.mPushHelper;
        if (pushHelper != null) {
            pushHelper.clearAllRegisterPush();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.item0_id) {
            onBottomMenuClicked(view, 0);
        } else if (id == R.id.item1_id) {
            onBottomMenuClicked(view, 1);
        } else if (id == R.id.search_layout_id) {
            onSearchClicked(view);
        }
    }

    @Override
    public void onLeftIconClicked(View view) {
        int i = this.mPosition - 1;
        this.mPosition = i;
        if (i < 0) {
            this.mPosition = this.mCount - 1;
        }
        replaceFragmentBy(this.mPosition);
    }

    @Override
    public void onRightIconClicked(View view) {
        int i = this.mPosition + 1;
        this.mPosition = i;
        if (i >= this.mCount) {
            this.mPosition = 0;
        }
        replaceFragmentBy(this.mPosition);
    }

    /**
     * Uses add, not replace, since this runs once from initData when no content fragment is
     * present yet.
     */
    private void initFragment() {
        BaseFragment baseFragment = createFragment(getStockBy(this.mPosition), this.mPosition);
        if (baseFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_fragment_layout_id, baseFragment, FRAGMENT_CONTENT_TAG).commit();
        }
    }

    /**
     * Out-of-range positions are ignored. commitNowAllowingStateLoss swaps the fragment at once,
     * so getFragment and pushes see the new one straight away; the title update is then posted to
     * the UI thread.
     */
    private void replaceFragmentBy(int position) {
        if (this.mStocks != null && this.mStocks.size() > 0 && position >= 0 && position < this.mStocks.size()) {
            BaseStock stock = this.mStocks.get(position);
            BaseFragment baseFragment = createFragment(stock, position);
            if (baseFragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment_layout_id, baseFragment, FRAGMENT_CONTENT_TAG).commitNowAllowingStateLoss();
                runOnUiThread(() -> {
                    onPagerChanged(position);
                    CommonDetailTitleHandler commonDetailTitleHandler = this.mTitleHandler;
                    if (commonDetailTitleHandler != null) {
                        commonDetailTitleHandler.handleStockCode(stock.code);
                    }
                });
            }
        }
    }

    /**
     * Returns an empty stock in place of throwing for a null or empty list or a position out of
     * range.
     */
    public BaseStock getStockBy(int position) {
        return (this.mStocks == null || this.mStocks.size() == 0 || position < 0 || position >= this.mStocks.size()) ? BaseStock.createEmpty() : this.mStocks.get(position);
    }

    /**
     * Posted to the UI thread so the fragment is told it is shown after pending UI work.
     */
    void showFragment() {
        runOnUiThread(() -> {
            AbsBaseFragment baseFragment = getFragment();
            if (baseFragment != null) {
                baseFragment.onFragmentShown();
            }
        });
    }

    @Override
    public void onSearchClicked(View searchLayout) {
        // Passes -1 and this page's hash code to the search screen.
        GlobalSearchActivity.Companion.start(this, -1, hashCode());
    }

    @Override
    public WrapData getWrapData(Class<?> clazz) {
        if (clazz == StockDetailWrapData.class) {
            return new StockDetailWrapData(this.mMethodType, this.mPageFrom);
        }
        return null;
    }

    /**
     * Reuses the intent extras when present and only updates "arg". Otherwise it rebuilds source,
     * method type and the stock list from the current state.
     */
    @Override
    protected Bundle getRestartBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
            extras.putString("from", this.mPageFrom);
            extras.putInt("method_type", this.mMethodType);
            ArrayList<BaseStock> stocks = new ArrayList<>(this.mStocks.size());
            stocks.addAll(this.mStocks);
            extras.putParcelableArrayList("object", stocks);
        }
        extras.putInt("arg", this.mPosition);
        return extras;
    }

    /**
     * Opens the add-to-group dialog for the default all-stocks group and toasts the message
     * returned through its callback.
     */
    private void addToOtherGroup(SimpleStock stock) {
        NewOptionalPresenter.Companion companion = NewOptionalPresenter.Companion;
        int defaultAllGroupId = companion.getHelper().findDefaultAllGroupId();
        companion.getHelper().addOptionalDialog(this, stock.marketId, stock.code, 0, defaultAllGroupId, (code, msg) -> {
            DzUtilsKt.toastOptionalMessage(this, msg);
            LogUtils.DEBUG.d("自选>添加", "code=" + code + ", msg=" + msg);
        });
    }

    protected void setOptionalEnabled(boolean enable) {
        this.mItemView1.setEnabled(enable);
    }

    /**
     * The optional button stays disabled until a presenter callback turns it back on. Callbacks
     * switch to the UI thread because they touch views. The current stock is removed when already
     * stored and added to the default group otherwise.
     */
    protected void doOptionals() {
        setOptionalEnabled(false);
        BaseStock stock = getCurrentItem();
        NewOptionalPresenter presenter = new NewOptionalPresenter(AppManager.INSTANCE.getSelfSessionCode(this), new SimpleNewOptionalContract() {

            @Override
            public void onAddStock(@NotNull List<NewOptionalBean> datas, int errorCode, @Nullable String errorMsg) {
                if (errorCode == 0) {
                    AbsCommonDetailActivity.this.runOnUiThread(() -> {
                        AbsCommonDetailActivity.this.setOptionalEnabled(true);
                        AbsCommonDetailActivity.this.updateOptionalState();
                        DzWigetExtKt.showAddOptionalSuccess(AbsCommonDetailActivity.this.mRootLayout, 0, () -> {
                            // The success action takes the first added item to offer putting it
                            // into another group.
                            NewOptionalBean data = datas.get(0);
                            AbsCommonDetailActivity.this.addToOtherGroup(new SimpleStock(NumberUtils.toInt(data.getMarketCode()), data.getStockCode()));
                            return null;
                        });
                    });
                } else {
                    AbsCommonDetailActivity.this.runOnUiThread(() -> {
                        AbsCommonDetailActivity.this.setOptionalEnabled(true);
                        CommonUtils.toast(BUtils.getApp(), AbsCommonDetailActivity.this.getString(R.string.optional_add_failed));
                    });
                }
            }

            @Override
            public void onDeleteStock(int groupId, @NotNull List<? extends SimpleStock> list, int errorCode, @Nullable String errorMsg) {
                if (errorCode == 0) {
                    AbsCommonDetailActivity.this.runOnUiThread(() -> {
                        AbsCommonDetailActivity.this.setOptionalEnabled(true);
                        AbsCommonDetailActivity.this.updateOptionalState();
                        // On success the delete message is toasted as well, so the user sees the
                        // result either way.
                        DzUtilsKt.toastOptionalMessage(AbsCommonDetailActivity.this, errorMsg);
                    });
                } else {
                    AbsCommonDetailActivity.this.runOnUiThread(() -> {
                        AbsCommonDetailActivity.this.setOptionalEnabled(true);
                        DzUtilsKt.toastOptionalMessage(AbsCommonDetailActivity.this, errorMsg);
                    });
                }
            }
        });
        if (isOptionalAdded()) {
            presenter.deleteStock(-1, stock.getSimpleStock());
        } else {
            presenter.addStock(NewOptionalPresenter.Companion.getHelper().findDefaultAllGroupId(), stock.marketId, stock.code);
        }
    }

    @Override
    public void onStockCodeTriggered(String code) {
        CommonDetailTitleHandler commonDetailTitleHandler = this.mTitleHandler;
        if (commonDetailTitleHandler != null) {
            commonDetailTitleHandler.handleStockCode(code);
        }
    }

    @Override
    public void onTrendClicked(BaseStock stock, int trendType) {
        stopUSTickTimer();
    }

    @Override
    public void onKlineClicked(BaseStock stock, int marketStatus, int period) {
        stopUSTickTimer();
    }

    @Override
    public void onUsTickTimerOpen(BaseStock stock, int trendTitle) {
        if (ChartUtils.isUSTrendTitle(trendTitle)) {
            startUSTickTimer(stock);
        }
    }

    @Override
    public void onOpenOtherAppClicked(View view) {
    }

    private void startUSTickTimer(BaseStock stock) {
        if (Stocks.isUSStock(stock.marketId)) {
            initUSTickTimer(stock);
        }
    }

    /**
     * Cancelling any earlier timer keeps a single one running. The first run comes after 2.5 s and
     * then every 1 s on the timer's own thread, which is why it sends a broadcast in place of
     * touching views.
     */
    private void initUSTickTimer(final BaseStock stock) {
        Timer timer = this.mUSTickTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.isUsTickOpen = true;
        this.mUSTickTimer = new Timer();
        this.mUSTickTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                MarketInfo marketInfo = MarketUtils.get(stock.marketId);
                // Server time from CleanTimer, parsed with the same pattern it is formatted in, is
                // used for the trading-hours check.
                long time = DateTimeUtils.getTime(CleanTimer.getInstance().getServerTime(), "yyyy-MM-dd HH:mm:ss");
                Fields.QuoteFieldHelper quoteFieldHelper = Fields.QuoteFieldHelper;
                // Refresh while the quote is in a session, inside trading hours, or when trading hours are unknown
                if ((quoteFieldHelper.isPostMarket(AbsCommonDetailActivity.this.mQuoteState)
                        || quoteFieldHelper.isPrevMarket(AbsCommonDetailActivity.this.mQuoteState)
                        || quoteFieldHelper.isTrading(AbsCommonDetailActivity.this.mQuoteState)
                        || (marketInfo != null && !marketInfo.noTradeTimeData() && marketInfo.isTradeTime(time))
                        || marketInfo == null || marketInfo.noTradeTimeData())
                        && AbsCommonDetailActivity.this.mActivity != null && !AbsCommonDetailActivity.this.mActivity.isFinishing()) {
                    // Also needs the page still alive, so a finishing page stops sending refreshes
                    // before the timer is cancelled.
                    AppUtil.sendLocalBroadcast(AbsCommonDetailActivity.this.mActivity, "refresh_us_tick");
                }
            }
        }, 2500L, 1000L);
        LogUtils.DEBUG.d("个股详情", "[竖屏]初始化美股分笔定时器");
    }

    /**
     * Swaps the icon and label between add and remove based on whether the current stock is in the
     * optional list.
     */
    protected void updateOptionalState() {
        boolean isOptionalAdded = isOptionalAdded();
        Drawable drawable = UIUtils.getDrawableByAttr(this, isOptionalAdded ? R.attr.optional_stock_details_reduce_iv : R.attr.optional_stock_details_add_iv);
        this.mItemView1.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        this.mItemView1.setText(isOptionalAdded ? R.string.optional_delete_optional : R.string.optional);
    }

    protected boolean isOptionalAdded() {
        BaseStock stock = getCurrentItem();
        // Looks the stock up by market id and code in the shared optional helper, not through a
        // network call.
        return stock != null && NewOptionalPresenter.Companion.getHelper().exist(stock.marketId, stock.code);
    }

    private void stopUSTickTimer() {
        // Clearing the flag first lets isUsTickTimerOpen report closed even when no timer was ever
        // built.
        this.isUsTickOpen = false;
        Timer timer = this.mUSTickTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again so a list cached by a page that was opened and then left cannot leak into
        // the next one.
        Constant.STOCKS_CACHE.set(null);
        checkQuoteState();
        // Marks the app as resumed after a pause, then reloads the title, optional state and
        // fragment.
        if (this.isPause) {
            this.isPause = false;
            Constant.setActivityResumeAfterPause(true);
            onPagerChanged(this.mPosition);
            showFragment();
        }
        if (this.isStop) {
            this.isStop = false;
            BroadcastRegister broadcastRegister = this.mRegister;
            // The isRegistered check avoids registering twice when onStop did not drop the
            // receiver.
            if (broadcastRegister != null && !broadcastRegister.isRegistered()) {
                this.mRegister.registerLocal();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isPause = true;
    }

    @Override
    protected void onStop() {
        // Stops the US refresh and drops the local receiver while hidden; onResume registers it
        // again.
        super.onStop();
        this.isStop = true;
        stopUSTickTimer();
        BroadcastRegister broadcastRegister = this.mRegister;
        if (broadcastRegister != null && broadcastRegister.isRegistered()) {
            this.mRegister.unregisterLocal();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache, drops all three receivers and cancels the timer so nothing outlives
        // the page.
        Constant.STOCKS_CACHE.set(null);
        this.mRegister.unregisterLocal();
        this.mScreenRegister.unregister();
        stopUSTickTimer();
        AppUtil.unregisterLocalBroadcast(this, this.mCleanReceiver);
    }

    @Override
    public void onChangePctTriggered(String symbol, String price, int change_pct) {
        if (this.mTitleHandler != null) {
            runOnUiThread(() -> this.mTitleHandler.handlePriceAndChangePct(symbol, price, change_pct));
        }
    }

    /**
     * Returns the current fragment as a Push, or null when it does not implement it.
     */
    private Push getPush() {
        BaseFragment baseFragment = getFragment();
        if (baseFragment instanceof Push) {
            return (Push) baseFragment;
        }
        return null;
    }

    @Override
    public void onQuoteListPush(@Nullable List<? extends DZQuotePushSnapshots> dataList, int flag) {
        Push push = getPush();
        if (dataList != null) {
            for (DZQuotePushSnapshots data : dataList) {
                if (data != null) {
                    int i = data.quote_state;
                    if (i != 0) {
                        this.mQuoteState = i;
                    }
                }
                if (data != null && Fields.QuoteFieldHelper.isUSStock(data.market_id)) {
                    LogUtils.DEBUG.d("AbsCommonDetail", "now=" + data.now + ", prev_now=" + data.prev_now);
                }
            }
        }
        if (push instanceof QuotePush) {
            ((QuotePush) push).onQuoteListPush(dataList, flag);
        }
    }

    @Override
    public void onBrokerSetPush(@Nullable List<? extends DZBrokerQueue> dataList) {
        Push push = getPush();
        if (push instanceof BrokerPush) {
            ((BrokerPush) push).onBrokerSetPush(dataList);
        }
    }

    @Override
    public void onTickListPush(@Nullable List<? extends DZQuoteTick> dataList, int flag) {
        // Hands tick pushes the stored quote state in place of the incoming flag.
        Push push = getPush();
        if (push instanceof TickPush) {
            ((TickPush) push).onTickListPush(dataList, this.mQuoteState);
        }
    }

    @Override
    public void onPushTriggered(ViewQuotation symbol) {
        LogUtils.DEBUG.i("个股详情", "symbol=" + symbol);
        BaseStock baseStock = getCurrentItem();
        if (baseStock != null) {
            this.mQuoteState = symbol.getQuoteState();
            initPush(baseStock);
            if (baseStock.isSameAs(symbol) && Stocks.isUSEtf(symbol.getMarketId(), symbol.getSymbolFlag())) {
                runOnUiThread(() -> this.mLayoutItemView0.setVisibility(View.VISIBLE));
            }
        }
        String title = this.mTitleHandler.getTitle();
        // When the title is still a placeholder and the symbol matches the current stock, the
        // stock copies the symbol's fields and its name fills the title.
        if ((TextUtils.equals("--", title) || TextUtils.isEmpty(title)) && baseStock != null && baseStock.isSameAs(symbol)) {
            baseStock.copy(symbol);
            this.mTitleHandler.setTitle(TransferUtils.transferName(symbol.getName(), symbol.getTraditionalName(), symbol.getEnglishName()));
        }
    }

    private void initPush(BaseStock stock) {
        PushHelper pushHelper = this.mPushHelper;
        if (pushHelper != null) {
            // Clears every earlier registration before registering, so only the current stock
            // stays subscribed.
            pushHelper.clearAndRegister(getStocksForPush(stock), this, getPushTypes(stock));
            LogUtils.DEBUG.d("AbsCommonDetail", "启动推送，stock>>" + stock);
        }
    }

    /**
     * US stocks get quote pushes only, HK stocks every type, and all other markets the
     * quote-and-tick set from the helper.
     */
    private String[] getPushTypes(BaseStock stock) {
        if (Stocks.isUSStock(stock.marketId)) {
            LogUtils.DEBUG.d("个股详情", "美股只有报价推送");
            return new String[]{"quote"};
        } else if (Stocks.isHKStock(stock.marketId)) {
            LogUtils.DEBUG.d("个股详情", "其他全部都推送");
            return this.mPushHelper.getAllPushType();
        } else {
            return this.mPushHelper.getQuoteTickType();
        }
    }

    /**
     * Builds a one-item list from the stock's symbol mark, stamped with the request language from
     * the theme settings.
     */
    private List<ViewSimpleStock> getStocksForPush(BaseStock baseStock) {
        List<ViewSimpleStock> arrayList = new ArrayList<>(1);
        SymbolMark symbolMark = baseStock.getSimpleStock();
        symbolMark.language = ThemeUtil.getLanguageForRequest(this);
        arrayList.add(symbolMark);
        return arrayList;
    }
}
