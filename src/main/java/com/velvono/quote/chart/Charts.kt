/*
 * Charts holds shared chart settings and helpers that turn price data into y-axis labels for
 * candle (k-line) and time-sharing charts. For candles, getYLeftValues calls getKLineMaxMinValue
 * to find the high and low of the visible window. It then calls getKScale, which pads that range
 * by a tenth of the spread through calYMaxWithSpace and calYMinWithSpace and splits it into even
 * labels. getTimeSharingScale instead builds a percent scale centred on the previous close. Two
 * ThreadLocals keep per-thread state, a pause flag for k-line pushes and a landscape
 * touch-intercept helper, so each must be set on the thread that reads it.
 */
package com.velvono.quote.chart

import android.graphics.Color
import com.velvono.quote.chart.canvas.CandleLine
import com.velvono.quote.chart.canvas.CandleLineConnector
import com.velvono.quote.entity2.NewCandleLineBean
import com.velvono.util.NumberUtils
import com.velvono.widget.TouchInterceptHelper
import kotlin.math.abs
import kotlin.math.min

/**
 * 工具类
 */
object Charts {

    const val KEY_LEFT_SCALE = "leftscale"
    const val KEY_RIGHT_SCALE = "rightscale"
    const val INVALID_VALUE = 1.40737488355327E14
    const val REQ_KLINE_ONCE_COUNT = 481

    const val DEBUG_CHART = true
    const val NO_TICK_PUSH = false
    const val NO_INDEX_DEBUG = false

    private const val COORDINATION_ADDITION_RATE = 0.1f
    private const val LONGITUDE_NUMS = 2
    private const val M_LATITUDE_NUMS = 5
    private const val FIVE_DAYS_LATITUDE_NUMS = 6
    private const val S_LATITUDE_NUMS = 3

    var isUsingHKUnit: Boolean = false
    var isUpdateMainSkill: Boolean = false

    /**
     * Per-thread slot; a helper set on one thread is not seen on another, where get returns null.
     */
    private val TOUCH_INTERCEPT_HELPER_TL_LANDSCAPE = ThreadLocal<TouchInterceptHelper>()
    private val KLINE_MOVING = ThreadLocal<Boolean>()//true=k线区域滑动中,暂停大小盘行情推送

    /**
     * Gives false when the current thread has never set the flag, since ThreadLocal.get returns
     * null then.
     */
    fun doNotReceiveKlinePushing(): Boolean {
        val f = KLINE_MOVING.get()
        return if (f != null) {
            f
        } else {
            false
        }
    }

    /**
     * Only changes the flag for the calling thread.
     */
    fun doNotReceiveKlinePushing(stop_or_not: Boolean) {
        KLINE_MOVING.set(stop_or_not)
    }

    /**
     * Level 1 maps to OTHERS; level 2 and every other value, including 0 or negatives, map to
     * OTHERS_SMALL.
     */
    fun getDefaultChartType(level: Int): ChartType {
        return when (level) {
            1 -> {
                ChartType.OTHERS
            }
            2 -> {
                ChartType.OTHERS_SMALL
            }
            else -> {
                ChartType.OTHERS_SMALL
            }
        }
    }

    /**
     * Per-thread connector; threads that never set it read null.
     */
    val candleConnector = ThreadLocal<CandleLineConnector>()

    /**
     * 图表颜色适配器
     */
    class ColorAdapter {
        var defCoordinateColor: Int = Color.parseColor("#666666")
        var upColor: Int = Color.parseColor("#EF5A3C")
        var downColor: Int = Color.parseColor("#029A01")
        var klineLoadingAnimResId: Int = 0
        var klineMaxMinColor: Int = Color.parseColor("#666666")
        var drawUpBitmapResourceId: Int = 0
        var drawDownBitmapResourceId: Int = 0
        var chartDefBackground: Int = Color.WHITE
        var coordinateLineColor: Int = Color.parseColor("#EEEEEE")
        var crossLineColor: Int = Color.parseColor("#BCBCBC")
        var crossLineBorderColor: Int = Color.parseColor("#F3F5FA")
        var crossLineBorderBgColor: Int = Color.parseColor("#F3F5FA")
        var crossLineBorderTextColor: Int = Color.parseColor("#333333")
        var trendLineColor: Int = Color.parseColor("#5C85EC")
        var trendLineStartColor: Int = Color.parseColor("#1F5C85EC")
        var trendLineCenterColor: Int = Color.parseColor("#0F5C85EC")
        var trendLineEndColor: Int = Color.parseColor("#005C85EC")
        var trendLineAvgPriceColor: Int = Color.parseColor("#FF8D3A")
        var subChartDefaultTitleColor: Int = Color.parseColor("#666666")
        var subChartVolumeLineColor: Int = Color.parseColor("#FF8D3A")
        var subChartMacdColor: Int = Color.parseColor("#FF8D3A")
        var subChartMacdDifColor: Int = Color.parseColor("#0093FF")
        var subChartMacdDeaColor: Int = Color.parseColor("#9029fc")
        var subChartKdjKColor: Int = Color.parseColor("#0093FF")
        var subChartKdjDColor: Int = Color.parseColor("#FF8D3A")
        var subChartKdjJColor: Int = Color.parseColor("#9029fc")
        var subChartRsiRColor: Int = Color.parseColor("#0093FF")
        var subChartRsiSColor: Int = Color.parseColor("#FF8D3A")
        var subChartRsiIColor: Int = Color.parseColor("#9029fc")
        var indexTitleColor: Int = Color.parseColor("#212121")

        constructor()
    }

    /**
     * Single shared instance, so changing a colour here affects every chart that reads it.
     */
    val colorAdapter: ColorAdapter = ColorAdapter()

    /**
     * 字体缩放
     */
    var fontScale: Float = 1.0f

    /**
     * k线标题高度
     */
    var klineTitleHeightDp = 15

    /**
     * 副图高度
     */
    var subChartHeightDp: Int = 90

    /**
     * 主体(主)图高度
     */
    var mainChartHeightDp: Int = 180

    /**
     * 主体图bottom高度
     */
    var mainChartBottomDp: Int = 12

    /**
     * 右侧刻度边距
     */
    var marginRightScale: Int = 10

    /**
     * 经度线个数
     */
    var longitudeNumbers = LONGITUDE_NUMS

    /**
     * 主图纬度线个数
     */
    var mainLatitudeNumbers = M_LATITUDE_NUMS


    /**
     * 五日交易时间经度线个数
     */
    var fiveDaysLongitudeNumbers = FIVE_DAYS_LATITUDE_NUMS

    /**
     * 副图坐标纬度线个数
     */
    var subLatitudeNumbers = S_LATITUDE_NUMS

    /**
     * k线加载提示字符串
     */
    var loadingString = "加载中，请稍候..."

    /**
     * 叠加主图指标的名称
     */
    var indexJanxLineTitle = "济安线"
    var indexYmjhLineTitle = "一目均衡"

    /**
     * 数值单位
     */
    var numberUnits = arrayOf("万", "亿", "万亿")

    /**
     * 当前行情精度
     */
    var decByMarket = 3

    /**
     * 取得k线绘制区域的最大值和最小值合并为一个集合
     *
     * @param dataList          k线数据集合
     * @param drawPointIndex    从集合的drawPointIndex点开始绘制
     * @param showPointNums     该集合用于绘制point_num个点
     * @return 最大值和最小值:
     * index = 0: 最大值
     * index = 1: 最小值
     * 当size == 0时无返回
     */
    fun getKLineMaxMinValue(
            dataList: List<CandleLine.CandleLineBean>?,
            drawPointIndex: Int,
            showPointNums: Int,
            decLimit: Int,
    ): List<String> {
        // An empty list means no window to scan, and callers test for size 2 before reading.
        if (dataList == null || dataList.size <= drawPointIndex) {
            return arrayListOf()
        }
        // The end is clamped to the list size. showPointNums must not be negative, or subList
        // throws. With 0 the loop never runs and both values stay 0.
        var sub = dataList.subList(drawPointIndex, min(dataList.size, drawPointIndex + showPointNums))
        var maxCandle = 0F
        var minCandle = 0F
        sub.forEachIndexed { i, it ->
            val _candle = it as NewCandleLineBean
            val max = _candle.heightPrice
            val min = _candle.lowPrice
            // The first candle seeds both extremes, even if its low is 0.
            if (i == 0) {
                maxCandle = max
                minCandle = min
                return@forEachIndexed
            }
            maxCandle = max.coerceAtLeast(maxCandle)
            // Later lows of 0 or below are skipped so missing data can't drag the floor down.
            // Example: highs 10, 12, 11 and lows 9, 8, 0 give max 12 and min 8.
            if (min < minCandle && min > 0f) {
                minCandle = min
            }
        }
        // A flat positive range gets a visible span: 10/10 becomes 11/9.
        if (maxCandle == minCandle && maxCandle > 0f) {
            // 停盘中 (停牌可能10分钟都没有变化)
            maxCandle *= 1.1f
            minCandle *= 0.9f
        }
        val list = arrayListOf<String>()
        // Index 0 is the max and index 1 the min, each formatted to decLimit decimals.
        list.add(NumberUtils.format(maxCandle.toDouble(), decLimit, true))
        list.add(NumberUtils.format(minCandle.toDouble(), decLimit, true))
        return list
    }
    /**
     * Floats go through toString and are parsed again by getKScale; only the left list is
     * returned.
     */
    fun getKScaleTwice(latitudeNumber: Int, maxPrice: Float, minPrice: Float): List<String> {
        return getKScale(latitudeNumber, maxPrice.toString(), minPrice.toString()).get(KEY_LEFT_SCALE) ?: emptyList()
    }
    /**
     * 根据latitudeNumber将最高价到最低价(上下留出间距, 最小值不低于0)平均分割为多个数值
     *
     * @param latitudeNumber：纬度线个数
     * @param maxPriceStr：      最高价
     * @param minPriceStr：      最低价
     * @return 平均数值切割点
     * 例:
     *  当latitudeNumber的值为5时，返回均匀分割的5个数值
     */
    fun getKScale(
            latitudeNumber: Int,
            maxPriceStr: String?,
            minPriceStr: String?,
    ): Map<String, List<String>> {
        val maxPrice = NumberUtils.toFloat(maxPriceStr)
        val minPrice = NumberUtils.toFloat(minPriceStr)

        // Example: max 12 and min 8 give spread 4 and padding 0.4, so yMax is 12.4 and yMin is
        // 7.6. With latitudeNumber 5, avg is 1.2.
        var yMax = calYMaxWithSpace(maxPrice, minPrice)
        // The floor is clamped to 0 so low prices never produce negative labels; yMax keeps its
        // padding.
        val yMin = calYMinWithSpace(maxPrice, minPrice).let { if (it < 0) 0f else it }
        // latitudeNumber must be at least 2. With 1 the float division is infinite and the single
        // label becomes NaN.
        val avg = (yMax - yMin) / (latitudeNumber - 1)
        val list = arrayListOf<String>()
        for (i in 0 until latitudeNumber) {
            val _v = yMax - avg * i
            // Labels run top-down from yMax to yMin as raw Float strings, for example 12.4, 11.2,
            // 10.0, 8.8, 7.6, possibly with float noise.
            list.add("$_v")
        }
        val map = hashMapOf<String, List<String>>()
        map[KEY_LEFT_SCALE] = list
        // k-line scales never fill the right side.
        map[KEY_RIGHT_SCALE] = arrayListOf()
        return map
    }

    /**
     * 上下各空出价差的十分之一
     */
    fun calYMaxWithSpace(maxPrice: Float, minPrice: Float): Float {
        // abs makes the padding independent of which argument is larger.
        val yMax = maxPrice + abs(maxPrice - minPrice) * COORDINATION_ADDITION_RATE
        return yMax
    }

    fun calYMinWithSpace(maxPrice: Float, minPrice: Float): Float {
        val yMin = minPrice - abs(maxPrice - minPrice) * COORDINATION_ADDITION_RATE
        return yMin
    }

    /**
     * 获取元素区间内的最大值和最小值
     *
     * @return index = 0: 最大值, index = 1: 最小值
     */
    fun getMaxMin(list: List<String>, drawPointIndex: Int, showPointNums: Int): DoubleArray? {
        return try {
            val size = list.size
            var max = -Double.MAX_VALUE
            var min = Double.MAX_VALUE
            // Indices at or past size are skipped. If none fall inside, the result is
            // [-Double.MAX_VALUE, Double.MAX_VALUE].
            for (i in drawPointIndex until drawPointIndex + showPointNums) {
                if (i < size) {
                    val value = NumberUtils.toDouble(list[i])
                    max = max.coerceAtLeast(value)
                    min = min.coerceAtMost(value)
                }
            }
            doubleArrayOf(max, min)
        } catch (e: Exception) {
            // Any exception, such as a negative drawPointIndex indexing the list, yields [0, 0].
            doubleArrayOf(0.0, 0.0)
        }
    }

    /**
     * 获取分时图的左右y轴数据
     *
     * @param latitudeNumber 纬度个数
     * 左侧 first max , last min
     */
    fun getTimeSharingScale(
            latitudeNumber: Int,
            maxPriceStr: String,
            minPriceStr: String,
            yesterdayClose: String?,
    ): Map<String, List<String>> {
        val yClose = NumberUtils.toFloat(yesterdayClose)
        // String.toFloat throws NumberFormatException for non-numeric input, and nothing here
        // catches it.
        var yMax = maxPriceStr.toFloat()
        var yMin = minPriceStr.toFloat()
        // Flat session: with close 10 and price 10, the scale becomes 11/9, which is ±10%.
        if (yMax == yMin) {
            // 停盘中
            if (yMax > 0) {
                yMax *= 1.1f
                yMin *= 0.9f
            }
        }
        // Percent change from the previous close; a zero close yields infinity or NaN here.
        val yMaxVal = (yMax - yClose) / yClose * 100
        val yMinVal = (yMin - yClose) / yClose * 100

        // Keeps whichever change is larger in magnitude, so the scale is symmetric around the
        // close.
        var maxPrice = if (abs(yMaxVal) > abs(yMinVal)) yMaxVal else yMinVal
        // NaN arises, for example, from 0/0 when the close and prices are all zero.
        if (java.lang.Float.isNaN(maxPrice)) {
            maxPrice = 0f
        }
        if (yMax == 0f && yMin == 0f) {
            maxPrice = 0f // 无成交
        }
        // Forces a negative value so the labels run from -|p| up to +|p|.
        if (maxPrice > 0) {
            maxPrice *= -1
        }
        // Despite its name, this holds the full span of 2|p|.
        val minPrice = (-2 * maxPrice)
        val leftValueList = ArrayList<String>()
        val rightValueList = ArrayList<String>()
        val avg = minPrice / (latitudeNumber - 1)
        for (i in 0 until latitudeNumber) {
            // Example: close 10, high 10.5 and low 9.8 give +5% and -2%, so p is -5, the span is
            // 10 and avg is 2.5 for 5 labels. Prices are inserted at the front, so the left list
            // reads 10.5, 10.25, 10, 9.75, 9.5. The right list keeps insertion order: -5, -2.5, 0,
            // 2.5, 5.
            leftValueList.add(0, (yClose + yClose * (maxPrice + i * avg) / 100.0f).toString())
            rightValueList.add((maxPrice + i * avg).toString())
        }
        val map = HashMap<String, List<String>>()

        map[KEY_LEFT_SCALE] = leftValueList
        map[KEY_RIGHT_SCALE] = rightValueList
        return map
    }

    /**
     * 取得k线左侧的值(最大值，最小值，中间值)
     */
    fun getYLeftValues(
            dataList: List<CandleLine.CandleLineBean>?,
            drawPointIndex: Int,
            showPointNums: Int,
            totalYScaleNum: Int,
            decLimit: Int,
    ): List<String>? {
        if (dataList == null || dataList.size <= drawPointIndex) {
            return arrayListOf()
        }
        val maxMinList = getKLineMaxMinValue(dataList, drawPointIndex, showPointNums, decLimit)
        // Any size other than 2 falls through to the empty list at the end.
        if (maxMinList.size == 2) {
            val maxPrice = NumberUtils.toFloat(maxMinList[0])
            var minPrice = NumberUtils.toFloat(maxMinList[1])
            // Flat positive ranges were already widened upstream, so equal values arrive here only
            // when both are 0 or when rounding to decLimit makes them match. A positive flat price
            // then scales down from 0.
            if (maxPrice == minPrice) {
                if (maxPrice > 0) {
                    //  停盘中
                    minPrice = 0f
                }
            }

            // getKScale does the padding and the split into totalYScaleNum labels.
            val kScaleResult: Map<String, List<String>> = getKScale(totalYScaleNum, "$maxPrice", "$minPrice")
            return kScaleResult[KEY_LEFT_SCALE]
        }
        return arrayListOf()
    }

    /**
     * Builds a new map on each call. getSmallChartTypes uses the same keys for the small variants.
     */
    fun getBigChartTypes(): HashMap<String, ChartType> {
        val bigChartTypes = HashMap<String, ChartType>()
        bigChartTypes.put("VOL", ChartType.VOL)
        bigChartTypes.put("MACD", ChartType.MACD)
        bigChartTypes.put("KDJ", ChartType.KDJ)
        bigChartTypes.put("RSI", ChartType.RSI)
        bigChartTypes.put("TREND", ChartType.TREND)
        bigChartTypes.put("OTHERS", ChartType.OTHERS)
        return bigChartTypes
    }

    fun getSmallChartTypes(): HashMap<String, ChartType> {
        val smallChartTypes = HashMap<String, ChartType>()
        smallChartTypes.put("VOL", ChartType.VOL_SMALL)
        smallChartTypes.put("MACD", ChartType.MACD_SMALL)
        smallChartTypes.put("KDJ", ChartType.KDJ_SMALL)
        smallChartTypes.put("RSI", ChartType.RSI_SMALL)
        smallChartTypes.put("TREND", ChartType.TREND_SMALL)
        smallChartTypes.put("OTHERS", ChartType.OTHERS_SMALL)
        return smallChartTypes
    }

    /**
     * 日期转化为显示格式
     */
    fun getCandleTime(candleLineList: List<CandleLine.CandleLineBean>?, format: String?): String? {
        // Formats the time of the last candle only. Any exception is printed and turns into "".
        return try {
            if (null == candleLineList || candleLineList.isEmpty()) {
                ""
            } else {
                candleLineList[candleLineList.size - 1].getTime(format)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * A null helper counts as not empty, unlike the list overload below.
     */
    fun isEmptyData(helper: TrendHelper?): Boolean {
        return helper != null && helper.isEmptyData
    }

    fun isEmptyData(lines: List<CandleLine.CandleLineBean>?): Boolean {
        // A null list is empty, but a list of size 0 is not. Only a single entry flagged
        // isEmptyData counts as empty.
        return null == lines || (1 == lines.size && lines[0].isEmptyData)
    }

    fun setLandscapeScrollViewTouchInterceptHelper(tih: TouchInterceptHelper?) {
        TOUCH_INTERCEPT_HELPER_TL_LANDSCAPE.set(tih)
    }

    fun setLandscapeScrollViewNeedIntercept(it: Boolean) {
        // Does nothing when the current thread has no helper set.
        TOUCH_INTERCEPT_HELPER_TL_LANDSCAPE.get()?.setNeedIntercept(it)
    }
}
