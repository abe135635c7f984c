/*
 * Carries broker holding-ratio rows for one calculation day, each row naming a stock, a broker and
 * its ratio. hasData reports whether the row list is non-empty.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 券商持仓占比数据
 */
public class DZBrokerHoldingRate extends DZBaseBean
{
	/** 持仓占比 */
	public static class DZHoldingRate extends DZBaseBean
	{
		/** 股票代码 */
		public String stk_code;
		
		/** 券商ID */
		public int bid;
		
		/** 券商名字 */
		public String name;
		
		/** 持股数量 */
		public double share_holding;
		
		/** 持股比率(以0.01为1%) */
		public double share_holding_ratio;
		
		@NonNull
		@Override
		public String toString()
		{
			return "[" + bid + "," + name + "," + share_holding_ratio + "]";
		}
	}
	
	/** 计算时间（yyyy-MM-dd） */
	public String calcDay;
	
	/** 持仓占比数据 */
	public List<DZHoldingRate> dataList;
	
	@Override
	public boolean hasData()
	{
		// A null list and an empty list are treated alike, so after hasData returns true a caller
		// can iterate dataList without a null check.
		return dataList != null && dataList.size() > 0;
	}
	
	@NonNull
	@Override
	public String toString()
	{
		return "[" + calcDay + ", list=" + dataList + "]";
	}
}
