/*
 * Flat record of call and put traded volume for one option contract on an underlying given by
 * market and code; toString lists all five fields in declaration order.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

/**
 * 期权成交量
 */
public class DZOptionDealVolume extends DZBaseBean
{
	/** 标的证券的行情类表id */
	public int market;
	
	/** 标的证券代码 */
	public String code;
	
	/** 期权合约代码 */
	public String optionCode;
	
	/** 看涨成交量 */
	public long callVolume;
	
	/** 看跌成交量 */
	public long putVolume;

	@NonNull
	@Override
	public String toString()
	{
		return "[" + market + "," + code + "," + optionCode
				+ "," + callVolume + "," + putVolume + "]";
	}
}
