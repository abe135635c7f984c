/*
 * Turns raw quote numbers into derived market figures and display strings. Calculators for change,
 * change percent, buy/sell balance, amplitude, P/E, P/B, market value and turnover return doubles,
 * and most of them return NaN when an input is missing. The string wrappers map NaN to "--" and
 * pass everything else to NumberUtils formatters. Every percent string goes through
 * formatChangePctDec, so its precision is always CHANGE_PCT_DEC whatever dec the caller passes.
 * All members are static and no state is shared.
 */
package com.velvono.util;

import android.text.TextUtils;
import android.util.SparseArray;

public class QuoteUtils {

    /**
     * Sentinel that illegalValue treats as no value; illegal does not check it.
     */
    private static final double DEFAULT_DOUBLE = -999999.99;//此值是不可靠

    /**
     * Upper bound on decimals in getAmount; a larger dec is clamped down to it.
     */
    private static final int AMOUNT_DEC = 2;
    /**
     * Fixed precision that formatChangePctDec substitutes for any requested dec.
     */
    private static final int CHANGE_PCT_DEC = 2;
    /**
     * Decimals used by getVolume once a volume reaches its threshold, and the default dec of the
     * three-argument getVolume.
     */
    private static final int VOLUME_DEC = 2;

    //判断成交量单位
    public static String formatVolume(int dec, String volume) {
        // Values from 10000 up are formatted with a Chinese magnitude unit and smaller ones as
        // plain numbers, so "25000" takes the first branch and "9999" the second.
        double value = NumberUtils.toDouble(volume);
        if (value >= 10000) {
            return NumberUtils.formatToChinese(value, dec, true);
        }
        return NumberUtils.format(value, dec, true);
    }

    /**
     * 获得分时价格
     */
    public static String getPrice(double price, int dec) {
        return getPrice(price, dec, true);
    }

    /**
     * 获得分时价格
     */
    public static String getPrice(double price, int dec, boolean keepZero) {
        if (Double.isNaN(price)) {
            return "--";
        }
        // keepZero picks NumberUtils.format over format2; the two-argument overload defaults it to
        // true.
        if (keepZero) {
            return NumberUtils.format(price, dec, true);
        }
        return NumberUtils.format2(price, dec, true);
    }

    /***
     * 成交额
     */
    public static String getAmount(double value, int dec, boolean isHK, String[] unit) {
        return getAmount(value, dec, isHK, unit, false);
    }

    /***
     * 成交额
     */
    public static String getAmount(double value, int dec, boolean isHK, String[] unit, boolean keepZero) {
        if (Double.isNaN(value)) {
            return "--";
        }
        // Precision above AMOUNT_DEC is clamped, so a dec of 4 becomes 2, while 0 or 1 passes
        // through unchanged.
        if (dec > AMOUNT_DEC) {
            dec = AMOUNT_DEC;
        }
        // With isHK set, the HK formatters are used and they take no unit array, so unit only
        // matters on the other path.
        if (isHK) {
            if (keepZero) {
                return NumberUtils.format2ChinaHKKeepZero(value, dec, true);
            }
            return NumberUtils.format2ChinaHK(value, dec, true);
        }
        if (keepZero) {
            return NumberUtils.format2ChineseKeepZero(value, dec, true, unit);
        }
        return NumberUtils.format2Chinese(value, dec, true, unit);
    }

    /***
     * 成交量
     */
    public static String getVolume(double value, int dec, boolean isHK, String[] unit) {
        return getVolume(value, dec, isHK, unit, false);
    }

    /***
     * 成交量
     */
    public static String getVolume(double value, boolean isHK, String[] unit) {
        return getVolume(value, VOLUME_DEC, isHK, unit);
    }

    //获得成交量（as string）
    public static String getVolume(double value, int dec, boolean isHK, String[] unit, boolean keepZero) {
        if (Double.isNaN(value)) {
            return "--";
        }
        // Precision here depends only on size and isHK. Below the threshold volumes show 0
        // decimals, and at or above it they show VOLUME_DEC. The threshold is 1e3 with isHK and
        // 1e4 without, so 5000 gets 2 decimals with isHK and 0 without.
        int dec2 = 0;
        if (isHK) {
            if (value >= 1e3d) {
                dec2 = VOLUME_DEC;
            }
        } else {
            if (value >= 1e4d) {
                dec2 = VOLUME_DEC;
            }
        }
        if (isHK) {
            if (keepZero) {
                return NumberUtils.format2ChinaHKKeepZero(value, dec2, true);
            }
            return NumberUtils.format2ChinaHK(value, dec2, true);
        }
        if (keepZero) {
            return NumberUtils.format2ChineseKeepZero(value, dec2, true, unit);
        }
        return NumberUtils.format2Chinese(value, dec2, true, unit);
    }

    /***
     * 涨跌额
     */
    public static double getChange(double price, double preClose, double defValue) {
        // NaN is checked first, so a missing input yields NaN, while a present but non-positive
        // side yields defValue; price 0 with preClose 10 returns defValue, not -10.
        if (Double.isNaN(price) || Double.isNaN(preClose)) {
            return Double.NaN;
        }
        if (price <= 0 || preClose <= 0) {
            return defValue;
        }
        return price - preClose;
    }

    /***
     * 涨跌额
     */
    public static double getChange(double price, double preClose) {
        return getChange(price, preClose, 0);
    }

    /***
     * 百分比小数位，固定为 CHANGE_PCT_DEC
     */
    private static int formatChangePctDec(int dec) {
        // Any dec other than CHANGE_PCT_DEC is replaced, so this always returns CHANGE_PCT_DEC.
        if (dec > CHANGE_PCT_DEC || dec < CHANGE_PCT_DEC) {
            dec = CHANGE_PCT_DEC;
        }
        return dec;
    }

    /***
     * 换手率
     * @param vol 个股成交量或成交额
     * @param cmv 个股流通市值
     */
    public static double getHsl(double vol, double cmv) {
        // Returns a raw ratio, not a percentage: vol 500 and cmv 10000 give 0.05. A missing or
        // non-positive cmv, or a non-positive vol, gives 0; a NaN vol passes the check and yields
        // NaN.
        if (Double.isNaN(cmv) || cmv <= 0 || vol <= 0) {
            return 0;
        }
        return vol / cmv;
    }

    //多空比：a 占 a+b 的比例
    public static double getRadio(double a, double b) {
        // Testing the sum for zero and NaN also covers a NaN b; a of 3 and b of 1 give 0.75.
        double total = a + b;
        if (total == 0 || Double.isNaN(total) || Double.isNaN(a)) {
            return 0;
        }
        return a / total;
    }

    public static double getRadio2(double a, double b) {
        if (b == 0 || Double.isNaN(b) || Double.isNaN(a)) {
            return 0;
        }
        return a / b;
    }

    //拼接key
    public static String getKey(int market, String code) {
        // The code comes first and the market last, so market 1 with code "ABC" gives "ABC|1".
        return code + "|" + market;
    }

    /***
     * 换手率
     */
    public static String getHslString(double vol, double cmv, int dec) {
        double value = QuoteUtils.getHsl(vol, cmv);
        return NumberUtils.formatPercent(value, formatChangePctDec(dec), true);
    }

    public static String getHslPercent(double value, int dec) {
        // Expects value already in percent units, because getValueWithPercent only appends "%".
        return getValueWithPercent(value, dec);
    }

    public static String getValueWithPercent(double value, int dec) {
        if (Double.isNaN(value)) {
            return "--";
        }
        // The value is printed through getPrice as it is and "%" is appended, so 12.5 is not
        // multiplied by 100 first.
        String str = QuoteUtils.getPrice(value, formatChangePctDec(dec));

        return str + "%";
    }

    /**
     * 带正负号的百分比
     */
    public static String getValueWithPercentAndPlus(double value, int dec) {
        if (Double.isNaN(value)) {
            return "--";
        }
        dec = formatChangePctDec(dec);
        String str = QuoteUtils.getPrice(value, dec);
        // Only positive values get a "+" prefix; zero and negative values rely on getPrice for any
        // sign.
        return (value > 0 ? "+" : "") + str + "%";
    }

    /***
     * 持仓占比
     */
    public static String getHoldRatePercent(double posttionShares, double fixedShares, int dec) {
        // A zero fixedShares leaves the rate at 0 instead of dividing; a NaN rate reaches
        // getPercent, which shows "--".
        double rate = 0;
        if (fixedShares != 0) {
            rate = posttionShares / fixedShares;
        }
        return getPercent(rate, dec);
    }

    /***
     * 委比（带百分号）
     */
    public static String getWbPctString(double buyVol, double sellVol, int dec) {
        double value = QuoteUtils.getWbPct(buyVol, sellVol);
        if (Double.isNaN(value)) {
            return "--";
        }
        // getWbPct already scales to percent, so only "%" is appended here, unlike the
        // fraction-based getPercent family.
        return getPrice(value, formatChangePctDec(dec)) + "%";
    }

    /***
     * 委比
     */
    public static double getWbPct(double buyVol, double sellVol) {
        // Both volumes zero, or any NaN, has no ratio and yields NaN; the later sum check also
        // catches opposite values such as 5 and -5.
        if (Double.isNaN(buyVol) || Double.isNaN(sellVol) || (buyVol == 0 && sellVol == 0)) {
            return Double.NaN;
        }
        double sum = buyVol + sellVol;
        if (sum == 0) {
            return Double.NaN;
        }
        // Buy 300 and sell 100 give (200 / 400) * 100 = 50, on a -100..100 scale for non-negative
        // volumes.
        double value = (buyVol - sellVol) / sum * 100D;
        return value;
    }

    public static double getAmplitude(double high, double low, double prevClose) {
        if (Double.isNaN(high) || Double.isNaN(low) || Double.isNaN(prevClose)) {
            return Double.NaN;
        }
        // Non-positive inputs give 0; otherwise high 11, low 9 and prevClose 10 give the fraction
        // 0.2.
        if (high <= 0 || low <= 0 || prevClose <= 0) {
            return 0;
        }
        double amplitude = (high - low) / prevClose;
        return amplitude;
    }

    public static String getAmplitudeString(double high, double low, double prevClose, int dec) {
        double value = getAmplitude(high, low, prevClose);
        if (Double.isNaN(value)) {
            return "--";
        }

        return NumberUtils.formatPercent(value, formatChangePctDec(dec), true);
    }

    /***
     * 市盈率
     */
    public static String getPeString(double price, double eps, int dec) {
        double f = getPe(price, eps);
        return getPrice(f, formatChangePctDec(dec));
    }

    public static double getMv(double price, double fixedShares) {
        if (Double.isNaN(price) || Double.isNaN(fixedShares)) {
            return Double.NaN;
        }
        return price * fixedShares;
    }

    /***
     * 流通市值
     */
    public static double getCmv(double price, double cmv) {
        // Same product as getMv, with the cmv argument used as the share count.
        return getMv(price, cmv);
    }

    public static double getPe(double price, double eps) {
        if (Double.isNaN(price) || Double.isNaN(eps)) {
            return Double.NaN;
        }
        // Zero eps or non-positive price returns 0; a negative eps with a positive price still
        // divides, so 10 / -2 gives -5.
        if (eps == 0 || price <= 0) {
            return 0;
        }
        double pe = price / eps;
        return pe;
    }

    public static double getPb(double price, double bps) {
        if (Double.isNaN(price) || Double.isNaN(bps)) {
            return Double.NaN;
        }
        // Only a zero bps is guarded; unlike getPe, the sign of price is not checked.
        if (bps == 0) {
            return 0;
        }
        double pe = price / bps;
        return pe;
    }

    public static String getPbString(double price, double bps, int dec) {
        double f = getPb(price, bps);
        if (Double.isNaN(f)) {
            return "--";
        }
        return NumberUtils.format(f, formatChangePctDec(dec), true);
    }

    public static double getChangePercent(double price, double preClose, double defValue) {
        if (Double.isNaN(price) || Double.isNaN(preClose)) {
            return Double.NaN;
        }
        if (price <= 0 || preClose <= 0) {
            return defValue;
        }
        // Result is a fraction: price 11 and preClose 10 give 0.1, which the getPercent helpers
        // then format.
        return (price - preClose) / preClose;
    }

    public static double getChangePercent(double price, double preClose) {
        return getChangePercent(price, preClose, 0);
    }

    public static String getPercent(double percent, int dec) {
        if (Double.isNaN(percent)) {
            return "--";
        }

        return NumberUtils.formatPercent(percent, formatChangePctDec(dec), true);
    }

    public static String getPercentWithoutSign(double percent, int dec) {
        if (Double.isNaN(percent)) {
            return "--";
        }

        return NumberUtils.formatPercentWithoutSign(percent, formatChangePctDec(dec));
    }

    public static String getPercentWithSign(double percent, int dec) {
        if (Double.isNaN(percent)) {
            return "--";
        }

        return NumberUtils.formatPercentWithSign(percent, formatChangePctDec(dec));
    }

    public static double getVolume(double value, long isRealTime) {
        // A zero divisor returns value unchanged instead of dividing.
        if (isRealTime == 0) {
            return value;
        }
        return value / isRealTime;
    }

    public static String getWithSign(double value, int dec) {
        if (Double.isNaN(value)) {
            return "--";
        }
        return NumberUtils.formatWithSign(value, dec);
    }

    //SparseArray 的全部 key
    public static int[] keys(SparseArray array) {
        // A null array gives an empty result; otherwise keys come out in SparseArray index order,
        // which is ascending key order.
        if (array == null) {
            return new int[0];
        }
        int size = array.size();
        int[] keys = new int[size];
        for (int i = 0; i < size; i++) {
            keys[i] = array.keyAt(i);
        }
        return keys;
    }

    public static float getStrokeWidthScale(float density) {
        // Takes a tenth of density with a floor of 2: density 30 gives 3, and density 15 gives
        // 1.5, which is raised to 2.
        float width = density / 10f;
        if (width <= 2) {
            width = 2;
        }
        return width;
    }

    public static boolean illegalValue(double value) {
        // Zero counts as illegal along with NaN and the sentinel, so a real zero is rejected too.
        return Double.isNaN(value) || value == 0 || value == DEFAULT_DOUBLE;
    }

    public static boolean illegal(double v) {
        return Double.isNaN(v) || v == 0;
    }

    /***
     * 計算漲跌停價
     */
    public static double[] getHSRiseFallLimit(String code, double prevClose, double nRise) {
        // A NaN nRise falls back to 0.44; it is only used for codes starting with "N".
        if (Double.isNaN(nRise)) {
            nRise = 0.44;
        }
        //ST类：昨收*1.05、昨收*0.95
        //N开头：昨收*(1+nRise)、昨收*0.64
        //普通：昨收*1.1、昨收*0.9

        double rRise = 1.1;
        double rFall = 0.90;
        double d = prevClose;
        double dd;
        // The ST prefixes are tested before "N", so the order decides the case. With prevClose 10
        // the result is 10.5 and 9.5 for ST, 14.4 and 6.4 for "N" with the default nRise, and 11
        // and 9 otherwise.
        if (!TextUtils.isEmpty(code) && (code.startsWith("*ST") || code.startsWith("ST")
                || code.startsWith("*st") || code.startsWith("st"))) {
            rRise = 1.05;
            rFall = 0.95;
        } else if (!TextUtils.isEmpty(code) && code.startsWith("N")) {
            rRise = 1;
            rRise += nRise;
            rFall = 0.64;
        }

        dd = d * rRise;
        double g = d * rFall;

        // Index 0 holds the upper limit and index 1 the lower; neither is rounded.
        return new double[]{dd, g};
    }

}
