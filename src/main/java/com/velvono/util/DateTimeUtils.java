/*
 * Static helpers that convert between date-time strings, epoch milliseconds and formatted text,
 * plus time-zone offsets and US-market session checks. Most parsing and formatting goes through
 * SimpleDateFormat in the device's default zone, and the shared formatters used here are read
 * under syncObj because SimpleDateFormat keeps mutable state. Several methods build on others: the
 * getCNTime and getUSEastTime overloads parse via getTime(String, String) and shift by whole
 * hours, and getUSTradeState and getUSEastTimeZone depend on isDaylightSavings. Below API 26,
 * isDaylightSavings falls back to the getDays table. Parse failures are mostly swallowed and
 * replaced by the current time, 0 or the input string, so callers must allow for those values.
 */
package com.velvono.util;

import android.text.TextUtils;
import android.util.Pair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class DateTimeUtils {
    /**
     * Durations in milliseconds; SECOND through DAY fit in int (DAY is 86,400,000).
     */
    public static final int SECOND = 1000;
    public static final int MINUTE = 60 * SECOND;
    public static final int HOUR = 60 * MINUTE;
    public static final int DAY = 24 * HOUR;
    /**
     * 7 * DAY is computed in int (604,800,000, still below Integer.MAX_VALUE) and only then
     * widened to long.
     */
    public static final long WEEK = 7 * DAY;
    /**
     * The 30L forces long arithmetic: 30 days is 2,592,000,000 ms, which would overflow int.
     */
    public static final long MONTH = 30L * DAY;
    public static final long YEAR = 365L * DAY;
    /**
     * Whole-hour offset added by getCNTime and getUSTradeState.
     */
    public static final int CN_TIME_ZONE = 8;

    public static final String P_YMD = "yyyy-MM-dd";
    public static final String P_HM = "HH:mm";
    public static final String P_YMDHMS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Single-letter H, m and s fields also accept unpadded values such as 9:5:0 when parsing.
     */
    public static final String P_YMDHMS2 = "yyyy-MM-dd H:m:s";
    public static final String P_YMDHMS3 = "yyyy-MM-dd H:m:s.SSSSSS";

    /**
     * Lock for the shared SimpleDateFormat instances below, which must not be used by two threads
     * at once.
     */
    private static final Object syncObj = new Object();
    public static final Locale DEFAULT_LOCALE = Locale.CHINA;
    public static final SimpleDateFormat formatImOnlyTime = new SimpleDateFormat("HH:mm", DEFAULT_LOCALE);
    public static final SimpleDateFormat formatImWithoutYear = new SimpleDateFormat("M-d HH:mm", DEFAULT_LOCALE);
    public static final SimpleDateFormat formatMD_HM_WEEK = new SimpleDateFormat("MM-dd HH:mm E", DEFAULT_LOCALE);
    private static final SimpleDateFormat formatYMDHMS = new SimpleDateFormat("yyyyMMddHHmmss", DEFAULT_LOCALE);
    private static final SimpleDateFormat formatYMDHMSS = new SimpleDateFormat("yyyyMMddHHmmssSSS", DEFAULT_LOCALE);
    /**
     * Used by getTime(long), getTimeBy, getDate2 and getTime(String, long); its unpadded fields
     * match strings built by getDayByServerTime, which end in 0:0:0.
     */
    public static final SimpleDateFormat formatFullWithSecond = new SimpleDateFormat("yyyy-M-d H:m:s", DEFAULT_LOCALE);
    public static final SimpleDateFormat formatSimpleFullDate = new SimpleDateFormat("yyyy-MM-dd", DEFAULT_LOCALE);
    public static final SimpleDateFormat formatSimpleFullDateTrade = new SimpleDateFormat("yyyyMMdd", DEFAULT_LOCALE);
    public static final SimpleDateFormat formatMD = new SimpleDateFormat("MM-dd", DEFAULT_LOCALE);

    /**
     * 转换为时间戳
     *
     * @param dateTime 时间
     * @param pattern  pattern
     * @return 时间戳
     */
    public static long convert2Time(String dateTime, String pattern) {
        // Parses in the default locale and zone; on a ParseException the current time is returned,
        // so a bad input cannot be told apart from now.
        try {
            SimpleDateFormat inDf = new SimpleDateFormat(pattern,
                    Locale.getDefault());
            return inDf.parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    /**
     * 将时间戳转换为输出格式的日期
     *
     * @param dateTime 日期
     * @param pattern  pattern
     * @return pattern 格式日期
     */
    public static String convertToDate(long dateTime, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                pattern, Locale.getDefault());
        Date date = new Date(dateTime);
        return dateFormat.format(date);
    }

    /**
     * 时间或日期格式化
     *
     * @param dateTime     时间或日期
     * @param inputFormat  输入格式
     * @param outputFormat 输出格式
     * @return 输出格式的时间或日期
     */
    public static String formatDate(String dateTime, String inputFormat, String outputFormat) {
        try {
            SimpleDateFormat inDf = new SimpleDateFormat(inputFormat, Locale.getDefault());
            SimpleDateFormat outDf = new SimpleDateFormat(outputFormat, Locale.getDefault());
            // Any parse or null failure lands in the catch and returns dateTime unchanged.
            Date date = Objects.requireNonNull(inDf.parse(dateTime));
            return outDf.format(date);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return dateTime;
        }
    }

    /**
     * Parses dateTime with format, moves it forward by CN_TIME_ZONE hours, then formats the result
     * with pattern.
     */
    public static String getCNTime(String dateTime, String format, String pattern) {
        return getTime(getCNTime(dateTime, format), pattern);
    }

    /**
     * Adds 8 hours to the value parsed in the default zone; if parsing fails getTime returns 0, so
     * the result is 28,800,000.
     */
    public static long getCNTime(String dateTime, String format) {
        return getTimeByTimeZone(dateTime, format, CN_TIME_ZONE);
    }

    /**
     * Formats today's date in the default zone and reparses it with the given clock fields;
     * lenient parsing rolls overflow forward, so h = 25 gives 01:00 of the next day.
     */
    public static long getCurrentDayTime(int h, int m, int s) throws ParseException {
        String sData = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        Date date = Objects.requireNonNull(new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.CHINA).parse(sData + " " + h + ":" + m + ":" + s));
        return date.getTime();
    }

    public static long getCurrentTime() {
        return new Date().getTime();
    }

    /**
     * Any formatting exception yields an empty string instead of propagating.
     */
    public static String getCurrentTimeString() {
        try {
            synchronized (syncObj) {
                return formatFullWithSecond.format(new Date());
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDateTime() {
        synchronized (syncObj) {
            return formatSimpleFullDate.format(new Date());
        }
    }

    /**
     * Parses a yyyy-MM-dd day to its local midnight; on failure returns the current time.
     */
    public static long getDate(String day) {
        try {
            synchronized (syncObj) {
                return formatSimpleFullDate.parse(day).getTime();
            }
        } catch (Exception ignored) {
            LogUtils.DEBUG.e("DateTimeUtils", "day>>" + day);
        }
        return getCurrentTime();
    }

    /**
     * Same as getDate(String) but with a per-call formatter, so no lock is taken.
     */
    public static long getDate(String day, String format) {
        try {
            SimpleDateFormat formatSimple = new SimpleDateFormat(format, Locale.getDefault());
            return formatSimple.parse(day).getTime();
        } catch (Exception ignored) {
            LogUtils.DEBUG.e("DateTimeUtils", "day>>" + day);
        }
        return getCurrentTime();
    }

    /**
     * 解析时间字符串，失败时返回当前时间
     */
    public static Date getDate2(String timeStr) {
        // The lock sits inside the try, so it is released before the catch runs and returns the
        // current date.
        try {
            synchronized (syncObj) {
                return formatFullWithSecond.parse(timeStr);
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e("DateTimeUtils", "time>>" + timeStr, e);
            return new Date();
        }
    }

    /**
     * 服务器时间当天的零点
     */
    public static String getDayByServerTime(String sericeTime) {
        // Keeps everything before the first space and appends 0:0:0; with no space indexOf gives
        // -1, substring throws, and the input comes back unchanged.
        try {
            return sericeTime.substring(0, sericeTime.indexOf(" ")) + " 0:0:0";
        } catch (Exception e) {
            LogUtils.DEBUG.e("DateTimeUtils", "serverTime>>" + sericeTime);
            e.printStackTrace();
        }
        return sericeTime;
    }

    /**
     * Returns the date part before the first space, or the whole string if it has none; a null
     * argument throws.
     */
    public static String getDayOnly(String time) {
        int index = time.indexOf(" ");
        if (index != -1) {
            return time.substring(0, index);
        }
        return time;
    }

    /**
     * 距今天数
     */
    public static int getDays(String time) {
        // Parsed with formatFullWithSecond; a failed parse yields now and so 0 days. Division
        // truncates: 36 hours ago gives 1, and a future time gives a negative count.
        long t = getTime(time);
        return (int) ((new Date().getTime() - t) / DAY);
    }

    /**
     * Calendar months are zero-based and day 0 rolls back to the last day of the previous month,
     * so month 1 (February) sets March day 0 and returns 28 or 29.
     */
    public static int getDaysOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month + 1, 0);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取日期差，分钟为单位
     *
     * @param timeFirst  时间1
     * @param timeSecond 时间2
     */
    public static long getDistanceTimes(String timeFirst, String timeSecond) {
        // Stays 0 if either string fails to parse.
        long minutes = 0;

        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date one = df.parse(timeFirst);
            Date two = df.parse(timeSecond);
            // First minus second, truncated toward zero: a 90-second gap gives 1, and swapping the
            // arguments gives a negative value.
            minutes = (one.getTime() - two.getTime()) / MINUTE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minutes;
    }

    /**
     * 获取系统当前日期，本地时区
     */
    public static String getLocalTime() {
        SimpleDateFormat df = new SimpleDateFormat(P_YMDHMS, Locale.getDefault());//设置日期格式
        return df.format(new Date());
    }

    public static long getOffsetTime2UTC() {
        Date date = new Date();
        return getOffsetTime2UTC(date.getTime());
    }

    public static long getOffsetTime2UTC(long time) {
        // The formatter only supplies the default time zone; the pattern has no effect on the
        // result.
        SimpleDateFormat format = new SimpleDateFormat(P_YMDHMS3,
                Locale.getDefault());
        TimeZone tz = format.getTimeZone();
        // Offset from UTC in ms at that instant, daylight saving included; 28,800,000 for a UTC+8
        // zone.
        return tz.getOffset(time);
    }

    public static long getOffsetTimeBeijing() {
        // Fixed 28,800,000 ms, with no daylight-saving adjustment.
        return 8 * 3600 * 1000;
    }

    /**
     * 获取系统当前时间，ms
     */
    public static long getLongUTCTime(String timeFormat) {
        // Subtracts the default zone's current offset from epoch ms, so formatting the result in
        // that zone shows UTC wall-clock time; in a UTC+8 zone it is now minus 28,800,000.
        // timeFormat only picks the formatter whose zone is read.
        Date date = new Date();
        long time = date.getTime();
        SimpleDateFormat format = new SimpleDateFormat(timeFormat,
                Locale.getDefault());
        TimeZone tz = format.getTimeZone();
        int offset = tz.getOffset(time);
        return time - offset;
    }

    /**
     * 获取系统当前时间，ms
     */
    public static long getLongUTCTime() {
        return getLongUTCTime("yyyy-M-d H:m:s.SSSSSS");

    }

    /**
     * 获取时间差
     */
    public static long getMinute(String serverTime) {
        // Minutes since midnight of the same day: for a time of 9:30:0 the two parsed values
        // differ by 34,200,000 ms, giving 570. If serverTime has no space, both parses use the
        // same string and the result is 0.
        String dayTime = getDayByServerTime(serverTime);
        long dayInt = getTime(dayTime);
        long serviceTime = getTime(serverTime);
        return (serviceTime - dayInt) / 60000;
    }

    public static String getTime(long unixTime) {
        synchronized (syncObj) {
            return formatFullWithSecond.format(new Date(unixTime));
        }
    }

    /**
     * Parses fmt with formatFullWithSecond; on failure returns def, or the current time when def
     * is 0, so 0 is never the fallback.
     */
    public static long getTimeBy(String fmt, long def) {
        try {
            synchronized (syncObj) {
                Date parse = Objects.requireNonNull(formatFullWithSecond.parse(fmt));
                return parse.getTime();
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e("DateTimeUtils", "time>>" + fmt, e);
            return def == 0 ? getCurrentTime() : def;
        }
    }

    /**
     * For US returns -4 or -5 from getUSEastTimeZone; otherwise only the hour part of
     * getTimeZone().
     */
    public static int getTimeZone(boolean isUS) {
        if (isUS) {
            return getUSEastTimeZone();
        }
        return getTimeZone()[0];
    }

    public static int[] getTimeZone() {
        // Starts as +8:00, which is kept when the offset text has no sign or parsing throws.
        int[] tz = new int[2];
        tz[0] = 8;//hour
        tz[1] = 0;//min
        try {
            Locale locale = Locale.getDefault();
            // Pattern Z writes the default zone's offset (the Calendar's GMT zone does not change
            // it), e.g. +0530, which yields tz = {5, 30}.
            SimpleDateFormat format = new SimpleDateFormat("Z", locale);
            TimeZone tz2 = TimeZone.getTimeZone("GMT");
            Calendar c = Calendar.getInstance(tz2, locale);
            Date date = c.getTime();
            String ts = format.format(date);
            if (!TextUtils.isEmpty(ts)) {
                ts = ts.toLowerCase(locale);
                int pIndex = ts.indexOf("+");
                int mIndex = ts.indexOf("-");
                if (pIndex >= 0) {
                    ts = ts.substring(pIndex + 1);
                    if (ts.length() >= 2)
                        tz[0] = Integer.parseInt(ts.substring(0, 2));
                    if (ts.length() >= 4) {
                        int d = ts.indexOf(":");
                        if (d >= 0) {
                            tz[1] = Integer.parseInt(ts.substring(d + 1, 5));
                        } else {
                            tz[1] = Integer.parseInt(ts.substring(2, 4));
                        }
                    }
                } else if (mIndex >= 0) {
                    ts = ts.substring(mIndex + 1);
                    if (ts.length() >= 2)
                        tz[0] = -Integer.parseInt(ts.substring(0, 2));
                    if (ts.length() >= 4)
                        tz[1] = -Integer.parseInt(ts.substring(2, 4));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tz;
    }

    /**
     * timeZone is in whole hours; a failed parse makes getTime return 0, so the result is just the
     * offset.
     */
    public static long getTimeByTimeZone(String dateTime, String format, int timeZone) {
        return getTime(dateTime, format) + timeZone * HOUR;
    }

    /**
     * Compact date text for the current moment in the default zone.
     */
    public static String getTimeWithYMD() {
        synchronized (syncObj) {
            return formatSimpleFullDateTrade.format(new Date());
        }
    }

    public static String getTimeWithYMDHMS() {
        synchronized (syncObj) {
            return formatYMDHMS.format(new Date());
        }
    }

    public static String getTimeWithYMDHMSS() {
        synchronized (syncObj) {
            return formatYMDHMSS.format(new Date());
        }
    }

    public static String getUSEastTime(String dateTime, String format, String pattern) {
        return getTime(getUSEastTime(dateTime, format), pattern);
    }

    /**
     * Shifts by -4 or -5 hours depending on whether New York observes daylight saving time now,
     * not at dateTime.
     */
    public static long getUSEastTime(String dateTime, String format) {
        return getTime(dateTime, format) + (getUSEastTimeZone()) * HOUR;
    }

    /**
     * 美股交易状态
     *
     * @return <code>-1</code> 休市 <code>0</code> 正常 <code>1</code>午休
     */
    public static int getUSTradeState(String dateTime) {
        // Session bounds are written in UTC+8 clock time and move one hour earlier while New York
        // observes daylight saving time.
        boolean isDaylightSavings = isDaylightSavings();
        boolean is17Open = !isDaylightSavings;
        // With no input, the current UTC time text is used instead.
        String c = TextUtils.isEmpty(dateTime) ? getUTCTime(P_YMDHMS) : dateTime;
        // cur is the input shifted forward by 8 hours, while the bounds below are parsed from the
        // input's own calendar day with no shift.
        long cur = getTime(c, P_YMDHMS) + CN_TIME_ZONE * HOUR;
        // c must contain a space; without one indexOf gives -1 and substring throws.
        String cYMD = c.substring(0, c.indexOf(" "));
        String hms = is17Open ? "17:00:00" : "16:00:00";
        String s = cYMD + " " + hms;
        String e = cYMD + " " + (is17Open ? "22:30:02" : "21:30:02");
        String noon = cYMD + " " + (is17Open ? "22:30:00" : "21:30:00");
        long open = getTime(s, P_YMDHMS);
        long stop = getTime(e, P_YMDHMS);
        long noonStart = getTime(noon, P_YMDHMS);
        // Durations added to noonStart: 23,460,000 ms is 6 h 31 min, 23,400,000 ms is 6 h 30 min
        // and 37,860,000 ms is 10 h 31 min.
        long noonStop = noonStart + 23_460_000;
        long noEmpty = noonStart + 23_400_000;
        long noonOpen = noonStart + 37_860_000;

        // Checked in order and the first match wins: noonStart lies inside open..stop, so a time
        // of exactly noonStart returns 0, not 1. The third window returns 2.
        if (cur >= open && cur <= stop) {
            return 0;
        } else if (cur >= noonStart && cur <= noonStop) {
            return 1;
        } else if (cur >= noEmpty && cur <= noonOpen) {
            return 2;
        }

        return -1;
    }

    /**
     * -4 during New York daylight saving time, -5 otherwise.
     */
    public static int getUSEastTimeZone() {
        if (isDaylightSavings()) {
            return -4;
        } else {
            return -5;
        }
    }

    public static String getUTCTime() {
        return getUTCTime("yyyy-M-d H:m:s.SSSSSS");
    }

    /**
     * Moves the current instant back by the default zone's offset and formats it in that zone,
     * producing UTC wall-clock text in timeFormat.
     */
    public static String getUTCTime(String timeFormat) {
        Date date = new Date();
        long time = date.getTime();
        SimpleDateFormat format = new SimpleDateFormat(timeFormat,
                Locale.getDefault());
        TimeZone tz = format.getTimeZone();
        int offset = tz.getOffset(time);
        date.setTime(time - offset);
        return format.format(date);
    }

    /**
     * Returns 0 when parsing fails.
     */
    public static long getUnixTime(String dateTime, String format) {
        SimpleDateFormat formatSimple = new SimpleDateFormat(format,
                Locale.getDefault());
        try {
            return formatSimple.parse(dateTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取指定时间
     */
    public static long getUnixTime(String gameEndTime, String fmt, long factor) {
        long endTime = getUnixTime(gameEndTime, fmt);
        // Divides only when factor is exactly one of the unit constants; any other factor leaves
        // milliseconds unchanged. With factor SECOND, 90,500 becomes 90.
        if (factor == SECOND || factor == MINUTE || factor == HOUR || factor == DAY || factor == WEEK || factor == MONTH || factor == YEAR) {
            endTime /= factor;
        }
        return endTime;
    }

    /**
     * 指定时间是星期几
     *
     * @return 星期几
     */
    public static String getWeek(String format, String dateTime) {
        // A string that fails to parse falls back to today via getDate(SimpleDateFormat, String).
        SimpleDateFormat myFormatter = new SimpleDateFormat(format, Locale.getDefault());
        Date date = getDate(myFormatter, dateTime);
        return getWeek(date);
    }

    /**
     * 指定日期是星期几
     *
     * @return 星期几
     */
    public static String getWeek(Date date) {
        // 1:Sunday , 7:Saturday;
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(date);
        String week;
        int dayOfWeek = mCal.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                week = "星期一";
                break;
            case Calendar.TUESDAY:
                week = "星期二";
                break;
            case Calendar.WEDNESDAY:
                week = "星期三";
                break;
            case Calendar.THURSDAY:
                week = "星期四";
                break;
            case Calendar.FRIDAY:
                week = "星期五";
                break;
            case Calendar.SATURDAY:
                week = "星期六";
                break;
            case Calendar.SUNDAY:
                week = "星期天";
                break;
            default:
                week = "";
                break;
        }
        return week;
    }

    public static boolean isWorkDay() {
        // Defaults: Calendar days 2 through 6 (Monday to Friday) and 9:00 through 16:30 local
        // time.
        return isWorkDay(
                new Pair<>(2, 6),
                new Pair<>(9, 0),
                new Pair<>(16, 30)
        );
    }

    public static boolean isWorkDay(Pair<Integer, Integer> daysPair, Pair<Integer, Integer> dayStartTimePair, Pair<Integer, Integer> dayEndTimePair) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int w = calendar.get(Calendar.DAY_OF_WEEK);

        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);

        // Day bounds are inclusive at both ends.
        boolean week = w >= daysPair.first && w <= daysPair.second;//周1-周5
        // Start is inclusive to the minute: with 9:00 as start, 9:00 passes and 8:59 fails.
        boolean morning = h >= dayStartTimePair.first && !(h == dayStartTimePair.first && m < dayStartTimePair.second);
        // End is inclusive too: with 16:30 as end, 16:30 passes and 16:31 fails.
        boolean night = h < dayEndTimePair.first || (h == dayEndTimePair.first && m <= dayEndTimePair.second);

        return week && morning && night;
    }

    /**
     * Returns one second after local midnight of the day holding time, or 0 on failure.
     */
    public static long getZeroTime(long time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(P_YMD, Locale.getDefault());
            String tmpTime = format.format(new Date(time));
            format = new SimpleDateFormat(P_YMDHMS, Locale.getDefault());
            // The 00:00:01 suffix makes this differ from getZeroTime(Date), which returns exact
            // midnight.
            Date date = format.parse(tmpTime + " 00:00:01");
            return date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Parses with formatFullWithSecond; on failure returns the current time.
     */
    public static long getTime(String time) {
        return getTimeBy(time, 0);
    }

    public static long getZeroTime(Date date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(P_YMD, Locale.getDefault());
            String tmpTime = format.format(date);
            format = new SimpleDateFormat(P_YMDHMS, Locale.getDefault());
            Date n = Objects.requireNonNull(format.parse(tmpTime + " 00:00:00"));
            return n.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getTimeBy(String format) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
        return f.format(new Date());
    }

    /**
     * A parse failure returns the current date, so callers cannot tell a bad string from now.
     */
    public static Date getDate(SimpleDateFormat formatSimple, String dateTime) {
        Date shelfContentDate;
        try {
            shelfContentDate = formatSimple.parse(dateTime);
        } catch (Exception e) {
            return new Date();
        }
        return shelfContentDate;
    }

    /**
     * Returns 0 when parsing fails; the formatter is per call, yet the lock is still held around
     * it.
     */
    public static long getTime(String timeStr, String format) {
        synchronized (syncObj) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
                Date parse = Objects.requireNonNull(simpleDateFormat.parse(timeStr));
                return parse.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static String getTime(long time, String format) {
        return getTime(time, format, Locale.getDefault());
    }

    public static String getTime(long time, String format, Locale locale) {
        synchronized (syncObj) {
            SimpleDateFormat formatSimple = new SimpleDateFormat(format, locale);
            return formatSimple.format(new Date(time));
        }
    }

    /**
     * def is added to the parsed time only on success; on failure the plain current time comes
     * back.
     */
    public static long getTime(String time, long def) {
        try {
            synchronized (syncObj) {
                Date date = formatFullWithSecond.parse(time);
                return date.getTime() + def;
            }
        } catch (Exception ignored) {
            LogUtils.DEBUG.e("DateTimeUtils", "time>>" + time);
        }
        return getCurrentTime();
    }

    /**
     * Answers for America/New_York at the current moment.
     */
    public static boolean isDaylightSavings() {
        //判断是夏令时、还是冬令时
        if (UIUtils.isAPILevelUp26()) {
            // When UIUtils.isAPILevelUp26() is true, java.time zone rules decide; the device's
            // local wall time is read as New York time.
            ZoneId zid = ZoneId.of("America/New_York");
            LocalDateTime ldt = LocalDateTime.now();
            ZonedDateTime zdt = ldt.atZone(zid);
            ZoneRules zoneRules = zid.getRules();
            return zoneRules.isDaylightSavings(zdt.toInstant());
        } else {
            // Otherwise the current UTC-shifted time is compared with the ranges from getDays,
            // each parsed in the default zone; a moment outside every range, including any
            // unlisted year, counts as standard time.
            long time = getLongUTCTime(P_YMDHMS);
            List<Pair<String, String>> days = getDays();
            for (Pair<String, String> pair : days) {
                long start = getTime(pair.first, P_YMDHMS);
                long stop = getTime(pair.second, P_YMDHMS);
                if (time >= start && time <= stop) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Thirteen daylight-saving ranges, one per year, as start and end strings in P_YMDHMS form;
     * only those years are covered.
     */
    private static List<Pair<String, String>> getDays() {
        List<Pair<String, String>> days = new ArrayList<>(13);
        days.add(new Pair<>("2020-03-08 02:00:00", "2020-11-01 02:00:00"));
        days.add(new Pair<>("2021-03-14 02:00:00", "2021-11-07 02:00:00"));
        days.add(new Pair<>("2022-03-13 02:00:00", "2022-11-06 02:00:00"));
        days.add(new Pair<>("2023-03-11 02:00:00", "2023-11-05 02:00:00"));
        days.add(new Pair<>("2024-03-10 02:00:00", "2024-11-03 02:00:00"));
        days.add(new Pair<>("2025-03-09 02:00:00", "2025-11-02 02:00:00"));
        days.add(new Pair<>("2026-03-08 02:00:00", "2026-11-01 02:00:00"));
        days.add(new Pair<>("2027-03-14 02:00:00", "2027-11-07 02:00:00"));
        days.add(new Pair<>("2028-03-12 02:00:00", "2028-11-05 02:00:00"));
        days.add(new Pair<>("2029-03-11 02:00:00", "2029-11-04 02:00:00"));
        days.add(new Pair<>("2030-03-10 02:00:00", "2030-11-03 02:00:00"));
        days.add(new Pair<>("2031-03-09 03:00:00", "2031-11-02 01:00:00"));
        days.add(new Pair<>("2032-03-14 03:00:00", "2032-11-07 01:00:00"));
        return days;
    }

    /**
     * Static-only class; it cannot be instantiated.
     */
    private DateTimeUtils() {
    }
}
