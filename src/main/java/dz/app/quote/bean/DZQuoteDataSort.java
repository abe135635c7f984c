/*
 * Snapshot extended with rise rate, rise and amplitude for board or volatility lists; toString
 * appends these three after the parent's text, separated by "$".
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

/** 
 * 板块，波动统计数据
 */
public class DZQuoteDataSort extends DZQuoteSnapshots 
{
	/** 涨幅 */
	public double price_rise_rate;
	
	/** 涨跌 */
	public double price_rise;
	
	/** 振幅 */
	public double price_amplitude;
	
	@NonNull
	@Override
	public String toString()
	{
		return super.toString() + "$[" + price_rise_rate + ", " + price_rise + ", " + price_amplitude + "]";
	}
}
