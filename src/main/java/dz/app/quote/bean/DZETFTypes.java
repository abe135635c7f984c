/*
 * Groups ETF filter dictionaries for type, publisher, invest area, invest direction and asset
 * type. Each dictionary is a list of items holding a code and two names, and hasData and toString
 * report on these lists.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 查询ETF类表数据
 */
public class DZETFTypes extends DZBaseBean
{
	/** ETF类别 */
	public static class DZETFItem extends DZBaseBean
	{
		/** 代码 */
		public String code;
		
		/** 简体名称 */
		public String name_si;
		
		/** 繁体名称 */
		public String name_tr;

		@NonNull
		@Override
		public String toString()
		{
			return "[" + code + "," + name_si + "," + name_tr + "]";
		}
	}
	
	/** ETF类别 */
	public List<DZETFItem> typeList;
	
	/** ETF发行商 */
	public List<DZETFItem> publisherList;
	
	/** ETF投资地区 */
	public List<DZETFItem> investAreaList;
	
	/** ETF投资方向 */
	public List<DZETFItem> investDirectionList;
	
	/** ETF投资类目 */
	public List<DZETFItem> assetTypeList;
	
	@Override
	public boolean hasData()
	{
		// True when any of typeList, publisherList, investAreaList or investDirectionList is
		// non-empty; assetTypeList does not count.
		return (typeList != null && typeList.size() > 0) || (publisherList != null && publisherList.size() > 0) 
				|| (investAreaList != null && investAreaList.size() > 0) || (investDirectionList != null && investDirectionList.size() > 0);
	}
	
	@NonNull
	@Override
	public String toString()
	{
		// The lists are separated by newlines, so the logged text spans four lines; assetTypeList
		// is not printed.
		return "[" + typeList + "\n" + publisherList + "\n" + investAreaList + "\n" + investDirectionList + "]";
	}
}
