package com.dz.app.main.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dz.app.base.BaseFragment;
import com.dz.app.base.BaseStock;
import com.dz.app.entity.SkillConfig;
import com.dz.app.main.market.chart.fragment.AbstractChartFragment;
import com.dz.app.main.market.fragment.npage.AbsPagerFragment;
import com.dz.app.main.market.hkstock.adrah.AHADRStock;
import com.dz.app.main.market.util.FragmentFactory;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.app.main.web.activity.WebActivity;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.manager.Html;
import com.dz.common.Constant;
import com.dz.common.DzUtilsKt;
import com.velvono.quote.entity.ViewBlock;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity.ViewStock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stock detail screen. Pages left and right through the stocks handed to start(); the page of
 * the stock shown is the pager fragment FragmentFactory picks for its market. The list goes
 * through Constant.STOCKS_CACHE, the position through "arg" and the source through "from" (see
 * AbsCommonDetailActivity.readDataByBundle). Bottom item 0 opens the trade page, item 1 adds or
 * removes the stock from the watchlist.
 */
public class StockDetailActivity extends AbsCommonDetailActivity implements AbstractChartFragment.OnChildInvokeListener {

    public static void start(Context context, BaseStock stock) {
        // A single stock becomes a one-page list at index 0.
        List<BaseStock> stocks = new ArrayList<>(1);
        stocks.add(stock);
        start(context, null, stocks, 0, null);
    }

    public static void start(Context context, List<BaseStock> stocks, int index) {
        start(context, null, stocks, index, null);
    }

    /**
     * The extras given are kept (for example "method_type" or "notify.id"); the list is handed
     * over through Constant.STOCKS_CACHE, which the new screen reads and clears.
     */
    public static void start(Context context, Bundle extras, List<BaseStock> stocks, int index, String from) {
        // The caller's extras Bundle is written into, and any "arg" or "from" already in it is
        // overwritten.
        Bundle bundle = extras != null ? extras : new Bundle();
        bundle.putInt("arg", index);
        bundle.putString("from", from);
        // The list is copied, so later changes by the caller do not reach the new screen. A null
        // list is stored as null.
        Constant.STOCKS_CACHE.set(stocks != null ? new ArrayList<>(stocks) : null);
        Intent intent = new Intent(context, StockDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Rows first up to (not including) last of the list view become the pages; position is the
     * tapped row. Rows that are no stock (a header row) are left out, so the index is taken
     * relative to first.
     */
    public static void start(Context context, AdapterView<?> parent, int first, int last, int position, String from) {
        List<BaseStock> stocks = new ArrayList<>();
        // last is clamped to the row count and first to 0, so a window past either end just yields
        // fewer pages.
        int end = Math.min(last, parent.getCount());
        for (int i = Math.max(first, 0); i < end; i++) {
            BaseStock stock = toBaseStock(parent.getItemAtPosition(i));
            if (stock != null) {
                stocks.add(stock);
            }
        }
        // Example: first 2 and position 5 give page 3.
        int index = position - first;
        if (index < 0 || index >= stocks.size()) {
            // The tapped row lies outside the window: open it on its own.
            BaseStock stock = position >= 0 && position < parent.getCount() ? toBaseStock(parent.getItemAtPosition(position)) : null;
            if (stock == null) {
                return;
            }
            // singletonList cannot be modified, but start() copies it into a new ArrayList.
            stocks = Collections.singletonList(stock);
            index = 0;
        }
        start(context, null, stocks, index, from);
    }

    private static BaseStock toBaseStock(Object item) {
        if (item instanceof BaseStock) {
            return (BaseStock) item;
        }
        if (item instanceof AHADRStock) {
            // The row's name column shows the H share.
            AHADRStock ah = (AHADRStock) item;
            // Falls back to the first stock when the second is null. When both are null,
            // toBaseStock(null) returns null.
            return toBaseStock(ah.mSecondStock != null ? ah.mSecondStock : ah.mFirstStock);
        }
        if (item instanceof ViewQuotation) {
            // A one-element list is converted and its only element is taken.
            return TransferUtils.transfer2BaseStock(Collections.singletonList((ViewQuotation) item)).get(0);
        }
        if (item instanceof ViewStock) {
            ViewStock vs = (ViewStock) item;
            // Market and code come through the constructor; copy(vs) brings over the rest.
            BaseStock stock = new BaseStock(vs.getMarketId(), vs.getCode());
            stock.copy(vs);
            return stock;
        }
        if (item instanceof ViewBlock) {
            // A block row opens the block itself, as the block cards do.
            ViewBlock block = (ViewBlock) item;
            BaseStock stock = new BaseStock(block.getBlockMarket(), block.getBlockCode());
            // The simplified name is passed as the last argument too, as it also fills enName
            // below.
            stock.name = TransferUtils.transferName(block.getBlockName(), block.getBlockNameTw(), block.getBlockName());
            stock.cnName = block.getBlockName();
            stock.twName = block.getBlockNameTw();
            stock.enName = block.getBlockName();
            return stock;
        }
        if (item instanceof ViewSimpleStock) {
            ViewSimpleStock s = (ViewSimpleStock) item;
            // Only market and code are carried over.
            return new BaseStock(s.getMarketId(), s.getCode());
        }
        return null;
    }

    @Override
    protected BaseFragment createFragment(BaseStock stock, int position) {
        AbsPagerFragment fragment = new FragmentFactory().createPagerFragment(stock);
        Bundle args = new Bundle();
        args.putParcelable("object", stock);
        args.putInt("arg", position);
        // mPageFrom is passed on, so the page knows where the screen was opened from.
        args.putString("from", mPageFrom);
        // The page is shown at once, not inside a view pager, so it loads on creation.
        args.putBoolean("needGetDataCreating", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onBottomMenuClicked(View view, int index) {
        if (index == BOTTOM_INDEX_0) {
            BaseStock stock = getCurrentItem();
            // Example: marketId 1 and code "00700" give "market=<trade
            // market>&marketCode=1&code=00700", appended to the trade-order URL.
            String params = "market=" + Stocks.getTradeMarketBy(stock.marketId)
                    + "&marketCode=" + stock.marketId + "&code=" + stock.code;
            String url = GlobalConfig.INSTANCE.getH5Object().getUrlBy(Html.H5_TRADE_ORDER);
            WebActivity.startActivity(this, DzUtilsKt.appendParams(url, params));
        } else if (index == BOTTOM_INDEX_1) {
            doOptionals();
        }
    }

    @Override
    protected void initChildData() {
        // The base class already builds the page, the title and the watchlist button.
    }

    @Override
    protected void initChildView() {
        // The base layout holds every view this screen uses.
    }

    /**
     * The chart's rotate request: the landscape screen opens on the same list and position with
     * the chart's cycle and indicators.
     */
    @Override
    public void onLandscapeInvoked(int type, ArrayList<String> mainSkills, String mainSkill,
                                   ArrayList<String> subSkills, String subSkill, int weightType,
                                   int methodType, boolean fromABHandicap) {
        // A request from the AB handicap replaces the page source with "ABHandicap".
        String from = fromABHandicap ? "ABHandicap" : mPageFrom;
        // Arguments follow the SkillConfig order: main list, sub list, main, sub, weight type,
        // method type.
        SkillConfig config = new SkillConfig(mainSkills, subSkills, mainSkill, subSkill, weightType, methodType);
        // mStocks is copied, so the landscape screen gets a list of its own.
        StockDetailLandscapeActivity.start(this, new ArrayList<>(mStocks), mPosition, type, false, from, config);
    }
}
