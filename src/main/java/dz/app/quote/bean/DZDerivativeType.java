/*
 * Describes which derivative kinds exist: warrant and CBBC counts in a nested object, plus lists
 * of futures and options, each left null when the server omitted it. The outer hasData defers to
 * the nested one for warrants.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 查询衍生品类别
 */
public class DZDerivativeType extends DZBaseBean
{
	/** 窝轮/CBBC类型 */
	public static final class DZDerivativeWarrantCBBCType extends DZBaseBean
	{
		/** 窝轮数量 */
		public int all_count;
		
		/** 认购/涡轮数量 */
		public int call_put_count;
		
		/** 牛证/熊证 */
		public int bull_bear_count;

		@Override
		public boolean hasData()
		{
			// Only the call/put and bull/bear counts decide this, so all_count 5 with both other
			// counts 0 gives false.
			return call_put_count > 0 || bull_bear_count > 0;
		}
		
		@NonNull
		@Override
		public String toString()
		{
			return "[" + all_count + "," + call_put_count + "," + bull_bear_count + "]";
		}
	}
	
	/** 窝轮,null表示服务端没有该字段 */
	public DZDerivativeWarrantCBBCType warrants;
	
	/** 期货,null表示服务端没有该字段 */
	public List<String> futures;
	
	/** 期权,null表示服务端没有该字段 */
	public List<String> options;

	@Override
	public boolean hasData()
	{
		// Any one source is enough: with null warrants and a single future string, this still
		// yields true.
		return (warrants != null && warrants.hasData())
				|| (futures != null && futures.size() > 0)
				|| (options != null && options.size() > 0);
	}
	
	@NonNull
	@Override
	public String toString()
	{
		return "[" + warrants + "," + futures + "," + options + "]";
	}
}
