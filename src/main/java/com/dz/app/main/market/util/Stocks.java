/*
 * Classifies integer market ids into stock types and market groups, and derives display values
 * from them: decimal places, colors, market marks, trade market codes and quote field text.
 * getStockType is the hub: most predicates, and the fragment choice in FragmentFactory, compare
 * its result against fixed type numbers. It first checks hard-coded ids, then falls back to the
 * MarketInfo that MarketUtils holds for the app. Several helpers simply forward to Fields.HELPER,
 * QuoteUtils or DateTimeUtils. The fixed lists of markets and index stocks are built fresh on each
 * call, so callers may change them.
 */
package com.dz.app.main.market.util;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.dz.app.R;
import com.dz.app.base.SimpleStock;
import com.dz.app.manager.AppFlavor;
import com.dz.app.manager.AppManager;
import com.dz.app.manager.GlobalConfig;
import com.dz.common.BUtils;
import com.dz.common.ThemeUtil;
import com.velvono.quote.Fields;
import com.velvono.quote.StockType;
import com.velvono.quote.chart.MarketUtils;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;

public final class Stocks {

    private static boolean isCustom() {
        return AppFlavor.CUSTOM == AppManager.INSTANCE.getAppSetting().getAppFlavor();
    }

    /**
     * Only markets 2003 and 2004 count; getStockType gives them types 2 and 20.
     */
    public static boolean isWarrant(int marketId) {
        return marketId == 2003 || marketId == 2004;
    }

    /**
     * These six ids all fall in the type 12 branch of getStockType, but the 39001 to 39018 range,
     * also type 12, is not listed here.
     */
    public static boolean isBlockMarket(int marketId) {
        return marketId == 57001 || marketId == 57002 || marketId == 39000
                || marketId == 57024 || marketId == 57025 || marketId == 41000;
    }

    public static boolean isUsingHKUnit(int marketId) {
        return false;
    }

    /**
     * For HK options (type 3), fields 5, 90 and 91 are formatted here; every other field, and
     * every other market, goes to Fields.HELPER with the HK and US flags.
     */
    public static String getValueBy(Context context, ViewQuotation quotation, int field, String[] units) {
        boolean isHK = isUsingHKUnit(quotation.getMarketId());
        boolean isUS = Stocks.isUSMarket(quotation.getMarketId());

        if (Stocks.isHKOption(quotation.getMarketId())) {
            // Chooses the traditional or simplified form of the unit character by the TW theme
            // check.
            boolean isChinese = ThemeUtil.isTW(context);
            if (field == 5) {
                String unit = isChinese ? "張" : "张";
                double v = quotation.getVolume();

                // A NaN volume shows as --; otherwise the long cast cuts off the fraction, so 12.7
                // becomes 12 followed by the unit.
                return Double.isNaN(v) ? "--" : (long) v + unit;
            } else if (field == 90) {
                return getOptionUsEu(quotation.getOptionUsEu(), isChinese);
            } else if (field == 91) {
                String unit = isChinese ? "張" : "张";
                // Open interest is a long, so it needs no NaN check and is printed as a whole
                // number with the same unit.
                long value = quotation.getHold();
                StringBuilder builder = new StringBuilder();
                builder.append(value);
                builder.append(unit);
                return builder.toString();
            }
        }
        return Fields.HELPER.getValueBy(context, quotation, field, units, isHK, isUS);
    }


    /**
     * Maps the exercise style code: 1 is American, 2 is European, and 0 or any other value gives
     * the unknown text.
     */
    private static String getOptionUsEu(int usEu, boolean isChinese) {
        switch (usEu) {
            case 0:
            default:
                return "未知";
            case 1:
                return "美式";
            case 2:
                return isChinese ? "歐式" : "欧式";
        }
    }

    /**
     * Scales the raw volume by the market's display unit from MarketUtils, then formats the scaled
     * value with the given decimal places and the number_unit resource strings.
     */
    public static String getVolume(Context context, double volume, int marketId, int decimalPlaceSize) {
        boolean usingHKUnit = Stocks.isUsingHKUnit(marketId);
        long unit = MarketUtils.getShowVolumeUnit(marketId);
        String[] units = context.getResources().getStringArray(R.array.number_unit);

        volume = QuoteUtils.getVolume(volume, unit);

        return QuoteUtils.getVolume(volume, decimalPlaceSize, usingHKUnit, units, true);
    }


    /**
     * 港股BMP、美股延时行情以及类型 0、5、7、11、12 不支持逐笔
     */
    public static boolean hasTickStock(int marketId) {
        int stockType = getStockType(marketId);

        // Each market test runs first, so the level object is asked about US delay only for US ids
        // and about BMP only for HK ids.
        boolean isUSDelay = Stocks.isUSMarket(marketId) && GlobalConfig.INSTANCE.getLevelObject().isUSADelay(marketId);
        boolean isBMP = Stocks.isHKMarket(marketId) && GlobalConfig.INSTANCE.getLevelObject().isHKBMP(marketId);
        // Example: market 2005 is type 0 and returns false; market 2002 is type 1 and returns true
        // unless the level object marks it as BMP.
        return !isBMP && !isUSDelay
                && stockType != 0
                && stockType != 5
                && stockType != 12
                && stockType != 7
                && stockType != 11;
    }

    public static boolean isHKStockIndexFutures(int marketId) {
        return marketId == 2015;
    }

    /**
     * Type 9 covers 2006, 2008 to 2010, 2018, 3000 to 3003, and any market whose symbolType is 0,
     * 5 or 8.
     */
    public static boolean isFutures(int marketId) {
        return getStockType(marketId) == 9 && !isHKStockIndexFutures(marketId);
    }

    /**
     * Returns the three ids from getNDAQMarketStocks followed by 50000 to 54000, eight entries in
     * all, each built with the same second argument 1.
     */
    public static ArrayList<SimpleStock> getAllUSMarketStocks() {
        ArrayList<SimpleStock> stocks = new ArrayList<>(6);
        stocks.addAll(getNDAQMarketStocks());
        stocks.add(new SimpleStock(50000, 1));
        stocks.add(new SimpleStock(51000, 1));
        stocks.add(new SimpleStock(52000, 1));
        stocks.add(new SimpleStock(53000, 1));
        stocks.add(new SimpleStock(54000, 1));
        return stocks;
    }
    public static ArrayList<SimpleStock> getUSMarketStocks() {
        ArrayList<SimpleStock> stocks = new ArrayList<>(1);
        stocks.add(new SimpleStock(51000, 1));
        return stocks;
    }
    public static ArrayList<SimpleStock> getNYMarketStocks() {
        ArrayList<SimpleStock> stocks = new ArrayList<>(2);
        stocks.add(new SimpleStock(50000, 1));
        stocks.add(new SimpleStock(52000, 1));
        return stocks;
    }
    public static ArrayList<SimpleStock> getNDAQMarketStocks() {
        ArrayList<SimpleStock> stocks = new ArrayList<>(3);
        stocks.add(new SimpleStock(47000, 1));
        stocks.add(new SimpleStock(48000, 1));
        stocks.add(new SimpleStock(49000, 1));
        return stocks;
    }

    /**
     * Builds the entries from the library's StockType constants rather than from market id and
     * code pairs.
     */
    public static ArrayList<ViewSimpleStock> getHKIndexStocksTop3() {
        ArrayList<ViewSimpleStock> stocks = new ArrayList<>(3);
        stocks.add(new SimpleStock(com.velvono.quote.StockType.HK_HSI));
        stocks.add(new SimpleStock(com.velvono.quote.StockType.HK_HSCEI));
        stocks.add(new SimpleStock(com.velvono.quote.StockType.HK_HSTECH));
        return stocks;
    }

    public static ArrayList<SimpleStock> getUSIndexStocks() {
        ArrayList<SimpleStock> stocks = new ArrayList<>(3);
        stocks.add(new SimpleStock(48000, "QQQ"));
        stocks.add(new SimpleStock(52000, "SPY"));
        stocks.add(new SimpleStock(52000, "DIA"));
        return stocks;
    }

    /**
     * Needs both type 10 and an HK market id, so of the type 10 ids only 2000, 2032 and 2034
     * qualify.
     */
    public static boolean isHKFund(int marketId) {
        return getStockType(marketId) == 10
                && isHKMarket(marketId);
    }


    public static boolean isUSStock(int marketId) {
        return Fields.HELPER.isUSStock(marketId);
    }

    public static boolean isHKUSStock(int marketId) {
        int stockType = getStockType(marketId);
        return stockType == 1 || stockType == 8;
    }

    /**
     * Example: 2002 (type 1), 2003 (warrant), 2032 (HK fund) and type 6 ids such as 1001 are
     * tradable; an index market such as 2005 is not.
     */
    public static boolean isTradableMarket(int marketId) {
        return Stocks.isHKUSStock(marketId)
                || Stocks.isWarrant(marketId)
                || Stocks.isHKFund(marketId)
                || Stocks.getStockType(marketId) == 6
                ;
    }

    /**
     * Types 0, 1, 2, 3, 7, 8, 20 and 21 use 3 decimals, types 10 and 11 use 4, and every other
     * type, including -1, uses 2. For example, market 1001 (type 6) gives 2 and market 30003 (type
     * 11) gives 4.
     */
    public static int getDecByMarket(int marketId) {
        int stockType = getStockType(marketId);
        if (stockType != 0 && stockType != 1 && stockType != 2 && stockType != 3 && stockType != 7 && stockType != 8) {
            if (stockType == 10 || stockType == 11) {
                return 4;
            }
            if (stockType != 20 && stockType != 21) {
                return 2;
            }
        }
        return 3;
    }

    public static ArrayList<SimpleStock> getOptionalIndexStocks() {
        ArrayList<SimpleStock> stocks = new ArrayList<>(3);
        stocks.add(new SimpleStock(com.velvono.quote.StockType.HK_HSI));
        stocks.add(new SimpleStock(com.velvono.quote.StockType.HK_HSTECH));
        stocks.add(new SimpleStock(48000, "QQQ"));

        return stocks;
    }

    public static boolean isHSMarket(int marketId) {
        return Fields.HELPER.isHSMarket(marketId);
    }

    public static boolean isHKOption(int marketId) {
        return getStockType(marketId) == 3;
    }

    /**
     * Sub-market 4096 counts only when the market id is also a US one.
     */
    public static boolean isUSEtf(int marketId, int subMarket) {
        return isUSMarket(marketId) && subMarket == 4096;
    }

    public static boolean isIndex(int marketId) {
        int stockType = getStockType(marketId);
        return stockType == 0 || stockType == 5 || stockType == 7;
    }


    public static boolean isHKStockOnly(int marketId) {
        return getStockType(marketId) == 1;
    }

    /**
     * Wider than isHKStockOnly: it adds the index type 0 and the warrant-like types 2, 20 and 21.
     */
    public static boolean isHKStock(int marketId) {
        int stockType = getStockType(marketId);
        return stockType == 0 || stockType == 1 || stockType == 21 || stockType == 20 || stockType == 2;
    }

    /**
     * Mixes type checks with fixed ids: warrants, type 3 options, market 2015, and the type 9 ids
     * 2006 and 2010.
     */
    public static boolean isHKDerivative(int marketId) {
        return Stocks.isWarrant(marketId)
                || Stocks.isHKOption(marketId)
                || Stocks.isHKStockIndexFutures(marketId)
                || marketId == 2006
                || marketId == 2010;
    }

    /**
     * A plain id list that does not go through getStockType, so besides stock ids it holds fund,
     * block, futures and derivative ids.
     */
    public static boolean isHKMarket(int marketId) {
        return  marketId == 2002
                || marketId == 2005
                || marketId == 2031
                || marketId == 8300
                || marketId == 8600
                || marketId == 2006
                || marketId == 2008
                || marketId == 2009
                || marketId == 2010
                || marketId == 41000
                || marketId == 39000
                || marketId == 2018
                || marketId == 2003
                || marketId == 2004
                || marketId == 2007
                || marketId == 8000
                || marketId == 20000
                || marketId == 2015
                || marketId == 2032
                || marketId == 2034
                || marketId == 2000;
    }

    public static boolean isUSMarket(int marketId) {
        return Fields.HELPER.isUSMarket(marketId);
    }

    /**
     * Copies the market ids in list order, so the result begins 47000, 48000, 49000 and ends with
     * 54000.
     */
    public static int[] getAllUSMarkets() {
        ArrayList<SimpleStock> stocks = getAllUSMarketStocks();
        int[] markets = new int[stocks.size()];
        for (int i = 0; i < stocks.size(); i++) {
            markets[i] = stocks.get(i).marketId;
        }
        return markets;
    }

    @ColorInt
    public static int getColor(Context context, double value, double lastClose, @ColorInt int defaultColor) {
        // A zero or NaN change returns the caller's default color; otherwise the sign picks the up
        // or down theme attribute.
        double change = QuoteUtils.getChange(value, lastClose);
        if (change == 0 || Double.isNaN(change)) {
            return defaultColor;
        }
        int attrId;
        if (change > 0) {
            attrId = R.attr.up_color;
        } else if (change < 0) {
            attrId = R.attr.down_color;
        } else {
            attrId = R.attr.even_color;
        }
        return UIUtils.getColorByAttr(context, attrId);
    }

    @ColorInt
    public static int getMarkColorBy(Context context, String market) {
        return UIUtils.getColor(context, getMarkColorResId(market));
    }

    /**
     * Unknown marks, including null, fall to mark_none; equals is called on each literal, so a
     * null mark is allowed.
     */
    @ColorRes
    public static int getMarkColorResId(String mark) {
        if ("HK".equals(mark)) {
            return R.color.mark_hk;
        }
        if ("US".equals(mark)) {
            return R.color.mark_us;
        }
        if ("SH".equals(mark)) {
            return R.color.mark_sh;
        }
        if ("SZ".equals(mark)) {
            return R.color.mark_sz;
        }
        if ("CAS".equals(mark)) {
            return R.color.mark_cas;
        }
        return R.color.mark_none;
    }

    public static String getMarkString(int marketId) {
        return Fields.HELPER.getMarkString(marketId);
    }

    /**
     * The range check is inclusive, so 42 and 54 both give US; any value outside 0, 1, 2 and 42 to
     * 54 gets no mark.
     */
    public static String getMarkByBigMarket(int bigMarket) {
        if (bigMarket == 0) {
            return "SH";
        } else if (bigMarket == 1) {
            return "SZ";
        } else if (bigMarket == 2) {
            return "HK";
        } else if (42 <= bigMarket && bigMarket <= 54) {
            return "US";
        }
        return "";
    }

    public static long getMinute(String value) {
        return DateTimeUtils.getMinute(value);
    }

    /**
     * Immutable pair of a trade day string and a time value, both set once by the constructor.
     */
    public static class Result {
        private final long timeValue;
        private final String tradeDay;

        public Result(String tradeDay, long timeValue) {
            this.tradeDay = tradeDay;
            this.timeValue = timeValue;
        }

        public long getTimeValue() {
            return timeValue;
        }

        public String getTradeDay() {
            return tradeDay;
        }
    }

    /**
     * HS markets are tested before US ones, and every market that is neither falls to the HK state
     * text.
     */
    public static String getQuoteStateStringBy(Context context, int marketId, int quoteState) {
        if (isHSMarket(marketId)) {
            return Fields.HELPER.getQuoteStateForA(context, quoteState);
        } else if (isUSMarket(marketId)){
            return Fields.HELPER.getQuoteStateForUS(context, quoteState);
        }  else {
            return Fields.HELPER.getQuoteStateForHK(context, quoteState);
        }
    }

    public static int[] getSearchWarrantCBBCMarkets() {
        return new int[]{2002, 2031, 2005};
    }

    public static int[] getSearchOptionMarkets() {
        return new int[]{2002, 2031, 2005};
    }

    /**
     * With the HSHK setting off, only 42000 is searched; with it on, 8400 and 8500 come first.
     */
    public static int[] getSearchBlocks() {
        if (AppManager.INSTANCE.getAppSetting().getHasHSHK()) {
            return new int[]{8400, 8500, 42000};
        } else {
            return new int[]{42000};

        }
    }

    public static int[] getSearchMarkets() {
        return new int[]{2002, 2031, 2005, 2003, 2004, 2007, 2032, 2034, 30000, 30001, 30002, 30003,
                47000, 48000, 49000, 50000, 51000, 52000, 53000, 54000};
    }

    /**
     * Order matters: the fixed ids are checked first, and only an id that matches none of them
     * triggers a MarketInfo lookup through the app context. For example, 39005 lies in the 39001
     * to 39018 range and gives 12, 50000 lies in 47000 to 54000 and gives 8, and an id with no
     * MarketInfo gives -1.
     */
    public static int getStockType(int marketId) {
        if (marketId == 0 || marketId == 1000) {
            return 5;
        } else if (marketId == 2005) {
            return 0;

        } else if (marketId == 30000) {
            return 7;

        } else if (marketId == 30003 || marketId == 33000 || marketId == 32000) {
            return 11;

        } else if (marketId >= 47000 && marketId <= 54000) {
            return 8;

        } else if (marketId == 1 || marketId == 1001 || marketId == 1008
                || marketId == 1004 || marketId == 7
                || marketId == 2016 || marketId == 2021) {
            return 6;
        } else if (marketId == 2002
                || marketId == 2031
                || marketId == 8300
                || marketId == 8600
                ) {
            return 1;
        } else if (marketId == 2003) {
            return 2;
        } else if (marketId == 2004) {
            return 20;

        } else if (marketId == 2007) {
            return 3;
        } else if (marketId == 2006 || marketId == 2008
                || marketId == 2009 || marketId == 2010
                || marketId == 3000 || marketId == 3001
                || marketId == 3002 || marketId == 3003
                || marketId == 2018 || marketId == 2015
        ) {
            // 2015 passes the futures group's id test but is split off as its own type 19.
            if (marketId == 2015) {
                return 19;
            }
            return 9;
        } else if (marketId == 3
                || marketId == 1003
                || marketId == 2000
                || marketId == 2032
                || marketId == 2034
                || marketId == 42000
                ) {

            return 10;

        } else if (marketId == 41000 || marketId == 39000
                || marketId == 57025 || marketId == 57024
                || (marketId >= 39001 && marketId <= 39018)
                || marketId == 57001 || marketId == 57002
        ) {
            return 12;

        } else {
            MarketInfo info = MarketUtils.get(BUtils.getApp(), marketId);
            if (info != null) {
                return getStockTypeBy(info.symbolType);
            }
            return -1;
        }
    }

    /**
     * 由行情的 symbolType 换算成本类的股票类型
     */
    public static int getStockTypeBy(int symbolType) {
        // Types 13 to 16 come only from this mapping, and any unlisted symbolType gives -1, the
        // same as an unknown market.
        switch (symbolType) {
            case 0:
            case 5:
            case 8:
                return 9;
            case 1:
                return 6;
            case 2:
                return 11;
            case 3:
                return 5;
            case 4:
                return 1;
            case 6:
                return 15;
            case 7:
                return 2;
            case 9:
                return 13;
            case 10:
                return 7;
            case 11:
                return 16;
            case 12:
                return 3;
            case 20:
                return 14;
            default:
                return -1;
        }
    }

    /**
     * The mark strings SH, SZ, HK and US map directly; any other mark falls to the type check,
     * where type 10 ids get FUND. Switching on the String requires getMarkString to return
     * non-null, since a switch on null throws NullPointerException.
     */
    public static String getTradeMarketBy(int marketId) {
        String mark = getMarkString(marketId);
        switch (mark) {
            case "SH":
                return "SHMK";
            case "SZ":
                return "SZMK";
            case "HK":
                return "HKEX";
            case "US":
                return "USA";
        }
        if (getStockType(marketId) == 10) {
            return "FUND";
        }
        return "";
    }

    /**
     * Keeps the text before the first space, so a value like "day time" becomes "day"; a value
     * without a space is returned whole.
     */
    public static String getDayOnly(String value) {
        int index = value.indexOf(" ");
        return index != -1 ? value.substring(0, index) : value;
    }

    public static String getKey(int marketId, String code) {
        return QuoteUtils.getKey(marketId, code);
    }

    public static String getSortFieldBy(int sortType) {
        return Fields.HELPER.getSortFieldBy(sortType);
    }

    public static int getSortFieldBySortType(int sortType) {
        return sortType;
    }

    public static int[] getDefaultSearchMarkets() {
        return new int[]{2002, 2031, 2005};
    }

    /**
     * Lists 2002 and 2005, which getStockType treats as HK stock type 1 and index type 0, along
     * with the type 5 ids 0 and 1000 and the type 6 ids 1, 1001, 1004 and 1008.
     */
    public static int[] getHSMarkets() {
        return new int[]{2002, 2005, 0, 1, 1000, 1001, 1004, 1008};
    }


}
