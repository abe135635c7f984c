/*
 * Holds the kline series for one security, newest bar first. Each bar gives prices, volume,
 * amount, average, hold, turnover and circulating capital, and hasData checks that the series is
 * non-empty.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 趋势图
 */
public class DZQuoteKline extends DZBaseBean 
{
	/** K线数据 */
	public static class DZQuoteKlineItem extends DZBaseBean
	{
		/** 时间（K线进度） */
		public String time;
		
		/** 交易日 */
		public String trade_day;
		
		/** 开盘价格 */
		public double open;
		
		/** 最高价格 */
		public double high;
		
		/** 最低价格 */
		public double low;
		
		/** 收盘价格 */
		public double close;
		
		/** 该时段（K线）成交量 */
		public double volume;
		
		/** 该时段（K线）成交额 */
		public double amount;
		
		/** 该时段（K线）均价 */
		public double avg;
		
		/** 该时段（K线）持仓量，如果不是期货，则返回默认值-1 */
		public double hold;
		
		/** 换手率 */
		public double trade_rate;
		
		/** 流通股本 */
		public double circ_capital;
		
		@NonNull
		@Override
		public String toString()
		{
			// Prints only time, open, high, close, volume and amount; low, avg, hold and the
			// remaining fields are left out of the log text.
			return "[" + time + "," + open + "," + high + "," + close + "," + volume + "," + amount + "]";
		}
	}
	
	/** 市场id */
	public int market_id;//-1表示不是指定的市场
	
	/** 证券代码 */
	public String code;
	
	/** K线数据,最新的在最前面 */
	public List<DZQuoteKlineItem> dataList;
	
	@Override
	public boolean hasData()
	{
		// A null dataList and an empty dataList both mean no data.
		return dataList != null && dataList.size() > 0;
	}
	
	@NonNull
	@Override
	public String toString()
	{
		return "[" + market_id + ", " + code + ", dataList=" + dataList + "]";
	}
}
