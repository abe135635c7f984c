/*
 * Formats a quote timestamp as "MM/dd HH:mm:ss" after shifting it by a market-dependent hour
 * offset from DateTimeUtils.getTimeZone. getGMT8Time takes the given time or the current UTC time,
 * adds the offset, and passes the result to getDateTime. For Hong Kong markets, getDateTime shows
 * any moment from 09:20 to 09:30 as 09:30.
 */
package com.dz.app.main.market.fragment.page

import com.dz.app.main.market.util.Stocks
import com.velvono.util.DateTimeUtils

class SymbolUpdateTimeHandler {
    /**
     * date : MM/dd HH:mm:ss
     */
    private fun getDateTime(currTime: Long, marketId: Int?): String {
        // A null marketId is handled like a non-Hong Kong market, so the time is formatted
        // unchanged.
        val targetTime = if (marketId == null || !Stocks.isHKMarket(marketId)) {
            //非港股，返回当前时间
            DateTimeUtils.getTime(currTime, "MM/dd HH:mm:ss")
        } else {
            /**
             * 港股时间在9:20到9:30之间，则给个9:30表示竞价时间
             */
            val timeAt0920 = getStartEndTime(currTime, "09:20:00")
            // Both bounds are that day's clock times, found by cutting currTime down to a multiple
            // of 86400000 ms.
            val timeAt0930 = getStartEndTime(currTime, "09:30:00")
            when {
                // The range includes both ends, so 09:20:00, 09:25:10 and 09:30:00 all display as
                // 09:30:00.
                currTime in timeAt0920..timeAt0930 -> DateTimeUtils.getTime(timeAt0930, "MM/dd HH:mm:ss")
                else -> DateTimeUtils.getTime(currTime, "MM/dd HH:mm:ss")
            }
        }
        return targetTime
    }

    /**
     * 获取当天任意时间
     * 例：传入当前时间 格式"09:15:00"
     * @return 今天09:15时间戳
     */
    private fun getStartEndTime(currTime: Long, hmsTime: String) = DateTimeUtils.getTime("${DateTimeUtils.getTime(currTime / 86400000 * 86400000, "yyyy-MM-dd")} $hmsTime")

    /**
     * 获取按市场时区换算后的时间
     */
    fun getGMT8Time(time: String?, marketId: Int?): String {
        // A null or empty time falls back to the current UTC time.
        val currTime = (if (time.isNullOrEmpty()) {
            DateTimeUtils.getLongUTCTime()
        } else {
            DateTimeUtils.getTime(time, "yyyy-MM-dd HH:mm:ss.SSSSSS")
        }) + DateTimeUtils.getTimeZone(Stocks.isUSMarket(marketId ?: -1)) * 3600000
        return getDateTime(currTime, marketId)
    }


}
