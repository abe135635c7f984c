/*
 * Drives a stock chart screen that switches between a one-day trend, a five-day trend, four
 * US-session trends (pre, in, post and all) and eleven K-line periods, with a tick and order-book
 * side panel. Setup runs in this order: readBundle, then initLayout, which finds the views, builds
 * the tick panel wrapper and registers broadcast and scroll listeners, then initData, which
 * creates the StockBigChartManager presenter and picks the starting chart from saved preferences.
 * loadData is the main switch point: it resets the view for trend or K-line mode, asks the
 * presenter for data, saves the choice and syncs the radio buttons. Results come back through
 * onSuccess and onFailed, which turn quote pushes back on. Live quotes arrive through
 * updatePushList and go either to the trend updater or to updateKlinePush with the period in
 * milliseconds. Tick pushes feed the panel only while it can be shown, and volume-ratio data joins
 * the trend sub-chart once both it and the trend data are in.
 */
package com.dz.app.main.market.chart.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.collection.ArraySet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dz.app.R;
import com.dz.app.base.BaseActivity;
import com.dz.app.base.BaseStock;
import com.dz.app.base.SimpleStock;
import com.dz.app.base.SymbolMark;
import com.dz.app.base.wrap.StockDetailWrapData;
import com.dz.app.main.market.chart.helper.AbsCrossLineHelper;
import com.dz.app.main.market.chart.helper.ChartUtils;
import com.dz.app.main.market.chart.helper.IndexKlinePopupWindow;
import com.dz.app.main.market.chart.helper.IndexMinutePopupWindow;
import com.dz.app.main.market.chart.helper.IndexRadioButtonHandler;
import com.dz.app.main.market.chart.helper.USTrendPopupWindow;
import com.dz.app.main.market.fragment.npage.AbsPagerFragment;
import com.dz.app.main.market.fragment.page.AbsCommonStockFragment;
import com.dz.app.main.market.fragment.page.StockDetailFragment;
import com.dz.app.main.market.presenter.QuotationContract;
import com.dz.app.main.market.util.CleanTimer;
import com.dz.app.main.market.util.ScrollCallbackHelper;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.preference.Preferences;
import com.dz.app.main.preference.ValuePreference;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.manager.Level;
import com.dz.app.widget.CustomBgTextView;
import com.dz.app.widget.dialog.ElementPopupWindow;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.dz.common.BUtils;
import com.dz.common.Constant;
import com.dz.common.ThemeUtil;
import com.velvono.common.BroadcastRegister;
import com.velvono.common.Callback;
import com.velvono.common.TCallback;
import com.velvono.common.UpdatableAdapter;
import com.velvono.quote.Fields;
import com.velvono.quote.MarketQuotationViewModel;
import com.velvono.quote.NewQuotationPresenter;
import com.velvono.quote.QuotationUpdateView;
import com.velvono.quote.TickPush;
import com.velvono.quote.UpdateQuotePushView;
import com.velvono.quote.UpdateTickPushView;
import com.velvono.quote.chart.BSTickDataWrap;
import com.velvono.quote.chart.CandleLineSet;
import com.velvono.quote.chart.ChartType;
import com.velvono.quote.chart.Charts;
import com.velvono.quote.chart.DealStatisticsAdapter;
import com.velvono.quote.chart.EmptyBSTickDataWrap;
import com.velvono.quote.chart.ICalculateChart;
import com.velvono.quote.chart.KParameter;
import com.velvono.quote.chart.KlineChartTitleHelper;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.chart.SimpleQuotationChartView;
import com.velvono.quote.chart.StockChartBean;
import com.velvono.quote.chart.TickAdapter;
import com.velvono.quote.chart.TickWrapFactory;
import com.velvono.quote.chart.TrendHelper;
import com.velvono.quote.chart.canvas.CandleLine;
import com.velvono.quote.chart.canvas.CrossLine;
import com.velvono.quote.chart.canvas.InjectionObject;
import com.velvono.quote.chart.canvas.OneDayVolumeScaleAdapter;
import com.velvono.quote.chart.presenter.DynamicChecking;
import com.velvono.quote.chart.presenter.IGetCheckedIndexCallback;
import com.velvono.quote.chart.presenter.IGetPagerData;
import com.velvono.quote.chart.presenter.StockBigChartManager;
import com.velvono.quote.chart.presenter.StockChartDataReceiver;
import com.velvono.quote.chart.presenter.ViewChart;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewTick;
import com.velvono.quote.entity.ViewTickItem;
import com.velvono.quote.entity.ViewUSTrendDataSet;
import com.velvono.quote.entity.ViewVolumeRate;
import com.velvono.quote.entity2.CallAuctionStr;
import com.velvono.quote.entity2.KlineDataSet;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.quote.entity2.TrendData;
import com.velvono.quote.index.IndexCacheData;
import com.velvono.quote.index.IndexCacheUtils;
import com.velvono.quote.index.IndexConst;
import com.velvono.quote.index.IndexPermissionUtils;
import com.velvono.quote.index.IndexTransfer;
import com.velvono.util.CommonUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;
import com.velvono.widget.UnderlineTextView;

import dz.app.quote.bean.DZQuoteSnapshots;
import dz.app.quote.bean.DZQuoteTick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the orientation, the drawer permission, extra radio buttons, the checked skill
 * lists and the two cross-line helpers; the rest is shared here. Two fields track the chart.
 * mCurrentId is the chart whose data was last loaded. The static mCurrentSelectId is the chart
 * last requested. The chart id itself is resolved from ValuePreference, so the last choice carries
 * over to the next stock that is opened.
 */
public abstract class AbstractChartFragment extends AbsCommonStockFragment
        implements ViewChart, QuotationUpdateView, UpdateTickPushView, UpdateQuotePushView,
        CandleLine.OnCandleLineScrollListener, SimpleQuotationChartView.OnChartHeightChangeListener, IGetCheckedIndexCallback,
        ICalculateChart, TickPush {

    /**
     * Position codes saved in preferences for each chart kind: the four US sessions use -1 to -4,
     * the one-day trend 0, the five-day trend 1 and the K-line periods 2 to 12.
     * setDefaultCheckedPosition stores them and getIdByCacheCheckedPosition turns them back into
     * view ids. A saved US value below ONE_DAY_US_ALL_TREND (-4) is replaced by the id or position
     * that ChartUtils returns for the US title.
     */
    public static final int ONE_DAY_US_PREV_TREND = -1;
    public static final int ONE_DAY_US_IN_TREND = -2;
    public static final int ONE_DAY_US_POST_TREND = -3;
    public static final int ONE_DAY_US_ALL_TREND = -4;
    public static final int ONE_DAY_TREND = 0;
    public static final int FIVE_DAY_TREND = 1;
    public static final int K_DAY = 2;
    public static final int K_WEEK = 3;
    public static final int K_MONTH = 4;
    public static final int K_MINUTE = 5;
    public static final int K_3MINUTE = 6;
    public static final int K_5MINUTE = 7;
    public static final int K_15MINUTE = 8;
    public static final int K_30MINUTE = 9;
    public static final int K_60MINUTE = 10;
    public static final int K_90MINUTE = 11;
    public static final int K_120MINUTE = 12;

    /**
     * Values returned by getOrientation; LANDSCAPE changes how the chart view is shown, how the
     * tick wrap is built and which drawer width dimension is used.
     */
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;
    /**
     * Static, so every instance of this fragment shares the one 2000 ms interval that gates the
     * K-line error message in onFailed.
     */
    private static final DelayInterval mKlineErrTipDelay = new DelayInterval(2000L);
    /**
     * Local broadcast actions that notifySkillChanged and doNotifyChangingSkill use as the Intent
     * action.
     */
    public static final String BROADCAST_CHANGE_SKILL = "chart.view.change_skill";
    public static final String BROADCAST_REMOVE_SKILL = "chart.view.remove_skill";
    public static final String BROADCAST_CHANGE_WEIGHT = "chart.view.change_weight";

    /**
     * Weight code sent as KParameter.weight. readBundle first reads it from the key "weight"
     * (default 1), then initLayout replaces it with the chart view's stored value.
     */
    protected int mWeightType;
    /**
     * Label of the selected period, preselected when the minute popup opens; changeMinuteText, the
     * radio listener and the popup callback keep it current.
     */
    protected String mCurrentCircle;
    /**
     * Full text of the chosen US session tag. The title view may show only its first two
     * characters, so loadUSTrendData is given this field rather than the view text.
     */
    protected String mCurrentUSTrend;
    /**
     * Display name of the selected weight, shown on mIndexView while a K-line chart is active and
     * passed to the weight popup as its selected entry.
     */
    protected String mCurrentWeight;
    protected SimpleQuotationChartView mSqc;
    protected View mMenuLayout;
    protected ViewGroup mFiveDataLayout;
    protected View mFiveDataDrawer;
    protected View mSwitcherFirstChildLayout;
    protected IndexRadioButtonHandler mRadioButtonHandler;
    protected TextView mLoadingView;
    /**
     * Created in initData and null before it, which is why onRefresh, onKlineClicked,
     * onTrendClicked and onReceiveImpl check it first.
     */
    protected StockBigChartManager mPresenter;
    /**
     * View id of the chart whose data was last loaded, or -1 until initData resolves it from
     * preferences. loadData sets it only inside the branch it takes, while mCurrentSelectId is set
     * on entry.
     */
    protected int mCurrentId;
    /**
     * Tick and order-book panel for the current stock, built by TickWrapFactory in
     * initTickDataWrap and released in onDestroy.
     */
    protected BSTickDataWrap mBSTickDataWrap;
    protected ViewSwitcher mSwitcher;
    protected ImageView mDrawerView;
    /**
     * Scratch sets refilled on every getMainSkillList or getSubSkillList call; being ArraySets,
     * they drop duplicate skill names before a fresh list copy is returned.
     */
    protected final Set<String> mMainSkillList;
    protected final Set<String> mSubSkillList;
    protected RadioButton mTrendCircleRb;
    /**
     * Sub-chart skill name taken from the bundle key "subSkill", or else the account-based
     * default. It goes into every KParameter and every request for more K-line data.
     */
    protected String skillOfSub;
    protected View mChartViewLayout;
    protected ViewGroup mTrendCircleLayout;
    protected ViewGroup mUSTrendCircleLayout;
    protected UnderlineTextView mUSTrendCircleUtv;
    protected UnderlineTextView mMinuteView;
    protected UnderlineTextView mIndexView;
    /**
     * One quotation object reused for every push batch. Its market id and code are set to the
     * current stock so that only pushes with the same key are copied into it.
     */
    private final ViewQuotation mPushSymbol;
    /**
     * Maps each chart view id to its ChartType. initLayout builds it once and, because a null
     * result becomes an empty array, it is never null afterwards.
     */
    protected SparseArray<ChartType> mChartTypeMap;
    /**
     * Sub-chart skill name to ChartType; the key "OTHERS" is the fallback that getChartType and
     * loadSkillData use.
     */
    protected HashMap<String, ChartType> mSubChartTypeMap;
    /**
     * Serializable marker put into every skill-change broadcast under the extra "object".
     */
    protected ObjectMark mObjectMark;

    /**
     * Static, so the last requested chart id is shared by all instances and read by the static
     * USTickFilter while filtering ticks. It is set at the start of loadData and in initData.
     */
    protected static int mCurrentSelectId;

    /**
     * Whether the market has tick data. initData recomputes it from Stocks.hasTickStock, and it
     * decides the panel path in setFiveDataLayoutVisible and the push path in isBsTickEnable.
     */
    protected boolean hasTickStock;

    /**
     * loadData clears it while a request is in flight. It is set back to true by onFailed right
     * away, by onSuccess in a posted runnable, or by the fallback branch in loadData.
     */
    protected boolean needQuotePush;

    // 首次点击drawer时取布局的测量宽度,为0时使用默认尺寸
    protected int mFiveDrawerWidth;

    /**
     * Only assigns defaults: every view stays null until initLayout, and mCurrentId -1 tells
     * initData to choose the chart from preferences. scrollCallback is built here because it is a
     * final field.
     */
    public AbstractChartFragment() {
        mMainSkillList = new ArraySet<>();
        mSubSkillList = new ArraySet<>();
        mPushSymbol = ViewQuotation.Companion.create(new DZQuoteSnapshots());

        mSqc = null;
        mMenuLayout = null;
        mFiveDataLayout = null;
        mFiveDataDrawer = null;
        mDrawerView = null;
        mSwitcher = null;
        mLoadingView = null;

        mCurrentCircle = null;
        mCurrentUSTrend = null;
        mWeightType = 1;
        mCurrentId = -1;
        hasTickStock = true;
        needQuotePush = true;
        mFiveDrawerWidth = 0;

        mCurrentWeight = BUtils.getString(R.string.forward_weight);
        mPresenter = null;

        mObjectMark = new ObjectMark();

        // 逐笔明细面板是否可见的监听器
        scrollCallback = (i, s) -> {
            // 前一个状态
            boolean lastVisible = isTickViewVisible;
            // The panel counts as visible only when the wrapper exists and reports it visible for
            // the current scroll top, so with no wrapper the flag becomes false.
            isTickViewVisible = mBSTickDataWrap != null && mBSTickDataWrap.isPanelVisible(ScrollCallbackHelper.INSTANCE.getScrollViewTop());
            LogUtils.DEBUG.e("买卖盘", "分时的逐笔明细是否可见=" + isTickViewVisible);
            // 只有从不可见切换到可见的时候,才刷新数据
            if (!lastVisible && isTickViewVisible) {
                LogUtils.DEBUG.e("买卖盘", "分时的逐笔明细从不可见切换到=>>可见");
                // 刷新逐笔明细的list数据
                mBSTickDataWrap.updateAdapter();
            }
        };
    }

    /**
     * View of whichever cross-line helper was shown last. The popup window is built around it once
     * and is reset to null in onCrossLineDismiss, so the next show builds it again.
     */
    private View crossLineDetailView;
    private PopupWindow mCrossLineDetailWindow;

    /**
     * Fragment-scoped ViewModel created in initVolumeRateData; requestVolumeRateList does nothing
     * while it is still null.
     */
    private MarketQuotationViewModel mMarketQuotationViewModel = null;

    /**
     * Last volume-ratio list from handleVolumeRate. Each trend load clears it, and
     * doUpdateVolumeRate draws it once the trend request has succeeded.
     */
    private List<ViewVolumeRate> mVolumeRateList = null;

    /**
     * onSuccess sets it true and onFailed sets it false when the state code is 20 or 21.
     * doUpdateVolumeRateDelay keeps polling until it is true.
     */
    private boolean isTrendSuccess = false;
    private final Callback scrollCallback;
    /**
     * Starts true so that ticks pushed before the first scroll event still refresh the panel;
     * scrollCallback updates it afterwards.
     */
    private boolean isTickViewVisible = true;
    /**
     * Quote state copied in updateView; getTickPrevClose uses it to choose between the latest
     * price and the last close.
     */
    private int mQuoteState = 0;
    private BroadcastRegister mRegister;

    /**
     * 加载更多进度条的显示时间
     */
    private long mLoadingMoreDialogFirstShowTime;

    /**
     * Reused buffer for the menu layout's position on screen, read whenever the cross-line popup
     * is placed.
     */
    private final int[] mMenuLocation = new int[2];

    /**
     * Index of the bar or point under the cross line. Trend pushes refresh the trend helper at
     * this index, so the popup follows live data while the line stays still.
     */
    private int mCrossLineDrawIndex = 0;
    /**
     * Created lazily by the subclass factories on the first cross-line move of each kind, then
     * reused.
     */
    private AbsCrossLineHelper<CandleLineSet> mKlineHelper;
    private AbsCrossLineHelper<TrendData> mTrendHelper;

    /**
     * Reads "subSkill", "weight" and "type". With no bundle, the chart id is set to -1 so that
     * initData chooses it. An empty or missing sub skill falls back to IndexPermissionUtils'
     * default for the current login state and account.
     */
    @Override
    public void readBundle(@Nullable Bundle bundle) {
        super.readBundle(bundle);
        if (bundle != null) {
            skillOfSub = bundle.getString("subSkill", null);
            mWeightType = bundle.getInt("weight", 1);
            mCurrentId = bundle.getInt("type", -1);
        } else {
            mCurrentId = -1;
        }
        if (TextUtils.isEmpty(skillOfSub)) {
            String account = AccountUtil.getNewAccount(getContext());
            boolean isLoggedIn = AccountUtil.isLogin(getContext());
            skillOfSub = IndexPermissionUtils.getDefaultSubSkillBy(getContext(), isLoggedIn, account);
        }
    }

    /**
     * Portrait by default. Landscape subclasses change the chart view mode, the drawer width
     * dimension and the way the tick wrap is built.
     */
    protected int getOrientation() {
        return PORTRAIT;
    }

    /**
     * The drawer is hidden by default; subclasses return true to show the drawer icon and the tick
     * panel.
     */
    protected boolean canShowDrawer() {
        return false;
    }


    /**
     * Returns early on a null root. Order matters here. Chart settings come first, then the two
     * type maps, because getChartType(skillOfSub) reads mSubChartTypeMap. mSqc must be found
     * before it is configured, and mFiveDataLayout must exist before initTickDataWrap hands it to
     * the factory.
     */
    @Override
    public final void initLayout(@Nullable View rootView) {
        if (rootView == null)
            return;
        initChartSettings();
        SparseArray<ChartType> types = createChartTypes();
        mChartTypeMap = types == null ? new SparseArray<>(0) : types;
        HashMap<String, ChartType> subCharts = createSubChartTypes();
        // A subclass that returns null or an empty map gets the shared small-chart map instead.
        mSubChartTypeMap = (subCharts == null || subCharts.size() == 0) ? createSubChartTypesImpl() : subCharts;
        mTrendCircleLayout = rootView.findViewById(R.id.chart_one_day_layout_id);
        mTrendCircleRb = rootView.findViewById(R.id.chart_one_day);

        mUSTrendCircleLayout = rootView.findViewById(R.id.chart_us_one_day_layout_id);
        mUSTrendCircleUtv = rootView.findViewById(R.id.chart_one_day_us_prev);
        mUSTrendCircleLayout.setOnClickListener(v -> onUSTrendTitleClicked());
        // showTwoChars always returns true, so the shorter tip string is used here.
        mUSTrendCircleUtv.setText(
                showTwoChars() ? R.string.chart_trend_us_prev_tip : R.string.chart_trend_us_prev);

        mSqc = rootView.findViewById(R.id.chart_view_id);
        LinearLayout chartTitleLayout = rootView.findViewById(R.id.chart_title_layout_id);
        if (chartTitleLayout != null) {
            KlineChartTitleHelper titleHelper = new KlineChartTitleHelper(getContext());
            titleHelper.inflateKline(chartTitleLayout);
            mSqc.setChartTitleHelper(titleHelper);
        }
        String account = AccountUtil.getNewAccount(getContext());
        mSqc.setOnIndexItemClickListener((itemView, index, position) -> {
        });
        mSqc.init(getContext(), null, null, account);
        InjectionObject kLineInjectionObject = new InjectionObject();
        kLineInjectionObject.setMarginRightScale(Charts.INSTANCE.getMarginRightScale());
        mSqc.setKlineInjectionObject(kLineInjectionObject);

        mSwitcher = rootView.findViewById(R.id.chart_switcher);
        mMenuLayout = rootView.findViewById(R.id.chart_trend_k_menu_layout_id);
        // The handler is stored in the field while being passed in, so later calls such as
        // loadData and setUSTrendInvisible use the same instance that the buttons were registered
        // with.
        initDefaultRadioButtons(mRadioButtonHandler = new IndexRadioButtonHandler(), rootView);
        View minutesLayout = rootView.findViewById(R.id.minutes_layout_id);
        mMinuteView = rootView.findViewById(R.id.minutes_id);
        // Posted 50 ms later. By then mIndexView, which is only assigned further down in this
        // method, is set, so both labels get the down-arrow drawable.
        post(() -> {
            if (mMinuteView != null) {
                Drawable drawableByAttr = UIUtils.getDrawableByAttr(getContext(), R.attr.app_3triangle_down);
                mMinuteView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableByAttr, null);
            }
            if (mIndexView != null) {
                Drawable drawableByAttr = UIUtils.getDrawableByAttr(getContext(), R.attr.app_3triangle_down);
                mIndexView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableByAttr, null);
            }
        }, 50);
        if (minutesLayout != null && mMinuteView != null) {
            mMinuteView.setOnClickListener(v -> {
                // The width of the whole minutes layout, converted from px with ChartUtils.px2sp,
                // becomes the right margin that places the minute popup.
                int rightPadding = ChartUtils.px2sp(minutesLayout.getWidth());
                onMinutesClicked(rightPadding);
            });
        }

        View indexesLayout = rootView.findViewById(R.id.indexes_layout_id);
        mIndexView = rootView.findViewById(R.id.indexes_id);
        if (indexesLayout != null && mIndexView != null) {
            mIndexView.setOnClickListener(v -> onIndexesClicked());
        }


        // Both period labels share the theme's underline gradient, drawn when a label is marked as
        // selected.
        int startColor = UIUtils.getColorByAttr(getContext(), R.attr.underline_default_start);
        int endColor = UIUtils.getColorByAttr(getContext(), R.attr.underline_default_end);
        if (mMinuteView != null) {
            mMinuteView.setShader(startColor, endColor);
        }
        if (mIndexView != null) {
            mIndexView.setShader(startColor, endColor);
        }

        mFiveDataLayout = rootView.findViewById(R.id.chart_five_data_layout);
        mDrawerView = rootView.findViewById(R.id.chart_five_data_icon_drawer_id);
        mFiveDataDrawer = rootView.findViewById(R.id.chart_five_data_drawer_id);
        // The drawer toggles the tick panel open or closed; see clickBSTickDataDrawer.
        mFiveDataDrawer.setOnClickListener(v -> clickBSTickDataDrawer());
        mLoadingView = rootView.findViewById(R.id.chart_loading);
        mChartViewLayout = rootView.findViewById(R.id.chart_view_layout_id);
        mSwitcherFirstChildLayout = rootView.findViewById(R.id.switcher_first_child_id);
        mSqc.setLongitudeNum(Charts.INSTANCE.getLongitudeNumbers());
        mSqc.setMainLatitudeNum(Charts.INSTANCE.getMainLatitudeNumbers());
        mSqc.setSubLatitudeNum(Charts.INSTANCE.getSubLatitudeNumbers());
        mSqc.setOnChartHeightChangeListener(this);
        // Sets the sub-chart type for the bundle or default skill before any data arrives, so the
        // first K-line response is drawn with the right indicator.
        ChartType chartType = getChartType(skillOfSub);
        mSqc.setSubChartType(chartType);
        mSqc.setLandscapeState(getOrientation() == LANDSCAPE);
        mSqc.setOnCrossLineMoveListener(new OnCrossLineMoveAdapter());
        mSqc.setOnCandleLineScrollListener(this);
        mSqc.requestDisallowInterceptTouchEvent(false);
        // Hong Kong-only stocks quoted with 2 decimals are drawn with 3 (dec 2 becomes 3); every
        // other stock keeps mStock.dec. initData applies the same rule to the data receiver.
        mSqc.setDec(Stocks.isHKStockOnly(mStock.marketId) && mStock.dec == 2 ? mStock.dec + 1 : mStock.dec);
        initTickDataWrap();
        // The chart view's stored weight type replaces the value read in readBundle, and the
        // display name is derived from it.
        mWeightType = mSqc.readWeightType();
        mCurrentWeight = mSqc.getWeightNameByType(mWeightType);
        initLayoutByChild(rootView);
        // Listens for two local actions, both handled in onReceiveImpl; onDestroy unregisters the
        // receiver.
        mRegister = BroadcastRegister.registerLocal(getContext(),
                this::onReceiveImpl,
                new String[]{"broadcast.action.CHANGE_INDEX_PARAM_FROM_KLINE", "refresh_us_tick"});
        // Posted so that the subclass's canShowDrawer runs after the view setup has finished.
        post(() -> mFiveDataLayout.setVisibility(canShowDrawer() ? View.VISIBLE : View.INVISIBLE));
        // Registered on a shared singleton, so onDestroy must remove it again.
        ScrollCallbackHelper.INSTANCE.addCallback(scrollCallback);
    }

    /**
     * Re-fetches the checked chart without resetting any views, then asks for volume ratio with
     * request state 0. The klineType codes match those in loadData and refreshFromPauseToResume:
     * day 10, week 11, month 20, 1m 1, 3m 4, 5m 2, 15m 5, 30m 6, 60m 3, 90m 8 and 120m 7.
     * DynamicCheckingImpl checks responses against the same codes, so all four places must change
     * together.
     */
    @Override
    public void onRefresh() {
        LogUtils.DEBUG.d("chart", "onRefresh()");
        int id = getCheckedIndexId();

        if (mPresenter != null) {
            // When the map has no entry, each K-line branch below falls back to its small chart
            // type.
            ChartType chartType = mChartTypeMap.get(id);
            if (id == R.id.chart_one_day) {
                mPresenter.fetchOneDayQuotation(getUrl());
            } else if (id == R.id.chart_five_day) {
                mPresenter.fetchFiveDayQuotation(getUrl());
            } else if (id == R.id.chart_one_day_us_prev) {
                // 美股盘前
                mPresenter.fetchOneDayUSTrendInThread(getUrl(), ViewUSTrendDataSet.Companion.getPREV());
            } else if (id == R.id.chart_one_day_us_in) {
                // 美股盘中
                mPresenter.fetchOneDayUSTrendInThread(getUrl(), ViewUSTrendDataSet.Companion.getIN());
            } else if (id == R.id.chart_one_day_us_post) {
                // 美股盘后
                mPresenter.fetchOneDayUSTrendInThread(getUrl(), ViewUSTrendDataSet.Companion.getPOST());
            } else if (id == R.id.chart_one_day_us_all) {
                // 美股全部
                mPresenter.fetchOneDayUSTrendInThread(getUrl(), ViewUSTrendDataSet.Companion.getALL());
            } else if (id == R.id.chart_day_k) {
                if (chartType == null)
                    chartType = ChartType.K_DAY_SMALL;
                mPresenter.fetchKDayQuotation(getUrl(), getKParameter(10, chartType));
            } else if (id == R.id.chart_week_k) {
                if (chartType == null)
                    chartType = ChartType.K_WEEK_SMALL;
                mPresenter.fetchKWeekQuotation(getUrl(), getKParameter(11, chartType));
            } else if (id == R.id.chart_month_k) {
                if (chartType == null)
                    chartType = ChartType.K_MONTH_SMALL;
                mPresenter.fetchKMonthQuotation(getUrl(), getKParameter(20, chartType));
            } else if (id == R.id.chart_1minute_k) {
                if (chartType == null)
                    chartType = ChartType.K_MINUTES_SMALL;
                mPresenter.fetchK1MQuotation(getUrl(), getKParameter(1, chartType));
            } else if (id == R.id.chart_3minute_k) {
                if (chartType == null)
                    chartType = ChartType.K_MINUTES_SMALL;
                mPresenter.fetchK3MQuotation(getUrl(), getKParameter(4, chartType));
            } else if (id == R.id.chart_5minute_k) {
                if (chartType == null)
                    chartType = ChartType.K_MINUTES_SMALL;
                mPresenter.fetchK5MQuotation(getUrl(), getKParameter(2, chartType));
            } else if (id == R.id.chart_15minute_k) {
                if (chartType == null)
                    chartType = ChartType.K_MINUTES_SMALL;
                mPresenter.fetchK15MQuotation(getUrl(), getKParameter(5, chartType));
            } else if (id == R.id.chart_30minute_k) {
                if (chartType == null)
                    chartType = ChartType.K_MINUTES_SMALL;
                mPresenter.fetchK30MQuotation(getUrl(), getKParameter(6, chartType));
            } else if (id == R.id.chart_60minute_k) {
                if (chartType == null)
                    chartType = ChartType.K_MINUTES_SMALL;
                mPresenter.fetchK60MQuotation(getUrl(), getKParameter(3, chartType));
            } else if (id == R.id.chart_90minute_k) {
                if (chartType == null)
                    chartType = ChartType.K_MINUTES_SMALL;
                mPresenter.fetchK90MQuotation(getUrl(), getKParameter(8, chartType));
            } else if (id == R.id.chart_120minute_k) {
                if (chartType == null)
                    chartType = ChartType.K_MINUTES_SMALL;
                mPresenter.fetchK120MQuotation(getUrl(), getKParameter(7, chartType));
            }
        }

        // Runs even when the presenter is still null, because it needs only the ViewModel.
        requestVolumeRateList(id == R.id.chart_five_day, 0);
    }

    /**
     * If initData is set to do the first load, this first show only clears the flag so the data is
     * not loaded twice. Every show after that reloads the checked chart on the handler.
     */
    @Override
    public void onFragmentShown(boolean isShownInThisPage) {
        super.onFragmentShown(isShownInThisPage);
        if (!needGetDataCreating) {
            getHandler().post(() -> {
                loadData(getCheckedIndexId());
                LogUtils.DEBUG.e("StockChartFragment", "onFragmentShown() ");
            });
        } else
            needGetDataCreating = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the scroll listener on every resume, in case another component replaced it
        // while the fragment was paused.
        mSqc.setOnCandleLineScrollListener(this);
    }

    /**
     * Aligns a trend id with the stock's market and toggles the trend title layouts as a side
     * effect. On a US stock, chart_one_day becomes ChartUtils' US title id when the saved US
     * position is below -4; otherwise it stays chart_one_day and the US layout is shown. A US
     * session id on a non-US stock falls back to chart_one_day, and K-line ids pass through
     * unchanged.
     */
    private int changeChartIdBy(int id) {
        if (id == R.id.chart_one_day) {
            if (!isUSStock()) {
                setUSTrendInvisible();
                return id;
            }
            int position = Preferences.get().getValuePreference().getDefaultUSCheckedPosition();
            if (position < ONE_DAY_US_ALL_TREND) {
                id = ChartUtils.getUSTrendTitleId();
            }
            setUSTrendVisible(id);
        } else if (id == R.id.chart_one_day_us_all
                || id == R.id.chart_one_day_us_prev
                || id == R.id.chart_one_day_us_in
                || id == R.id.chart_one_day_us_post) {
            if (isUSStock()) {
                setUSTrendVisible(id);
            } else {
                setUSTrendInvisible();
                id = R.id.chart_one_day;
            }
        }
        return id;
    }

    /**
     * Any id outside the 17 chart ids listed here becomes day K; known ids still go through
     * changeChartIdBy for the market check.
     */
    private int checkCurrentId(int id) {
        if (id != R.id.chart_day_k &&
                id != R.id.chart_week_k &&
                id != R.id.chart_month_k &&
                id != R.id.chart_one_day &&
                id != R.id.chart_five_day &&
                id != R.id.chart_1minute_k &&
                id != R.id.chart_3minute_k &&
                id != R.id.chart_5minute_k &&
                id != R.id.chart_15minute_k &&
                id != R.id.chart_30minute_k &&
                id != R.id.chart_60minute_k &&
                id != R.id.chart_90minute_k &&
                id != R.id.chart_120minute_k &&
                id != R.id.chart_one_day_us_prev &&
                id != R.id.chart_one_day_us_in &&
                id != R.id.chart_one_day_us_post &&
                id != R.id.chart_one_day_us_all) {
            id = R.id.chart_day_k;
        } else {
            id = changeChartIdBy(id);
        }
        return id;
    }

    /**
     * After the first click the width stays fixed, so later changes to the layout's measured width
     * do not move the open or close animation target.
     */
    private void clickBSTickDataDrawer() {
        if (mFiveDrawerWidth == 0) {
            mFiveDrawerWidth = mFiveDataLayout.getMeasuredWidth();
            if (mFiveDrawerWidth == 0)
                mFiveDrawerWidth = getFiveDrawerWidth();
        }
        setFiveDataLayoutVisibleByClicking();
    }

    /**
     * Dimension fallback for the drawer width, used when the panel has not been measured yet.
     */
    private int getFiveDrawerWidth() {
        int width;
        if (getOrientation() == PORTRAIT) {
            width = ChartUtils.getDimen(getContext(), R.dimen.chart_view_right_rect_width_portrait);
        } else {
            width = ChartUtils.getDimen(getContext(), R.dimen.chart_view_right_rect_width_landscape);
        }
        return width;
    }

    /**
     * Reads the method type from the host activity's StockDetailWrapData. It returns -1, and logs
     * the error, when the activity is null (requireNonNull throws) or when any cast or lookup
     * fails.
     */
    public int getMethodType() {
        int type;
        try {
            type = ((StockDetailWrapData) ((BaseActivity) Objects.requireNonNull(getMyActivity())).getWrapData(StockDetailWrapData.class)).getMethodType();
        } catch (Exception e) {
            LogUtils.DEBUG.e("AbstractChartFragment", "获取战法类型异常>>" + e.getMessage(), e);
            type = -1;
        }
        return type;
    }

    /**
     * Derives the chart id from preferences rather than from fields, then adjusts it to the stock.
     * A saved US session id on a non-US stock becomes chart_one_day. A saved chart_one_day on a US
     * stock becomes the chart for the saved US position, so -2 gives chart_one_day_us_in, while
     * positions below -4 use ChartUtils.getUSTrendTitleId().
     */
    @Override
    public int getCheckedIndexId() {
        ValuePreference valuePreference = Preferences.get().getValuePreference();
        int checkedCycleId = valuePreference.getDefaultCheckedCycleId();
        if (isUSTrendTitle(checkedCycleId)) {
            // 美股分时图标题被选中
            if (!isUSStock()) {
                // 该股不是美股,则恢复分时图标题
                checkedCycleId = R.id.chart_one_day;
            }
        } else if (checkedCycleId == R.id.chart_one_day
                && isUSStock()) {
            int position = valuePreference.getDefaultUSCheckedPosition();
            if (position < ONE_DAY_US_ALL_TREND) {
                checkedCycleId = ChartUtils.getUSTrendTitleId();
            } else {
                // 普通分时图的标题已经被选中
                // 则切换为对应的美股分时position的id
                checkedCycleId = getIdByCacheCheckedPosition(position);
            }
        }
        return checkedCycleId;
    }

    /**
     * Position used to check the first radio button. It is the saved generic position, except on a
     * US stock whose saved chart is chart_one_day, where the saved US position is used instead;
     * below -4 that US position is replaced by ChartUtils' title position.
     */
    int getDefaultCheckedPosition() {
        ValuePreference valuePreference = Preferences.get().getValuePreference();
        int position = valuePreference.getDefaultCheckedPosition();
        if (isUSStock()
                && valuePreference.getDefaultCheckedCycleId() == R.id.chart_one_day) {
            position = valuePreference.getDefaultUSCheckedPosition();
            if (position < ONE_DAY_US_ALL_TREND) {
                position = ChartUtils.getUSTrendTitlePosition(ChartUtils.getUSTrendTitleId());
            }
        }
        return position;
    }

    /**
     * Reverse of the position constants. K_DAY and any unknown value, such as 13, give day K.
     */
    int getIdByCacheCheckedPosition(int position) {
        switch (position) {
            case ONE_DAY_TREND:
                return R.id.chart_one_day;
            case FIVE_DAY_TREND:
                return R.id.chart_five_day;
            case K_WEEK:
                return R.id.chart_week_k;
            case K_MONTH:
                return R.id.chart_month_k;
            case K_MINUTE:
                return R.id.chart_1minute_k;
            case K_3MINUTE:
                return R.id.chart_3minute_k;
            case K_5MINUTE:
                return R.id.chart_5minute_k;
            case K_15MINUTE:
                return R.id.chart_15minute_k;
            case K_30MINUTE:
                return R.id.chart_30minute_k;
            case K_60MINUTE:
                return R.id.chart_60minute_k;
            case K_90MINUTE:
                return R.id.chart_90minute_k;
            case K_120MINUTE:
                return R.id.chart_120minute_k;
            case ONE_DAY_US_ALL_TREND:
                return R.id.chart_one_day_us_all;
            case ONE_DAY_US_POST_TREND:
                return R.id.chart_one_day_us_post;
            case ONE_DAY_US_IN_TREND:
                return R.id.chart_one_day_us_in;
            case ONE_DAY_US_PREV_TREND:
                return R.id.chart_one_day_us_prev;
            case K_DAY:
            default:
                return R.id.chart_day_k;
        }
    }

    /**
     * Undoes the registrations made in initLayout and initData: the scroll callback, the
     * presenter's thread and executor, the broadcast receiver and the tick wrap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ScrollCallbackHelper.INSTANCE.removeCallback(scrollCallback);
        if (mPresenter != null) {
            mPresenter.quitHandlerThread();
            mPresenter.shutdownNow();
        }
        if (mRegister != null) {
            mRegister.unregisterLocal();
        }
        if (mBSTickDataWrap != null) {
            mBSTickDataWrap.release();
        }
    }

    /**
     * Called when the K-line is scrolled to its end. It records when the loading bar appeared, for
     * dismissLoadingDialog, then asks for more bars from the drawn start index and screen count,
     * or with -1 and -1 when the chart gives no range.
     */
    @Override
    public void scrollEnd() {
        mLoadingMoreDialogFirstShowTime = System.currentTimeMillis();
        mSqc.showLoadingMoreProgressBar();
        getHandler().post(() -> {
            int[] parts = mSqc.getDrawCandleIndexAndScreenCount();
            if (parts != null) {
                int start = parts[0];
                int count = parts[1];
                mPresenter.fetchKQuotationMore(getUrl(), start, count, skillOfSub, null, mSqc.getSkillList());
            } else {
                mPresenter.fetchKQuotationMore(getUrl(), -1, -1, skillOfSub, null, mSqc.getSkillList());
            }
        });
    }

    @Override
    public void cancelCandleLineScroll() {
        // Shows the no-more-data toast 1200 ms later rather than at once.
        getHandler().postDelayed(() -> CommonUtils.toast(getContext(), R.string.loading_no_more), 1200L);
    }

    /**
     * Keeps the loading placeholder as tall as the chart's minimum height, so switching between
     * them does not make the page jump.
     */
    @Override
    public void onMinimumHeightChanged(int height) {
        ViewGroup.LayoutParams params = mLoadingView.getLayoutParams();
        if (params != null) {
            params.height = height;
            mLoadingView.setLayoutParams(params);
        }
    }

    /**
     * Only in landscape is the sub-chart height passed on to the tick wrap, which lays itself out
     * to match.
     */
    @Override
    public void onChartHeightChanged(boolean landscape, int kHeight, int stHeight) {
        if (mBSTickDataWrap != null) {
            if (landscape) {
                mBSTickDataWrap.requestLayoutBy(stHeight);
            }
        }
    }

    /**
     * Turns quote pushes back on right away, whereas onSuccess does it in a posted runnable. For
     * K-line failures, and only when the 2000 ms interval allows, it writes a message: for unknown
     * codes, the server message if present and otherwise the local text for the code; for known
     * codes, always the local text.
     */
    @Override
    public void onFailed(int code, String msg, Object data) {
        mSqc.cancelCandleLineScroll();
        dismissLoadingDialog();
        needQuotePush = true;
        if ((data instanceof KlineDataSet)
                && mKlineErrTipDelay.beyond()) {
            String msgFromAlert = UIUtils.getString(getContext(), Constant.checkErrorMessageByCode(code));
            if (Constant.isUnknownErrorCode(code)) {
                String message = "" + (TextUtils.isEmpty(msg) ? "" + msgFromAlert : msg);
                LogUtils.write(getContext(), message);
            } else {
                String message = "" + msgFromAlert;
                LogUtils.write(getContext(), message);
            }
        }
        // State 20 or 21 clears isTrendSuccess, and doUpdateVolumeRateDelay waits on that flag
        // before drawing the volume ratio.
        if (data instanceof Integer) {
            int state = (Integer) data;
            if (20 == state
                    || 21 == state) {
                isTrendSuccess = false;
            }
            LogUtils.DEBUG.d("分时|K线", "请求回包失败 data=" + state);
        }
    }

    /**
     * Only code 1 hides the more-data loader. A data[0] of state 20 or 21 marks the trend as
     * loaded and posts a volume-ratio redraw. A non-empty string in data[1] is the trade day
     * passed to the tick wrap.
     */
    @Override
    public void onSuccess(int code, String msg, Object... data) {
        if (code == 1) {
            dismissLoadingDialog();
        }
        if (data != null && data.length > 0) {

            if (data[0] instanceof Integer) {
                int state = (Integer) data[0];
                if (20 == state
                        || 21 == state) {
                    isTrendSuccess = true;
                    post(() -> doUpdateVolumeRate());
                }
                LogUtils.DEBUG.i("分时|K线", "请求回包成功 data=" + state);
            }
            // 设置交易日
            if (data.length > 1
                    && data[1] instanceof String) {
                String day = (String) data[1];
                if (!TextUtils.isEmpty(day)) {
                    mBSTickDataWrap.setTradeDay(day);
                    // On US session charts the tick request waits for this trade day, which is why
                    // loadTrend skips its own tick request for them. The host activity is also
                    // told to start its US tick timer for the chosen session.
                    if (isUSTrendTitle(mCurrentSelectId)) {
                        mBSTickDataWrap.requestTickData(getTickType());
                        // 处理美股分时4个title的定时器的开关
                        if (getContext() instanceof QuotationContract.OnChartCircleClickListener) {
                            ((QuotationContract.OnChartCircleClickListener) getContext()).onUsTickTimerOpen(mStock, mCurrentSelectId);
                        }
                    }
                }
            }
        }

        // Pushes resume only when the handler runs this runnable, not in the middle of the current
        // callback.
        post(() -> {
            needQuotePush = true;
        });
    }

    /**
     * Delegates to the presenter, which exists only after initData.
     */
    public final int getKlineType() {
        return mPresenter.getKlineType();
    }

    @Override
    public StockBigChartManager getManager() {
        return mPresenter;
    }

    /**
     * Registers the five base buttons with their mark views and lets subclasses add more. One
     * listener then serves every button, and the first check comes from the saved position.
     */
    private void initDefaultRadioButtons(IndexRadioButtonHandler rbHandler, View rootView) {
        RadioButton trend1 = rootView.findViewById(R.id.chart_one_day);
        RadioButton trend5 = rootView.findViewById(R.id.chart_five_day);
        RadioButton kDay = rootView.findViewById(R.id.chart_day_k);
        RadioButton kWeek = rootView.findViewById(R.id.chart_week_k);
        RadioButton kMonth = rootView.findViewById(R.id.chart_month_k);
        CustomBgTextView trend1Mark = rootView.findViewById(R.id.chart_one_day_mark);
        CustomBgTextView trend5Mark = rootView.findViewById(R.id.chart_five_day_mark);
        CustomBgTextView kDayMark = rootView.findViewById(R.id.chart_day_k_mark);
        CustomBgTextView kWeekMark = rootView.findViewById(R.id.chart_week_k_mark);
        CustomBgTextView kMonthMark = rootView.findViewById(R.id.chart_month_k_mark);
        rbHandler.add(trend1, trend1Mark);
        rbHandler.add(trend5, trend5Mark);
        rbHandler.add(kDay, kDayMark);
        rbHandler.add(kWeek, kWeekMark);
        rbHandler.add(kMonth, kMonthMark);
        initMoreRadioButtonsByChild(rbHandler, rootView);
        rbHandler.initIndexButtonListener(view -> {
                    try {
                        // The label comes from the clicked button. If the view is not a
                        // RadioButton, the cast throws and the label falls back to the trend text.
                        mCurrentCircle = ((RadioButton) view).getText().toString();
                    } catch (Exception e) {
                        mCurrentCircle = ChartUtils.getString(R.string.chart_trend);
                    }
                    loadData(view.getId());
                    onRadioButtonClicked(view.getId());
                    // Any radio choice puts the minute label back to its generic text, because a
                    // radio period is not a minute period.
                    if (mMinuteView != null) {
                        mMinuteView.setText(getString(R.string.chart_minute));
                    }
                    LogUtils.DEBUG.e("StockChartFragment", "initIndexButtonListener()");
                }
        );
        // The first check uses the saved position index, not the saved chart id.
        int checkedIndex = getDefaultCheckedPosition();
        rbHandler.setCheckedByIndex(checkedIndex);
    }

    /**
     * Builds the tick panel for the current stock and gives it the server time, the last close,
     * the orientation, a tick-count rule, tick filters, a previous-close source and theme colors
     * for the tick and deal-statistics lists.
     */
    private void initTickDataWrap() {
        boolean hasTickStock = Stocks.hasTickStock(mStock.marketId);
        String httpAddress = GlobalConfig.INSTANCE.getQuoteUrl().getUrl();
        ViewSimpleStock symbolMark = ViewSimpleStock.Companion.create(mStock.marketId, mStock.code);
        mBSTickDataWrap = new TickWrapFactory().createTickWrap(getContext(), mFiveDataLayout, symbolMark, mStock.dec,
                httpAddress, hasTickStock, getOrientation() == LANDSCAPE);
        mBSTickDataWrap.setServerTime(mStock.time);
        mBSTickDataWrap.setLastClosePrice(mStock.lastClose);
        mBSTickDataWrap.setOrientation(getOrientation());
        // Tick count per request, chosen by quote level. It is 50 for the listed level-2 and
        // level-1 cases or for an HS market, 0 for HK BMP and 4 otherwise. The checks run in this
        // order, so a market that passes an earlier test never reaches a later one.
        mBSTickDataWrap.setRequestCountCallback(() -> {
            Level level = GlobalConfig.INSTANCE.getLevelObject();
            int mid = mStock.getMarketId();

            if (level.isHKLevel2(mid) ||
                    level.isUSALevel2(mid) ||
                    level.isALevel2(mid) ||
                    level.isALevel1(mid) ||
                    level.isUSALevel1(mid)) {
                return 50;
            }
            if (level.isHKBMP(mid)) {
                return 0;
            }
            if (Stocks.isHSMarket(mid)) {
                return 50;
            }
            return 4;
        });
        mBSTickDataWrap.setTickFilterListener(new BSTickDataWrap.TickFilter() {
            @Override
            public List<? extends ViewTick> onFilter(List<? extends ViewTick> data) {
                if (Stocks.isUSStock(mStock.marketId)) {
                    List<? extends ViewTick> filteredData = new USTickFilter().filterUSTick(data);
                    if (filteredData != null && !filteredData.isEmpty()) {
                        return filteredData;
                    }
                } else {
                    List<? extends ViewTick> filteredData = new OtherTickFilter().filterTick(mStock.getMarketId(), data);
                    if (filteredData != null && !filteredData.isEmpty()) {
                        return filteredData;
                    }
                }
                return data;
            }

            @Override
            public List<ViewTickItem> onFilterPush(List<ViewTickItem> data) {
                // 只需处理美股市场
                if (Stocks.isUSStock(mStock.marketId)) {
                    List<ViewTickItem> filteredData = new USTickFilter().filterUSTickPush(data, false);

                    if (filteredData != null) {
                        data = filteredData;
                    }
                }
                return data;
            }

        });
        // Previous close for tick colors comes from getTickPrevClose, which depends on the last
        // quote state.
        mBSTickDataWrap.setOnGetValueCallback(this::getTickPrevClose);
        // 逐笔明细、6笔明细适配器的初始化
        Context context = getContext();
        TickAdapter.TickSettingAdapter tickAdapter = new TickAdapter.TickSettingAdapter();
        tickAdapter.upColor = UIUtils.getColorByAttr(context, R.attr.up_color);
        tickAdapter.downColor = UIUtils.getColorByAttr(context, R.attr.down_color);
        tickAdapter.timeColor = UIUtils.getColorByAttr(context, R.attr.market_stock_detail_tick_title);
        tickAdapter.priceColor = UIUtils.getColorByAttr(context, R.attr.market_stock_detail_tick_value);
        tickAdapter.volumeColor = UIUtils.getColorByAttr(context, R.attr.market_stock_detail_tick_value);
        tickAdapter.tickDealStatsItemBackgroundColor = UIUtils.getColorByAttr(context, R.attr.market_sd_tick_tab_item_bg);
        tickAdapter.tickDealStatsBackgroundColor = UIUtils.getColorByAttr(context, R.attr.market_sd_tick_tab_bg);
        tickAdapter.tickDealStatsTabTextColorSelector = R.color.selector_text_tick_deal_stats;
        tickAdapter.tickDealStatsTabBackgroundSelector = R.drawable.shape_border_tick_frame;
        // Market and color checks are delegated to Stocks and ThemeUtil, so the tick adapter uses
        // the same market rules as the rest of the app.
        tickAdapter.calculateAdapter = new TickAdapter.CalculateAdapter() {

            @Override
            public boolean isUSMarket(int marketId) {
                return Stocks.isUSMarket(marketId);
            }

            @Override
            public boolean isHKMarket(int marketId) {
                return Stocks.isHKMarket(marketId);
            }

            @Override
            public boolean isUsingHKUnit(int marketId) {
                return Stocks.isUsingHKUnit(marketId);
            }

            @Override
            public boolean isHSMarket(int marketId) {
                return Stocks.isHSMarket(marketId);
            }

            @Override
            public boolean isRedColorUp(Context context) {
                return ThemeUtil.isRedColorUp(context);
            }
        };
        mBSTickDataWrap.setTickSettingAdapter(tickAdapter);

        // 成交统计的适配器初始化
        DealStatisticsAdapter.ColorAdapter dealStatsAdapter = new DealStatisticsAdapter.ColorAdapter();
        dealStatsAdapter.dealStatsUpColor = UIUtils.getColorByAttr(context, R.attr.up_color);
        dealStatsAdapter.dealStatsDownColor = UIUtils.getColorByAttr(context, R.attr.down_color);
        dealStatsAdapter.dealStatsEvenColor = UIUtils.getColorByAttr(context, R.attr.even_color);
        dealStatsAdapter.dealStatsPropEvenColor = UIUtils
                .getColorByAttr(context, R.attr.market_stock_detail_tick_hk_prop_center);
        dealStatsAdapter.dealStatsItemBackgroundColor = UIUtils
                .getColorByAttr(context, R.attr.market_sd_teletext_stats_title_bg);
        dealStatsAdapter.dealStatsPriceColor = UIUtils.getColorByAttr(context,
                R.attr.market_sd_teletext_stats_title_value);
        dealStatsAdapter.dealStatsVolumeColor = UIUtils.getColorByAttr(context,
                R.attr.market_sd_teletext_stats_title_value);
        dealStatsAdapter.dealStatsPropPctColor = UIUtils.getColorByAttr(context,
                R.attr.market_sd_teletext_stats_title_value);
        dealStatsAdapter.dealStatsPropPctColor = UIUtils.getColorByAttr(context,
                R.attr.market_sd_teletext_stats_title_value);
        dealStatsAdapter.isHSMarket = Stocks.isHSMarket(mStock.marketId);
        dealStatsAdapter.isUsingHKUnit = Stocks.isUsingHKUnit(mStock.marketId);
        mBSTickDataWrap.setColorAdapter(dealStatsAdapter);
    }

    /**
     * Copies each full quote into mStock, then updates the tick wrap's trade day and bid/ask data.
     * A positive, non-NaN previous close goes to whichever cross-line helpers already exist, so
     * their change values use the latest close.
     */
    @Override
    public void updateView(ViewQuotation symbol) {
        mStock.copy(symbol);
        if (mBSTickDataWrap != null) {
            setBSTickDataWrapTradeDay();
            mBSTickDataWrap.updateBSPriceVolumeData(symbol);
        }

        post(() -> mSqc.setDec(mStock.dec));
        if (symbol != null) {
            // 记录行情状态
            mQuoteState = symbol.getQuoteState();
            double prevClose = symbol.getPrevClose();

            if (!Double.isNaN(prevClose) && prevClose > 0) {
                if (mKlineHelper != null) {
                    mKlineHelper.setLastClose(prevClose);
                }
                if (mTrendHelper != null) {
                    mTrendHelper.setLastClose(prevClose);
                }
            }
        }
    }

    /**
     * Applies a batch of quote pushes to the visible chart. Trend charts redraw the trend and
     * refresh the cross-line helper at mCrossLineDrawIndex. K-line charts hand the push to the
     * presenter with two millisecond spans. Any exception is logged and ends the rest of the
     * batch.
     */
    @Override
    public void updatePushList(List<ViewQuotation> data) {
        try {
            mPushSymbol.setMarketId(mStock.marketId);
            mPushSymbol.setCode(mStock.code);
            mPushSymbol.release();
            ViewQuotation symbol = mPushSymbol;
            for (ViewQuotation push : data) {
                // While K-line pushing is off, every push is skipped. The presenter's queue is
                // also cleared unless Charts reports a main-skill update.
                if (Charts.INSTANCE.doNotReceiveKlinePushing()) {
                    if (!Charts.INSTANCE.isUpdateMainSkill())
                        mPresenter.cleanHandleThreadQueue();
                    continue;
                }
                if (TextUtils.equals(symbol.getKey(), push.getKey())) {
                    symbol.copyPush(push);
                    int[] crossLineDrawIndexAndScreenCount = mSqc.getDrawCandleIndexAndScreenCount();

                    int id = getCheckedIndexId();
                    boolean isIndex = Stocks.isIndex(symbol.getMarketId());

                    if (id == R.id.chart_one_day || id == R.id.chart_five_day || isUSTrendTitle(id)) {
                        // Session data is copied only for the four US session ids, never for the
                        // plain one-day or five-day chart.
                        if (id != R.id.chart_five_day && id != R.id.chart_one_day) {
                            if ((symbol.getQuoteState() == 6
                                    || push.getPrevTime() != null)
                                    && (ChartUtils.isUSPrevTrend(id) || ChartUtils.isUSAllTrend(id))) {
                                // 美股收到盘前信息,或者拉取行情的时候即处于盘前行情,则赋值盘前数据
                                symbol.copyPrevData(push);
                            } else if ((symbol.getQuoteState() == 7
                                    || push.getPostTime() != null)
                                    && (ChartUtils.isUSPostTrend(id) || ChartUtils.isUSAllTrend(id))) {
                                // 美股收到盘后信息,或者拉取行情的时候即处于盘后行情,则赋值盘后数据
                                symbol.copyPostData(push);
                            }
                        }

                        // Redraw rules by the host's quote state. A US session chart redraws only
                        // when the market is in that session, or when the chart shows all
                        // sessions. The five-day chart redraws only outside pre- and post-market.
                        // The plain one-day chart always redraws.
                        int activityQuoteState = getActivityQuoteState();
                        boolean shouldUpdateUI = false;
                        if (isUSTrendTitle(id)) {
                            if (Fields.HELPER.isTrading(activityQuoteState)
                                    && (ChartUtils.isUSInTrend(id)
                                    || ChartUtils.isUSAllTrend(id))) {
                                shouldUpdateUI = true;
                            } else if (Fields.HELPER.isPrevMarket(activityQuoteState)
                                    && (ChartUtils.isUSPrevTrend(id)
                                    || ChartUtils.isUSAllTrend(id))) {
                                shouldUpdateUI = true;
                            } else if (Fields.HELPER.isPostMarket(activityQuoteState)
                                    && (ChartUtils.isUSPostTrend(id)
                                    || ChartUtils.isUSAllTrend(id))) {
                                shouldUpdateUI = true;
                            }
                        } else if (R.id.chart_five_day == id) {
                            if (!Fields.HELPER.isPrevMarket(activityQuoteState)
                                    && !Fields.HELPER.isPostMarket(activityQuoteState)) {
                                shouldUpdateUI = true;
                            }
                        } else {
                            shouldUpdateUI = true;
                        }
                        if (shouldUpdateUI) {
                            // The chart view calls this callback with its TrendHelper. It
                            // re-requests volume ratio and recomputes the trend MACD on the
                            // presenter's thread.
                            mSqc.updateOneDayTrendPush(symbol, Stocks.isIndex(symbol.getMarketId()), (helper, type, haveEvent) ->
                                    updateTrendIndexWhileTrendDataChanging(helper, id)
                            );
                            updateTrendHelperWhilePushing(mTrendHelper, mCrossLineDrawIndex);
                        }
                    } else if (id == R.id.chart_day_k) {
                        // Both spans are one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
                        mPresenter.updateKlinePush(symbol, 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000, crossLineDrawIndexAndScreenCount, isIndex);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (id == R.id.chart_week_k) {
                        // One week: 7 × 86,400,000 = 604,800,000 ms, which still fits in an int.
                        mPresenter.updateKlinePush(symbol, 60 * 60 * 24 * 7 * 1000, 60 * 60 * 24 * 7 * 1000, crossLineDrawIndexAndScreenCount, isIndex);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (id == R.id.chart_month_k) {
                        // A 30-day month is 2,592,000,000 ms. That is above Integer.MAX_VALUE
                        // (2,147,483,647), so the long suffix is needed here.
                        mPresenter.updateKlinePush(symbol, 60 * 60 * 24 * 30 * 1000L, 60 * 60 * 24 * 30 * 1000L, crossLineDrawIndexAndScreenCount, isIndex);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (id == R.id.chart_1minute_k) {
                        // For minute charts the first span stays 60,000 ms and the second is the
                        // bar length, for example 3 × 60,000 = 180,000 for 3-minute bars.
                        mPresenter.updateKlinePush(symbol, 60 * 1000, 60 * 1000, crossLineDrawIndexAndScreenCount, isIndex);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (id == R.id.chart_3minute_k) {
                        mPresenter.updateKlinePush(symbol, 60 * 1000, 3 * 60 * 1000, crossLineDrawIndexAndScreenCount, isIndex);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (id == R.id.chart_5minute_k) {
                        mPresenter.updateKlinePush(symbol, 60 * 1000, 5 * 60 * 1000, crossLineDrawIndexAndScreenCount, isIndex);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (id == R.id.chart_15minute_k) {
                        mPresenter.updateKlinePush(symbol, 60 * 1000, 15 * 60 * 1000, crossLineDrawIndexAndScreenCount, isIndex);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (id == R.id.chart_30minute_k) {
                        mPresenter.updateKlinePush(symbol, 60 * 1000, 30 * 60 * 1000, crossLineDrawIndexAndScreenCount, isIndex);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (id == R.id.chart_60minute_k) {
                        mPresenter.updateKlinePush(symbol, 60 * 1000, 60 * 60 * 1000, crossLineDrawIndexAndScreenCount, isIndex);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (id == R.id.chart_90minute_k) {
                        mPresenter.updateKlinePush(symbol, 60 * 1000, 90 * 60 * 1000, crossLineDrawIndexAndScreenCount, isIndex);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (id == R.id.chart_120minute_k) {
                        // 120 × 60,000 = 7,200,000 ms per bar.
                        mPresenter.updateKlinePush(symbol, 60 * 1000, 120 * 60 * 1000, crossLineDrawIndexAndScreenCount, isIndex);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.ERROR.e("K线分时图推送异常，原因：" + e.toString(), e);
        }
    }

    /**
     * Requests ticks only once the wrap's view is inflated, for the session type from getTickType.
     */
    public void requestTickData() {
        if (mBSTickDataWrap != null && mBSTickDataWrap.isInflated()) {
            mBSTickDataWrap.requestTickData(getTickType());
        }
    }

    /**
     * Turns each pushed DZQuoteTick of the current stock into ViewTickItems, flattening their item
     * lists; ticks for other stocks and null item lists are skipped. When the panel cannot be
     * shown, the ticks are stored without notifying the adapter, and scrollCallback refreshes it
     * once the panel becomes visible.
     */
    @Override
    public void onTickListPush(@Nullable List<? extends DZQuoteTick> data, int qBs) {
        if (data != null && data.size() > 0) {
            if (mBSTickDataWrap != null) {
                List<ViewTickItem> ticks = new ArrayList<>(data.size());
                for (DZQuoteTick e : data) {
                    // 过滤不是当前股票的逐笔
                    if (Stocks.getKey(e.market_id, e.code).equals(mStock.getKey())) {
                        if (e.dataList != null) {
                            for (DZQuoteTick.DZQuoteTickItem el : e.dataList) {
                                ViewTickItem push = ViewTickItem.Companion.create(e.market_id, e.code, el);
                                ticks.add(push);
                            }
                        }
                    }
                }

                if (mBSTickDataWrap != null) {
                    setBSTickDataWrapTradeDay();
                    if (isBsTickEnable()) {
                        mBSTickDataWrap.updateTickPushList(ticks);
                    } else {
                        mBSTickDataWrap.updateTickPushListWithoutNotify(ticks);
                    }
                }
            }
        }
    }

    /**
     * Uses the market's trade day, except on US session charts, whose day comes from onSuccess and
     * is cleared by loadData.
     */
    private void setBSTickDataWrapTradeDay() {
        MarketInfo marketInfo = MarketUtils.get(mStock.getMarketId());
        if (marketInfo != null && mBSTickDataWrap != null && !isUSTrendTitle(mCurrentId)) {
            mBSTickDataWrap.setTradeDay(marketInfo.day);
        }
    }

    // 是否可显示逐笔明细、6笔明细面板的标识
    private boolean isBsTickEnable() {
        // Only the one-day and US session charts show the panel. Five-day and K-line charts never
        // do, and no chart does while the page is scrolling.
        boolean isTrend = mCurrentId == R.id.chart_one_day
                || mCurrentId == R.id.chart_one_day_us_prev
                || mCurrentId == R.id.chart_one_day_us_in
                || mCurrentId == R.id.chart_one_day_us_post
                || mCurrentId == R.id.chart_one_day_us_all;
        return isTrend && hasTickStock && isTickViewVisible && !ScrollCallbackHelper.INSTANCE.isScrolling();
    }


    /**
     * K-line charts allow zoom and drag; trend charts take touches for the cross line but cannot
     * zoom or move.
     */
    protected void setKlineTouchable() {
        mSqc.setToucheAble(true);
        mSqc.setZoomable(true);
        mSqc.setMovable(true);
    }

    protected void setTrendTouchable() {
        mSqc.setToucheAble(true);
        mSqc.setZoomable(false);
        mSqc.setMovable(false);
    }

    /**
     * Hook for subclasses, called after a weight is picked from the popup.
     */
    protected void onWeightItemClicked(String text, String weightName, int whatWeight) {
    }

    /**
     * On tick markets, the drawer icon follows canShowDrawer, and when isVisible is set the panel
     * is hidden only for the five-day chart. The wrap is then inflated, and on its first inflation
     * tick data is requested, except on US session charts, which wait for the trade day. Without
     * tick data both the panel and the drawer are hidden; setKlineDataBefore passes false to take
     * this path.
     */
    private void setFiveDataLayoutVisible(boolean hasTickStock, boolean isVisible,
                                          boolean isFiveDay, boolean isUSTrend) {
        if (hasTickStock) {
            // 根据是否有逐笔，设置drawer图标的可见性
            mFiveDataDrawer.setVisibility(canShowDrawer() ? View.VISIBLE : View.INVISIBLE);
            // 根据是否是分时图(非5日分时图),来设置Tick控件是否可见
            if (isVisible) {
                mFiveDataLayout.setVisibility(isFiveDay ? View.GONE : View.VISIBLE);
            }
            boolean isNotInflated = !mBSTickDataWrap.isInflated();
            mBSTickDataWrap.inflate();
            if (isNotInflated && !isUSTrend) {
                mBSTickDataWrap.requestTickData(getTickType());
            }
        } else {
            mFiveDataLayout.setVisibility(View.GONE);
            mFiveDataDrawer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns 0 when the host context does not supply a quote state.
     */
    private int getActivityQuoteState() {
        if (getContext() instanceof QuotationContract.OnDataProviderListener) {
            return ((QuotationContract.OnDataProviderListener) getContext()).getQuotaState();
        }
        return 0;
    }

    /**
     * Starting chart from preferences. A US session id on a non-US stock gives chart_one_day, and
     * a saved chart_one_day on a US stock gives ChartUtils' US title id. A US stock with a saved
     * US position of -4 or more maps that position; every other case maps the generic position.
     * The last two cases are then normalized by checkCurrentId.
     */
    private int getChartIdWhileInit() {
        ValuePreference valuePreference = Preferences.get().getValuePreference();
        int identifier = valuePreference.getDefaultCheckedCycleId();
        int position = valuePreference.getDefaultUSCheckedPosition();
        int positionNoUS = valuePreference.getDefaultCheckedPosition();
        if (isUSTrendTitle(identifier) && !isUSStock()) {
            return R.id.chart_one_day;
        }
        if (isUSStock()
                && identifier == R.id.chart_one_day) {
            return ChartUtils.getUSTrendTitleId();
        }
        if (isUSStock() && position >= ONE_DAY_US_ALL_TREND) {
            identifier = getIdByCacheCheckedPosition(position);
            return checkCurrentId(identifier);
        }
        identifier = getIdByCacheCheckedPosition(positionNoUS);
        return checkCurrentId(identifier);
    }

    boolean isUSStock() {
        return Stocks.isUSStock(mStock.marketId);
    }

    private String getServerTime() {
        return CleanTimer.getInstance().getServerTime();
    }

    private String getUrl() {
        return GlobalConfig.INSTANCE.getQuoteUrl().getUrl();
    }

    /**
     * Fetches the latest 50 ticks for the current session type through a new
     * NewQuotationPresenter, using the same UTC time for both time arguments. A non-empty result
     * goes through onTickListPush, together with the quote state read when the request was made.
     */
    private void requestTickForUSStock() {
        final int quoteState = getActivityQuoteState();
        String url = GlobalConfig.INSTANCE.getQuoteUrl().getUrl();
        NewQuotationPresenter presenter = new NewQuotationPresenter(url);
        String time = DateTimeUtils.getUTCTime();
        int type = getTickType();
        presenter.requestTickListSource(time, mStock.getSimpleStock(), time, 50, type, new UpdatableAdapter<DZQuoteTick>() {
            @Override
            public void onUpdateDataList(List<DZQuoteTick> data, int updateType, String setId) {
                if (data.size() > 0) {
                    onTickListPush(data, quoteState);
                }
            }
        }, 0);
    }

    /**
     * With a successful trend and a received list, the real volume ratios are drawn. Otherwise
     * placeholders are drawn: one per trend point, with zero volume and NaN values, so that the
     * sub-chart series still matches the trend length; a 3-point trend gets 3 placeholders.
     */
    private void doUpdateVolumeRate() {
        SimpleStock symbolMark = mStock.getSimpleStock();

        if (isTrendSuccess && mVolumeRateList != null) {
            doUpdateVolumeRate(symbolMark, mVolumeRateList);
        } else {
            StockChartBean<TrendData> trendData;
            if (isFiveDayTrend(mCurrentId)) {
                trendData = mPresenter.getFiveDaysCopy();
            } else {
                trendData = mPresenter.getOneDayCopy();
            }
            List<ViewVolumeRate> volumeRateList = new ArrayList<>(trendData.isEmpty() ? 0 : trendData.size());
            trendData.iterator((item, index, key) -> {
                volumeRateList.add(
                        ViewVolumeRate.Companion.create(symbolMark.getMarketId(), symbolMark.getCode(), 0L, 0.0, Double.NaN, Double.NaN));
            });
            doUpdateVolumeRate(symbolMark, volumeRateList);
        }
    }

    /**
     * The chart returns the ratio range as [max, min]. These two values label the scale adapter
     * registered under the sub-chart key "SG_LB".
     */
    private void doUpdateVolumeRate(SimpleStock symbolMark, List<ViewVolumeRate> volumeRateList) {
        double[] minMax = mSqc.doTrendUpdateVolumeRateData(symbolMark, volumeRateList);
        OneDayVolumeScaleAdapter scaleAdapter = new OneDayVolumeScaleAdapter(mStock.dec, volumeRateList.isEmpty());
        scaleAdapter.setMaxVolume(String.valueOf(minMax[0]));
        scaleAdapter.setMinVolume(String.valueOf(minMax[1]));
        mSqc.setTrendSubScaleDataAdapter("SG_LB", scaleAdapter);
    }

    /**
     * The query id is the request state plus "_true", so -1 gives "-1_true". The five-day path
     * uses the DayCount5 request and every other path DayCount1.
     */
    private void requestVolumeRateList(boolean isFiveDay, int requestState) {
        if (mMarketQuotationViewModel != null) {
            if (isFiveDay) {
                String queryId = requestState + "_true";
                mMarketQuotationViewModel.requestVolumeRateListByStockAndDayCount5(queryId, mStock.marketId, mStock.code);
            } else {
                String queryId = requestState + "_true";
                mMarketQuotationViewModel.requestVolumeRateListByStockAndDayCount1(queryId, mStock.marketId, mStock.code);
            }
        }
    }

    /**
     * Switches to the trend view and fetches the one-day, five-day or US session trend. It returns
     * the position code (0, 1 or the session's negative code), which also becomes the volume-ratio
     * request state and the value setDefaultCheckedPosition saves. Tick data is requested only
     * when the chart id has changed and the chart is not a US session.
     */
    private int loadTrend(int checkedId, int lastViewId) {
        mLoadingView.setVisibility(View.GONE);
        mSwitcher.setDisplayedChild(0);
        setupDefaultMinuteViewColor();
        int marketId = mStock != null ? mStock.marketId : 0;
        ChartType type;
        int dayCount;
        boolean isFiveDay;
        if (checkedId == R.id.chart_one_day) {
            mPresenter.fetchOneDayQuotation(getUrl());
            type = getChartTypeForTrend(marketId, true);
            mSqc.updateVolumeRateDefaultShowPointNumber(type, false);
            dayCount = ONE_DAY_TREND;
            isFiveDay = false;
        } else if (checkedId == R.id.chart_five_day) {
            mPresenter.fetchFiveDayQuotation(getUrl());
            type = getChartTypeForTrend(marketId, false);
            setUSTrendTitleState(false);
            mSqc.updateVolumeRateDefaultShowPointNumber(type, true);
            dayCount = FIVE_DAY_TREND;
            isFiveDay = true;
        } else {
            USTrendParam usTrendParam = new USTrendParam(checkedId);
            mPresenter.fetchOneDayUSTrendInThread(getUrl(), usTrendParam.range);
            dayCount = usTrendParam.checkedPosition;
            type = usTrendParam.chartType;
            isFiveDay = false;
        }

        // Old ratios would not fit the new trend, so they are dropped before the new request goes
        // out.
        if (mVolumeRateList != null) {
            mVolumeRateList.clear();
        }
        requestVolumeRateList(isFiveDay, dayCount);

        setFiveDataLayoutVisible(hasTickStock, true,
                isFiveDay, isUSTrendTitle(checkedId));
        mSqc.showTrendChartView();
        mSqc.setGlobalChartType(type);
        mSqc.showLandscapeView(getOrientation() != LANDSCAPE);
        mSqc.showIndexInChartHandlerView();
        mCurrentId = checkedId;
        onTrendClicked(checkedId);
        if (mCurrentId != lastViewId
                && !isUSTrendTitle(mCurrentId)) {
            mBSTickDataWrap.requestTickData(getTickType());
        }
        return dayCount;
    }

    /**
     * Nine named skills each set their sub-chart type and call their own fetch. Any other name
     * gets the "OTHERS" chart type tagged with the skill name and goes through the generic fetch.
     */
    protected void loadSkillData(String skill) {
        switch (skill) {
            case "KDJ":
                mSqc.setSubChartType(getChartType(skill));
                mPresenter.fetchKDJQuotation(true);
                break;
            case "MACD":
                mSqc.setSubChartType(getChartType(skill));
                mPresenter.fetchMACDQuotation(true);
                break;
            case "RSI":
                mSqc.setSubChartType(getChartType(skill));
                mPresenter.fetchRSIQuotation(true);
                break;
            case "VOL":
                mSqc.setSubChartType(getChartType(skill));
                mPresenter.fetchVOLQuotation();
                break;
            case "VR":
                mSqc.setSubChartType(getChartType(skill));
                mPresenter.fetchIndexDataBy("VR");
                break;
            case "KD":
                mSqc.setSubChartType(getChartType(skill));
                mPresenter.fetchIndexDataBy("KD");
                break;
            case "CR":
                mSqc.setSubChartType(getChartType(skill));
                mPresenter.fetchIndexDataBy("CR");
                break;
            case "PSY":
                mSqc.setSubChartType(getChartType(skill));
                mPresenter.fetchIndexDataBy("PSY");
                break;
            case "ASI":
                mSqc.setSubChartType(getChartType(skill));
                mPresenter.fetchIndexDataBy("ASI");
                break;
            default:
                ChartType type = getChartType("OTHERS");
                type.setSkill(skill);
                mSqc.setSubChartType(type);
                mPresenter.fetchOtherQuotation(skill);
                break;
        }
    }

    /**
     * Adds or removes a main indicator. When the user calls it without a UI update, it toggles
     * against the view's own list with no size limit. It returns true except when both lists are
     * empty, in which case nothing changes.
     */
    boolean checkMainSkill(final String skill, boolean isCalledByUser,
                           boolean isUpdateUI) {
        boolean isAutoSave = needSaveIndexTypeCache();
        // 点击 - 不更新UI
        if (isCalledByUser
                && !isUpdateUI) {
            List<String> skills = mSqc.getMainSkillListOnly();
            // The full list is only read here and never changed, so this case reports whether any
            // main skill exists.
            if (skills.size() == 0 && isAutoSave) {
                skills = mSqc.getMainSkillList();
            } else {
                if (skills.contains(skill)) {
                    mSqc.removeMainSkill(skill, false);
                    mPresenter.removeMainSkill(skill);
                    skills.remove(skill);
                    return true;
                }
                mSqc.setMainIndexType(skill, false);
                skills.add(skill);
            }
            return skills.size() != 0;
        }
        List<String> mainSkillList;
        // The list checked against the limit depends on whether index choices are saved
        // automatically.
        if (isAutoSave) {
            mainSkillList = mSqc.getMainSkillList();
        } else {
            mainSkillList = mSqc.getMainSkillListOnly();
        }

        int size = mainSkillList.size();
        boolean isSkillInside = mainSkillList.contains(skill);
        // At most three main skills are allowed. With three shown, adding a fourth returns false,
        // and the toast appears only when the call did not come from the user; removing one of the
        // three is still allowed.
        if (size == 3) {
            if (!isSkillInside) {
                if (!isCalledByUser) {
                    CommonUtils.toast(getContext(), R.string.chart_max_main_skill_tips);
                }
                return false;
            }
        }
        if (isSkillInside) {
            mSqc.removeMainSkill(skill, isUpdateUI);
            mPresenter.removeMainSkill(skill);
        } else {
            mSqc.setMainIndexType(skill, isUpdateUI);
        }
        return true;
    }

    /**
     * Subclasses supply the checked main and sub skills; getMainSkillList and getSubSkillList
     * remove duplicates and copy them.
     */
    protected abstract List<String> getCheckedMainSkillList();

    protected abstract List<String> getCheckedSubSkillList();

    void notifySkillChanged(String title, IndexCacheData mainSkill, String action) {
        notifySkillChanged(title, mainSkill, false, action);
    }

    /**
     * Broadcasts a skill change with the extras "title", "mainSkill", "arg1" (the log-out flag)
     * and "object" (mObjectMark).
     */
    void notifySkillChanged(String title, IndexCacheData mainSkill, boolean isLogOut, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("title", title);
        intent.putExtra("mainSkill", mainSkill);
        intent.putExtra("arg1", isLogOut);
        intent.putExtra("object", mObjectMark);
        AppUtil.sendLocalBroadcast(getContext(), intent);
    }

    /**
     * Broadcasts the current title first and the new title 100 ms later, both with the log-out
     * flag set to true.
     */
    void doNotifyChangingSkill(String currentTitle, final String nextTitle) {
        // 切换指标
        notifySkillChanged(currentTitle, new IndexCacheData(currentTitle, false), true, BROADCAST_CHANGE_SKILL);
        post(() -> {
            // 展示新选的指标
            notifySkillChanged(nextTitle, new IndexCacheData(nextTitle, false), true, BROADCAST_CHANGE_SKILL);
        }, 100);
    }


    /**
     * Hook run at the end of initLayout, after the tick wrap and the weight are set up.
     */
    public void initLayoutByChild(View rootView) {
    }

    /**
     * Each K-line minute period shares K_MINUTES_SMALL. Subclasses override this to use larger
     * types; a null result becomes an empty array in initLayout.
     */
    protected SparseArray<ChartType> createChartTypes() {
        SparseArray<ChartType> types = new SparseArray<>(13);
        types.put(R.id.chart_one_day, ChartType.ONE_DAY);
        types.put(R.id.chart_five_day, ChartType.FIVE_DAY);
        types.put(R.id.chart_day_k, ChartType.K_DAY_SMALL);
        types.put(R.id.chart_week_k, ChartType.K_WEEK_SMALL);
        types.put(R.id.chart_month_k, ChartType.K_MONTH_SMALL);
        types.put(R.id.chart_1minute_k, ChartType.K_MINUTES_SMALL);
        types.put(R.id.chart_3minute_k, ChartType.K_MINUTES_SMALL);
        types.put(R.id.chart_5minute_k, ChartType.K_MINUTES_SMALL);
        types.put(R.id.chart_15minute_k, ChartType.K_MINUTES_SMALL);
        types.put(R.id.chart_30minute_k, ChartType.K_MINUTES_SMALL);
        types.put(R.id.chart_60minute_k, ChartType.K_MINUTES_SMALL);
        types.put(R.id.chart_90minute_k, ChartType.K_MINUTES_SMALL);
        types.put(R.id.chart_120minute_k, ChartType.K_MINUTES_SMALL);
        types.put(R.id.chart_one_day_us_prev, ChartType.US_PREV_ONE_DAY);
        types.put(R.id.chart_one_day_us_in, ChartType.US_IN_ONE_DAY);
        types.put(R.id.chart_one_day_us_post, ChartType.US_POST_ONE_DAY);
        types.put(R.id.chart_one_day_us_all, ChartType.US_ALL_ONE_DAY);
        return types;
    }

    /**
     * Hook for subclasses to register more period buttons before the shared listener is attached.
     */
    protected void initMoreRadioButtonsByChild(IndexRadioButtonHandler rbHandler, View rootView) {
    }

    /**
     * Puts the minute label back to its unselected look before a chart that is not a minute period
     * loads.
     */
    private void setupDefaultMinuteViewColor() {
        if (mMinuteView != null) {
            mMinuteView.setTextColor(
                    BUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_circle_minute_normal));
            mMinuteView.setUnderlineVisible(false);
            Drawable drawableByAttr = UIUtils.getDrawableByAttr(getContext(), R.attr.app_3triangle_down);
            mMinuteView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableByAttr, null);
        }
    }

    /**
     * Tells the host activity and the presenter about the K-line choice, enables zoom and drag,
     * and shows the current weight name on the index label.
     */
    protected void onKlineClicked(int checkedId, int klineType) {
        if (getContext() instanceof QuotationContract.OnChartCircleClickListener) {
            ((QuotationContract.OnChartCircleClickListener) getContext()).onKlineClicked(mStock, checkedId, klineType);
        }
        if (mPresenter != null) {
            mPresenter.onKlineClicked(checkedId, klineType);
        }
        setKlineTouchable();
        setWeightViewBy(false);
    }


    /**
     * On trend charts the label reads the generic weight text in the normal color with no
     * underline. On K-line charts it shows the current weight name, underlined and in the checked
     * color.
     */
    protected void setWeightViewBy(boolean isTrend) {
        if (isTrend) {
            mIndexView.setText(R.string.chart_weight);
            mIndexView.setTextColor(UIUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_circle_minute_normal));
            mIndexView.setUnderlineVisible(false);
        } else {
            mIndexView.setText(mCurrentWeight);
            mIndexView.setTextColor(UIUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_circle_minute_checked));
            mIndexView.setUnderlineVisible(true);
        }
        Drawable drawableByAttr = UIUtils.getDrawableByAttr(getContext(), R.attr.app_3triangle_down);
        mIndexView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableByAttr, null);
    }

    /**
     * Does nothing on trend charts. On K-line charts it opens the weight popup, and a pick saves
     * the weight name and calls onRadioButtonClicked and onWeightItemClicked with the picked
     * item's view id.
     */
    protected void onIndexesClicked() {
        int checkedId = getCheckedIndexId();
        if (checkedId == R.id.chart_one_day
                || checkedId == R.id.chart_five_day
                || isUSTrendTitle(checkedId)) {
            return;
        }
        ThemeUtil.setLanguageConfig(getContext());
        UnderlineTextView v = mIndexView;
        IndexKlinePopupWindow indexKlinePopupWindow = new IndexKlinePopupWindow(getContext());
        showPopupWindow(indexKlinePopupWindow, v, getSelectedString(), 0, (walk, whatWeight, from) -> {
            mCurrentWeight = walk;
            onRadioButtonClicked(whatWeight);
            onWeightItemClicked(walk, walk, whatWeight);
        });
    }

    protected String getSelectedString() {
        return mCurrentWeight;
    }

    /**
     * Opens the minute-period popup, with the current period preselected; a pick reloads data
     * through loadMinutesData.
     */
    protected void onMinutesClicked(int distance) {
        UnderlineTextView v = mMinuteView;
        IndexMinutePopupWindow minutePopupWindow = new IndexMinutePopupWindow(getContext());
        showPopupWindow(minutePopupWindow, v, mCurrentCircle, distance, (walk, whatWeight, from) -> {
            mCurrentCircle = walk;
            loadMinutesData(walk);
        });
    }

    /**
     * While the popup is open the label shows an up arrow, and the down arrow comes back on
     * dismiss. Picking an item with non-empty text marks the label as selected and calls the
     * callback with the item's view id.
     */
    private void showPopupWindow(ElementPopupWindow popupWindow, UnderlineTextView textView, String selected,
                                 int marginRight, TCallback<String> callback) {
        if (popupWindow == null) {
            return;
        }
        popupWindow.setMarginRight(marginRight);
        popupWindow.show(mMenuLayout, selected, new ElementPopupWindow.OnItemSelectedCallback() {
            @Override
            public void onDismiss() {
                Drawable drawableByAttr = UIUtils.getDrawableByAttr(getContext(), R.attr.app_3triangle_down);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableByAttr, null);
            }

            @Override
            public void onItemClicked(View view, String text) {
                if (!TextUtils.isEmpty(text)) {
                    textView.setText(text);
                    textView.setTextColor(ChartUtils.getColorByAttr(getContext(),
                            R.attr.market_stock_detail_circle_minute_checked));
                    textView.setUnderlineVisible(true);
                    if (callback != null) {
                        callback.nextStep(text, view.getId(), "");
                    }
                }
            }
        });
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                UIUtils.getDrawableByAttr(getContext(), R.attr.app_3triangle_up), null);
    }

    /**
     * Only the one-day chart of a tick market refreshes the tick list here.
     */
    protected void onRadioButtonClicked(int id) {
        if (id == R.id.chart_one_day
                && Stocks.hasTickStock(mStock.marketId)) {
            requestTickData();
        }
    }

    /**
     * If a US session is already the saved chart, a session popup opens; otherwise the saved
     * session is selected directly. The popup margin is the screen width minus fontScale × 80 dp.
     * For example, at scale 1.0 and density 3, 80 dp is 240 px, so on a 1080 px screen the margin
     * is 840 px, which px2dp turns into 280.
     */
    protected void onUSTrendTitleClicked() {
        int checkedId = Preferences.get().getValuePreference().getDefaultCheckedCycleId();
        if (isUSTrendTitle(checkedId)) {
            USTrendPopupWindow trendPopupWindow = new USTrendPopupWindow(getContext());
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            float fontScale = GlobalConfig.INSTANCE.getFontScale(getContext());
            int wrapContentPadding = (int) (fontScale * 80F);
            int popupWindowOuterMargin = UIUtils.dp2px(getContext(), wrapContentPadding);
            int marginRight = dm.widthPixels - popupWindowOuterMargin;
            marginRight = UIUtils.px2dp(getContext(), marginRight);
            showPopupWindow(trendPopupWindow, mUSTrendCircleUtv, mCurrentUSTrend,
                    marginRight, (walk, whatWeight, from) -> {
                        setUSTrendTitle(walk);
                    });
        } else {
            setUSTrendTitle(getUSTrendTag(checkedId));
            setUSTrendTitleState(true);
        }
    }

    /**
     * 获取美股分时图标题标签文字内容
     */
    private String getUSTrendTag(int checkedId) {
        // Any other id uses the saved US position: inside -4 to -1 it is mapped with
        // ChartUtils.getUSTrendTitleId(position), otherwise with the default title id, and the
        // resulting id is resolved by a recursive call.
        String tag;
        if (checkedId == R.id.chart_one_day_us_prev) {
            tag = UIUtils.getString(getContext(), R.string.chart_trend_us_prev);
        } else if (checkedId == R.id.chart_one_day_us_post) {
            tag = UIUtils.getString(getContext(), R.string.chart_trend_us_post);
        } else if (checkedId == R.id.chart_one_day_us_all) {
            tag = UIUtils.getString(getContext(), R.string.chart_trend_us_all);
        } else if (checkedId == R.id.chart_one_day_us_in) {
            tag = UIUtils.getString(getContext(), R.string.chart_trend_us_in);
        } else {
            int position = Preferences.get().getValuePreference().getDefaultUSCheckedPosition();
            if (position < ONE_DAY_US_ALL_TREND
                    || position > ONE_DAY_US_PREV_TREND) {
                checkedId = ChartUtils.getUSTrendTitleId();
            } else {
                checkedId = ChartUtils.getUSTrendTitleId(position);
            }

            tag = getUSTrendTag(checkedId);
        }
        return tag;
    }

    /**
     * Builds the data receiver that draws on mSqc and the presenter that fetches data, connects
     * them and the page-data listener, then resolves the first chart. That chart is loaded here in
     * a posted runnable only when needGetDataCreating is set; otherwise onFragmentShown loads it
     * later.
     */
    @Override
    public void initData() {
        BaseStock stock = mStock;
        int marketId = stock.marketId;
        String code = stock.code;
        // Same rule as in initLayout: a Hong Kong-only stock with 2 decimals is handled with 3.
        int dec = Stocks.isHKStockOnly(marketId) && stock.dec == 2 ? stock.dec + 1 : stock.dec;

        boolean isHK = Stocks.isUsingHKUnit(marketId);
        String[] numbers = getContext().getResources().getStringArray(R.array.number_unit);
        StockChartDataReceiver receiver = new StockChartDataReceiver(mSqc, marketId,
                code, stock.tradeTimeId, dec, isHK, numbers, this);
        receiver.setDynamicCheckingCallback(new DynamicCheckingImpl());

        hasTickStock = Stocks.hasTickStock(marketId);
        mPresenter = new StockBigChartManager(getContext(), marketId, code, stock.tradeTimeId, ThemeUtil.isTW(getContext()));
        mPresenter.setOnDataUpdateListener(receiver);
        setGetDataListener();
        mPresenter.setIGetCheckedIndexCallback(this);
        // Posted so it runs after the current setup. An empty tick wrap hides the drawer and
        // toggles the panel through clickBSTickDataDrawer. Otherwise the drawer is hidden only
        // when the subclass does not allow it.
        getHandler().post(() -> {
            if (mBSTickDataWrap instanceof EmptyBSTickDataWrap) {
                mFiveDataDrawer.setVisibility(View.INVISIBLE);
                clickBSTickDataDrawer();
            } else if (!canShowDrawer()) {
                mFiveDataDrawer.setVisibility(View.INVISIBLE);
            }
        });

        if (mCurrentId == -1) {
            mCurrentId = getChartIdWhileInit();
        }
        // The static select id now matches the starting chart, so the shared tick filter and the
        // cross-line handling read the right chart before any loadData call.
        mCurrentSelectId = mCurrentId;
        changeMinuteText(mCurrentSelectId);
        // Posted so the title layouts and the first load run after the setup above has finished.
        post(() -> {
            if (isUSStock()) {
                setUSTrendVisible(mCurrentId);
                setUSTrendTitleState(isUSTrendTitle(mCurrentId));
            } else {
                setUSTrendInvisible();
            }
            if (needGetDataCreating) {
                loadData(mCurrentId);
                LogUtils.DEBUG.e("StockChartFragment", "initData() id=" + mCurrentId);
            }
        });


        initVolumeRateData();
    }

    /**
     * The LiveData is observed with this fragment as the lifecycle owner, and each result is
     * posted to handleVolumeRate with the current stock.
     */
    private void initVolumeRateData() {
        mMarketQuotationViewModel = new ViewModelProvider(this).get(MarketQuotationViewModel.class);
        mMarketQuotationViewModel.setQuoteUrl(GlobalConfig.INSTANCE.getQuoteUrl());
        LiveData<MarketQuotationViewModel.VolumeRateResultAns> volumeRateLiveData = mMarketQuotationViewModel.getVolumeRateLiveData();
        if (volumeRateLiveData != null) {
            volumeRateLiveData.observe(this,
                    ans -> post(() -> handleVolumeRate(mStock.getSimpleStock(), ans)));
        }
    }

    /**
     * Waits, retrying every 200 ms, until the presenter has finished the one-day request. It then
     * merges the ratios with a copy of the trend data, from the five-day copy when the answer type
     * is 5. US session charts pass their session range as the date filter, and all other charts
     * pass null.
     */
    private void handleVolumeRate(ViewSimpleStock viewSimpleStock, MarketQuotationViewModel.VolumeRateResultAns ans) {
        // 分时数据请求完成后再处理量比数据
        if (mPresenter.isFinishRequestOneDayQuotation()) {
            USTrendParam usTrendParam = isUSTrendTitle(mCurrentId) ? new USTrendParam(mCurrentId) :
                    null;
            StockChartBean<TrendData> stockChartBean;
            if (ans.getType() == 5) {
                stockChartBean = mPresenter.getFiveDaysCopy();
            } else {
                stockChartBean = mPresenter.getOneDayCopy();
            }
            VolumeRateHandler handler = new VolumeRateHandler(ans, stockChartBean);
            String fullDate = usTrendParam != null ? usTrendParam.range : null;
            handler.handle(getContext(), viewSimpleStock, fullDate, new UpdatableAdapter<ViewVolumeRate>() {
                @Override
                public void onUpdateDataList(List<ViewVolumeRate> data, int updateType, String setId) {
                    mVolumeRateList = new ArrayList<>(data);
                    doUpdateVolumeRateDelay();
                }
            });
        } else {
            // 延时
            post(() -> handleVolumeRate(viewSimpleStock, ans), 200);
        }
    }

    /**
     * Polls every 200 ms until isTrendSuccess is set, then draws the stored ratios once.
     */
    private void doUpdateVolumeRateDelay() {
        // 如果此时拿到分时数据了
        if (isTrendSuccess) {
            post(() -> doUpdateVolumeRate());
        } else {
            // 延时
            post(() -> doUpdateVolumeRateDelay(), 200);
        }
    }

    /**
     * Hook for subclasses; by default it returns the shared small-chart map.
     */
    protected HashMap<String, ChartType> createSubChartTypes() {
        return createSubChartTypesImpl();
    }

    protected final HashMap<String, ChartType> createSubChartTypesImpl() {
        return ChartUtils.SMALL_CHART_TYPES;
    }

    /**
     * The skill is not consulted here: the default type depends only on orientation, 0 for
     * portrait and 1 for landscape.
     */
    protected ChartType getDefaultChartType(String skill) {
        int orientation = getOrientation() != LANDSCAPE ? 0 : 1;
        return ChartUtils.getDefaultChartType(orientation);
    }

    /**
     * Looks up the skill, then the "OTHERS" entry, then the orientation default. When the skill
     * itself is not found, setSkill changes the ChartType object held in the map, so the "OTHERS"
     * entry carries the last skill name that fell back to it.
     */
    private ChartType getChartType(String skill) {
        ChartType type = mSubChartTypeMap.get(skill);
        if (type == null) {
            type = mSubChartTypeMap.get("OTHERS");
            if (type == null) {
                type = getDefaultChartType(skill);
            }
            type.setSkill(skill);
        }
        return type;
    }

    /**
     * Subclasses supply the cross-line detail views for K-line and trend charts; they are created
     * lazily on the first cross-line move.
     */
    protected abstract AbsCrossLineHelper<CandleLineSet> createCrossLineKlineHelper(Context context);

    protected abstract AbsCrossLineHelper<TrendData> createCrossLineTrendHelper(Context context);

    /**
     * Tells the host activity and the presenter about the trend choice, allows touch without zoom
     * or drag, and shows the generic weight label.
     */
    protected void onTrendClicked(int id) {
        if (getContext() instanceof QuotationContract.OnChartCircleClickListener) {
            ((QuotationContract.OnChartCircleClickListener) getContext()).onTrendClicked(mStock, id);
        }
        if (mPresenter != null) {
            mPresenter.onTrendClicked(id);
        }
        setTrendTouchable();
        setWeightViewBy(true);
    }

    private void initChartSettings() {
        Context c = getContext();
        GlobalConfig.INSTANCE.initChartSettings(c);
    }

    /**
     * Looks up to three levels up the fragment tree for an AbsPagerFragment. It passes through one
     * StockDetailFragment and then any single further parent, and the first pager it finds
     * supplies page data to the presenter.
     */
    private void setGetDataListener() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof AbsPagerFragment) {
            mPresenter.setIGetPageDataListener((IGetPagerData) getParentFragment());
        } else if (parentFragment instanceof StockDetailFragment) {
            Fragment grandpaFragment = parentFragment.getParentFragment();
            if (grandpaFragment instanceof AbsPagerFragment) {
                mPresenter.setIGetPageDataListener((IGetPagerData) grandpaFragment);
            } else {
                if (grandpaFragment != null) {
                    Fragment grandpaFragment2 = grandpaFragment.getParentFragment();
                    if (grandpaFragment2 instanceof AbsPagerFragment) {
                        mPresenter.setIGetPageDataListener((IGetPagerData) grandpaFragment2);
                    }
                }
            }
        }
    }

    /**
     * Hong Kong and US markets get their own one-day and five-day types; every other market gets
     * the generic ones.
     */
    private ChartType getChartTypeForTrend(int marketId, boolean isOneDay) {
        return Stocks.isHKMarket(marketId) ?
                isOneDay ? ChartType.HK_ONE_DAY : ChartType.HK_FIVE_DAY
                : Stocks.isUSMarket(marketId) ?
                isOneDay ? ChartType.US_ONE_DAY : ChartType.US_FIVE_DAY
                : isOneDay ? ChartType.ONE_DAY : ChartType.FIVE_DAY;
    }

    /**
     * A first-page request with timeType 2, whose begin and end are both the current server time,
     * for 481 bars. It carries the sub skill, the weight, the klineType code and the main and sub
     * skill lists filtered for the current account. The chartType argument is only logged.
     */
    private KParameter getKParameter(int klineType, ChartType chartType) {
        KParameter parameter = new KParameter();
        parameter.isFirst = true;
        parameter.timeType = 2;
        parameter.beginTime = getServerTime();
        parameter.endTime = getServerTime();
        parameter.skill = skillOfSub;
        parameter.weight = mWeightType;
        parameter.klineType = klineType;
        parameter.count = 481;
        String account = AccountUtil.getNewAccount(getContext());
        List<String> localSubSkills = IndexCacheUtils.filterSkillFromCommonMap(getContext(), getSubSkillList(), account);
        List<String> localMainSkills = IndexCacheUtils.filterSkillFromCommonMap(getContext(), getMainSkillList(), account);
        parameter.subSkillList = localSubSkills;
        parameter.mainSkillList = localMainSkills;
        LogUtils.DEBUG.d("ChartFragment", "chartType=" + chartType);
        return parameter;
    }

    /**
     * Keeps the more-data bar on screen for a moment. If the response came within 500 ms of
     * scrollEnd, hiding waits 1000 ms, otherwise 300 ms. So a reply after 200 ms leaves the bar up
     * for about 1.2 s. With no earlier scrollEnd the start time is 0, so the delay is 300 ms.
     */
    private void dismissLoadingDialog() {
        long duration = System.currentTimeMillis() - mLoadingMoreDialogFirstShowTime;
        long delay = duration < 500 ? 1000 : 300;
        getHandler().postDelayed(() -> mSqc.dismissLoadingMoreProgressBar(), delay);
    }

    /**
     * Switches the view to K-line mode: it hides the tick panel and drawer, sets the main and sub
     * chart types and shows the index handler.
     */
    private void setKlineDataBefore(ChartType chartType, String title, int checkedId) {
        mLoadingView.setVisibility(View.GONE);
        mSwitcher.setDisplayedChild(0);
        setFiveDataLayoutVisible(false, false, false, false);
        mSqc.showKlineChartView();
        mSqc.setGlobalChartType(chartType);
        mSqc.updateSubChartType(mSubChartTypeMap);
        mSqc.showLandscapeView(getOrientation() != LANDSCAPE);
        mSqc.showIndexInChartHandlerView();
    }

    /**
     * Loads the chart for a view id, resetting the loading text and pausing quote pushes until a
     * response arrives. Trend ids go through loadTrend. Each K-line id sets mCurrentId, falls back
     * to its small chart type, fetches with its klineType code and runs loadKline. An unknown id
     * is sent to the one-day chart instead.
     */
    protected void loadData(int checkedId) {
        int previous = mCurrentId;
        mCurrentSelectId = checkedId;
        int dayCount;
        mLoadingView.setText(ChartUtils.getString(R.string.loading_data_in_child));
        mLoadingView.setClickable(false);
        ChartType chartType = mChartTypeMap.get(checkedId);
        needQuotePush = false;
        // US session charts clear the trade day, so ticks wait for the day that onSuccess
        // provides.
        if (isUSTrendTitle(checkedId)) {
            if (mBSTickDataWrap != null) {
                mBSTickDataWrap.setTradeDay("");
            }
        }
        if (checkedId == R.id.chart_five_day
                || checkedId == R.id.chart_one_day
                || checkedId == R.id.chart_one_day_us_prev
                || checkedId == R.id.chart_one_day_us_in
                || checkedId == R.id.chart_one_day_us_post
                || checkedId == R.id.chart_one_day_us_all) {
            dayCount = loadTrend(checkedId, previous);
        } else if (checkedId == R.id.chart_day_k) {
            mCurrentId = checkedId;
            dayCount = K_DAY;
            if (chartType == null)
                chartType = ChartType.K_DAY_SMALL;
            setupDefaultMinuteViewColor();
            setKlineDataBefore(chartType, "日K", R.id.chart_day_k);
            mPresenter.fetchKDayQuotation(getUrl(), getKParameter(10, chartType));
            loadKline(checkedId, 10);
        } else if (checkedId == R.id.chart_week_k) {
            mCurrentId = checkedId;
            dayCount = K_WEEK;
            if (chartType == null)
                chartType = ChartType.K_WEEK_SMALL;
            setupDefaultMinuteViewColor();
            setKlineDataBefore(chartType, "周K", R.id.chart_week_k);
            mPresenter.fetchKWeekQuotation(getUrl(), getKParameter(11, chartType));
            loadKline(checkedId, 11);
        } else if (checkedId == R.id.chart_month_k) {
            mCurrentId = checkedId;
            dayCount = K_MONTH;
            if (chartType == null)
                chartType = ChartType.K_MONTH_SMALL;
            setupDefaultMinuteViewColor();
            setKlineDataBefore(chartType, "月K", R.id.chart_month_k);
            mPresenter.fetchKMonthQuotation(getUrl(), getKParameter(20, chartType));
            loadKline(checkedId, 20);
        } else if (checkedId == R.id.chart_1minute_k) {
            mCurrentId = checkedId;
            dayCount = K_MINUTE;
            if (chartType == null)
                chartType = ChartType.K_MINUTES_SMALL;
            setKlineDataBefore(chartType, "1分钟", R.id.chart_1minute_k);
            mPresenter.fetchK1MQuotation(getUrl(), getKParameter(1, chartType));
            loadKline(checkedId, 1);
        } else if (checkedId == R.id.chart_3minute_k) {
            mCurrentId = checkedId;
            dayCount = K_3MINUTE;
            if (chartType == null) {
                chartType = ChartType.K_MINUTES_SMALL;
            }
            setKlineDataBefore(chartType, "3分钟", R.id.chart_3minute_k);
            mPresenter.fetchK3MQuotation(getUrl(), getKParameter(4, chartType));
            loadKline(checkedId, 4);
        } else if (checkedId == R.id.chart_5minute_k) {
            mCurrentId = checkedId;
            dayCount = K_5MINUTE;
            if (chartType == null)
                chartType = ChartType.K_MINUTES_SMALL;
            setKlineDataBefore(chartType, "5分钟", R.id.chart_5minute_k);
            mPresenter.fetchK5MQuotation(getUrl(), getKParameter(2, chartType));
            loadKline(checkedId, 2);
        } else if (checkedId == R.id.chart_15minute_k) {
            mCurrentId = checkedId;
            dayCount = K_15MINUTE;
            if (chartType == null)
                chartType = ChartType.K_MINUTES_SMALL;
            setKlineDataBefore(chartType, "15分钟", R.id.chart_15minute_k);
            mPresenter.fetchK15MQuotation(getUrl(), getKParameter(5, chartType));
            loadKline(checkedId, 5);
        } else if (checkedId == R.id.chart_30minute_k) {
            mCurrentId = checkedId;
            dayCount = K_30MINUTE;
            if (chartType == null)
                chartType = ChartType.K_MINUTES_SMALL;
            setKlineDataBefore(chartType, "30分钟", R.id.chart_30minute_k);
            mPresenter.fetchK30MQuotation(getUrl(), getKParameter(6, chartType));
            loadKline(checkedId, 6);
        } else if (checkedId == R.id.chart_60minute_k) {
            mCurrentId = checkedId;
            dayCount = K_60MINUTE;
            if (chartType == null)
                chartType = ChartType.K_MINUTES_SMALL;
            setKlineDataBefore(chartType, "60分钟", R.id.chart_60minute_k);
            mPresenter.fetchK60MQuotation(getUrl(), getKParameter(3, chartType));
            loadKline(checkedId, 3);
        } else if (checkedId == R.id.chart_90minute_k) {
            mCurrentId = checkedId;
            dayCount = K_90MINUTE;
            if (chartType == null)
                chartType = ChartType.K_MINUTES_SMALL;
            setKlineDataBefore(chartType, "90分钟", R.id.chart_90minute_k);
            mPresenter.fetchK90MQuotation(getUrl(), getKParameter(8, chartType));
            loadKline(checkedId, 8);
        } else if (checkedId == R.id.chart_120minute_k) {
            mCurrentId = checkedId;
            dayCount = K_120MINUTE;
            if (chartType == null)
                chartType = ChartType.K_MINUTES_SMALL;
            setKlineDataBefore(chartType, "120分钟", R.id.chart_120minute_k);
            mPresenter.fetchK120MQuotation(getUrl(), getKParameter(7, chartType));
            loadKline(checkedId, 7);
        } else {
            // The fallback target is chart_one_day. It is normalized through checkCurrentId for
            // the fields and the minute label, then loaded by a single recursive call, because
            // that id is handled by the first branch.
            int position = getIdByCacheCheckedPosition(ONE_DAY_TREND);
            if (position != mCurrentSelectId) {
                int checkedIndex = checkCurrentId(position);
                mCurrentId = checkedIndex;
                mCurrentSelectId = checkedIndex;
                changeMinuteText(checkedIndex);
                loadData(position);
            } else {
                needQuotePush = true;
            }
            return;
        }

        // The returned value is the saved chart id, not a position, and it drives which radio
        // button is checked.
        dayCount = setDefaultCheckedPosition(checkedId, dayCount);
        mRadioButtonHandler.setCheckedById(dayCount);
    }

    /**
     * Writes only when the saved chart id changes. On a US stock a negative code is saved as the
     * US position and the generic position is set to 0; a US pre-market choice, for example, saves
     * -1 and 0. All other codes are saved as the generic position.
     */
    int setDefaultCheckedPosition(int checkedId, int dayCount) {
        ValuePreference valuePreference = Preferences.get().getValuePreference();
        if (valuePreference.getDefaultCheckedCycleId() != checkedId) {
            valuePreference.setDefaultCheckedCycleId(checkedId);
            if (isUSStock() && dayCount < 0) {
                valuePreference.setDefaultUSCheckedPosition(dayCount);
                valuePreference.setDefaultCheckedPosition(ONE_DAY_TREND);
            } else {
                valuePreference.setDefaultCheckedPosition(dayCount);
            }
            valuePreference.write(getContext());
        }
        return valuePreference.getDefaultCheckedCycleId();
    }

    /**
     * In portrait, none of the radio buttons stays checked while a minute-period chart is shown.
     * Every K-line choice also clears the US title's underline before onKlineClicked runs.
     */
    private void loadKline(int checkedId, int klineType) {
        if (getOrientation() == PORTRAIT
                && checkedId != R.id.chart_day_k
                && checkedId != R.id.chart_week_k
                && checkedId != R.id.chart_month_k) {
            mRadioButtonHandler.setCheckedByIndex(-1);
        }
        setUSTrendTitleState(false);
        onKlineClicked(checkedId, klineType);
    }

    /**
     * Shows the normal one-day title instead of the US one and checks the one-day radio button.
     */
    private void setUSTrendInvisible() {
        mTrendCircleLayout.setVisibility(View.VISIBLE);
        mUSTrendCircleLayout.setVisibility(View.GONE);
        mRadioButtonHandler.setCheckedById(R.id.chart_one_day);
    }

    boolean isUSTrendTitle(int checkedId) {
        return ChartUtils.isUSTrendTitle(checkedId);
    }

    /**
     * Stores the full tag, shows its first two characters when it has at least two (a
     * one-character tag is shown whole), marks the title as selected and loads the matching
     * session.
     */
    private void setUSTrendTitle(String tag) {
        mCurrentUSTrend = tag;
        mUSTrendCircleUtv.setText(
                showTwoChars() && tag.length() >= 2 ? tag.substring(0, 2) : tag
        );
        setUSTrendTitleState(true);
        loadUSTrendData(mCurrentUSTrend);
    }

    /**
     * When not selected, the underline color is set to 0, so no underline is drawn, and the text
     * goes back to the normal color.
     */
    private void setUSTrendTitleState(boolean isUnderline) {
        mUSTrendCircleUtv.setUnderlineVisible(isUnderline);
        mUSTrendCircleUtv.setTextColor(UIUtils.getColorByAttr(getContext(),
                isUnderline
                        ? R.attr.underline_default_checked
                        : R.attr.market_stock_detail_circle_minute_normal
        ));
        mUSTrendCircleUtv.setUnderlineColor(
                isUnderline ?
                        UIUtils.getColorByAttr(getContext(),
                                R.attr.underline_default_checked) :
                        0);
        Drawable checkedDrawable = UIUtils.getDrawableByAttr(getContext(), R.attr.app_3triangle_down);
        mUSTrendCircleUtv.setCompoundDrawablesWithIntrinsicBounds(null, null, checkedDrawable, null);
    }

    private boolean showTwoChars() {
        return true;
    }

    /**
     * Shows the US title instead of the plain one-day title, with the tag for the given id. Only
     * the color is set here; the underline is left to setUSTrendTitleState.
     */
    void setUSTrendVisible(int checkedId) {
        mTrendCircleLayout.setVisibility(View.GONE);
        mUSTrendCircleLayout.setVisibility(View.VISIBLE);
        String tag = getUSTrendTag(checkedId);
        mCurrentUSTrend = tag;
        mUSTrendCircleUtv.setText(showTwoChars() && tag.length() >= 2 ? tag.substring(0, 2) : tag);
        mUSTrendCircleUtv.setTextColor(UIUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_circle_minute_checked));
    }

    /**
     * Maps a minute K-line id to its short label, and any other id to the generic minute text.
     * Only a real minute period turns the label to the checked color with an underline.
     */
    protected void changeMinuteText(int id) {
        String view = getString(R.string.chart_minute);
        if (id == R.id.chart_1minute_k) {
            view = getString(R.string.chart_1minute2);
        } else if (id == R.id.chart_3minute_k) {
            view = getString(R.string.chart_3minute2);
        } else if (id == R.id.chart_5minute_k) {
            view = getString(R.string.chart_5minute2);
        } else if (id == R.id.chart_15minute_k) {
            view = getString(R.string.chart_15minute2);
        } else if (id == R.id.chart_30minute_k) {
            view = getString(R.string.chart_30minute2);
        } else if (id == R.id.chart_60minute_k) {
            view = getString(R.string.chart_60minute2);
        } else if (id == R.id.chart_90minute_k) {
            view = getString(R.string.chart_90minute2);
        } else if (id == R.id.chart_120minute_k) {
            view = getString(R.string.chart_120minute2);
        }
        mCurrentCircle = view;
        if (mMinuteView != null) {
            mMinuteView.setText(view);
            if (!view.equals(getString(R.string.chart_minute))) {
                mMinuteView.setTextColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_circle_minute_checked));
                mMinuteView.setUnderlineVisible(true);
            }
        }
    }

    /**
     * Matches the full tag against the four session strings; text that matches none of them loads
     * nothing.
     */
    private void loadUSTrendData(final String string) {
        if (UIUtils.getString(getContext(), R.string.chart_trend_us_prev).equals(string)) {
            loadData(R.id.chart_one_day_us_prev);
        } else if (UIUtils.getString(getContext(), R.string.chart_trend_us_in).equals(string)) {
            loadData(R.id.chart_one_day_us_in);
        } else if (UIUtils.getString(getContext(), R.string.chart_trend_us_post).equals(string)) {
            loadData(R.id.chart_one_day_us_post);
        } else if (UIUtils.getString(getContext(), R.string.chart_trend_us_all).equals(string)) {
            loadData(R.id.chart_one_day_us_all);
        }
    }

    /**
     * Matches the picked text against the minute-period strings, then refreshes ticks and loads
     * the chart; text that matches none of them is ignored.
     */
    private void loadMinutesData(final String string) {
        //1分钟、3分钟、5分钟、15分钟、30分钟、60分钟、90分钟、120分钟
        if (ChartUtils.getString(getContext(), R.string.chart_1minute2).equals(string)) {
            int type = R.id.chart_1minute_k;
            onRadioButtonClicked(type);
            loadData(type);
        } else if (ChartUtils.getString(getContext(), R.string.chart_3minute2).equals(string)) {
            int type = R.id.chart_3minute_k;
            onRadioButtonClicked(type);
            loadData(type);
        } else if (ChartUtils.getString(getContext(), R.string.chart_5minute2).equals(string)) {
            int type = R.id.chart_5minute_k;
            onRadioButtonClicked(type);
            loadData(type);
        } else if (ChartUtils.getString(getContext(), R.string.chart_15minute2).equals(string)) {
            int type = R.id.chart_15minute_k;
            onRadioButtonClicked(type);
            loadData(type);
        } else if (ChartUtils.getString(getContext(), R.string.chart_30minute2).equals(string)) {
            int type = R.id.chart_30minute_k;
            onRadioButtonClicked(type);
            loadData(type);
        } else if (ChartUtils.getString(getContext(), R.string.chart_60minute2).equals(string)) {
            int type = R.id.chart_60minute_k;
            onRadioButtonClicked(type);
            loadData(type);
        } else if (ChartUtils.getString(getContext(), R.string.chart_90minute2).equals(string)) {
            int type = R.id.chart_90minute_k;
            onRadioButtonClicked(type);
            loadData(type);
        } else if (ChartUtils.getString(getContext(), R.string.chart_120minute2).equals(string)) {
            int type = R.id.chart_120minute_k;
            onRadioButtonClicked(type);
            loadData(type);
        }
    }

    @Override
    public IndexTransfer createIndexTransfer(int index, List<CandleLine.CandleLineBean> allBeans) {
        // Every index transfer is built as "OTHERS" with the flag set, whatever bar index is
        // given.
        return new IndexTransfer("OTHERS", true);
    }

    boolean isFiveDayTrend(int checkedId) {
        return checkedId == R.id.chart_five_day;
    }

    public boolean isMethodType() {
        return false;
    }

    /**
     * Tick request type for the session: all sessions 3, pre-market 1, post-market 2, and
     * in-session or any other chart 0.
     */
    private int getTickType() {
        int type = 0;
        if (ChartUtils.isUSAllTrend(mCurrentId)) {
            type = 3;
        } else if (ChartUtils.isUSPrevTrend(mCurrentId)) {
            type = 1;
        } else if (ChartUtils.isUSPostTrend(mCurrentId)) {
            type = 2;
        }
        return type;
    }

    /**
     * Previous close used to color ticks. On a US market in quote state 6 (pre-market), a pre,
     * post or all-session chart uses the latest price, and other charts the last close. State 7
     * (post-market) uses the latest price for every chart. Any other state, or any non-US market,
     * uses the last close.
     */
    private double getTickPrevClose(String type) {
        double result;
        if (Stocks.isUSMarket(mStock.marketId)) {
            switch (mQuoteState) {
                case 6:
                    if (ChartUtils.isUSPrevTrend(mCurrentId)
                            || ChartUtils.isUSPostTrend(mCurrentId)
                            || ChartUtils.isUSAllTrend(mCurrentId)) {
                        result = mStock.price;
                    } else {
                        result = mStock.lastClose;
                    }
                    break;
                case 7:
                    result = mStock.price;
                    break;
                default:
                    result = mStock.lastClose;
                    break;
            }
        } else {
            result = mStock.lastClose;
        }
        return result;
    }

    @Override
    public int recalculateKlineDrawIndex(int originIndex, int scrollDirection,
                                         List<CandleLine.CandleLineBean> allBeans) {
        // Keeps the draw index unchanged, whatever the scroll direction.
        return originIndex;
    }

    @Override
    public void updateDisplayChild() {
        // Posted, so the chart, and not the loading placeholder, is shown once the receiver has
        // drawn.
        getHandler().post(() -> {
            mSqc.setVisibility(View.VISIBLE);
            mSwitcher.setDisplayedChild(0);
            mLoadingView.setVisibility(View.GONE);
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean needSaveIndexTypeCache() {
        return true;
    }

    @Override
    public void updateSkillColorOfMain() {
        // Turns K-line pushing back on, which updatePushList checks before each push.
        Charts.INSTANCE.doNotReceiveKlinePushing(false);
    }

    /**
     * Acts only while the fragment is shown. An index-parameter change refreshes the K-line and
     * falls back to a full re-fetch when the presenter reports it did not refresh. The US tick
     * action re-requests ticks.
     */
    private void onReceiveImpl(Context context, Intent intent) {
        if (isFragmentShown()) {
            String action = intent.getAction();
            switch (action) {
                case "broadcast.action.CHANGE_INDEX_PARAM_FROM_KLINE":
                    if (mPresenter != null && !mPresenter.refreshKline()) {
                        refreshFromPauseToResume();
                    }
                    break;
                case "refresh_us_tick":
                    requestTickForUSStock();
                    break;
            }
        }
    }

    /**
     * Re-fetches the checked one-day, five-day or K-line chart with the same klineType codes as
     * loadData. Unlike onRefresh it has no US session branch and no volume-ratio request. The
     * finally block marks the fragment as shown even if a fetch throws.
     */
    public void refreshFromPauseToResume() {
        LogUtils.DEBUG.d("chart", "onRefresh()");
        try {
            if (mPresenter != null) {
                int id = getCheckedIndexId();
                ChartType chartType = mChartTypeMap.get(id);
                if (id == R.id.chart_one_day) {
                    mPresenter.fetchOneDayQuotation(getUrl());
                } else if (id == R.id.chart_five_day) {
                    mPresenter.fetchFiveDayQuotation(getUrl());
                } else if (id == R.id.chart_1minute_k) {
                    if (chartType == null)
                        chartType = ChartType.K_MINUTES_SMALL;
                    mPresenter.fetchK1MQuotation(getUrl(), getKParameter(1, chartType));
                } else if (id == R.id.chart_3minute_k) {
                    if (chartType == null)
                        chartType = ChartType.K_MINUTES_SMALL;
                    mPresenter.fetchK3MQuotation(getUrl(), getKParameter(4, chartType));
                } else if (id == R.id.chart_5minute_k) {
                    if (chartType == null)
                        chartType = ChartType.K_MINUTES_SMALL;
                    mPresenter.fetchK5MQuotation(getUrl(), getKParameter(2, chartType));
                } else if (id == R.id.chart_15minute_k) {
                    if (chartType == null)
                        chartType = ChartType.K_MINUTES_SMALL;
                    mPresenter.fetchK15MQuotation(getUrl(), getKParameter(5, chartType));
                } else if (id == R.id.chart_30minute_k) {
                    if (chartType == null)
                        chartType = ChartType.K_MINUTES_SMALL;
                    mPresenter.fetchK30MQuotation(getUrl(), getKParameter(6, chartType));
                } else if (id == R.id.chart_60minute_k) {
                    if (chartType == null)
                        chartType = ChartType.K_MINUTES_SMALL;
                    mPresenter.fetchK60MQuotation(getUrl(), getKParameter(3, chartType));
                } else if (id == R.id.chart_90minute_k) {
                    if (chartType == null)
                        chartType = ChartType.K_MINUTES_SMALL;
                    mPresenter.fetchK90MQuotation(getUrl(), getKParameter(8, chartType));
                } else if (id == R.id.chart_120minute_k) {
                    if (chartType == null)
                        chartType = ChartType.K_MINUTES_SMALL;
                    mPresenter.fetchK120MQuotation(getUrl(), getKParameter(7, chartType));
                } else if (id == R.id.chart_day_k) {
                    if (chartType == null)
                        chartType = ChartType.K_DAY_SMALL;
                    mPresenter.fetchKDayQuotation(getUrl(), getKParameter(10, chartType));
                } else if (id == R.id.chart_week_k) {
                    if (chartType == null)
                        chartType = ChartType.K_WEEK_SMALL;
                    mPresenter.fetchKWeekQuotation(getUrl(), getKParameter(11, chartType));
                } else if (id == R.id.chart_month_k) {
                    if (chartType == null)
                        chartType = ChartType.K_MONTH_SMALL;
                    mPresenter.fetchKMonthQuotation(getUrl(), getKParameter(20, chartType));
                }
            }
        } finally {
            setFragmentShown(true);
        }
    }

    /**
     * Opens when the panel is narrower than the cached width, otherwise closes it, animating over
     * 300 ms between 0 and that width and swapping the drawer icon when the animation ends.
     * Opening also inflates the wrap and requests ticks the first time it is inflated.
     */
    private void setFiveDataLayoutVisibleByClicking() {
        final int targetWidth = mFiveDrawerWidth;
        int measuredWidth = mFiveDataLayout.getMeasuredWidth();
        // 是否打开
        if (measuredWidth < targetWidth) {
            // 执行打开动画并更换drawer图标
            AppUtil.startAnimationByWidth(mFiveDataLayout, 0, targetWidth, 300, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mDrawerView.setImageResource(R.mipmap.icon_right_triangle_drawer);
                }
            });
            boolean isNotInflated = !mBSTickDataWrap.isInflated();
            mBSTickDataWrap.inflate();
            if (isNotInflated) {
                mBSTickDataWrap.requestTickData(getTickType());
            }
        } else {
            // 执行关闭动画并更换drawer图标
            AppUtil.startAnimationByWidth(mFiveDataLayout, targetWidth, 0, 300, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mDrawerView.setImageResource(R.mipmap.icon_left_triangle_drawer);
                }
            });
        }
    }

    // 十字线移动与消失的处理
    private class OnCrossLineMoveAdapter implements CrossLine.OnCrossLineMoveListener {

        /**
         * Trend charts use the draw index as it comes. K-line charts add the scroll offset, so
         * draw index 5 with offset 100 reads bar 105. The index is stored so that pushes keep
         * refreshing the same point.
         */
        @Override
        public void onCrossLineMove(int drawIndex, int offset) {
            IndexConst.CROSS_LINE_SHOWN.set(true);
            int checkedId = mCurrentSelectId;
            if (R.id.chart_one_day == checkedId
                    || R.id.chart_five_day == checkedId
                    || R.id.chart_one_day_us_all == checkedId
                    || R.id.chart_one_day_us_post == checkedId
                    || R.id.chart_one_day_us_prev == checkedId
                    || R.id.chart_one_day_us_in == checkedId) {
                mCrossLineDrawIndex = drawIndex;
                AbsCrossLineHelper<TrendData> helper = showCrossLineTrendView();
                updateTrendHelperWhilePushing(helper, drawIndex);
            } else if (checkedId == R.id.chart_day_k
                    || checkedId == R.id.chart_week_k
                    || checkedId == R.id.chart_month_k
                    || checkedId == R.id.chart_1minute_k
                    || checkedId == R.id.chart_3minute_k
                    || checkedId == R.id.chart_5minute_k
                    || checkedId == R.id.chart_15minute_k
                    || checkedId == R.id.chart_30minute_k
                    || checkedId == R.id.chart_60minute_k
                    || checkedId == R.id.chart_90minute_k
                    || checkedId == R.id.chart_120minute_k) {
                AbsCrossLineHelper<CandleLineSet> helper = showCrossLineKlineView();
                helper.setMarketId(mStock.marketId, mStock.dec, isDayKline());
                mCrossLineDrawIndex = drawIndex + offset;
                updateKlineHelperWhilePushing(helper, mCrossLineDrawIndex, checkedId);
            }
        }

        /**
         * Clears the shared cross-line flag, hides both helper views and drops the popup, so the
         * next move builds the window again around the helper that is then shown.
         */
        @Override
        public void onCrossLineDismiss() {
            IndexConst.CROSS_LINE_SHOWN.set(false);
            showMenuLayout();
            if (mCrossLineDetailWindow != null) {
                mCrossLineDetailWindow.dismiss();
                mCrossLineDetailWindow = null;
            }
        }
    }

    /**
     * Creates the K-line helper once, shows the popup above the menu and hides the trend helper's
     * view, so only one detail view is visible at a time.
     */
    private AbsCrossLineHelper<CandleLineSet> showCrossLineKlineView() {
        if (mKlineHelper == null) {
            mKlineHelper = createCrossLineKlineHelper(getContext());
            mKlineHelper.setMarketId(mStock.marketId, mStock.dec, isDayKline());
            mKlineHelper.setLastClose(mStock.lastClose);
        }
        crossLineDetailView = mKlineHelper.inflate();
        if (mCrossLineDetailWindow == null) {
            mCrossLineDetailWindow = UIUtils.initPopupWindowNoDim(getActivity(), crossLineDetailView, true, null);
        }
        if (mTrendHelper != null) {
            mTrendHelper.inflate().setVisibility(View.GONE);
        }
        int detailHeight = crossLineDetailView.getHeight();
        mMenuLayout.getLocationOnScreen(mMenuLocation);
        // A zero height means the view has not been laid out yet, so it is measured without limits
        // and the measured height places the popup.
        if (detailHeight == 0) {
            int ws = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // 先测量才有值
            crossLineDetailView.measure(ws, hs);
            // The popup is placed at y = menu top on screen + menu bottom − detail height − menu
            // height. When the menu's top in its parent is 0, bottom and height cancel, so with
            // the menu at 400 and a detail height of 80 the popup starts at 320 and ends at the
            // menu's top.
            mCrossLineDetailWindow.showAtLocation(mMenuLayout, 0, 0, mMenuLocation[1] + mMenuLayout.getBottom() - crossLineDetailView.getMeasuredHeight() - mMenuLayout.getHeight());
        } else {
            mCrossLineDetailWindow.showAtLocation(mMenuLayout, 0, 0, mMenuLocation[1] + mMenuLayout.getBottom() - crossLineDetailView.getHeight() - mMenuLayout.getHeight());
        }
        mKlineHelper.inflate().setVisibility(View.VISIBLE);
        return mKlineHelper;
    }

    /**
     * Same as showCrossLineKlineView for the trend helper, except that the K-line helper's view is
     * hidden after the popup is shown rather than before.
     */
    private AbsCrossLineHelper<TrendData> showCrossLineTrendView() {
        if (mTrendHelper == null) {
            mTrendHelper = createCrossLineTrendHelper(getContext());
            mTrendHelper.setMarketId(mStock.marketId, mStock.dec, isDayKline());
            mTrendHelper.setLastClose(mStock.lastClose);
        }
        crossLineDetailView = mTrendHelper.inflate();
        if (mCrossLineDetailWindow == null) {
            mCrossLineDetailWindow = UIUtils.initPopupWindowNoDim(getActivity(), crossLineDetailView, true, null);
        }
        int detailHeight = crossLineDetailView.getHeight();
        mMenuLayout.getLocationOnScreen(mMenuLocation);
        if (detailHeight == 0) {
            int ws = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // 先测量才有值
            crossLineDetailView.measure(ws, hs);
            mCrossLineDetailWindow.showAtLocation(mMenuLayout, 0, 0, mMenuLocation[1] + mMenuLayout.getBottom() - crossLineDetailView.getMeasuredHeight() - mMenuLayout.getHeight());
        } else {
            mCrossLineDetailWindow.showAtLocation(mMenuLayout, 0, 0, mMenuLocation[1] + mMenuLayout.getBottom() - crossLineDetailView.getHeight() - mMenuLayout.getHeight());
        }
        if (mKlineHelper != null) {
            mKlineHelper.inflate().setVisibility(View.GONE);
        }
        mTrendHelper.inflate().setVisibility(View.VISIBLE);
        return mTrendHelper;
    }

    /**
     * Hides both detail views and shows the menu row again.
     */
    private void showMenuLayout() {
        if (mTrendHelper != null) {
            mTrendHelper.inflate().setVisibility(View.GONE);
        }
        if (mKlineHelper != null) {
            mKlineHelper.inflate().setVisibility(View.GONE);
        }
        mMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The request state here is the chart view id itself, so the query id becomes that id followed
     * by "_true".
     */
    private void updateTrendIndexWhileTrendDataChanging(TrendHelper helper, int checkedId) {
        requestVolumeRateList(R.id.chart_five_day == checkedId, checkedId);
        if (mPresenter != null) {
            mPresenter.updateTrendMacdInThread(helper);
        }
    }

    /**
     * Looks up the trend point at the index and posts an update with its previous close and
     * previous settle. It returns quietly when there is no point, and a null helper skips only the
     * update; errors are logged.
     */
    private void updateTrendHelperWhilePushing(AbsCrossLineHelper<TrendData> helper, final int drawIndex) {
        try {
            StockBigChartManager.TrendDataEx trendData = mPresenter.getTimeSharingByIndex(drawIndex);
            if (trendData == null)
                return;
            post(() -> {
                if (helper != null) {
                    helper.setPrevClose(trendData.prevClose);
                    helper.setPrevSettle(trendData.prevSettle);
                    helper.updateView(trendData.data);
                }
            });
        } catch (Exception e) {
            LogUtils.DEBUG.e("AbstractChartFragment", "更新分时十字线内容异常。", e);
        }
    }

    /**
     * Minute periods mark the candle with klineCircle 1 and the pattern "MM-dd HH:mm E"; day, week
     * and month use 0 and "yyyy-MM-dd E". The view update is posted, and any error, such as a
     * missing candle, is logged.
     */
    private void updateKlineHelperWhilePushing(AbsCrossLineHelper<CandleLineSet> helper, final int drawIndex, int checkedId) {
        if (helper == null)
            return;

        try {
            CandleLineSet candleSet = mPresenter.getCandleSetByIndex(drawIndex);
            if (checkedId == R.id.chart_1minute_k
                    || checkedId == R.id.chart_3minute_k
                    || checkedId == R.id.chart_5minute_k
                    || checkedId == R.id.chart_15minute_k
                    || checkedId == R.id.chart_30minute_k
                    || checkedId == R.id.chart_60minute_k
                    || checkedId == R.id.chart_90minute_k
                    || checkedId == R.id.chart_120minute_k) {

                candleSet.klineCircle = 1;
                helper.setTimePattern("MM-dd HH:mm E");
            } else {
                candleSet.klineCircle = 0;
                helper.setTimePattern("yyyy-MM-dd E");
            }
            post(() -> helper.updateView(candleSet));
        } catch (Exception e) {
            LogUtils.DEBUG.e("AbstractChartFragment", "更新K线十字线内容异常。", e);
        }
    }

    /**
     * Day, week and month count as day-level bars; the helpers use this when they are given the
     * market id.
     */
    private boolean isDayKline() {
        return mCurrentSelectId == R.id.chart_day_k
                || mCurrentSelectId == R.id.chart_week_k
                || mCurrentSelectId == R.id.chart_month_k;
    }

    /**
     * Unlike onTickListPush, these pushes are dropped entirely while the panel cannot be shown.
     */
    @Override
    public void updateTickPushList(List<ViewTickItem> data) {
        if (mBSTickDataWrap != null && isBsTickEnable()) {
            setBSTickDataWrapTradeDay();
            mBSTickDataWrap.updateTickPushList(data);
        }
    }

    /**
     * Refills the set from the subclass's checked list, so duplicates are removed, and returns a
     * new list the caller may change.
     */
    @Nullable
    @Override
    public List<String> getSubSkillList() {
        mSubSkillList.clear();
        mSubSkillList.addAll(getCheckedSubSkillList());
        return new ArrayList<>(mSubSkillList);
    }

    /**
     * Same as getSubSkillList, for the main-chart skills.
     */
    @Nullable
    @Override
    public List<String> getMainSkillList() {
        mMainSkillList.clear();
        mMainSkillList.addAll(getCheckedMainSkillList());
        return new ArrayList<>(mMainSkillList);
    }

    /**
     * Maps a US session chart id to its chart type, its position code and the range string sent to
     * the presenter. Any id that is not pre, in or post maps to the all-sessions values.
     */
    private static class USTrendParam {
        String range;
        int checkedPosition;
        ChartType chartType;

        USTrendParam(int checkedId) {
            if (checkedId == R.id.chart_one_day_us_prev) {
                chartType = ChartType.US_PREV_ONE_DAY;
                checkedPosition = ONE_DAY_US_PREV_TREND;
                range = ViewUSTrendDataSet.Companion.getPREV();
            } else if (checkedId == R.id.chart_one_day_us_in) {
                chartType = ChartType.US_IN_ONE_DAY;
                checkedPosition = ONE_DAY_US_IN_TREND;
                range = ViewUSTrendDataSet.Companion.getIN();
            } else if (checkedId == R.id.chart_one_day_us_post) {
                chartType = ChartType.US_POST_ONE_DAY;
                checkedPosition = ONE_DAY_US_POST_TREND;
                range = ViewUSTrendDataSet.Companion.getPOST();
            } else {
                chartType = ChartType.US_ALL_ONE_DAY;
                checkedPosition = ONE_DAY_US_ALL_TREND;
                range = ViewUSTrendDataSet.Companion.getALL();
            }
        }
    }

    /**
     * Empty Serializable type used only as the "object" extra in skill-change broadcasts.
     */
    static class ObjectMark implements Serializable {
    }

    /**
     * Carries the chart state, weight, skill lists, klineType, checked button and five-day flag
     * across a switch to landscape.
     */
    public interface OnChildInvokeListener {
        void onLandscapeInvoked(int weightType, ArrayList<String> mainIndexList, String skill1,
                                ArrayList<String> subIndexList, String skill2,
                                int klineType, int radioButtonId, boolean fiveDayTrend);
    }

    /**
     * Used by the data receiver to check a response against the chart that is checked. Any trend
     * id, including the US sessions, matches the one-day check. The K-line check accepts only the
     * klineType code used for that id in loadData, and it is true for ids it does not list.
     */
    private static class DynamicCheckingImpl implements DynamicChecking {

        @Override
        public boolean isMatchTrendAndCheckedId(int checkedId) {
            return checkedId == R.id.chart_one_day
                    || checkedId == R.id.chart_one_day_us_prev
                    || checkedId == R.id.chart_one_day_us_in
                    || checkedId == R.id.chart_one_day_us_post
                    || checkedId == R.id.chart_one_day_us_all;
        }

        @Override
        public boolean isMatchFiveDaysTrendAndCheckedId(int checkedId) {
            return checkedId == R.id.chart_five_day;
        }

        @Override
        public boolean isMatchKlineTypeAndCheckedId(int checkedId, int klineType) {
            boolean ret = true;
            if (checkedId == R.id.chart_day_k) {
                ret = klineType == 10;
            } else if (checkedId == R.id.chart_week_k) {
                ret = klineType == 11;
            } else if (checkedId == R.id.chart_month_k) {
                ret = klineType == 20;
            } else if (checkedId == R.id.chart_1minute_k) {
                ret = klineType == 1;
            } else if (checkedId == R.id.chart_3minute_k) {
                ret = klineType == 4;
            } else if (checkedId == R.id.chart_5minute_k) {
                ret = klineType == 2;
            } else if (checkedId == R.id.chart_15minute_k) {
                ret = klineType == 5;
            } else if (checkedId == R.id.chart_30minute_k) {
                ret = klineType == 6;
            } else if (checkedId == R.id.chart_60minute_k) {
                ret = klineType == 3;
            } else if (checkedId == R.id.chart_90minute_k) {
                ret = klineType == 8;
            } else if (checkedId == R.id.chart_120minute_k) {
                ret = klineType == 7;
            }
            return ret;
        }

        @Override
        public boolean isHSMarket(int marketId) {
            return Stocks.isHSMarket(marketId);
        }
    }

    static class OtherTickFilter {
        /**
         * Keeps the ticks stamped at or after the market's auction open time; ticks before it are
         * dropped.
         */
        private List<? extends ViewTick> filterTick(int marketId, List<? extends ViewTick> data) {
            try {
                MarketInfo marketInfo = MarketUtils.get(marketId);
                if (marketInfo != null) {
                    if (!marketInfo.noTradeTimeData()) {
                        CallAuctionStr auction = marketInfo.auction;
                        if (auction != null) {
                            String openTimeText = auction.getOpen();
                            long openTime = DateTimeUtils.getTime(openTimeText, "yyyy-MM-dd HH:mm:ss");
                            // Only the first tick group is filtered. An empty list throws here,
                            // and the catch returns the data unchanged.
                            ViewTick tick = data.get(0);
                            List<ViewTickItem> tickItems = tick.getTickList();
                            List<ViewTickItem> resultItems = new ArrayList<>(tickItems.size());
                            for (ViewTickItem item : tickItems) {
                                String dateText = item.getTime();
                                // Tick times carry microseconds, so they are cut to whole seconds,
                                // letting both sides parse with the same pattern.
                                String formatDate = DateTimeUtils.formatDate(dateText,
                                        "yyyy-MM-dd HH:mm:ss" + ".SSSSSS",
                                        "yyyy-MM-dd HH:mm:ss");
                                long currentTime = DateTimeUtils.getTime(formatDate, "yyyy-MM-dd HH:mm:ss");
                                if (currentTime >= openTime) {
                                    resultItems.add(item);
                                }
                            }
                            List<ViewTick> result = new ArrayList<>(1);
                            // If every tick falls before the open, the group keeps all its
                            // original items rather than becoming empty.
                            result.add(ViewTick.Companion.create(tick, resultItems.size() > 0 ? resultItems : tickItems));
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return data;
        }
    }

    static class USTickFilter {
        /**
         * Filters the first tick group with the HTTP rules. A failing filter keeps the group's
         * original items, and any exception, such as an empty list, returns null, which onFilter
         * treats as no result.
         */
        private List<? extends ViewTick> filterUSTick(List<? extends ViewTick> data) {
            try {
                ViewTick tick = data.get(0);
                List<ViewTickItem> tickItems = tick.getTickList();
                List<ViewTickItem> resultItems = filterUSTickPush(tickItems, true);
                List<ViewTick> result = new ArrayList<>(1);
                if (resultItems == null) {
                    resultItems = tickItems;
                }
                result.add(ViewTick.Companion.create(tick, resultItems));
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Filters against the US session derived from the server time, taking the trade day from
         * the date of the list's last item. Any exception returns null, which callers treat as no
         * filtering.
         */
        private List<ViewTickItem> filterUSTickPush(List<ViewTickItem> data, boolean isHttp) {
            try {
                String utcTime = CleanTimer.getInstance().getServerTime();
                int usState = DateTimeUtils.getUSTradeState(utcTime);
                // 取列表最后一条的日期作为当前交易日
                String currentTradeDay = getDayBy(data);
                return filterTickItems(data, usState, currentTradeDay, isHttp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private void sortViewTickItems(List<ViewTickItem> tickItems) {
            if (tickItems.size() > 1) {
                // 按时间倒序排列
                Collections.sort(tickItems, (o1, o2) -> {
                    // Each comparison parses both time strings; the result orders ticks newest
                    // first.
                    long time = DateTimeUtils.getTime(o1.getTime(), "yyyy-MM-dd HH:mm:ss.SSSSSS");
                    long time1 = DateTimeUtils.getTime(o2.getTime(), "yyyy-MM-dd HH:mm:ss.SSSSSS");
                    return Long.compare(time1, time);
                });
            }

        }

        /**
         * 按当前选中的美股分时类型与交易状态、交易日过滤逐笔数据
         */
        private List<ViewTickItem> filterTickItems(List<ViewTickItem> data,
                                                   int usTradeState, String currentTradeDay, boolean isHttp) {
            // Keeps a tick if it belongs to the selected session chart, or if it matches the
            // current session and the trade day. A tick from another day is kept only when it
            // belongs to the selected session chart.
            List<ViewTickItem> items = new ArrayList<>(data.size());
            for (ViewTickItem item : data) {
                String time = item.getTime();
                // Cuts the time at its last '.', which removes the fractional seconds; a time
                // without '.' gives null.
                int tempIndex = time.lastIndexOf('.');
                String timeZone = tempIndex == -1 ? null : time.substring(0, tempIndex);
                int tickTradeState = DateTimeUtils.getUSTradeState(timeZone);
                // 盘后
                boolean isPost = ChartUtils.isUSPostTrend(mCurrentSelectId)
                        && tickTradeState == 2;
                // 盘中
                boolean isIn = ChartUtils.isUSInTrend(mCurrentSelectId)
                        && tickTradeState == 1;
                // 早盘
                boolean isPrev = ChartUtils.isUSPrevTrend(mCurrentSelectId)
                        && tickTradeState == 0;
                boolean allTrend = ChartUtils.isUSAllTrend(mCurrentSelectId);
                // When the current state is 0, 1 or 2, the tick's state must equal it; any other
                // current state accepts every tick. So current state 1 keeps only ticks in state
                // 1, while state 3 keeps all of them.
                boolean isCurrentState = (usTradeState != 0 || usTradeState == tickTradeState)
                        && (usTradeState != 1 || usTradeState == tickTradeState)
                        && (usTradeState != 2 || usTradeState == tickTradeState);
                if ((!allTrend && !isPost && !isIn && !isPrev && !isCurrentState)
                        || (currentTradeDay != null && !time.startsWith(currentTradeDay)
                        && !isPost && !isIn && !isPrev)) {
                    continue;
                }
                items.add(item);
            }
            // Push lists are sorted newest first; HTTP lists keep the order the server sent.
            if (!isHttp) {
                sortViewTickItems(items);
            }
            return items;
        }

        /**
         * Returns the text before the first space in the last item's time, or null for an empty
         * list or a time without a space.
         */
        private String getDayBy(List<ViewTickItem> list) {
            String day = null;
            if (list.size() > 0) {
                ViewTickItem tickItem = list.get(list.size() - 1);
                int index = tickItem.getTime().indexOf(" ");
                if (index != -1) {
                    day = tickItem.getTime().substring(0, index);
                }
            }
            return day;
        }
    }

}
