/*
 * Holds two sets of integer codes for candle periods and three price-weighting modes, and
 * translates a code from the first set into the second. Values 1 to 6 carry the same suffixes in
 * both sets, but the sets diverge after that. For example, 7 is KLTDay in the first set but
 * enEKLT120Minute in the second, so codes must go through getKlineTypeByIndex and not be passed
 * across directly.
 */
package com.velvono.quote.index;

public class KlineType {

    public static final int WEIGHT_TYPE_NO = 0; // 不复权
    public static final int WEIGHT_TYPE_FORWARD = 1; // 向前复权
    public static final int WEIGHT_TYPE_BACKWARD = 2;// 向后复权

    public static final int KLTMinute = 1;
    public static final int KLT5Minute = 2;
    public static final int KLT60Minute = 3;
    public static final int KLT3Minute = 4;
    public static final int KLT15Minute = 5;
    public static final int KLT30Minute = 6;
    public static final int KLTDay = 7;
    public static final int KLTWeek = 8;
    public static final int KLTMonth = 9;
    public static final int KLTMoreMinutes = 10;

    public static final int enEKLTMinute = 1;
    public static final int enEKLT5Minute = 2;
    public static final int enEKLT60Minute = 3;
    public static final int enEKLT3Minute = 4;
    public static final int enEKLT15Minute = 5;
    public static final int enEKLT30Minute = 6;
    public static final int enEKLT120Minute = 7;
    public static final int enEKLT90Minute = 8;
    public static final int enEKLTDay = 10;
    public static final int enEKLTWeek = 11; // /< 周K线
    public static final int enEKLTMonth = 20; // /< 月K线
    public static final int enEKLTSeason = 21;// /< 季K线
    public static final int enEKLTYear = 30; // /< 年K线

    /**
     * Maps each KLT code to the enEKLT code with the same suffix. Any other input falls to
     * enEKLTDay, including KLTDay, KLTMoreMinutes, 0 or a negative number. Example: KLTWeek 8
     * gives enEKLTWeek 11, and KLTDay 7 gives enEKLTDay 10.
     */
    public static int getKlineTypeByIndex(int index) {
        int type;
        switch (index) {
        case KLTMinute:
            type = enEKLTMinute;
            break;
        case KLT5Minute:
            type = enEKLT5Minute;
            break;
        case KLT60Minute:
            type = enEKLT60Minute;
            break;
        case KLT3Minute:
            type = enEKLT3Minute;
            break;
        case KLT15Minute:
            type = enEKLT15Minute;
            break;
        case KLT30Minute:
            type = enEKLT30Minute;
            break;
        case KLTWeek:
            type = enEKLTWeek;
            break;
        case KLTMonth:
            type = enEKLTMonth;
            break;
        default:
            type = enEKLTDay;
            break;
        }

        return type;
    }

}
