/*
 * Describes a symbol's trading sessions as minute values, with a wider open/close pair and a list
 * of session intervals read by Gson. Lookups find the interval that holds a minute in one of two
 * ways. One offsets the intervals by a trade-day value. The other tests a plain minute, with a
 * second pass one day (1440 minutes) later for sessions past midnight. getOtherOpen and
 * getOtherClose clamp an index into the list and fall back to fixed minutes when it is empty; the
 * first and last helpers build on them.
 */
package com.velvono.quote.entity2;

import com.velvono.http.HttpContentParams;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;

/**
 * 交易时间区间，时间以分钟计；跨日的区间按加一天（1440分钟）处理
 */
public class SymbolOCTime implements ITradeTime {
    @SerializedName("tradetimeid")
    public int tradeTimeId;
    @SerializedName("week")
    public int week;
    @SerializedName("open")
    public int open;//宽点开盘时间，绝对时间
    @SerializedName("close")
    public int close;//宽点收盘时间，绝对时间

    @SerializedName("time")
    public List<OCTime> times;// 多个交易时间区间

    @Override
    public final int getLineCount() {
        int result = 0;
        if (times != null && times.size() > 0) {
            for (OCTime tt : times) {
                result += tt.close - tt.open;
            }
            result += times.size();//多一根交易时间断开的竖线
        }
        return result;
    }

    @Override
    public IOCTime findOCTimeBy(long minute, long tradeDay) {
        if (times != null && times.size() > 0) {
            int index = 0;
            for (OCTime oc : times) {
                int a = 0;
                // The first interval's lower bound is the wide open field rather than its own
                // open, so minutes before that session's open still match it.
                if (index == 0) {
                    a = open;
                } else {
                    a = oc.open;
                }
                // Both ends are inclusive, so a minute equal to one interval's close and the next
                // one's open matches the earlier interval.
                if (minute >= (a + tradeDay)
                        && minute <= (oc.close + tradeDay)) {
                    return oc;
                }
                index++;
            }
        }
        return null;
    }

    @Override
    public IOCTime findOCTimeBy(long tradeTime) {
        if (times != null && times.size() > 0) {
            for (OCTime t : times) {
                if (tradeTime >= t.open && tradeTime <= t.close) {
                    return t;
                }
            }
            // 次日的时间：加一天的分钟数
            for (OCTime t : times) {
                if (tradeTime >= (t.open + 1440)
                        && tradeTime <= (t.close + 1440)
                ) {
                    return t;
                }
            }
        }
        return null;
    }

    @Override
    public IOCTime findOCTimeBy(int index) {
        IOCTime oc = null;
        if (times != null && times.size() > 0) {
            int size = times.size();
            // An index past the end, a negative index, or an empty list all give null.
            if (index < size && index >= 0) {
                int i = 0;
                for (OCTime t : times) {
                    if (i == index) {
                        oc = t;
                        break;
                    }
                    i++;
                }
            }
        }
        return oc;
    }

    /**
     * Inside this class OCTime means this nested type, keyed opentime/closetime for Gson, not the
     * top-level OCTime of the package.
     */
    public static class OCTime implements IOCTime {
        @SerializedName("opentime")
        public int open;//开盘时间，绝对时间
        @SerializedName("closetime")
        public int close;//收盘时间，绝对时间

        @Override
        public int getOpen() {
            return open;
        }

        @Override
        public int getClose() {
            return close;
        }
    }

    @Override
    public int getFirstOpen() {
        return getOtherOpen(0);
    }

    @Override
    public int getLastOpen() {
        // Index 10 is clamped to the last interval when the list is shorter, so this is the last
        // session for lists of up to eleven.
        return getOtherOpen(10);
    }

    @Override
    public int getFirstClose() {
        return getOtherClose(0);
    }

    @Override
    public int getLastClose() {
        return getOtherClose(10);
    }

    @Override
    public boolean hasNightPlate() {
        // With no intervals the fallback open of 90 makes this false.
        return findNightPlateFirstOpen() <= -480;
    }

    @Override
    public int findNightPlateFirstOpen() {
        return getOtherOpen(0);
    }

    @Override
    public int getOCTimeCount() {
        return times == null ? 0 : times.size();
    }

    @Override
    public int getOtherOpen(int alterInRight) {
        int result;
        if (times != null && times.size() > 0) {
            int size = times.size();
            // An index past the end is clamped to the last interval. A negative index is not
            // clamped and makes List.get throw.
            if (alterInRight >= size) {
                alterInRight = size - 1;
            }
            OCTime t = times.get(alterInRight);
            result = t.open;
        } else {
            result = 90;
        }
        return result;
    }

    @Override
    public int getOtherClose(int alterInRight) {
        int result;
        if (times != null && times.size() > 0) {
            int size = times.size();
            if (alterInRight >= size) {
                alterInRight = size - 1;
            }
            OCTime t = times.get(alterInRight);
            result = t.close;
        } else {
            result = 420;
        }
        return result;
    }

    @Override
    public String toJsonString() {
        HttpContentParams params = new HttpContentParams();
        params.put("tradetimeid", tradeTimeId);
        params.put("week", week);
        params.put("open", open);
        params.put("close", close);

        JSONArray ocSet = new JSONArray();
        // Null times writes an empty array under time.
        if(times != null) {
            for(OCTime oc : times) {
                HttpContentParams p = new HttpContentParams();
                p.put("opentime", oc.open);
                p.put("closetime", oc.close);
                ocSet.put(p.get());
            }
        }
        params.put("time", ocSet);
        return params.toString();
    }

    public boolean inNightPlateTime(long time) {
        return time >= (open + 1440L)
                && time <= 1440L;
    }
}
