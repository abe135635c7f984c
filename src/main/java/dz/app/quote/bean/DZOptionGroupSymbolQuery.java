/*
 * Returns an option chain for one group: the underlying price, the expiry and the contracts per
 * row, plus call and put lists. The list entries reuse the full snapshot fields through an empty
 * subclass, and hasData is true when either list has entries.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 查询期权期权链
 */
public class DZOptionGroupSymbolQuery extends DZBaseBean
{
	/** 按行权价-由低到高排序显示的合集 */
	public static class DZOptionGroupSymbolEx extends DZQuoteSnapshots
	{
	}
	
	/** 正股实时现价，可以等于NULL */
	public String zg_price;
	
	/** 期权分组code */
	public String code;
	
	/** 标的证券的行情类表id */
	public int market;
	
	/** 标的证券代码 */
	public String optionCode;
	
	/** 每行合约数 */
	public int keep_line;
	
	/** 行权日,期权合约字段"名称/行权日" */
	public String expire_date;
	
	/** 看涨期权 */
	public List<DZOptionGroupSymbolEx> call;
	
	/** 看跌期权 */
	public List<DZOptionGroupSymbolEx> put;

	@Override
	public boolean hasData()
	{
		return (call != null && call.size() > 0) || (put != null && put.size() > 0);
	}
	
	@NonNull
	@Override
	public String toString()
	{
		// Example: zg_price null, keep_line 2, an empty call list and a null put list print
		// "[null,2, call=[], put=null]".
		return "[" + zg_price + "," + keep_line + ", call=" + call + ", put=" + put + "]";
	}
}
