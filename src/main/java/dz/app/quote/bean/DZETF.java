/*
 * ETF snapshot that reuses the parent snapshot fields; toString puts the asset class and regular
 * payout before the parent's text.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

/**
 * ETF数据
 */
public class DZETF extends DZQuoteSnapshots
{
	@NonNull
	@Override
	public String toString()
	{
		return "[" + f_assets_class + "," + f_regular_pay + "]" + super.toString();
	}
}
