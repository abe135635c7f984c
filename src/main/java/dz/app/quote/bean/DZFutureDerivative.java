/*
 * Groups futures contracts under one futures name, given in two language forms, with the contracts
 * held as a symbol list; toString prints both names and the list.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 期货衍生品
 */
public class DZFutureDerivative extends DZBaseBean
{
	/** 期货合约月份，以期货名称进行分类展示 */
	public String name;
	
	/** 期货合约月份，以期货名称进行分类展示 */
	public String tr_name;
	
	/** 期货合约的所有相关内容 */
	public List<DZSymbol> symbols;

	@NonNull
	@Override
	public String toString()
	{
		return "[" + name + "," + tr_name + ", symbols=" + symbols + "]";
	}
}
