/*
 * Holds per-broker buy and sell volume changes over a window of days, kept as two lists of the
 * nested element type. hasData reports whether either side has entries, and toString prints both
 * lists.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 券商买入卖出数据。
 */
public class DZBrokerBuySellVolume extends DZBaseBean 
{
	/** 券商买入卖出数据元素 */
	public static class DZBrokerElement extends DZBaseBean
	{
		/** 券商id */
		public String broker;
		
		/** 变化的成交量,buy的值为正, sell的值为负 */
		public double chan_val;
		
		@NonNull
		@Override
		public String toString()
		{
			return "[" + broker + ", " + chan_val + "]";
		}
	}
	
	/** 窗口天数 */
	public int days;
	
	/** 最新的收盘数据的交易日零点的unix时间戳 */
	public long lastDate;
	
	/** 买入统计 */
	public List<DZBrokerElement> dataListBuy;
	
	/** 卖出统计 */
	public List<DZBrokerElement> dataListSell;
	
	@Override
	public boolean hasData()
	{
		// True if at least one side is non-empty; a null list and an empty list both count as no
		// data.
		return (dataListBuy != null && dataListBuy.size() > 0)
				|| (dataListSell != null && dataListSell.size() > 0);
	}
	
	@NonNull
	@Override
	public String toString()
	{
		return "[" + days + ", buy=" + dataListBuy + ", sell=" + dataListSell + "]";
	}
}
