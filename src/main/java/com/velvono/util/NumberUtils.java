/*
 * Turns numbers into display strings and parses strings into numbers with fallback values. The
 * formatting core is format, which prints exactly n decimals, and format2, which prints at most n
 * decimals by trimming trailing zeros afterwards; the percent, sign and unit methods scale or
 * decorate a value and hand it to one of these two. The unit methods try divisors from largest to
 * smallest, keep the first whose quotient has magnitude at least 1 and append the matching suffix,
 * using format when zeros must be kept and format2 otherwise. String overloads parse first and
 * answer "--", "", 0 or a caller default when parsing fails. Every method is static and builds its
 * DecimalFormat per call, so calls share nothing but the UNIT array.
 */
package com.velvono.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 数字工具类
 *
 *   1. String --> double/int/long/float
 *   2. illegalValue
 *   3. format
 */
public class NumberUtils {

    /**
     * Default suffixes for format2Chinese: index 0 goes with a divisor of 10^4, index 1 with 10^8
     * and index 2 with 10^12, so any replacement array needs at least three entries in that order.
     */
    public static final String[] UNIT = { "万", "亿", "万亿" };

    public static String add2Commas(String str1) {
        // Compares the magnitude, so values between -1000 and 1000 come back as the caller's own
        // text; unparseable text parses to 0 and is also returned unchanged. Larger values get
        // grouping and exactly two decimals, e.g. "1234.5" becomes "1,234.50".
        if (Math.abs(toDouble(str1)) < 1000) {
            return String.valueOf(str1);
        }

        DecimalFormat decimalFormat = new DecimalFormat("###,###.00");// 格式化设置
        return decimalFormat.format(toDouble(str1));
    }

    public static String addCommas(double value) {
        // Only the upper bound is checked, so any negative value skips grouping, e.g. -5000.0
        // gives "-5000.0" from String.valueOf, while 1234.5 gives "1,234.50".
        if (value < 1000) {
            return String.valueOf(value);
        }

        DecimalFormat decimalFormat = new DecimalFormat("###,###.00");// 格式化设置
        return decimalFormat.format(value);
    }

    public static String addCommas(int value) {
        // Below 1000 the plain digits are returned; otherwise the value is grouped with no decimal
        // part, e.g. 1234567 gives "1,234,567".
        if (value < 1000) {
            return String.valueOf(value);
        }

        DecimalFormat decimalFormat = new DecimalFormat("###,###");// 格式化设置
        return decimalFormat.format(value);
    }

    public static String addCommas(String str1) {
        // Same as add2Commas except for the signed test, so negative strings are returned as
        // given; unparseable text parses to 0 and is returned unchanged.
        if (toDouble(str1) < 1000) {
            return String.valueOf(str1);
        }

        DecimalFormat decimalFormat = new DecimalFormat("###,###.00");// 格式化设置
        return decimalFormat.format(toDouble(str1));
    }

    /**
     * 检查NaN 返回值
     */
    public static double checkNaN(double val, double defVal) {
        // The result is never NaN: a NaN input falls back to defVal, and to 0 when defVal is NaN
        // as well.
        double b = val;
        if (Double.isNaN(val)) {
            if (Double.isNaN(defVal)) {
                b = 0;
            } else {
                b = defVal;
            }
        }
        return b;
    }

    /**
     * 保留n位小数（n小于0时按0处理），isR为true时四舍五入，否则直接截取
     */
    public static String format(double ds, int n, boolean isR) {
        DecimalFormat fd = new DecimalFormat();
        // Negative digit counts are clamped to 0; setting both minimum and maximum fraction digits
        // forces exactly n decimals, e.g. 1.5 with n = 3 gives "1.500".
        n = n < 0 ? 0 : n;
        fd.setMaximumFractionDigits(n);
        fd.setMinimumFractionDigits(n);
        fd.setGroupingUsed(false);

        if (isR) {
            fd.setRoundingMode(RoundingMode.HALF_UP);// 四舍五入
        } else {
            // FLOOR rounds toward negative infinity, not toward zero, so 1.239 with n = 2 gives
            // "1.23" but -1.231 gives "-1.24".
            fd.setRoundingMode(RoundingMode.FLOOR);// 直接截取，不四舍五入
        }

        // Zero is built by hand as "0" or "0." plus n zeros, e.g. "0.00" for n = 2; since -0.0
        // also equals 0, negative zero never prints with a minus sign here.
        if (ds == 0) {
            String re_10 = "0";
            if(n > 0){
                StringBuilder sb = new StringBuilder("0.");
                for(int i=0; i<n; i++){
                    sb.append("0");
                }
                re_10 = sb.toString();
            }
            return re_10;
        }
        // Grouping is off, and the decimal separator comes from the default locale used by new
        // DecimalFormat().
        return fd.format(ds);
    }

    /**
     * 最多保留n位小数，去掉末尾多余的0
     *
     * @param n  保留n位小数
     */
    public static String format2(double ds, int n, boolean isR) {
        // Builds a pattern such as "0.00" for n = 2 or "0" for n <= 0; rounding to n decimals
        // happens first and trimming afterwards.
        boolean hasPoint = n > 0;

        String format = hasPoint ? "0." : "0";
        int l = Math.max(n, 0);
        StringBuilder sb = new StringBuilder(format);
        for(int i=0; i<l; i++){
            sb.append("0");
        }
        DecimalFormat fd = new DecimalFormat(sb.toString() );
        fd.setGroupingUsed(false);
        if (isR) {
            fd.setRoundingMode(RoundingMode.HALF_UP); // 四舍五入
        } else {
            fd.setRoundingMode(RoundingMode.FLOOR); // 直接截取,不四舍五入
        }
        String ds0 = fd.format(ds);
        // Trailing zeros and then a bare decimal point are removed, e.g. 1.50 becomes "1.5" and
        // 2.00 becomes "2"; strings without a point, such as "120", keep their zeros.
        if(ds0.indexOf('.') != -1){ // 有小数
            int i = 0;
            // i is recomputed as the last index on every test, so after the loop it points at the
            // last remaining character, which the next check compares with the point.
            while ((i = ds0.length()-1) >= 0 && ds0.charAt(i) == '0'){
                ds0 = ds0.substring(0, i);
            }
            if(ds0.charAt(i) == '.'){
                ds0 = ds0.substring(0, i);
            }
        }

        return ds0;
    }

    /**
     * Parsing failure, including null, prints the stack trace and yields "--"; a parsed value goes
     * to format, so this overload keeps trailing zeros.
     */
    public static String format2(String d1, int n, boolean isR) {
        double d = 0;
        try {
            d = Double.parseDouble(d1);
        } catch (Exception e) {
            e.printStackTrace();
            return "--";
        }
        return format(d, n, isR);
    }

    /**
     * 以K、M、B为单位格式化
     */
    public static String format2ChinaHK(double ds, int n, boolean isR) {

        // Trailing zeros are dropped through format2.
        return format2ChinaHK(ds, n, isR, false);
    }

    public static String format2ChinaHKKeepZero(double ds, int n, boolean isR) {
        // 保留小数末尾的0
        return format2ChinaHK(ds, n, isR, true);
    }

    /**
     * Tries divisors 10^9, 10^6 and 10^3 in turn and uses the first whose quotient has magnitude
     * at least 1, appending B, M or K; smaller values are formatted unscaled. Example: 1,234,567
     * with n = 2 and HALF_UP gives 0.0012 for 10^9, then 1.234567 for 10^6, printed as "1.23M";
     * -2500 gives "-2.5K".
     */
    private static String format2ChinaHK(double ds, int n, boolean isR, boolean keepZero) {
        String[] destUnits = { "K", "M", "B" };

        double d = 1000000000;
        double dd = ds / d;
        String out = "";
        try {
            if (Math.abs(dd) >= 1) {
                if (keepZero) {
                    out = NumberUtils.format(dd, n, isR) + destUnits[2];
                } else {
                    out = NumberUtils.format2(dd, n, isR) + destUnits[2];
                }
            } else {

                dd = ds / 1000000;

                if (Math.abs(dd) >= 1) {
                    if (keepZero) {
                        out = NumberUtils.format(dd, n, isR) + destUnits[1];
                    } else {
                        out = NumberUtils.format2(dd, n, isR) + destUnits[1];
                    }

                } else {
                    dd = ds / 1000;

                    if (Math.abs(dd) >= 1) {

                        if (keepZero) {
                            out = NumberUtils.format(dd, n, isR) + destUnits[0];
                        } else {
                            out = NumberUtils.format2(dd, n, isR) + destUnits[0];
                        }

                    } else {

                        if (keepZero) {
                            out = NumberUtils.format(ds, n, isR);
                        } else {
                            out = NumberUtils.format2(ds, n, isR);
                        }

                    }
                }
            }
        } catch (NumberFormatException e) {
            out = "";
        }

        return out;
    }

    public static String format2Chinese(double ds, int n, boolean isR, String[] destUnits) {
        return format2Chinese(ds, n, isR, destUnits, false);
    }

    /**
     * A null array or one with fewer than three entries is replaced by UNIT, since indices up to 2
     * are read below.
     */
    private static String format2Chinese(double ds, int n, boolean isR, String[] destUnits, boolean keepZero) {
        if (destUnits == null || destUnits.length <= 2) {
            destUnits = UNIT;
        }

        // Divisors are 10^12, 10^8 and 10^4, tried from largest to smallest against the quotient's
        // magnitude; e.g. 123,456,789 with n = 2 gives 0.000123 for 10^12, then 1.23456789 for
        // 10^8, printed as "1.23" plus destUnits[1].
        double d = 1000000000000L;
        double dd = ds / d;
        String out = "";
        try {
            if (Math.abs(dd) >= 1) {
                if (keepZero) {
                    out = NumberUtils.format(dd, n, isR) + destUnits[2];
                } else {
                    out = NumberUtils.format2(dd, n, isR) + destUnits[2];
                }

            } else {
                dd = ds / 100000000;

                if (Math.abs(dd) >= 1) {
                    if (keepZero) {
                        out = NumberUtils.format(dd, n, isR) + destUnits[1];
                    } else {
                        out = NumberUtils.format2(dd, n, isR) + destUnits[1];
                    }

                } else {
                    dd = ds / 10000;

                    if (Math.abs(dd) >= 1) {
                        if (keepZero) {
                            out = NumberUtils.format(dd, n, isR) + destUnits[0];
                        } else {
                            out = NumberUtils.format2(dd, n, isR) + destUnits[0];
                        }

                    } else {
                        if (keepZero) {
                            out = NumberUtils.format(ds, n, isR);
                        } else {
                            out = NumberUtils.format2(ds, n, isR);
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            out = "";
        }

        return out;
    }

    /**
     * Keeps trailing zeros by routing through format instead of format2.
     */
    public static String format2ChineseKeepZero(double ds, int n, boolean isR, String[] destUnits) {
        return format2Chinese(ds, n, isR, destUnits, true);
    }

    /**
     * 字符串参数的format2
     */
    public static String format2Double(String d1, int n, boolean isR) {
        // Unparseable or null text becomes 0 and prints as "0".
        return format2(toDouble(d1), n, isR);
    }

    public static String formatPercent(double d1, int n, boolean isR) {
        // Scales a ratio to percent before formatting with a fixed digit count, e.g. 0.5 with n =
        // 2 gives "50.00%".
        return format(d1 * 100, n, isR) + "%";
    }

    public static String formatPercentWithoutSign(double d1, int n) {
        // Negative values still print with their minus sign; no plus sign is added, and rounding
        // is always HALF_UP.
        return formatPercent(d1, n, true);
    }

    /**
     * A plus sign is added only for strictly positive values; zero gets none and negatives carry
     * the minus produced by format, e.g. 0.0123 with n = 2 gives "+1.23%".
     */
    public static String formatPercentWithSign(double d1, int n) {
        // 带正负号
        return (d1 > 0 ? "+" : "") + formatPercent(d1, n, true);
    }

    /**
     * Defaults to two decimals with HALF_UP rounding.
     */
    public static String formatPercentWithSign(double d1) {
        // 带正负号
        return formatPercentWithSign(d1, 2);
    }

    /**
     * Unparseable text gives an empty string; only NumberFormatException is caught, so null text
     * throws from Double.parseDouble.
     */
    public static String formatPercentWithSign(String d1) {
        double dd = 0;
        try {
            dd = Double.parseDouble(d1);
        } catch (NumberFormatException e) {
            return "";
        }
        // 带正负号
        return formatPercentWithSign(dd);
    }

    /**
     * Any parse failure, including null, prints the stack trace and returns an empty string rather
     * than the "--" used by format2(String).
     */
    public static String format(String d1, int n, boolean isR) {
        double d = 0;
        try {
            d = Double.parseDouble(d1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return format(d, n, isR);
    }

    public static String formatWithSign(double d1) {
        // 带正负号
        return formatWithSign(d1, 2);
    }

    /**
     * Same failure handling as formatPercentWithSign(String): empty string for bad text, exception
     * for null.
     */
    public static String formatWithSign(String d1) {
        double dd = 0;
        try {
            dd = Double.parseDouble(d1);
        } catch (NumberFormatException e) {
            return "";
        }
        // 带正负号
        return formatWithSign(dd);
    }

    /**
     * Same sign rule as formatPercentWithSign without the percent scaling, e.g. 1.5 gives "+1.50"
     * and -1.5 gives "-1.50".
     */
    public static String formatWithSign(double d1, int n) {
        // 带正负号
        return (d1 > 0 ? "+" : "") + format(d1, n, true);
    }

    /**
     * Produces a [start, end) pair within a list of listSize items: an empty list gives {0, 0}, a
     * start outside the list becomes 0, and an end past the list or not after the start (len <= 0,
     * or an int overflow of s + len) becomes listSize. Example: begin 5, len 3, size 6 gives {5,
     * 6}; begin -1, len 2, size 10 gives {0, 2}.
     */
    public static int[] checkBeginEndIndex(int beginIndex, int len, int listSize) {
        if (listSize <= 0) {
            return new int[] { 0, 0 };
        }
        int s = beginIndex < 0 || beginIndex >= listSize ? 0 : beginIndex;
        int e = s + len;

        e = (e >= listSize || e <= s) ? listSize : e;

        return new int[] { s, e };
    }

    /**
     * A null list gives an empty array; a null element throws when it is unboxed.
     */
    public static int[] toIntArray(List<Integer> list) {
        if (list == null) {
            return new int[0];
        }
        int[] re = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            re[i] = list.get(i);
        }

        return re;
    }

    /**
     * Euclid's algorithm by recursion, e.g. gcd(12, 18) calls gcd(18, 12), gcd(12, 6), gcd(6, 0)
     * and returns 6; because % keeps the dividend's sign, negative inputs can give a negative
     * result.
     */
    public static int gcd(int m, int n) {
        return n == 0 ? m : gcd(n, m % n);
    }

    /**
     * NaN,0,-999999.99
     */
    public static boolean illegalValue(double value) {
        // Exact equality is used for both 0 and the sentinel, so values that only come close still
        // count as legal; -0.0 equals 0 and is rejected.
        return Double.isNaN(value) || value == 0 || value == -999999.99;
    }

    public static Float toFloat(String text) {
        return toFloat(text, 0);
    }

    /**
     * Any failure, including null or malformed text, returns defaultValue boxed as a Float.
     */
    public static Float toFloat(String text, float defaultValue) {
        try {
            float f = Float.parseFloat(text);
            return f;
        } catch (Exception e) {

        }
        return defaultValue;
    }

    /**
     * parse double
     */
    public static double toDouble(String text) {
        return toDouble(text, 0);
    }

    /**
     * parse double with default value
     */
    public static double toDouble(String text, double defaultValue) {
        // Any exception from parsing, including null input, yields defaultValue; text such as
        // "NaN" or "Infinity" parses successfully.
        try {
            double d = Double.parseDouble(text);
            return d;
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static int toInt(String text) {
        return toInt(text, 0);
    }

    public static int toInt(String text, int defaultValue) {
        try {
            // Integer.parseInt rejects decimals and out-of-range text, so "1.5" or "3000000000"
            // return defaultValue.
            int i = Integer.parseInt(text);
            return i;
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public static long toLong(String d0) {
        return toLong(d0, 0);
    }

    /**
     * @param def 默认值
     */
    public static long toLong(String d0, long def) {
        try {
            // Parsed as a double and cast, so fractions truncate toward zero, e.g. "12.9" gives 12
            // and "-3.7" gives -3; "NaN" casts to 0 and values beyond the long range saturate at
            // its limits.
            double d = Double.parseDouble(d0);
            return (long) (d);
        } catch (Exception e) {

        }
        return def;
    }

    public static double toDouble(double ds, int n, boolean isR, double defultRt) {
        try {
            // Rounds by formatting with format2 and parsing the string back, e.g. 3.14159 with n =
            // 2 gives "3.14" and then 3.14; defultRt is returned only when that parse fails.
            return Double.parseDouble(format2(ds, n, isR));
        } catch (Exception localException) {
        }
        return defultRt;
    }

    public static double toDouble(double ds, int n, boolean isR) {
        return toDouble(ds, n, isR, 0.0D);
    }

    public static String formatAsset(double d1) {
        // Always two decimals without grouping, rounded with DecimalFormat's default half-even
        // mode.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化设置
        return decimalFormat.format(d1);
    }

    public static String formatAsset(String str1) {
        double d = 0;
        try {
            d = toDouble(str1, 0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return formatAsset(d);
    }

    public static String formatToChinese(double ds, int n, boolean isR) {
        // Uses UNIT and keeps trailing zeros, e.g. 25000 with n = 2 gives "2.50万".
        return format2ChineseKeepZero(ds, n, isR, UNIT);
    }

    public static String formatToChinese(String d1, int n, boolean isR) {
        // "--" passes through untouched; null throws from equals, and other unparseable text
        // prints a trace and formats as 0, e.g. "0.00" for n = 2.
        if (d1.equals("--")) {
            return d1;
        }
        double d = 0;
        try {
            d = Double.parseDouble(d1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return formatToChinese(d, n, isR);
    }

    public static Integer formatDecimalStringToInt(String str1) {
        // Truncates toward zero with no fallback: "2.9" gives 2, while malformed or null text
        // throws to the caller.
        return (int) Double.parseDouble(str1);
    }

    /**
     * 基于BigDecimal的数字类型格式化方法
     */
    public static double formatDouble(double d, int pos) {
        // new BigDecimal(double) keeps the exact binary value, so a value stored just below a
        // half, such as 2.675, becomes 2.67 at pos 2 rather than 2.68.
        BigDecimal bigDecimal = new BigDecimal(d);
        return bigDecimal.setScale(pos, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 求浮点数数组中的最大值,直接使用Math.max(number1,number2)只能求两个数中的最大值
     *
     * @param amounts 数组的形式传递参数，类似塞进一个数组中... 等同于float[] amounts
     * @return 返回数组中的最大值
     */
    public static float max(float... amounts) {
        // Empty or null input throws NullPointerException rather than returning a value; a NaN
        // element makes the result NaN because Math.max propagates it.
        if (amounts == null || amounts.length <= 0) {
            throw new NullPointerException("values参数为空");
        }
        float max = amounts[0];
        for (float item : amounts) {
            max = Math.max(max, item);
        }
        return max;
    }

    /**
     * 求浮点数数组中的最小值,直接使用Math.min(number1,number2)只能求两个数中的最小值
     *
     * @param amounts 数组的形式传递参数，类似塞进一个数组中... 等同于float[] amounts
     * @return 返回数组中的最小值
     */
    public static float min(float... amounts) {
        // Empty or null input throws NullPointerException; a NaN element makes the result NaN
        // because Math.min propagates it.
        if (amounts == null || amounts.length <= 0) {
            throw new NullPointerException("values参数为空");
        }
        float min = amounts[0];
        for (float item : amounts) {
            min = Math.min(min, item);
        }
        return min;
    }

    /**
     * 检测字符串是否是数字
     * @param text 字符串
     */
    public static boolean isNumeric(String text) {
        // Every character must satisfy Character.isDigit, so "-1" and "1.5" are false, an empty
        // string is true, and null throws.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将数字转换为对应的百分比格式，小数点取2位小数
     * @param num 数字
     */
    public static String percentFormat(double num){
        // The percent suffix multiplies by 100 and up to two decimals are shown with trailing
        // zeros dropped, e.g. 0.1234 gives "12.34%" and 0.5 gives "50%".
        DecimalFormat df = new DecimalFormat("##.##%");
        return df.format(num);
    }
}
