/*
 * Holds warrant screening state (paging, sort, range filters, publisher, type, leverage and expiry
 * choices) and builds a DZQueryWarrantCBBCReq from it. Setters and the two copy methods fill the
 * fields. getNewData then reads them, turning each low/high pair into a range through getCondition
 * or leaving it null. The leverage and expiry setters translate option indices into protocol codes
 * through fill before storing them.
 */
package com.velvono.quote;

import com.velvono.quote.entity.ViewSimpleStock;
import com.velvono.util.ListUtils;

import dz.app.quote.DZRequest;
import dz.app.quote.model.DZQueryWarrantCBBCReq;

import java.io.Serializable;

public final class WarrantParameter implements Serializable{

	/**
	 * Underlying stock. When it is set and conditions are not cleared, getNewData sends its market
	 * id and code; otherwise the request carries no stock.
	 */
	private ViewSimpleStock stock = null;
	
	//设置要返回数据的位置
	private int beginPos = 0;
	
	//设置要返回数据的个数
	private int count = 40;
	
	//排序字段
	private int sortType = 2;
	
	//排序字段
	private int sortType2 = 2;
	
	//排序方式 （升序/降序）
	private int desc = 1;
	
	//行权价 Double.NaN为不限制
	private double strikePriceLow = Double.NaN;
	private double strikePriceHigh = Double.NaN;
	
	//在价格中比例 Double.NaN为不限制
	private double warrantInMarketPerLow = Double.NaN;
	private double warrantInMarketPerHigh = Double.NaN;
	
	//收回比率 Double.NaN为不限制
	private double subscriptionRateLow = Double.NaN;
	private double subscriptionRateHigh = Double.NaN;
	
	//溢价比率 Double.NaN为不限制
	private double premiumLow = Double.NaN;
	private double premiumHigh = Double.NaN;
	
	//回收摊薄比率 Double.NaN为不限制
	private double recyclingLow = Double.NaN;
	private double recyclingHigh = Double.NaN;
	
	//隐含波动率 Double.NaN为不限制
	private double amplitudeExplicateLow = Double.NaN;
	private double amplitudeExplicateHigh = Double.NaN;
	
	//发行商
	private String[] publisher = null;
	
	//杠杆比（单选）
	private int[] leverageRatios;
	
	//期限 是到期日离筛选条件的选项
	private int[] endDates;
	
	//类型（买）
	public static final int TYPE_BUY = 1;
	//类型（牛）
	public static final int TYPE_BULL = 3;
	//类型（熊）
	public static final int TYPE_BEAR = 4;
	//类型（买/卖/牛/熊）
	public static final int TYPE_AREA = 5;
	//牛熊
	public static final int TYPE_BULL_BEAR = 7;
	//认沽认购证
	public static final int TYPE_CALL_PUT = 6;
	//卖
	public static final int TYPE_SELL = 2;
	
	/**
	 * Selected type codes from the TYPE_ constants. Null or a lone 0 makes getNewData replace this
	 * field with buy, sell, bull, bear and area.
	 */
	private int[] types;
	
	//杠杆比（10倍以上）
	public static final int LEVERAGE_RATIO_10B = 4;
	
	//杠杆比（5-10倍）
	public static final int LEVERAGE_RATIO_5B_10B = 3;
	
	//杠杆比（1-5倍）
	public static final int LEVERAGE_RATIO_1B_5B = 2;
	
	//杠杆比（1倍以下） 
	public static final int LEVERAGE_RATIO_1B = 1;
	
	//全部
	public static final int LEVERAGE_RATIO_DEF = 5;
	
	
	//到期时间（3个月以内）
	public static final int ENDDATE_3M = 2;
	
	//到期时间（3个月 - 6个月）
	public static final int ENDDATE_3M_6M = 3;
	
	//到期时间（6个月 - 12个月）
	public static final int ENDDATE_6M_12M = 4;
	
	//到期时间（12个月以上）
	public static final int ENDDATE_12M = 5;
	
	//到期日（不限）
	public static final int ENDDATE_ALL = 1;
	
	//把选中的选项下标换成对应的值；未选或只选第一项时返回默认值
	private int[] fill(int[] source, int[] values, int defValue){
		// A null, empty or lone-zero selection yields just the default, e.g. setEndDate(new
		// int[]{0}) stores {ENDDATE_ALL}.
		if(source == null || source.length == 0
				|| (source.length == 1 && source[0] == 0)){
			return new int[]{defValue};
		}
		// Each index must lie inside values or this throws ArrayIndexOutOfBoundsException. For
		// example, end-date indices {1,3} become {ENDDATE_3M, ENDDATE_6M_12M} = {2,4}, with order
		// and duplicates kept.
		int[] result = new int[source.length];
		int index = 0;
		for(int item : source){
			result[index++] = values[item];
		}
		return result;
	}
	
	private DZQueryWarrantCBBCReq.DZWarrantLowHighParams getCondition(double low, double high, boolean isPer){
		// A range is sent only when both bounds are set; a single NaN bound drops the whole filter
		// by returning null.
		if(Double.isNaN(low) || Double.isNaN(high)){
			return null;
		}
		
		DZQueryWarrantCBBCReq.DZWarrantLowHighParams result = new DZQueryWarrantCBBCReq.DZWarrantLowHighParams();
		// Percent inputs are scaled to fractions, so a range of 5 to 20 is sent as 0.05 to 0.2.
		result.high = isPer ? high / 100 : high;
		result.low = isPer ? low / 100 : low;
		
		return result;
	}

	/**
	 * Copies every range filter and the leverage choice. The array is shared by reference, so
	 * changing its elements later shows in both objects.
	 */
	public void copyMoreCondition(WarrantParameter other){
		if(other == null) return;
        this.leverageRatios = other.leverageRatios;
		this.strikePriceLow = other.strikePriceLow;
		this.strikePriceHigh = other.strikePriceHigh;
		this.warrantInMarketPerLow  = other.warrantInMarketPerLow;
		this.warrantInMarketPerHigh = other.warrantInMarketPerHigh;
		this.subscriptionRateLow    = other.subscriptionRateLow;
		this.subscriptionRateHigh   = other.subscriptionRateHigh;
		this.premiumLow  = other.premiumLow;
		this.premiumHigh = other.premiumHigh;
		this.recyclingLow  = other.recyclingLow;
		this.recyclingHigh = other.recyclingHigh;
		this.amplitudeExplicateLow  = other.amplitudeExplicateLow;
		this.amplitudeExplicateHigh = other.amplitudeExplicateHigh;
	}
	/**
	 * Copies the type, publisher and expiry selections, sharing the arrays; paging, sort and stock
	 * stay unchanged.
	 */
	public void copyOtherCondition(WarrantParameter other){
		if(other == null) return;
		types = other.types;
		publisher = other.publisher;
		endDates = other.endDates;
	}
	
	public DZQueryWarrantCBBCReq getNewData(String login, String hashedPassword, boolean isClearCondition){
		DZQueryWarrantCBBCReq.DZWarrantParams params = new DZQueryWarrantCBBCReq.DZWarrantParams();
		DZRequest.DZStockParams stocks = null;
		// The clearing branch sends all five types with no ranges or publisher, leaves stocks null
		// and leaves leverage_ratio and end_date unset. The stored fields are not touched.
		if(isClearCondition){
			params.publisher_name = null;
			params.amplitude_explicate = null;
			params.premium = null;
			params.strike_price = null;
			params.recycling = null;
			params.subscription_rate = null;
			params.warrant_in_market_per = null;
			params.type = new int[]{TYPE_BUY,TYPE_SELL,TYPE_BULL, TYPE_BEAR,TYPE_AREA};
		}else{
			if(stock != null){
				stocks = new DZRequest.DZStockParams(stock.getMarketId(), stock.getCode());
			}

			// The default is written back into the field, so after one call types no longer holds
			// null or the lone 0.
			if(types == null || (types.length == 1 && types[0] == 0))
				types = new int[]{TYPE_BUY,TYPE_SELL,TYPE_BULL, TYPE_BEAR,TYPE_AREA};
			
			params.type = types;
			params.publisher_name = ListUtils.toList(publisher);
			params.leverage_ratio = leverageRatios;
			params.end_date = endDates;
			// Implied volatility, premium and in-market percentage are divided by 100; strike
			// price, recycling and subscription rate are sent unscaled.
			params.amplitude_explicate = getCondition(amplitudeExplicateLow, amplitudeExplicateHigh, true);
			params.premium = getCondition(premiumLow, premiumHigh, true);
			params.strike_price = getCondition(strikePriceLow, strikePriceHigh, false);
			params.recycling = getCondition(recyclingLow, recyclingHigh, false);
			params.subscription_rate = getCondition(subscriptionRateLow, subscriptionRateHigh, false);
			params.warrant_in_market_per = getCondition(warrantInMarketPerLow, warrantInMarketPerHigh, true);
		}
		
		// Paging and sort apply in both branches, asking for count rows starting at beginPos, 40
		// rows from 0 by default.
		params.begin = beginPos;
		params.count = count;
		
		// sortType is mapped through Fields.HELPER to the request's sort field.
		params.sort_field = Fields.HELPER.getSortFieldBy(sortType);
		params.desc = desc;
		
		return new DZQueryWarrantCBBCReq(login, hashedPassword, Fields.HELPER.getSNAPSHOTS_WARRANT_CBBC(), stocks, params);
	}

	public void setAmplitudeExplicate(double amplitudeExplicateLow, double amplitudeExplicateHigh) {
		this.amplitudeExplicateLow = amplitudeExplicateLow;
		this.amplitudeExplicateHigh = amplitudeExplicateHigh;
	}
	public void setPremium(double premiumLow, double premiumHigh) {
		this.premiumLow = premiumLow;
		this.premiumHigh = premiumHigh;
	}
	public void setPublisher(String[] publisher) {
		// A single "全部" entry is treated as no publisher filter and stored as null. Any other
		// array, including one with "全部" among several entries, is kept as given.
		if(publisher != null && publisher.length > 0
				&& publisher.length == 1 && "全部".equals(publisher[0])){
			this.publisher = null;
		}else{
			this.publisher = publisher;
		}		
	}
	public void setRecycling(double recyclingLow, double recyclingHigh) {
		this.recyclingLow = recyclingLow;
		this.recyclingHigh = recyclingHigh;
	}
	public void setStrikePrice(double strikePriceLow, double strikePriceHigh) {
		this.strikePriceLow = strikePriceLow;
		this.strikePriceHigh = strikePriceHigh;
	}
	public void setSubscriptionRate(double subscriptionRateLow, double subscriptionRateHigh) {
		this.subscriptionRateLow = subscriptionRateLow;
		this.subscriptionRateHigh = subscriptionRateHigh;
	}
	public void setWarrantInMarketPer(double warrantInMarketPerLow,double warrantInMarketPerHigh) {
		this.warrantInMarketPerLow = warrantInMarketPerLow;
		this.warrantInMarketPerHigh = warrantInMarketPerHigh;
	}
	public int getDesc() {
		return desc;
	}
	public int[] getLeverageRatio() {
		return leverageRatios;
	}
	public String[] getPublisher() {
		return publisher;
	}
	public int getSortType() {
		return sortType;
	}
	public int getSortType2() {
		return sortType2;
	}
	public ViewSimpleStock getStock() {
		return stock;
	}
	public void setBeginPos(int beginPos) {
		this.beginPos = beginPos;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setDesc(int desc) {
		this.desc = desc;
	}
	/**
	 * Converts option indices 0 to 4 into expiry codes, where index 0 means no limit.
	 */
	public void setEndDate(int[] val) {
		this.endDates = fill(val, new int[]{ENDDATE_ALL,ENDDATE_3M,ENDDATE_3M_6M,ENDDATE_6M_12M,ENDDATE_12M}, ENDDATE_ALL);
	}
	/**
	 * Option indices 0 to 4 map to all, under 1x, 1-5x, 5-10x and over 10x.
	 */
	public void setLeverageRatio(int[] val) {
		this.leverageRatios = fill(val, new int[]{LEVERAGE_RATIO_DEF,LEVERAGE_RATIO_1B,LEVERAGE_RATIO_1B_5B,LEVERAGE_RATIO_5B_10B,LEVERAGE_RATIO_10B}, LEVERAGE_RATIO_DEF);
	}
	public void setSortType(int val) {
		this.sortType = val;
	}
	public void setSortType2(int val) {
		this.sortType2 = val;
	}
	public void setStock(ViewSimpleStock stock) {
		this.stock = stock;
	}
	/**
	 * Stored as given; defaulting to all types happens later, in getNewData.
	 */
	public void setTypes(int[] types) {
		this.types = types;
	}
}
