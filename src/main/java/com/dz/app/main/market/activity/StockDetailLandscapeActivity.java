/*
 * Shows one stock from a list in a full-screen landscape view, with a quote panel fragment beside
 * a chart fragment, and lets the user switch to another stock in that list. start() places the
 * list in the shared Constant.STOCKS_CACHE2 and the chart settings in a Bundle. initView reads
 * them, builds both fragments and sets the presenter, which sends the first quote request. The
 * presenter answers through updateSymbolQuotation, which merges the quote into mSymbol, updates
 * both fragments (found by tag), subscribes to push and starts a one-second clock label. Pushes,
 * an index/sector polling timer and a US tick timer keep the data current, and lifecycle callbacks
 * start and stop these sources.
 */
package com.dz.app.main.market.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dz.app.R;
import com.dz.app.base.BaseActivity;
import com.dz.app.base.BaseFragment;
import com.dz.app.base.BaseStock;
import com.dz.app.base.LightModeActivity;
import com.dz.app.base.SimpleStock;
import com.dz.app.base.SymbolMark;
import com.dz.app.base.wrap.StockDetailWrapData2;
import com.dz.app.entity.SkillConfig;
import com.dz.app.main.market.adapter.StockChangeAdapter;
import com.dz.app.main.market.chart.fragment.AbstractChartFragment;
import com.dz.app.main.market.chart.helper.ChartUtils;
import com.dz.app.main.market.fragment.QuotationTimer;
import com.dz.app.main.market.fragment.page.AbsHandicapFragment;
import com.dz.app.main.market.fragment.page.SymbolUpdateTimeHandler;
import com.dz.app.main.market.presenter.PagerDetailPresenter;
import com.dz.app.main.market.presenter.QuotationContract;
import com.dz.app.main.market.presenter.StockDetailViewModel;
import com.dz.app.main.market.util.CleanTimer;
import com.dz.app.main.market.util.FragmentFactory;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.dialog.DialogManager;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.dz.common.Constant;
import com.dz.common.ThemeUtil;
import com.velvono.app.WrapData;
import com.velvono.app.recycler.SpaceItemDecoration;
import com.velvono.common.Callback;
import com.velvono.quote.CleanContract;
import com.velvono.quote.CleanDataBroadcastReceiver;
import com.velvono.quote.CleanLimitAdapter;
import com.velvono.quote.Const;
import com.velvono.quote.Fields;
import com.velvono.quote.MarketQuotationViewModel;
import com.velvono.quote.NewPush;
import com.velvono.quote.PushHelper;
import com.velvono.quote.TickPush;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewUpDownEven;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.quote.index.IndexMathTool;
import com.velvono.quote.index.IndexPermissionUtils;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LanguageTransfer;
import com.velvono.util.NumberUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;

import dz.app.quote.bean.DZBrokerQueue;
import dz.app.quote.bean.DZQuotePushSnapshots;
import dz.app.quote.bean.DZQuoteSnapshots;
import dz.app.quote.bean.DZQuoteTick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

public class StockDetailLandscapeActivity extends LightModeActivity
        implements QuotationContract.IPagerDetailView, NewPush, Callback,
        AbstractChartFragment.OnChildInvokeListener, QuotationContract.OnDataProviderListener,
        QuotationContract.OnChartCircleClickListener {

    /**
     * Tags used both when adding or replacing the fragments and when looking them up again in
     * getChartFragment and getHandicapFragment, so each pair must use the same string.
     */
    private static final String CHART = "chart";
    private static final String TAXIS = "taxis";

    private TextView mNameView;
    private TextView mCodeView;
    private TextView mTimeView;
    private View mArrowLayout;

    /**
     * Stock list taken from Constant.STOCKS_CACHE2, or an empty list when the cache holds nothing;
     * the popup works on a copy of it.
     */
    private List<BaseStock> mStocks;
    /**
     * Index of mStock in mStocks; it is passed back to start() when the chart asks to relaunch
     * this screen.
     */
    private int mPosition = 0;
    /**
     * Last known quote state. Full quotes, index updates and every push with a non-zero state
     * overwrite it, and the index timer and the US tick timer thread read it.
     */
    private int mQuoteState;
    private BaseStock mStock;
    /**
     * Live quotation for mStock. It starts as a placeholder holding only market id and code, and
     * copy/copyPush merge real data into it; its key filters incoming pushes.
     */
    private ViewQuotation mSymbol;
    private String mMainSkill; // 主图指标
    private String mSubSkill; // 副图指标
    private int mWeight; // 复权
    /**
     * Holds a view id such as R.id.chart_one_day or a US trend title id; it is switched between
     * these when the stock changes market type.
     */
    private int mCurrentId; // 分时或线图的类型

    /**
     * The last chart fragment created; only tick pushes go through this reference, every other
     * path looks the fragment up by tag.
     */
    private BaseFragment mChartFragment;
    private QuotationContract.IPagerDetailPresenter mPresenter;
    private StockDetailViewModel detailViewModel;

    /* 横屏页面不需要进行数据缓存和重绘处理
     * 但是在页面创建的时候需要去加载当前页面相关的数据 */
    private String mPageFrom; // 页面来源
    private int mMethodType = -1; // 横屏状态下的方案详情参数
    private ArrayList<String> mMainSkills;
    private ArrayList<String> mSubSkills;
    /**
     * Read from the intent and passed to the chart fragment; relaunches from onLandscapeInvoked
     * always pass false.
     */
    private boolean isClearData = false;
    private MarketQuotationViewModel marketViewModel;
    /**
     * Registered at the end of initView and unregistered in onDestroy.
     */
    private CleanDataBroadcastReceiver mCleanReceiver;
    /**
     * Main-looper handler that drives tradeTimeRunnable, so the label is always set on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SymbolUpdateTimeHandler mSymbolUpdateTimeHandler = new SymbolUpdateTimeHandler();
    /**
     * Re-posts itself after each run, so once started the time label refreshes every second until
     * the callback is removed.
     */
    private final Runnable tradeTimeRunnable = new Runnable() {

        @Override
        public void run() {
            calculateTradeTime();
            mHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Exposed through getWrapData. Its symbol copies full and index quotes, but onQuoteListPush
     * merges only into mSymbol.
     */
    private final StockDetailWrapData2 mWrapData = new StockDetailWrapData2();
    /**
     * True from initUSTickTimer until stopUSTickTimer; reported through isUsTickTimerOpen.
     */
    private boolean isUsTickOpen = false;
    private Timer mUSTickTimer;
    /**
     * Created lazily on the first initPush, so the lifecycle methods null-check it until the first
     * full quote has arrived.
     */
    private PushHelper mPushHelper;
    private QuotationTimer indexBlockTimer;
    /**
     * False until the index timer's first tick and reset on each stock change. Once it is true,
     * ticks skip the request in quote states 2, 5 and 11.
     */
    private boolean isHandicapInit = false;

    /**
     * Returns this screen's own wrap data when StockDetailWrapData2 is asked for, and defers every
     * other class to the base activity.
     */
    @Override
    public WrapData getWrapData(Class<?> clazz) {
        if (clazz == StockDetailWrapData2.class) {
            return mWrapData;
        }
        return super.getWrapData(clazz);
    }

    /**
     * Fills the title from mStock and hands its market and trade-time ids to the CleanTimer
     * singleton. For futures it shows tradeCode instead of code when tradeCode is non-empty.
     * changeStock also calls it.
     */
    @Override
    public void initData() {
        mNameView.setText(mStock.name);
        String code = mStock.code;
        if (Stocks.isFutures(mStock.marketId) && !TextUtils.isEmpty(mStock.tradeCode)) {
            code = mStock.tradeCode;
        }
        mCodeView.setText(code);
        CleanTimer.getInstance().setMarketId(mStock.marketId, mStock.tradeTimeId);
    }

    /**
     * Builds the label as "state time", adding the us_time string for US markets. For example,
     * state S and time T give "S T", or "S T U" with U as that string. The time comes from
     * getGMT8Time applied to the symbol's raw time and market.
     */
    private void calculateTradeTime() {
        final String time = mSymbolUpdateTimeHandler.getGMT8Time(mSymbol.getTime(), mSymbol.getMarketId());
        String tradeState = mSymbol.getQuoteStateString();
        // Converts the state text to Traditional Chinese when the theme reports TW.
        if (ThemeUtil.isTW(this)) {
            tradeState = LanguageTransfer.TRANSFER_TOTW.formatValue(tradeState);
        }

        // 设置文字
        if (mTimeView != null) {
            String sed = "";
            if (Stocks.isUSMarket(mSymbol.getMarketId())) {
                sed = " " + UIUtils.getString(this, R.string.us_time);
            }
            mTimeView.setText(tradeState + " " + time + sed);
        }
    }

    /**
     * These run before super.onCreate so the no-title feature is requested before any content view
     * is set, which requestWindowFeature requires.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设为横屏显示
        super.onCreate(savedInstanceState);
    }

    /**
     * Back forces portrait before finishing and returns true, which consumes the event so the
     * default back handling does not run as well.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设为竖屏显示
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Order matters. The view models come first because setPresenter's request uses
     * marketViewModel. initBundleFromActivity must set mStock before noMoreDialog, initFragments
     * and the first request read it.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void initView() {
        marketViewModel = new ViewModelProvider(this).get(MarketQuotationViewModel.class);
        GlobalConfig config = GlobalConfig.INSTANCE;
        marketViewModel.setQuoteUrl(config.getQuoteUrl());
        detailViewModel = new ViewModelProvider(this).get(StockDetailViewModel.class);

        // 初始化数据
        initBundleFromActivity();

        // 设置View
        View namePriceLayout = findViewById(R.id.name_price_layout_id);// 名称和价格
        View handicapLayout = findViewById(R.id.fragment_handicap_content_layout_id);// 盘口布局

        mNameView = (TextView) findViewById(R.id.stock_name_id);// 名称
        mCodeView = (TextView) findViewById(R.id.stock_code_id);// 代码
        mTimeView = (TextView) findViewById(R.id.stock_time_id);// 时间

        ImageView localSearchView = (ImageView) findViewById(R.id.local_search_id);// 本地搜索
        localSearchView.setOnClickListener(view -> onLocalSearchClicked());

        View closeView = findViewById(R.id.close_id);// 关闭
        closeView.setOnClickListener(view -> {
            // Portrait is requested explicitly only on API 27 (O_MR1); on other versions the close
            // button only finishes.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设为竖屏显示
            }
            finish();
        });

        // Stock switching is hidden when the screen was opened from "Methods".
        if (TextUtils.equals(mPageFrom, "Methods")) {
            localSearchView.setVisibility(View.GONE);
        } else {
            localSearchView.setVisibility(View.VISIBLE);
        }

        // 部分股票类型隐藏箭头按钮，不显示五档十档
        boolean isHideArrow = noMoreDialog();
        // isHideArrow is worked out once, for the opening stock, and captured by this listener. A
        // click is forwarded to the quote panel's performClick only when the arrow is shown.
        mArrowLayout = findViewById(R.id.activity_arrow_layout_id);
        mArrowLayout.setOnClickListener(view -> {
            AbsHandicapFragment handicapFragment = getHandicapFragment();
            // 隐藏了，则去除点击事件
            if (handicapFragment != null && !isHideArrow) {
                handicapFragment.performClick();
            }
        });

        // The debounced listener stops a double tap from opening two name dialogs.
        mNameView.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                onTitleClicked();
            }
        });
        // INVISIBLE rather than GONE, so the arrow keeps its space and the layout does not shift.
        if (isHideArrow) {
            mArrowLayout.setVisibility(View.INVISIBLE);
        }

        // 字体大小
        float namePriceWidth = UIUtils.getDimen(this, R.dimen.stock_detail_land_name_price_width) + 10;
        float handicapWidth = UIUtils.getDimen(this, R.dimen.stock_detail_land_handicap_width);
        int handicapPixelWidth = (int) (handicapWidth * config.getFontScale(this));

        namePriceLayout.setMinimumWidth((int) (namePriceWidth * config.getFontScale(this)));
        UIUtils.setViewWidth(handicapLayout, handicapPixelWidth);

        // 初始化Fragment
        initFragments();
        // setPresenter also sends the first quote request, so this must come after the fragments
        // are queued.
        setPresenter(new PagerDetailPresenter(this));// 设置P
        // 清理数据广播
        mCleanReceiver = new CleanDataBroadcastReceiver(getCleanable());
        AppUtil.registerLocalBroadcast(this, mCleanReceiver, mCleanReceiver.getActions());
    }

    /**
     * All four market-phase callbacks do the same full refresh of the quote and the chart.
     */
    private CleanContract.Cleanable getCleanable() {
        return new CleanLimitAdapter(2, 1, 1, 1) {
            @Override
            public void inAfterCallAuctionTimeImpl(Context context, MarketInfo info, String extra) {
                refresh();
            }
            @Override
            public void inCallAuctionTimeImpl(Context context, MarketInfo info, String extra) {
                refresh();
            }
            @Override
            public void inCleanTimeImpl(Context context, MarketInfo info, String extra) {
                refresh();
            }
            @Override
            public void inTradeTimeImpl(Context context, MarketInfo info, String extra) {
                refresh();
            }
        };
    }

    /**
     * Asks for a fresh quote and tells the chart fragment, if one is attached, to reload its own
     * data.
     */
    private void refresh() {
        requestSymbolQuotation();
        AbstractChartFragment chartFragment = getChartFragment();
        if (chartFragment != null) {
            chartFragment.onRefresh();
        }
    }

    /**
     * True for stock types 3 and 11, which hide the arrow that opens the deeper order book.
     */
    private boolean noMoreDialog() {
        int type = Stocks.getStockType(mStock.marketId);
        return type == 3 || type == 11;
    }

    /**
     * Builds the quote panel (TAXIS, type 1) and the chart (CHART) in one transaction. Each is
     * added when its tag is not found and replaced otherwise, so its container ends with one
     * fragment under that tag. A null from the factory skips that fragment.
     * commitAllowingStateLoss lets this run after the state is saved without throwing.
     */
    private void initFragments() {
        Fragment taxisFragment;
        Fragment chartFragment;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentFactory factory = new FragmentFactory();

        Fragment fragmentByTag = fragmentManager.findFragmentByTag(TAXIS);
        boolean firstAddTaxis = fragmentByTag == null;

        // 创建分时或五分
        taxisFragment = factory.createLandscapeTaxisFragment(mStock);
        Bundle taxisBundle = createBundle();
        if (taxisFragment != null) { // 判空
            taxisBundle.putInt("type", 1);
            taxisFragment.setArguments(taxisBundle);
            if (firstAddTaxis) {
                transaction.add(R.id.fragment_handicap_content_layout_id, taxisFragment, TAXIS);
            } else {
                transaction.replace(R.id.fragment_handicap_content_layout_id, taxisFragment, TAXIS);
            }
        }

        Fragment chart = fragmentManager.findFragmentByTag(CHART);
        boolean firstAddChart = chart == null;
        // 创建图形
        chartFragment = factory.createLandscapeChartFragment();
        Bundle chartBundle = createBundle();
        // The chart receives the indicators, adjustment weight, chart type and method type taken
        // from the intent or changed since.
        if (chartFragment != null) {
            chartBundle.putBoolean("isClearData", isClearData);
            chartBundle.putStringArrayList("mainSkills", mMainSkills);
            chartBundle.putStringArrayList("subSkills", mSubSkills);
            chartBundle.putString("mainSkill", mMainSkill);
            chartBundle.putString("subSkill", mSubSkill);
            chartBundle.putString("from", mPageFrom);
            chartBundle.putInt("weight", mWeight);
            chartBundle.putInt("type", mCurrentId);
            chartBundle.putInt("method_type", mMethodType);
            chartFragment.setArguments(chartBundle);
            if (firstAddChart) {
                transaction.add(R.id.chart_layout_id, chartFragment, CHART);
            } else {
                transaction.replace(R.id.chart_layout_id, chartFragment, CHART);
            }
            // The factory's chart fragment must be a BaseFragment, or this cast throws.
            mChartFragment = (BaseFragment) chartFragment;
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Each call returns a new Bundle, so keys added for one fragment do not leak into the other.
     * Both fragments get the stock under "object" and are told to load data on creation.
     */
    private Bundle createBundle() {
        Bundle taxisBundle = new Bundle();
        taxisBundle.putParcelable("object", mStock);
        taxisBundle.putBoolean("needGetDataCreating", true);// 高清全屏横屏图形页面不需要缓存

        taxisBundle.putBoolean("fragmentShow", true);
        return taxisBundle;
    }

    /**
     * Reads the shared stock list and the launch extras. An exception, such as an index past the
     * end of an empty list, is logged, and the fields after it keep their defaults. mStock then
     * falls back to an empty BaseStock. The default main indicator is the first entry of row 1 of
     * DEFAULT_MAIN_SKILLS2 when logged in, and of row 0 otherwise.
     */
    private void initBundleFromActivity() {
        try {
            mStocks = Constant.STOCKS_CACHE2.get();
            if (mStocks == null) {
                mStocks = new ArrayList<>(1);
            }

            Bundle bundle = getIntent().getExtras();
            String defaultSubSkillBy = IndexPermissionUtils.getDefaultSubSkillBy(
                    this, AccountUtil.isLogin(this), AccountUtil.getNewAccount(this));
            String[] defaultMainSkills; // 登录与否默认主图指标不同
            if (AccountUtil.isLogin(this)) {
                defaultMainSkills = IndexMathTool.DEFAULT_MAIN_SKILLS2[1];
            } else {
                defaultMainSkills = IndexMathTool.DEFAULT_MAIN_SKILLS2[0];
            }

            if (bundle != null) {
                // The shared cache is cleared once read, so a later launch cannot pick up this
                // list; this screen keeps its own reference in mStocks.
                Constant.STOCKS_CACHE2.set(null);
                int position = bundle.getInt("currentBtnIndex");
                mStock = mStocks.get(position);
                mPosition = position;
                isClearData = bundle.getBoolean("isClearData", false);

                mMainSkill = bundle.getString("mainSkill", defaultMainSkills[0]);
                mSubSkill = bundle.getString("subSkill", defaultSubSkillBy);
                mWeight = bundle.getInt("weight", 1);
                mCurrentId = bundle.getInt("type", R.id.chart_one_day);// 默认分时
                mPageFrom = bundle.getString("from");
                mMethodType = bundle.getInt("method_type", -1);
                mMainSkills = bundle.getStringArrayList("mainSkills");
                mSubSkills = bundle.getStringArrayList("subSkills");
            } else {
                mMainSkill = defaultMainSkills[0];
                mSubSkill = defaultSubSkillBy;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 没有数据时使用空对象
        if (mStock == null) {
            mStock = new BaseStock();
        }

        // A placeholder quotation keyed by market id and code, so incoming quotes and pushes can
        // be matched and merged into it.
        Const.QuoteSnapshots snapshots = new Const.QuoteSnapshots();
        snapshots.market_id = mStock.marketId;
        snapshots.code = mStock.code;
        mSymbol = ViewQuotation.Companion.create(snapshots);
    }

    /**
     * The list copy is shallow, so reordering does not touch mStocks, but the selected flags are
     * set on the same BaseStock objects.
     */
    private void onLocalSearchClicked() {
        // 复制一份,避免横屏这里影响竖屏的数据
        List<BaseStock> stocks = new ArrayList<>(mStocks);
        // 调整数据
        initStockList(stocks);

        ChangeStockPopupWindow popupWindow = new ChangeStockPopupWindow(this, stocks);
        popupWindow.show(mArrowLayout, (stock, position) -> changeStock(stock, position));
    }

    /**
     * Clears every selected flag, then moves the current stock to the middle. For [A,B,C,D,E] with
     * E current, removing gives four items and inserting at 4/2=2 gives [A,B,E,C,D]. If mStock is
     * not in the list, remove does nothing and it is still inserted.
     */
    private void initStockList(List<BaseStock> stocks) {
        for (BaseStock stock : stocks) {
            stock.setSelected(false);
        }

        stocks.remove(mStock);
        stocks.add(stocks.size() / 2, mStock);

        mStock.setSelected(true);
    }

    /**
     * Shows the converted full name of the stock in a confirm dialog with a fixed button text.
     */
    private void onTitleClicked() {
        if (mStock != null) {
            String text = TransferUtils.transferName(mStock);
            ThemeUtil.isTW(this);
            DialogManager.showTextConfirmDialog(this, text, null, "知道了", false, null);
        }
    }

    /**
     * mPosition is looked up in mStocks by indexOf because the popup list was reordered and its
     * positions differ. indexOf gives -1 if the stock is absent. isHandicapInit is reset so the
     * next index-timer tick requests again without the state check.
     */
    private void changeStock(BaseStock stock, int position) {
        mStock = stock;
        Const.QuoteSnapshots snapshots = new Const.QuoteSnapshots();
        snapshots.market_id = mStock.marketId;
        snapshots.code = mStock.code;
        mSymbol = ViewQuotation.Companion.create(snapshots);
        mPosition = mStocks.indexOf(stock);
        isHandicapInit = false;
        initData();

        // 移除Fragment创建新的
        removeAllFragmentAndCreate();

        // 请求报价
        requestSymbolQuotation();
    }

    /**
     * Removes both fragments, then fixes the chart type for the new stock. A non-US stock on a US
     * trend title falls back to one-day, and a US stock on one-day moves to the US trend title.
     * initFragments then builds fresh fragments with that type.
     */
    private void removeAllFragmentAndCreate() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        AbsHandicapFragment handicapFragment = getHandicapFragment();
        AbstractChartFragment chartFragment = getChartFragment();
        if (handicapFragment != null) {
            transaction.remove(handicapFragment);
        }

        if (chartFragment != null) {
            transaction.remove(chartFragment);
        }
        transaction.commitAllowingStateLoss();

        if (!Stocks.isUSStock(mStock.marketId) && ChartUtils.isUSTrendTitle(mCurrentId)) {
            mCurrentId = R.id.chart_one_day;
        } else if (Stocks.isUSStock(mStock.marketId) && mCurrentId == R.id.chart_one_day) {
            mCurrentId = ChartUtils.getUSTrendTitleId();
        }
        initFragments();
    }

    /**
     * The presenter call goes through ThreadUtils.requestSync. Indexes and sectors also ask the
     * index service for their detail.
     */
    private void requestSymbolQuotation() {
        SimpleStock stock = new SimpleStock(mStock.marketId, mStock.code);
        ThreadUtils.requestSync(() -> mPresenter.requestSymbolQuotation(stock, true));

        if (Stocks.isIndex(mStock.marketId) || Stocks.isBlockMarket(mStock.marketId)) {
            marketViewModel.requestSymbolDetailByIndexService(mStock.getKey(), mStock);
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * Storing the presenter immediately sends a quote request, so mStock and marketViewModel must
     * already be set.
     */
    @Override
    public void setPresenter(QuotationContract.IPagerDetailPresenter presenter) {
        mPresenter = presenter;
        requestSymbolQuotation();
    }

    private void checkRequestMore() {
        int marketId = mStock.marketId;
        String code = mStock.code;
        boolean isIndex = Stocks.isIndex(marketId);
        boolean isBlock = Stocks.isBlockMarket(marketId);
        if (isIndex || isBlock) {
            mPresenter.requestIndexQuotation(new SimpleStock(marketId, code));
            // 是板块
            if (isIndex) {
                mPresenter.requestMarketUpDown(marketId, code);
            } else {
                mPresenter.requestBlockUpDown(NumberUtils.toInt(mStock.tradeCode), code);
            }
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_stock_big_chart;
    }

    /**
     * The list travels through the process-wide cache, not the Bundle. The Bundle keys must match
     * those read in initBundleFromActivity, and config must be non-null.
     */
    public static void start(Context context, List<BaseStock> stocks, int index, int type,
      boolean isClearData, String from, SkillConfig config) {
        Constant.STOCKS_CACHE2.set(stocks); // 缓存数据
        Bundle bundle = new Bundle();
        bundle.putInt("currentBtnIndex", index);
        bundle.putInt("type", type);
        bundle.putBoolean("isClearData", isClearData);
        bundle.putString("from", from);

        // 切换周期时需要设置的指标
        bundle.putString("mainSkill", config.getMainSkill());
        bundle.putStringArrayList("mainSkills", config.getMainSkills());
        bundle.putString("subSkill", config.getSubSkill());
        bundle.putStringArrayList("subSkills", config.getSubSkills());
        bundle.putInt("weight", config.getWeightType()); // 复权
        bundle.putInt("method_type", config.getMethodType());

        BaseActivity.start(context, bundle, StockDetailLandscapeActivity.class);
    }

    /**
     * Relaunches this screen with the current list and position and the chart's new settings.
     * isClearData is forced false, and the source becomes "ABHandicap" when fromABHandicap is set.
     */
    @Override
    public void onLandscapeInvoked(int type, ArrayList<String> mainSkills, String mainSkill,
                                   ArrayList<String> subSkills, String subSkill, int weightType,
                                   int methodType, boolean fromABHandicap) {
        String from = fromABHandicap ? "ABHandicap" : mPageFrom;
        SkillConfig config = new SkillConfig(mainSkills, subSkills, mainSkill, subSkill, weightType, methodType);
        start(this, mStocks, mPosition, type, false, from, config);
    }

    /**
     * Records the chart type the chart moved to; -1 leaves the current one, and code is not used.
     */
    @Override
    public void nextStep(int currentId, String code) {
        if (currentId != -1)
            mCurrentId = currentId;
    }

    /**
     * Both symbol copies get the pushed fields and the trade rate. The fragments are looked up
     * inside the UI-thread runnable, so whatever fragment is attached when it runs gets the data.
     */
    @Override
    public void updateIndexQuotation(ViewQuotation quotation) {
        // 更新对象
        mSymbol.copyPush(quotation);
        mWrapData.getSymbol().copyPush(quotation);
        // 指数涨跌幅
        mSymbol.setTradeRate(quotation.getTradeRate());
        mWrapData.getSymbol().setTradeRate(quotation.getTradeRate());

        mQuoteState = mSymbol.getQuoteState();

        // 更新的时候还需要获取Fragment,更新数据,防止切换周期,导致数据没更新
        runOnUiThread(() -> {
            AbsHandicapFragment fragment = getHandicapFragment();
            AbstractChartFragment chartFragment = getChartFragment();
            if (fragment != null) {
                fragment.updateView(mSymbol);
            }
            if (chartFragment != null) {
                chartFragment.updateView(mSymbol);
            }
        });
    }

    /**
     * Only the first element is used, so an empty list throws here. For indexes and sectors each
     * full quote recreates the polling timer, and initIndexBlockTimer stops the old one first.
     * Push registration runs on the UI thread after both fragments are updated.
     */
    @Override
    public void updateSymbolQuotation(List<ViewQuotation> quotations) {
        ViewQuotation symbol = quotations.get(0);
        mSymbol.copy(symbol);
        mWrapData.getSymbol().copy(quotations.get(0));
        mQuoteState = mSymbol.getQuoteState();

        // 指数板块开启请求
        if (Stocks.isIndex(mStock.marketId) || Stocks.isBlockMarket(mStock.marketId)) {
            initIndexBlockTimer();
        }

        // 更新报价和图形
        runOnUiThread(() -> {
            AbsHandicapFragment fragment = getHandicapFragment();
            AbstractChartFragment chartFragment = getChartFragment();
            if (fragment != null) {
                fragment.updateView(mSymbol);
            }
            if (chartFragment != null) {
                chartFragment.updateView(mSymbol);
            }
            initPush(mStock);
        });
        // Removing before posting keeps a single one-second chain even when quotes arrive
        // repeatedly.
        mHandler.removeCallbacks(tradeTimeRunnable);
        mHandler.postDelayed(tradeTimeRunnable, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The push helper is null until the first full quote, hence the checks in every lifecycle
        // method.
        if (mPushHelper != null) {
            mPushHelper.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPushHelper != null) {
            mPushHelper.onResume();
        }

        // Restarts polling for indexes and sectors; this does nothing until the first full quote
        // has created the timer.
        if (Stocks.isIndex(mStock.marketId) || Stocks.isBlockMarket(mStock.marketId)) {
            startIndexBlockTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPushHelper != null) {
            mPushHelper.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPushHelper != null) {
            mPushHelper.onStop();
        }
        // Polling stops whenever the screen is no longer visible and resumes in onResume.
        stopIndexBlockTimer();
    }

    /**
     * Stops the US timer and the clock chain, clears the shared stock cache and unregisters the
     * clean-data receiver; the index timer was already stopped in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPushHelper != null) {
            mPushHelper.onDestroy();
        }
        stopUSTickTimer();
        mHandler.removeCallbacks(tradeTimeRunnable);
        Constant.STOCKS_CACHE2.set(null);
        AppUtil.unregisterLocalBroadcast(this, mCleanReceiver);
    }

    /**
     * Replaces any earlier timer. The first tick always requests and sets isHandicapInit; later
     * ticks skip the request while the quote state is 2, 5 or 11. The two intervals passed are 3
     * and 15 seconds.
     */
    private void initIndexBlockTimer() {
        stopIndexBlockTimer();
        indexBlockTimer = new QuotationTimer("index_block_timer_land",
                -1, -1,
                (timerType, timerTag) -> { /* 已初始化且处于这些状态时不再请求 */
                    if (isHandicapInit) {
                        int quotaState = getQuotaState();
                        if (quotaState == 2 || quotaState == 5 || quotaState == 11) {
                            return;
                        }
                    }
                    marketViewModel.requestSymbolDetailByIndexService(mStock.getKey(), mStock);
                    if (!isHandicapInit) {
                        isHandicapInit = true;
                    }
                });
        indexBlockTimer.setInterval(3 * 1000, 15 * 1000);
        indexBlockTimer.start();
    }

    private void startIndexBlockTimer() {
        if (indexBlockTimer != null) {
            indexBlockTimer.start();
        }
    }

    private void stopIndexBlockTimer() {
        if (indexBlockTimer != null) {
            indexBlockTimer.stop();
        }
    }

    /**
     * The helper is created and onCreate'd only once. clearAndRegister then replaces any earlier
     * subscription with the current stock. The US tick timer starts only when the chart shows a US
     * trend title.
     */
    private void initPush(BaseStock stock) {
        if (mPushHelper == null) {
            mPushHelper = new PushHelper(GlobalConfig.INSTANCE.getQuoteUrl(), PushHelper.STOCK_LAND_DETAIL);
            mPushHelper.onCreate();
        }
        mPushHelper.clearAndRegister(getStocksForPush(stock), this, getPushTypes(stock));
        if (ChartUtils.isUSTrendTitle(mCurrentId)) {
            startUSTickTimer(stock);
        }
    }

    /**
     * Builds a one-entry list. Indexes and sectors are checked first and get push type 1; HS,
     * futures, HK stocks and HK index futures get 3; other markets keep the value getSimpleStock
     * set.
     */
    private List<ViewSimpleStock> getStocksForPush(BaseStock stock) {
        List<ViewSimpleStock> list = new ArrayList<>(1);
        SymbolMark simpleStock = stock.getSimpleStock();
        if (Stocks.isIndex(stock.marketId) || Stocks.isBlockMarket(stock.marketId)) {
            simpleStock.pushType = 1;
        } else if (Stocks.isHSMarket(stock.marketId) || Stocks.isFutures(stock.marketId)
                || Stocks.isHKStock(stock.marketId)
                || Stocks.isHKStockIndexFutures(stock.marketId)) {
            simpleStock.pushType = 3;
        }
        simpleStock.language = ThemeUtil.getLanguageForRequest(this);
        list.add(simpleStock);
        return list;
    }

    /**
     * US stocks get only "quote", HK stocks every type the helper offers, and others the helper's
     * quote-and-tick types; mPushHelper must already exist.
     */
    private String[] getPushTypes(BaseStock stock) {
        String[] types;
        if (Stocks.isUSStock(stock.marketId)) {
            types = new String[]{"quote"};
        } else if (Stocks.isHKStock(stock.marketId)) {
            types = mPushHelper.getAllPushType();
        } else {
            types = mPushHelper.getQuoteTickType();
        }
        return types;
    }

    /**
     * Returns null when no fragment holds the tag or it is not a quote panel, so every caller
     * checks for null.
     */
    private AbsHandicapFragment getHandicapFragment() {
        Fragment taxisFragment = getSupportFragmentManager().findFragmentByTag(TAXIS);
        if (taxisFragment instanceof AbsHandicapFragment) {
            return (AbsHandicapFragment) taxisFragment;
        }
        return null;
    }

    /**
     * Returns null when no fragment holds the tag or it is not a chart fragment.
     */
    private AbstractChartFragment getChartFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CHART);
        if (fragment instanceof AbstractChartFragment) {
            return (AbstractChartFragment) fragment;
        }
        return null;
    }

    /**
     * The chart reports which title opened; the timer starts only for a US trend title and, in
     * startUSTickTimer, only for a US stock.
     */
    @Override
    public void onUsTickTimerOpen(BaseStock stock, int titleId) {
        if (ChartUtils.isUSTrendTitle(titleId)) {
            startUSTickTimer(stock);
        }
    }

    /**
     * Switching to a K-line stops the US tick refresh.
     */
    @Override
    public void onKlineClicked(BaseStock stock, int titleId, int position) {
        stopUSTickTimer();
    }

    /**
     * Switching to another trend view also stops it; it starts again only through
     * onUsTickTimerOpen or initPush.
     */
    @Override
    public void onTrendClicked(BaseStock stock, int titleId) {
        stopUSTickTimer();
    }

    @Override
    public boolean isUsTickTimerOpen() {
        return isUsTickOpen;
    }

    /**
     * Any running timer is cancelled before a new one starts. The task runs on the Timer's own
     * thread, first after 2.5 s and then every second, reading mQuoteState as it stands. It sends
     * "refresh_us_tick" when the state is pre-market, trading or post-market. It also sends when
     * the market info is missing or has no trade-time data, or when the server time falls within
     * trade time. Missing info alone is enough, and nothing is sent once the activity is
     * finishing.
     */
    private void initUSTickTimer(BaseStock stock) {
        if (mUSTickTimer != null) {
            mUSTickTimer.cancel();
        }
        isUsTickOpen = true;
        mUSTickTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                MarketInfo info = MarketUtils.get(stock.marketId);
                long mNowTime = DateTimeUtils.getTime(CleanTimer.getInstance().getServerTime(),
                        "yyyy-MM-dd HH:mm:ss");
                boolean isTimeOut = Fields.HELPER.isPostMarket(mQuoteState)
                        || Fields.HELPER.isPrevMarket(mQuoteState)
                        || Fields.HELPER.isTrading(mQuoteState)
                        || (info != null && !info.noTradeTimeData() && info.isTradeTime(mNowTime))
                        || info == null
                        || info.noTradeTimeData();
                if (isTimeOut && mActivity != null && !mActivity.isFinishing()) {
                    AppUtil.sendLocalBroadcast(mActivity, "refresh_us_tick");
                }
            }
        };
        mUSTickTimer.scheduleAtFixedRate(task, 2500, 1000);
    }

    /**
     * Only US stocks get the tick timer; other markets leave it untouched.
     */
    private void startUSTickTimer(BaseStock stock) {
        if (Stocks.isUSStock(stock.marketId)) {
            initUSTickTimer(stock);
        }
    }

    /**
     * Timer.cancel may be called repeatedly, so stopping twice is harmless; the flag is cleared
     * even when no timer exists.
     */
    private void stopUSTickTimer() {
        isUsTickOpen = false;
        if (mUSTickTimer != null) {
            mUSTickTimer.cancel();
        }
    }

    @Override
    public int getQuotaState() {
        return mQuoteState;
    }

    /**
     * A null list is ignored. Any snapshot with a non-zero state updates mQuoteState, even one for
     * another stock. Only snapshots whose key matches mSymbol are merged and forwarded. For
     * example, a matching snapshot with state 0 is merged, but mQuoteState keeps its value.
     */
    @Override
    public void onQuoteListPush(@Nullable List<? extends DZQuotePushSnapshots> dzQuoteSnapshots, int type) {
        if (dzQuoteSnapshots != null) {
            List<ViewQuotation> quotations = new ArrayList<>(dzQuoteSnapshots.size());
            for (DZQuoteSnapshots pushContent : dzQuoteSnapshots) {
                ViewQuotation q = ViewQuotation.Companion.create(pushContent);
                // 状态为0时不更新状态
                int quoteState = pushContent.quote_state;
                if (quoteState != 0) {
                    mQuoteState = pushContent.quote_state;
                }
                // 非当前股票的不用更新UI
                if (TextUtils.equals(q.getKey(), mSymbol.getKey())) {
                    quotations.add(q);
                    mSymbol.copyPush(q);
                }
            }
            updateHandicapFragment(mSymbol);
            updateStockChartFragment(mSymbol);

            AbstractChartFragment chartFragment = getChartFragment();
            if (chartFragment != null) {
                chartFragment.updatePushList(quotations);
            }
        }
    }

    @Override
    public void onBrokerSetPush(@Nullable List<? extends DZBrokerQueue> brokerSets) {
        // 横屏不处理经纪队列
    }


    /**
     * Ticks reach the chart only when it implements TickPush, and it is passed the state held in
     * mSymbol.
     */
    @Override public void onTickListPush(@Nullable List<? extends DZQuoteTick> dzQuoteTicks, int quoteState) {
        if (mChartFragment instanceof TickPush) {
            ((TickPush) mChartFragment).onTickListPush(dzQuoteTicks, mSymbol.getQuoteState());
        }
    }

    /**
     * Posted to the UI thread, and the fragment is looked up when the runnable runs, not when it
     * is posted.
     */
    private void updateStockChartFragment(ViewQuotation quotations) {
        runOnUiThread(() -> {
            AbstractChartFragment chartFragment = getChartFragment();
            if (chartFragment != null) {
                chartFragment.updateView(quotations);
            }
        });
    }

    /**
     * Posted to the UI thread; a null quotation leaves the quote panel unchanged.
     */
    private void updateHandicapFragment(ViewQuotation quotations) {
        runOnUiThread(() -> {
            AbsHandicapFragment fragment = getHandicapFragment();
            if (fragment != null) {
                if (quotations == null) {
                    return;
                }
                fragment.updateView(quotations);
            }
        });
    }

    /**
     * Forwards the up/down/even counts to the quote panel on the UI thread.
     */
    @Override public void updateMarketUpDown(ViewUpDownEven event) {
        runOnUiThread(() -> {
            AbsHandicapFragment fragment = getHandicapFragment();
            if (fragment != null) {
                fragment.updateView(event);
            }
        });
    }

    /**
     * Popup list of stocks shown below the arrow layout; tapping a row closes the popup and then
     * reports the stock and its position in the popup's own list.
     */
    private static class ChangeStockPopupWindow {

        private final Context mContext;
        private final List<BaseStock> mList;

        ChangeStockPopupWindow(Context context, List<BaseStock> stocks) {
            mContext = context;
            mList = stocks;
        }

        /**
         * The row listener dismisses the popup before calling back, so changeStock runs with the
         * popup already closing.
         */
        private RecyclerView createView(PopupWindow popupWindow,
                                        StockChangeAdapter.OnItemClickListener listener) {
            RecyclerView recyclerView = new RecyclerView(mContext);
            StockChangeAdapter adapter = new StockChangeAdapter(mContext, mList);

            adapter.setOnItemClickListener((item, position) -> {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemClicked(item, position);
                }
            });

            RecyclerView.LayoutManager lm = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new SpaceItemDecoration(1, 1, 1, 1));

            // Scrolls to a few rows above the middle so the centred current stock is visible. With
            // 11 items the current one sits at index 5 and the list scrolls to 5-3=2; short lists
            // clamp to 0.
            int scrollToPosition = Math.max(adapter.getItemCount() / 2 - 3, 0);
            recyclerView.scrollToPosition(scrollToPosition);
            return recyclerView;
        }

        /**
         * Width comes from a dimen and height wraps the list. Focus and outside touch, together
         * with the set background, let a tap outside close the popup. It opens 2 dp right of the
         * anchor's left edge.
         */
        public void show(View anchor, StockChangeAdapter.OnItemClickListener listener) {
            int dimen = (int) UIUtils.getDimen(mContext, R.dimen.chart_view_right_rect_width_landscape);
            PopupWindow popupWindow = new PopupWindow(dimen,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(createView(popupWindow, listener));
            popupWindow.setFocusable(true);
            int bg = UIUtils.getColorByAttr(mContext, R.attr.market_stock_detail_lands_change_stock_popup_bg);
            popupWindow.setBackgroundDrawable(new ColorDrawable(bg));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(() -> {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            });

            int xOffset = UIUtils.dp2px(mContext, 2);
            popupWindow.showAsDropDown(anchor, xOffset, 0);
        }
    }
}
