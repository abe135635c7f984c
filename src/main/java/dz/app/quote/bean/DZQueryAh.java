/*
 * Holds an AH comparison result: the exchange market and code, a total count, a CNY-to-HKD rate,
 * and lists of A-share, HK and AH rows, where the AH rows carry only a premium rate. The rate
 * starts as NaN, so an unset rate can be told apart from zero, and it must be tested with
 * Double.isNaN.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/** 
 * 查询AH/AHH/AHHA股（重点修正港股和A股组成的AH或者HA股代码对应的股票代码的ADR信息）
 */
public class DZQueryAh extends DZBaseBean 
{
	/** AH数据行数据 */
	public static class DZAh extends DZBaseBean
	{
		/** H/A股折溢价率 */
		public double ha_premium_rate;
	}
	
	/** 实际交易市场信息 */
	public int exchangeMarket;
	
	/** 实际交易市场代码 */
	public String exchangeCode;
	
	public int totalCount;
	
	/** 
	 * 人民币对港币实时汇率。
	 */
	public double cny_to_hkd = Double.NaN;

	/** 
	 * 同时包含A/H/AH和HA。
	 * <p>（如果是A股子市场，GetKline、GetMinute以及TechIndex_*Merge结构中的！ahListItem有效） 
	 * */
	public List<DZAh> dataListAH;
	
	/** 来自A股市场的数据（如果是A股子市场，GetKline、GetMinute以及TechIndex_*Merge结构中的！hk/ahList有效） */
	public List<DZQuoteSnapshots> dataListA;
	
	/** 来自港股市场的数据（如果是港股子市场，GetKline、GetMinute以及TechIndex_*Merge结构中的!ah/aList有效） */
	public List<DZQuoteSnapshots> dataListHK;
	
	@NonNull
	@Override
	public String toString()
	{
		// Prints the lists in a, hk, ah order rather than declaration order; a null list shows as
		// "null".
		return "[" + this.exchangeMarket + ", " + this.exchangeCode 
				+ "," + totalCount
				+ ", a=" + dataListA
				+ ", hk=" + dataListHK
				+ ", ah=" + dataListAH + "]";
	}
}
