/*
 * One option group keyed by an expiry code, with its label in two Chinese scripts; toString prints
 * the code and both labels.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

/**
 * 期权分组
 */
public class DZOptionGroup extends DZBaseBean
{
	/** 期权行权日 */
	public String code;
	
	/** 期权行权日,简体中文 */
	public String name;
	
	/** 期权行权日,繁体中文 */
	public String tr_name;
	
	@NonNull
	@Override
	public String toString()
	{
		return "[" + code + "," + name + "," + tr_name + "]";
	}
}
