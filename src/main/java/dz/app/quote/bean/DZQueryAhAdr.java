/*
 * Answers a cross-listing lookup in one of three directions, named by the request-type constants,
 * and fills up to three quote records. HK extends A with ADR conversion figures, and ADR adds
 * nothing to HK. hasData and toString look at the type string and at all three records.
 */
package dz.app.quote.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

/** 
 * 查询AH/AHH/AHHA股（重点修正港股和A股组成的AH或者HA股代码对应的股票代码的ADR信息）
 */
public class DZQueryAhAdr extends DZBaseBean 
{
	public static final String REQ_TYPE_A = "a";//由A股推出对应港股和ADR信息
	public static final String REQ_TYPE_HK = "hk";//由港股推出A股和ADR信息
	public static final String REQ_TYPE_ADR = "adr";//由ADR推出A股和港股信息
	/** A股行情数据 */
	public static class A
	{
		/** 市场id */
		public int market_id;
		
		/** 证券代码 */
		public String code;
		
		/** 最新价格 */
		public double now;
		
		/** 昨收 */
		public double prev_close;
		
		/** 
		 * H/A股折溢价率：<p>
		 * (港股价格 * 人民币对港币即时汇率 / A股价格 - 1) * 100
		 * <P>请参考GetKLine返回的AHList字段的含义
		 * */
		public double haPremiumRate;
		
		/** 人民币对港币实时汇率 */
		
		public double cnyToHKD;
		
		/** 价格小数点 */
		public int dec;
		
		@NonNull
		@Override
		public String toString()
		{
			return "[" + market_id + "," + code + "," + now + "," + prev_close + "," + haPremiumRate + "," + cnyToHKD + "]";
		}
	}
	/**
	 * Inherits every A-share field, so toString chains the parent's text, a slash, and the three
	 * ADR figures.
	 */
	public static class HK extends A{
		//ADR换算比率
		public double adrExchangeRate;
		//ADR换算价格
		public double adrExchangePrice;
		//美元对港币汇率
		public double usdToHKD;
		@NonNull
		@Override
		public String toString()
		{
			return super.toString() + "/[" + adrExchangeRate + "," + adrExchangePrice + "," + usdToHKD + "]";
		}
	}
	/**
	 * Adds no fields, so an ADR record carries exactly the HK field set under its own type.
	 */
	public static class ADR extends HK{

	}
	/** 请求类型 */
	public String reqType;
	
	public A a;
	public HK hk;
	public ADR adr;

	@Override
	public boolean hasData()
	{
		// A non-empty reqType alone makes this true, even when a, hk and adr are all null.
		return !TextUtils.isEmpty(reqType) || a != null || hk != null || adr != null;
	}

	@NonNull
	@Override
	public String toString()
	{
		return "reqType=" + reqType + ", a=" + a + ", hk=" + hk + ", adr=" + adr;
	}
}
