/*
 * Holds a market's metadata and its trading schedule for the current trade day. The DZMarketInfo
 * constructor sets identity and display fields. copy(DZTradeTime) then fills the schedule in three
 * forms: ocTimeList in minutes from the trade day's midnight, callAuction in seconds from that
 * midnight, and sections and the other periods as absolute date-time strings. copy(List) fills the
 * trade-day list. The query methods derive the current and next trade day, chart line counts,
 * segment lookups and trade-time checks from these fields.
 */
package com.velvono.quote.entity2;

import android.text.TextUtils;

import com.velvono.http.HttpContentParams;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.google.gson.annotations.SerializedName;

import dz.app.quote.bean.DZMarketInfo;
import dz.app.quote.bean.DZTradeTime;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

public class MarketInfo implements ITradeTime {

	/**
	 * DEF_PATTERN parses the compact day strings from DZTradeTime and the trade-day list.
	 * TARGET_PATTERN is the full date-time form they are converted to, and the form the segment
	 * strings are parsed with.
	 */
	public static final String DEF_PATTERN = "yyyyMMdd";
	public static final String TARGET_PATTERN = "yyyy-MM-dd HH:mm:ss";

	@SerializedName("type")
	public                  int        type;
	@SerializedName("bigmarket")
	public                  int        bigMarket;
	@SerializedName("market")
	public                  int        market;
	@SerializedName("symboltype")
	public int symbolType = -1;  // 板块类型
	@SerializedName("timezone")
	public int timeZone;    // 时区
	/**
	 * Set to the call auction's begin second by copy(DZTradeTime); getCurrentTradeDay divides it
	 * by 60 to compare it with a minute value.
	 */
	@SerializedName("opentime")
	public long openTime;    // 开市时间，相对交易日零点，单位:s
	@SerializedName("showvolumeunit")
	public int showVolumeUnit;    // 显示的成交量单位
	@SerializedName("marketname")
	public String  marketName;      // 板块名称
	@SerializedName("calctype")
	public int     calcType;        // 指标计算方式
	/**
	 * 集合竞价交易时间格式yyyy-MM-dd HH:mm:ss
	 */
	public CallAuctionStr auction;
	/**
	 * 集合竞价交易时间，相对交易日零点
	 * 单位:s
	 */
	@SerializedName("callauction")
	public CallAuction callAuction;
	public CallAuctionStr prevMarket;    // 盘前交易时间
	/**
	 * Replaced only when the incoming day has sections; getLineCount and isTradeTime parse these
	 * strings with TARGET_PATTERN.
	 */
	public List<CallAuctionStr> sections;        // 各交易时间段
	public CallAuctionStr postMarket;    // 盘后交易时间
	public CallAuctionStr closeAuction;  // 闭市竞价交易时间
	public CallAuctionStr waitOpen;      // 等待开市时间
	public CallAuctionStr midDay;        // 中场休息时间
	@SerializedName("servertime")
	public String serverTime;    // 服务器时间
	@SerializedName("tradeday")
	public String day;           // 交易日期
	public String nextTradeDay;  // 下一个交易日
	/**
	 * 交易日期列表，格式yyyy-MM-dd HH:mm:ss
	 */
	@SerializedName("tradetime")
	public  List<String>      tradeTimeList    = new ArrayList<String>();
	/**
	 * Ordered as the pre-market segment if present, then the regular sections, then the
	 * after-market segment, so index 0 is the earliest open read by getFirstOpen and
	 * hasNightPlate.
	 */
	@SerializedName("openclosetime")
	public  List<OCTime>      ocTimeList       = new ArrayList<OCTime>();     // 各时段开闭市时间，相对交易日零点，单位:分钟

	public int     tradeTimeId;
	/**
	 * 默认false, 标记是否已经获取过交易日期数据
	 */
	private boolean isFinishGettingTradeDay  = false;

	/**
	 * 默认false, 标记是否已经获取过交易时间数据
	 */
	private boolean isFinishGettingTradeTime = false;

	public final void setFinishGettingTradeDay(boolean isFinishGettingTradeDay) {
		this.isFinishGettingTradeDay = isFinishGettingTradeDay;
	}

	public final boolean isFinishGettingTradeDay() {
		return isFinishGettingTradeDay;
	}

	public MarketInfo(){
	}

	/**
	 * Only identity and display settings are copied; until the copy methods run, getOtherOpen and
	 * getOtherClose return their fixed defaults.
	 */
	public MarketInfo(DZMarketInfo dzMarketInfo) {
		bigMarket = dzMarketInfo.big_market_id;
		market = dzMarketInfo.market_id;
		marketName = dzMarketInfo.market_name;
		showVolumeUnit = dzMarketInfo.show_volume_unit;
		calcType = dzMarketInfo.use_settle;
		symbolType = dzMarketInfo.sym_type;
	}

	public final void setFinishGettingTradeTime(boolean isFinishGettingTradeTime) {
		this.isFinishGettingTradeTime = isFinishGettingTradeTime;
	}

	public final boolean isFinishGettingTradeTime() {
		return isFinishGettingTradeTime;
	}

	/**
	 * A trade time for a different market is logged and ignored entirely, and the fetched flag is
	 * not set.
	 */
	public synchronized void copy(DZTradeTime dzTradeTime) {

		// 判断是否同一个市场
		if (dzTradeTime != null && dzTradeTime.market_id != market) {
			LogUtils.ERROR.e("MarketInfo", "市场对应不上，不复制交易时间节点数据，market=" + market + ", targetMarket=" + dzTradeTime.market_id);
			return;
		}

		// Set before the null check, so a null input still marks trade time as fetched while
		// leaving existing data unchanged.
		isFinishGettingTradeTime = true;

		if (dzTradeTime == null) {
			return;
		}

		serverTime = dzTradeTime.time;
		DZTradeTime.DZDay dzDay = dzTradeTime.cur_day;
		DZTradeTime.DZDay dzNextDay = dzTradeTime.next_day;
		// Without a current day the lists keep their old contents; only serverTime has changed.
		if (dzDay == null) {
			return;
		}

		// 清空缓存
		clear(tradeTimeList);
		clear(ocTimeList);
		clear(sections);

		day = DateTimeUtils.formatDate(dzDay.day, DEF_PATTERN, TARGET_PATTERN);

		// Without a next day, nextTradeDay keeps whatever value it had before.
		if (dzNextDay != null) {
			nextTradeDay = DateTimeUtils.formatDate(dzNextDay.day, DEF_PATTERN, TARGET_PATTERN);
		}

		// tradeTimeList was cleared above, so this branch runs and the list becomes day followed
		// by nextTradeDay, skipping empty ones.
		if (tradeTimeList.isEmpty()) {
			if (!TextUtils.isEmpty(day)) {
				tradeTimeList.add(day);
			}
			if (!TextUtils.isEmpty(nextTradeDay)) {
				tradeTimeList.add(nextTradeDay);
			}
		}

		// 交易日零点的毫秒时间
		long currentTime = DateTimeUtils.getTime(dzDay.day, DEF_PATTERN);
		DZTradeTime.DZOpenClose dzAuction = dzDay.auction;
		List<DZTradeTime.DZOpenClose> dzSections = dzDay.sections;

		// 处理集合竞价时间
		if (hasData(dzAuction)) {
			long begin = DateTimeUtils.getTime(dzAuction.open, TARGET_PATTERN);
			long end = DateTimeUtils.getTime(dzAuction.close, TARGET_PATTERN);
			begin = (begin - currentTime) / 1000;
			end = (end - currentTime) / 1000;
			callAuction = new CallAuction(begin, end);
			auction = copy(dzAuction);
			openTime = begin;
		}

		// 处理各时间段节点
		if (dzSections != null && dzSections.size() > 0) {
			int len = dzSections.size();
			ocTimeList.clear();
			sections = new ArrayList<CallAuctionStr>(len);
			if (hasData(dzDay.pre_market)) {
				ocTimeList.add(createOCTime(currentTime, dzDay.pre_market));
			}
			for (DZTradeTime.DZOpenClose dzOpenClose : dzSections) {
				sections.add(copy(dzOpenClose));
				ocTimeList.add(createOCTime(currentTime, dzOpenClose));
			}
			if (hasData(dzDay.after_market)) {
				ocTimeList.add(createOCTime(currentTime, dzDay.after_market));
			}
		}

		// Each period becomes null when its open or close is missing.
		prevMarket = copy(dzDay.pre_market);
		postMarket = copy(dzDay.after_market);
		closeAuction = copy(dzDay.close_auction);
		waitOpen = copy(dzDay.wait_open);
		midDay = copy(dzDay.mid_day);
	}

	/**
	 * Returns null for any index outside the list, including the -1 produced when the match in
	 * getCurrentTradeDay is the first entry.
	 */
	private String getTradeDayBy(int position) {
		String tradeDay = null;
		try {
			tradeDay = tradeTimeList.get(position);
		} catch (Exception e) {
		}
		return tradeDay;
	}

	/**
	 * <p>获取当前交易日期</p>
	 */
	public String getCurrentTradeDay(String currentServerTime) {

		// 已经被赋值了，直接返回
		if (!TextUtils.isEmpty(day)) {
			return day;
		}

		// Without a stored day the result comes from tradeTimeList. A single entry is returned as
		// is. A missing server time with two or more entries returns the second. Otherwise the
		// consecutive pair that brackets the current time decides.
		String startDay, endDay;
		long currentTime, startTime, endTime;
		int count;

		if (tradeTimeList != null) {
			count = tradeTimeList.size();
		} else {
			return "";
		}

		if (count == 1) {
			return tradeTimeList.get(0);
		}

		if (TextUtils.isEmpty(currentServerTime) && count >= 2) {
			return tradeTimeList.get(1);
		}

		// 默认为现在的时间
		if (TextUtils.isEmpty(currentServerTime)) {
			currentServerTime = DateTimeUtils.getUTCTime();
		}

		currentTime = DateTimeUtils.getTimeBy(currentServerTime, DateTimeUtils.getLongUTCTime());

		long c2 = DateTimeUtils.getMinute(currentServerTime);
		// Seconds to minutes, e.g. 33300 s becomes 555, compared with the minute value c2.
		long openTimeH = openTime / 60;
		String tradeDay = null;
		for (int i = 0, size = count - 1; i < size; i++) {
			int next = i + 1;
			startDay = tradeTimeList.get(i);
			endDay = tradeTimeList.get(next);

			startTime = DateTimeUtils.getTime(DateTimeUtils.getDayByServerTime(startDay));
			endTime = DateTimeUtils.getTime(DateTimeUtils.getDayByServerTime(endDay));

			// Start is inclusive and end exclusive, so a time exactly at the next entry's day
			// start falls into the following pair.
			if (currentTime >= startTime && currentTime < endTime) {
				tradeDay = tradeTimeList.get(i);

				// 没有夜盘的市场在开市前仍取前一个交易日
				if (!hasNightPlate() && openTimeH > c2) {
					// When i is 0 this yields null, and the method falls through to the fallback
					// below.
					tradeDay = getTradeDayBy(i - 1);
				}

				break;
			}
		}

		if (!TextUtils.isEmpty(tradeDay)) {
			return tradeDay;
		}

		int len = tradeTimeList.size();
		// With no bracketing pair, four or more entries return the third from last, e.g. index 2
		// of 5 entries.
		if (len >= 4) {
			return tradeTimeList.get(len - 3);
		}

		return "";
	}

	/**
	 * <p>获取交易图表需要画多少分钟线</p>
	 *
	 * @return 画图表分钟线的总数
	 */
	@Override
	public final int getLineCount() {
		// Sums whole minutes per section: a 09:30:00–11:30:00 section adds 120, and a section
		// missing its open or close adds 0.
		if (sections != null && sections.size() > 0) {
			int count = 0;
			for (CallAuctionStr callAuction : sections) {
				count += getCountBy(callAuction);
			}

			return count;
		}
		return 0;
	}

	/**
	 * <p>获取下一个交易日期</p>
	 */
	public String getNextTradeDay(String currentServerTime) {
		// 已经被赋值了，直接返回
		if (!TextUtils.isEmpty(nextTradeDay)) {
			return nextTradeDay;
		}

		String currentTradeDay = getCurrentTradeDay(currentServerTime);

		if (TextUtils.isEmpty(currentTradeDay) || tradeTimeList.size() <= 0) {
			return currentTradeDay;
		}

		// Returns the entry after the current day; if the current day is last or absent, the
		// current day itself is returned.
		int len = tradeTimeList.size();
		for (int i = 0; i < len; i++) {
			String d = tradeTimeList.get(i);

			if (currentTradeDay.equals(d)) {
				i++;
				return i < len ? tradeTimeList.get(i) : currentTradeDay;
			}
		}

		return currentTradeDay;
	}

	@Override
	public int getOtherClose(int startMin) {
		// Indexes past the end are clamped to the last segment; with no segments a fixed default
		// is returned. getOtherOpen follows the same rule.
		if (ocTimeList != null && ocTimeList.size() > 0) {
			int len = ocTimeList.size();
			if (startMin >= len) {
				startMin = len - 1;
			}
			return ocTimeList.get(startMin).close;
		}
		return 420;
	}

	@Override
	public int getOtherOpen(int startMin) {
		if (ocTimeList != null && ocTimeList.size() > 0) {
			int len = ocTimeList.size();
			if (startMin >= len) {
				startMin = len - 1;
			}
			return ocTimeList.get(startMin).open;
		}
		return 90;
	}

	/**
	 * <p>判断当前时间是否处于前一交易日的收盘时间与后一交易日开盘时间之间</p>
	 *
	 * @param currentServerTime 当前服务器时间
	 */
	public boolean isBetweenTwoTradeDay(String currentServerTime) {
		String c = getCurrentTradeDay(currentServerTime);
		String n = getNextTradeDay(currentServerTime);

		long c1 = DateTimeUtils.getTime(c);
		long n1 = DateTimeUtils.getTime(n);
		long t = DateTimeUtils.getTime(currentServerTime);
		// True from 24 h after the current trade day's start until the next trade day's start,
		// e.g. a Friday current day and a Monday next day make Saturday and Sunday times true.
		long oneDay = 1000 * 60 * 60 * 24;
		return t >= c1 + oneDay && t < n1;
	}

	/**
	 * <p>判断是否是交易时间</p>
	 *
	 * @param currentTime <p>当前时间，为0时取现在的时间</p>
	 */
	public boolean isTradeTime(long currentTime) {

		// Compares a millisecond time with each section's absolute open and close, both ends
		// inclusive; with no sections the result is false.
		if (sections != null && sections.size() > 0) {
			if (currentTime == 0) {
				currentTime = DateTimeUtils.getLongUTCTime();
			}

			long begin, end;
			for (CallAuctionStr callAuction : sections) {
				begin = DateTimeUtils.getTime(callAuction.getOpen(), TARGET_PATTERN);
				end = DateTimeUtils.getTime(callAuction.getClose(), TARGET_PATTERN);

				if (currentTime >= begin && currentTime <= end) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toJsonString() {
		// Writes keys matching the @SerializedName names plus nextTradeDay; the string-form
		// periods (auction, sections, prevMarket and the rest) are not written.
		HttpContentParams contentParams = new HttpContentParams();
		contentParams.put("type", type);
		contentParams.put("bigmarket", bigMarket);
		contentParams.put("market", market);
		contentParams.put("symboltype", symbolType);
		contentParams.put("timezone", timeZone);
		contentParams.put("opentime", openTime);
		contentParams.put("showvolumeunit", showVolumeUnit);
		contentParams.put("marketname", marketName);
		contentParams.put("calctype", calcType);
		contentParams.put("servertime", serverTime);
		contentParams.put("tradeday", day);
		contentParams.put("nextTradeDay", nextTradeDay);

		// The callauction key is omitted when no auction data was copied.
		if (callAuction != null) {
			HttpContentParams temp = new HttpContentParams();
			temp.put("begin", callAuction.begin);
			temp.put("end", callAuction.end);
			contentParams.put("callauction", temp.get());
		}

		JSONArray tradetimeArray = new JSONArray();
		JSONArray ocTimeArray = new JSONArray();
		contentParams.put("tradetime", tradetimeArray);
		contentParams.put("openclosetime", ocTimeArray);

		for (String item : tradeTimeList) {
			tradetimeArray.put(item);
		}

		for (OCTime oc : ocTimeList) {
			HttpContentParams tempOC = new HttpContentParams();
			tempOC.put("open", oc.open);
			tempOC.put("close", oc.close);
			ocTimeArray.put(tempOC.get());
		}

		return contentParams.get().toString();
	}

	@NotNull
    @Override
    public String toString() {
	    return "market:" + market + ", tradeDay:" + day;
    }

	private int getCountBy(CallAuctionStr callAuction) {
		int count = 0;
		if (callAuction != null && !TextUtils.isEmpty(callAuction.getOpen()) && !TextUtils.isEmpty(callAuction.getClose())) {
			long start = DateTimeUtils.getTime(callAuction.getOpen(), TARGET_PATTERN);
			long end = DateTimeUtils.getTime(callAuction.getClose(), TARGET_PATTERN);
			count = (int) ((end - start) / 60 / 1000);
		}
		return count;
	}

	/**
	 * Minutes from the trade day's midnight; a segment opening at 21:00 on the previous calendar
	 * day gives -180.
	 */
	private OCTime createOCTime(long currentTime, DZTradeTime.DZOpenClose dzOpenClose) {
		long sTime = DateTimeUtils.getTime(dzOpenClose.open, TARGET_PATTERN);
		long eTime = DateTimeUtils.getTime(dzOpenClose.close, TARGET_PATTERN);

		int oCIndex = (int) ((sTime - currentTime) / 60 / 1000);
		int cCIndex = (int) ((eTime - currentTime) / 60 / 1000);
		return new OCTime(oCIndex, cCIndex);
	}

	private CallAuctionStr copy(DZTradeTime.DZOpenClose dzOpenClose) {
		if (hasData(dzOpenClose)) {
			CallAuctionStr callAuctionStr = new CallAuctionStr(dzOpenClose.open,
					dzOpenClose.close);
			return callAuctionStr;
		}
		return null;
	}

	/**
	 * Replaces the whole trade-day list, converting each compact day to TARGET_PATTERN, and marks
	 * trade days as fetched; getCurrentTradeDay consults this list only while day is empty.
	 */
	public void copy(List<String> daysList) {
		isFinishGettingTradeDay = true;

		tradeTimeList.clear();
		for (String day : daysList) {
			tradeTimeList.add(DateTimeUtils.formatDate(day, DEF_PATTERN, TARGET_PATTERN));
		}
	}

	private void clear(List list) {
		if (list != null) {
			list.clear();
		}
	}

	/**
	 * 是否有数据
	 */
	private boolean hasData(DZTradeTime.DZOpenClose dzData) {
		return dzData != null && !TextUtils.isEmpty(dzData.close) && !TextUtils.isEmpty(dzData.open);
	}

	@Override
	public int findNightPlateFirstOpen() {
		return getOtherOpen(0);
	}

	@Override
	public int getFirstClose() {
		return getOtherClose(0);
	}

	@Override
	public int getFirstOpen() {
		return getOtherOpen(0);
	}

	@Override
	public int getLastClose() {
		// Index 10 is clamped, so with 4 segments this reads index 3; getLastOpen does the same.
		return getOtherClose(10);
	}

	@Override
	public int getLastOpen() {
		return getOtherOpen(10);
	}

	@Override
	public IOCTime findOCTimeBy(int line) {
		// Returns the segment at that index, or null when the index is out of range or there are
		// no segments.
		if (ocTimeList != null && ocTimeList.size() > 0) {
			int len = ocTimeList.size();
			if (line < len && line >= 0) {
				for (int i = 0; i < len; i++) {
					if (i == line) {
						return ocTimeList.get(i);
					}
				}
			}
		}
		return null;
	}

	@Override
	public IOCTime findOCTimeBy(long time) {
		// Returns the first segment whose open and close, in minutes from midnight, contain time
		// inclusively; null if none does.
		if (ocTimeList != null && ocTimeList.size() > 0) {
			for (OCTime item : ocTimeList) {
				if (time >= item.open && time <= item.close) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public IOCTime findOCTimeBy(long now, long serverTime) {
		if (ocTimeList != null && ocTimeList.size() > 0) {
			for (OCTime item : ocTimeList) {
				// Same match as the single-time overload, with both bounds shifted by serverTime.
				if (now >= item.open + serverTime && now <= item.close + serverTime) {
					return item;
				}
			}
		}
		return null;
	}


	@Override
	public int getOCTimeCount() {
		return ocTimeList != null ? ocTimeList.size() : 0;
	}

	@Override
	public boolean hasNightPlate() {
		// True when the first segment opens at least 480 minutes before the trade day's midnight;
		// with no segments getOtherOpen returns 90, so the result is false.
		return findNightPlateFirstOpen() <= -480;
	}

	public boolean inNightPlateTime(long millisecond) {
		long big = openTime / 60 + 1440;
		return millisecond >= big && millisecond <= 1440;
	}

	/**
	 * True before copy(DZTradeTime) has built segments, or when the copied day had no sections.
	 */
	public boolean noTradeTimeData() {
		return ocTimeList == null || ocTimeList.size() == 0;
	}
}
