package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

/**
 * 证券市场信息
 */
public class DZMarketInfo extends DZBaseBean
{
	/** 大市场id */
	public int big_market_id;
	
	/** 市场id */
	public int market_id;
	
	/** 市场名称(简体中文) */
	public String market_name;
	
	/** 交易时间，只有交易市场有，其余市场返回为null */
	public int trade_time_id;
	
	/** 市场工具类型：暂时请忽略
	 * 1：股票
	 * 2：债券
	 * 3：基金
	 * 5：外汇
	 * 6：期货
	 * 7：指数
	 * 9：贵金属
	 * 10：上海黄金
	 * 101：全球商品指数
	 * 102：可转债
	 * */
	public int sym_type;
	
	/** 成交额单位:1table为千元, 其余为万元 */
	public int show_volume_unit;
	
	/** 美股和部分欧股小市场/美股/港股/A股是否使用5档结算 */
	public int use_settle;
	
	public boolean isUsingSettle()
	{
		// Only the value 1 counts as settling; any other value, 0 included, means false.
		return this.use_settle == 1;
	}

	@NonNull
	@Override
	public String toString()
	{
		// sym_type, show_volume_unit and use_settle are not printed.
		return "[" + big_market_id + ", " + market_id + ", " + market_name + ", " + trade_time_id + "]";
	}
}
