/*
 * Static helpers for the chart screens: colours for price moves, change figures, dp and sp
 * conversion, and resource lookups against the app context. It also shifts time strings and maps
 * between the US intraday session tab ids and positions -1 to -4. The id-to-position and
 * position-to-id methods are inverses for the four tab ids. Any other position falls back to the
 * tab for the current US trading state, read from the server clock.
 */
package com.dz.app.main.market.chart.helper;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.AttrRes;

import com.dz.app.R;
import com.dz.app.main.market.util.CleanTimer;
import com.dz.common.BUtils;
import com.velvono.quote.chart.ChartType;
import com.velvono.quote.chart.Charts;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ChartUtils {
    /**
     * Both maps are fetched once, when the class is first loaded, and every caller shares the same
     * instances.
     */
    public static final HashMap<String, ChartType> SMALL_CHART_TYPES = Charts.INSTANCE.getSmallChartTypes();
    public static final HashMap<String, ChartType> BIG_CHART_TYPES = Charts.INSTANCE.getBigChartTypes();

    /**
     * 获取相应的默认 Chart Type
     */
    public static ChartType getDefaultChartType(int componentType) {
        // Only component type 1 gets OTHERS; every other value, including 0 and negatives, gets
        // OTHERS_SMALL.
        if (componentType == 1) {
            return ChartType.OTHERS;
        }
        return ChartType.OTHERS_SMALL;
    }

    public static int getColor(double chang) {
        // NaN and exactly zero give gray, negatives give green and positives give red, so a change
        // of -0.5 is shown green.
        if (Double.isNaN(chang) || chang == 0) {
            return UIUtils.getColor(BUtils.getApp(), R.color.stock_gray);
        } else if (chang < 0) {
            return UIUtils.getColor(BUtils.getApp(), R.color.stock_green);
        } else {
            return UIUtils.getColor(BUtils.getApp(), R.color.stock_red);
        }
    }

    public static double getChang(double nowPrice, double preClose) {
        return QuoteUtils.getChange(nowPrice, preClose);
    }

    public static double getChangPercent(double nowPrice, double preClose) {
        return QuoteUtils.getChangePercent(nowPrice, preClose);
    }

    public static int dp2px(int dp) {
        return dp2px(BUtils.getApp(), dp);
    }

    public static int dp2px(Context context, int dp) {
        return UIUtils.dp2px(context, dp);
    }

    public static int px2sp(int px) {
        return UIUtils.px2sp(BUtils.getApp(), px);
    }

    public static String getString(int strId) {
        return UIUtils.getString(BUtils.getApp(), strId);
    }

    public static String getString(Context context, int strId) {
        return UIUtils.getString(context, strId);
    }

    public static int getColor(int colorId) {
        return UIUtils.getColor(BUtils.getApp(), colorId);
    }

    public static int getDimen(int dimenRes) {
        return BUtils.getDimen(dimenRes);
    }

    public static int getDimen(Context context, int dimenRes) {
        return BUtils.getDimen(context, dimenRes);
    }

    public static int getColorByAttr(Context context, @AttrRes int attrResId) {
        return BUtils.getColorByAttr(context, attrResId);
    }

    public static String getTime(String dateStr, int zone4StandardTime) {
        // Parsing and formatting use the same pattern, so the result has the input's shape; month,
        // day and hour are written without leading zeros.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:mm:ss", Locale.CHINA);
        long now;
        try {
            // A string that fails to parse, or a null one, falls back to the current time instead
            // of throwing.
            now = format.parse(dateStr).getTime();
        } catch (Exception e) {
            now = System.currentTimeMillis();
        }
        // zone4StandardTime is in hours and is subtracted; with 8 the result is 8 × 3600000 =
        // 28,800,000 ms earlier.
        long preTime = now - zone4StandardTime * 3600000;
        return format.format(new Date(preTime));
    }

    public static String getTime(String dateStr, long millis, int offsetTime, int zone4StandardTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:mm:ss", Locale.CHINA);
        long now;
        try {
            now = format.parse(dateStr).getTime();
        } catch (Exception e) {
            now = System.currentTimeMillis();
        }
        // After the zone shift, millis × offsetTime minutes are added; for example, millis 2 and
        // offsetTime 5 move the time 10 minutes later.
        long preTime = now - zone4StandardTime * 3600000 + millis * offsetTime * 60000L;
        return format.format(new Date(preTime));
    }

    public static boolean isUSPrevTrend(int selectedId) {
        return selectedId == R.id.chart_one_day_us_prev;
    }

    public static boolean isUSInTrend(int selectedId) {
        return selectedId == R.id.chart_one_day_us_in;
    }

    public static boolean isUSPostTrend(int selectedId) {
        return selectedId == R.id.chart_one_day_us_post;
    }

    public static boolean isUSAllTrend(int selectedId) {
        return selectedId == R.id.chart_one_day_us_all;
    }

    public static boolean isUSTrendTitle(int selectedId) {
        return selectedId == R.id.chart_one_day_us_all ||
                selectedId == R.id.chart_one_day_us_prev ||
                selectedId == R.id.chart_one_day_us_post ||
                selectedId == R.id.chart_one_day_us_in;
    }

    /**
     * Every id other than the prev, in and post tabs, the all tab among them, yields -4.
     */
    public static int getUSTrendTitlePosition(int selectedId) {
        if (selectedId == R.id.chart_one_day_us_prev) {
            return -1;
        } else if (selectedId == R.id.chart_one_day_us_in) {
            return -2;
        } else if (selectedId == R.id.chart_one_day_us_post) {
            return -3;
        }
        return -4;
    }

    /**
     * @param position [ -4, -1 ] range
     */
    public static int getUSTrendTitleId(int position) {
        switch (position) {
            case -1:
                return R.id.chart_one_day_us_prev;
            case -2:
                return R.id.chart_one_day_us_in;
            case -3:
                return R.id.chart_one_day_us_post;
            case -4:
                return R.id.chart_one_day_us_all;
            default:
                // A position outside -4..-1 falls back to the tab that matches the current US
                // trading state.
                return getUSTrendTitleId();
        }
    }

    public static int getUSTrendTitleId() {
        // State 0 selects the prev tab, 1 the in tab and 2 the post tab; any other state selects
        // the all tab.
        int state = DateTimeUtils.getUSTradeState(CleanTimer.getInstance().getServerTime());
        if (state == 0) {
            return R.id.chart_one_day_us_prev;
        } else if (state == 1) {
            return R.id.chart_one_day_us_in;
        } else if (state == 2) {
            return R.id.chart_one_day_us_post;
        } else {
            return R.id.chart_one_day_us_all;
        }
    }

    /**
     * Compares the title with the localized forward and backward strings. It returns 1 for
     * forward, 2 for backward, and 0 for anything else, null included.
     */
    public static int getWeightType(Context context, String title) {
        Resources res = context.getResources();
        if (res.getString(R.string.forward_weight).equals(title)) {
            return 1;
        } else if (res.getString(R.string.backward_weight).equals(title)) {
            return 2;
        } else {
            return 0;
        }
    }
}
