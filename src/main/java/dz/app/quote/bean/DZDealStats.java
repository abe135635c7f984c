/*
 * Carries a per-price deal breakdown for one security, each item giving total, buy and sell volume
 * at one price. hasData checks that the breakdown list is non-empty.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 股票成交统计
 */
public class DZDealStats extends DZBaseBean
{
	/** 股票成交统计表中的不同价格成交 */
	public static class DZDealStatsItem extends DZBaseBean
	{
		/** 成交价格 */
		public double price;
		
		/** 成交量 */
		public long all_vol;
		
		/** 买入成交量 */
		public long buy_vol;
		
		/** 卖出成交量 */
		public long sell_vol;

		@NonNull
		@Override
		public String toString()
		{
			// Example: price 10.5 with all_vol 300, buy_vol 200 and sell_vol 100 prints
			// "[10.5,300,200,100]".
			return "[" + price + "," + all_vol 
					+ "," + buy_vol + "," + sell_vol + "]";
		}
	}
	
	/** 证券市场ID */
	public int market_id;
	
	/** 证券代码 */
	public String code;
	
	/** 股票成交统计,按价格降序排序 */
	public List<DZDealStatsItem> deal_count;

	@Override
	public boolean hasData()
	{
		return deal_count != null && deal_count.size() > 0;
	}
	
	@NonNull
	@Override
	public String toString()
	{
		return "[" + market_id + "," + code + ", deal_count=" + deal_count + "]";
	}
}
