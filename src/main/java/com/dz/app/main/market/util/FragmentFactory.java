/*
 * Picks the fragment classes for a stock's detail screens from the integer type that
 * Stocks.getStockType derives from the stock's marketId. The portrait pager and the landscape
 * handicap each have their own switch, so a type can map to different families in each: types 10
 * and 12 get fund and block pagers, but in landscape they fall to the index handicap. Every call
 * builds a new fragment instance, and nothing is cached.
 */
package com.dz.app.main.market.util;

import android.os.Bundle;

import com.dz.app.base.BaseFragment;
import com.dz.app.base.BaseStock;
import com.dz.app.main.market.chart.fragment.StockChartLandscapeFragment;
import com.dz.app.main.market.fragment.npage.AStockPagerFragment;
import com.dz.app.main.market.fragment.npage.AbsPagerFragment;
import com.dz.app.main.market.fragment.npage.BlockPagerFragment;
import com.dz.app.main.market.fragment.npage.CBBCPagerFragment;
import com.dz.app.main.market.fragment.npage.ForexPagerFragment;
import com.dz.app.main.market.fragment.npage.FundPagerFragment;
import com.dz.app.main.market.fragment.npage.FuturesPagerFragment;
import com.dz.app.main.market.fragment.npage.HKStockPagerFragment;
import com.dz.app.main.market.fragment.npage.IndexPagerFragment;
import com.dz.app.main.market.fragment.npage.OptionPagerFragment;
import com.dz.app.main.market.fragment.npage.USStockPagerFragment;
import com.dz.app.main.market.fragment.npage.UndefinePagerFragment;
import com.dz.app.main.market.fragment.npage.WarrantPagerFragment;
import com.dz.app.main.market.fragment.page.AStockHandicapFragment;
import com.dz.app.main.market.fragment.page.AbsHandicapFragment;
import com.dz.app.main.market.fragment.page.CBBCHandicapFragment;
import com.dz.app.main.market.fragment.page.ForexHandicapFragment;
import com.dz.app.main.market.fragment.page.FuturesHandicapFragment;
import com.dz.app.main.market.fragment.page.HKStockHandicapFragment;
import com.dz.app.main.market.fragment.page.IndexHandicapFragment;
import com.dz.app.main.market.fragment.page.OptionHandicapFragment;
import com.dz.app.main.market.fragment.page.USHandicapFragment;
import com.dz.app.main.market.fragment.page.WarrantHandicapFragment;

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
public class FragmentFactory {


    /**
     * 按股票类型（见 Stocks.getStockType）选择分页详情
     */
    public AbsPagerFragment createPagerFragment(BaseStock stock) {
        // The type -1 (a market with no MarketInfo) and the types 13 to 16 that getStockTypeBy can
        // return all reach the default branch.
        int stockType = Stocks.getStockType(stock.marketId);
        switch (stockType) {
            case 1:
                return new HKStockPagerFragment();
            case 2:
            case 21:
                return new WarrantPagerFragment();
            case 3:
                return new OptionPagerFragment();
            // Types 0, 5 and 7 are the same set that Stocks.isIndex tests, so both agree on what
            // counts as an index.
            case 0:
            case 5:
            case 7:
                return new IndexPagerFragment();
            case 6:
                return new AStockPagerFragment();
            case 8:
                return new USStockPagerFragment();
            case 9:
            // In getStockType type 19 is produced only for market 2015, so it shares the futures
            // pager with the type 9 markets.
            case 19:
                return new FuturesPagerFragment();
            case 11:
                return new ForexPagerFragment();
            case 20:
                return new CBBCPagerFragment();
            case 10:
                return new FundPagerFragment();
            case 12:
                return new BlockPagerFragment();
            default:
                return new UndefinePagerFragment();
        }
    }


    /**
     * 按股票类型（见 Stocks.getStockType）选择横屏盘口
     */
    public BaseFragment createLandscapeTaxisFragment(BaseStock stock) {
        // The same argument, type 1, is put for every stock type, whichever handicap class is
        // chosen below.
        Bundle b = new Bundle();
        b.putInt("type", 1);

        AbsHandicapFragment f;
        switch (Stocks.getStockType(stock.marketId)) {
            case 1:
                f = new HKStockHandicapFragment();
                break;
            case 2:
            case 21:
                f = new WarrantHandicapFragment();
                break;
            case 3:
                f = new OptionHandicapFragment();
                break;
            case 8:
                f = new USHandicapFragment();
                break;
            case 6:
                f = new AStockHandicapFragment();
                break;
            case 9:
            case 19:
                f = new FuturesHandicapFragment();
                break;
            case 11:
                f = new ForexHandicapFragment();
                break;
            case 20:
                f = new CBBCHandicapFragment();
                break;
            // Types 0, 5, 7, 10, 12 and any unknown type, including -1, land here and get the
            // index handicap, unlike the pager switch, which has separate fund, block and
            // undefined fragments.
            default:
                f = new IndexHandicapFragment();
                break;
        }
        // Set once on the new instance before the caller receives it.
        f.setArguments(b);
        return f;
    }

    /**
     * Takes no stock and sets no arguments, so the same chart fragment class serves every market.
     */
    public BaseFragment createLandscapeChartFragment() {
        return new StockChartLandscapeFragment();
    }

}
