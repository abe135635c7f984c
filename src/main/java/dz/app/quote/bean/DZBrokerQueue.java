/*
 * Holds the buy and sell broker queues for one security, each entry pairing a level with a seat
 * number. hasData is true when either queue holds at least one entry.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 股票经纪队列
 */
public class DZBrokerQueue extends DZBaseBean
{
	/** 单个经纪人 */
	public static class DZBroker extends DZBaseBean
	{
		/** 档位登记 */
		public int level;
		
		/** 席位 */
		public int broker_seat;
		
		@NonNull
		@Override
		public String toString()
		{
			// Example: level 2 with seat 1234 prints as "[2, 1234]".
			return "[" + level + ", " + broker_seat + "]";
		}
	}
	
	/** 市场id */
	public int market_id;
	
	/** 证券代码 */
	public String code;
	
	/** 买入经纪人队列 */
	public List<DZBroker> buys;
	
	/** 卖出经纪人队列 */
	public List<DZBroker> sells;

	@Override
	public boolean hasData()
	{
		return (buys != null && buys.size() > 0) || (sells != null && sells.size() > 0);
	}
	
	@NonNull
	@Override
	public String toString()
	{
		return "[" + market_id + ", " + code + ", buys=" + buys + ", sells=" + sells + "]";
	}
}
