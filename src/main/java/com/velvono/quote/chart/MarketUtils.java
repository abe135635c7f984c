/*
 * Caches market info and trading-time records per market id in two static SparseArrays. When a
 * Context is given, it also stores them as JSON through PreferencesUtils. put writes to memory
 * and, with a Context, to preferences. get reads memory first and falls back to preferences only
 * when a Context is passed and the array already exists. The remaining static methods classify
 * markets by id or symbol type and test whether a time falls inside a daily window.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.velvono.quote.Fields;
import com.velvono.quote.entity2.MarketInfo;
import com.velvono.quote.entity2.SymbolOCTime;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.JsonUtil;
import com.velvono.util.PreferencesUtils;

public class MarketUtils {
    /**
     * Both arrays are created only by the matching put. Until then, every get and getTradeTime
     * call returns null, even if preferences hold data from an earlier run.
     */
    private static SparseArray<MarketInfo> mMarketMap;
    private static SparseArray<SymbolOCTime> mTradeTimeMap;
    /**
     * Each prefix is joined with the market id to form the preference key; for example, id 5 gives
     * "market_5" here and "trade_time_id_5" below.
     */
    private static final String KEY_PR = "market_";
    private static final String KEY_TRADE_TIME_ID_PR = "trade_time_id_";
    /**
     * Store names passed to PreferencesUtils, one store for each kind of record.
     */
    private static final String SP_MARKETS = "markets";
    private static final String SP_TRADE_TIME_IDS = "trade_time_ids";

    public static MarketInfo get(int marketId) {
        return get(null, marketId);
    }

    /**
     * On a memory miss with a Context, it reads the JSON, parses it and caches the result. If the
     * stored string is missing or empty, it returns null and caches nothing.
     */
    public static MarketInfo get(Context context, int marketId) {
        if (mMarketMap != null) {
            MarketInfo marketInfo = mMarketMap.get(marketId);
            if (marketInfo != null) {
                return marketInfo;
            } else if (context != null) {
                String marketJson = PreferencesUtils.getString(context,
                        SP_MARKETS, KEY_PR + marketId, null);
                if (!TextUtils.isEmpty(marketJson)) {
                    marketInfo = JsonUtil.jsonToBean(marketJson, MarketInfo.class);
                    mMarketMap.put(marketId, marketInfo);
                }
                return marketInfo;
            }
        }
        return null;
    }

    /**
     * Returns -1 when no market info is found, so the futures checks below return false for
     * unknown markets.
     */
    public static int getSymbolType(Context context, int marketId) {
        MarketInfo marketInfo = get(context, marketId);
        return marketInfo != null ? marketInfo.symbolType : -1;
    }

    public static SymbolOCTime getTradeTime(int marketId) {
        return getTradeTime(null, marketId);
    }

    /**
     * Uses the same lookup order as get(Context, int), but for trading-time records.
     */
    public static SymbolOCTime getTradeTime(Context context, int marketId) {
        if (mTradeTimeMap != null) {
            SymbolOCTime openCloseTime = mTradeTimeMap.get(marketId);
            if (openCloseTime != null) {
                return openCloseTime;
            } else if (context != null) {
                String tradeTimeJson = PreferencesUtils.getString(context,
                        SP_TRADE_TIME_IDS, KEY_TRADE_TIME_ID_PR + marketId, null);
                if (!TextUtils.isEmpty(tradeTimeJson)) {
                    openCloseTime = JsonUtil.jsonToBean(tradeTimeJson, SymbolOCTime.class);
                    mTradeTimeMap.put(marketId, openCloseTime);
                }
                return openCloseTime;
            }
        }
        return null;
    }

    /**
     * nowTime must look like "yyyy-MM-dd HH:mm:ss", and startTime/endTime like "HH:mm:ss". The
     * date part of nowTime is added in front of both, and both ends of the window are inclusive.
     * If start is later than end, st > et, so no time can satisfy the check and the result is
     * false. A nowTime with no space also returns false.
     */
    public static boolean isInTime(String nowTime, String startTime, String endTime) {
        int tIndex = nowTime.indexOf(" ");
        if (tIndex != -1) {
            startTime = nowTime.substring(0, tIndex) + " " + startTime;
            endTime = nowTime.substring(0, tIndex) + " " + endTime;
            long nt = DateTimeUtils.getTime(nowTime, "yyyy-MM-dd HH:mm:ss");
            long st = DateTimeUtils.getTime(startTime, "yyyy-MM-dd HH:mm:ss");
            long et = DateTimeUtils.getTime(endTime, "yyyy-MM-dd HH:mm:ss");
            return nt >= st && nt <= et;
        }
        return false;
    }

    public static void put(int marketId, MarketInfo market) {
        put(null, marketId, market);
    }

    /**
     * The array is created even when market is null, but a null market is neither stored nor
     * removed.
     */
    public static void put(Context context, int marketId, MarketInfo market) {
        if (mMarketMap == null) {
            mMarketMap = new SparseArray<MarketInfo>();
        }
        if (market != null) {
            mMarketMap.put(marketId, market);
            if (context != null) {
                PreferencesUtils.putString(context,
                        SP_MARKETS, KEY_PR + marketId, market.toJsonString());
            }
        }
    }

    public static void put(int marketId, SymbolOCTime openCloseTime) {
        put(null, marketId, openCloseTime);
    }

    public static void put(Context context, int marketId, SymbolOCTime openCloseTime) {
        if (mTradeTimeMap == null) {
            mTradeTimeMap = new SparseArray<SymbolOCTime>();
        }
        if (openCloseTime != null) {
            mTradeTimeMap.put(marketId, openCloseTime);
            if (context != null) {
                PreferencesUtils.putString(context, SP_TRADE_TIME_IDS,
                        KEY_TRADE_TIME_ID_PR + marketId, openCloseTime.toJsonString());
            }
        }
    }

    /**
     * Uses Fields.HELPER.isHSMarket rather than this class's isHSMarket: 100 for those markets, 1
     * for all others.
     */
    public static long getShowVolumeUnit(int marketId) {
        return Fields.HELPER.isHSMarket(marketId) ? 100 : 1;
    }

    /**
     * Returns the first element of the array from DateTimeUtils.getTimeZone.
     */
    public static int getTimeZone() {
        return DateTimeUtils.getTimeZone()[0];
    }

    public static boolean isCNFutures(Context context, int marketId) {
        return getSymbolType(context, marketId) == 0; // 国内期货
    }

    /**
     * True for symbol types 0 and 5, while isCNFutures above accepts only 0.
     */
    public static boolean isFutures(Context context, int marketId) {
        int symbolType = getSymbolType(context, marketId);
        return symbolType == 0 || symbolType == 5; // 境内外期货
    }

    /**
     * True for ids 0–7 and 1000–1008, and for the single ids 101, 1101, 2016 and 2021.
     */
    public static boolean isHSMarket(int marketId) {
        return (marketId >= 0 && marketId <= 7)
                || (marketId >= 1000 && marketId <= 1008)
                || marketId == 101
                || marketId == 1101
                || marketId == 2021
                || marketId == 2016;
    }
}
