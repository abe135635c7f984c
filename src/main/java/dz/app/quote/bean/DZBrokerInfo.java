/*
 * Plain data holder for one broker: its id, its names in three scripts in both short and full
 * form, and its seat numbers. toString joins every field for logging.
 */
package dz.app.quote.bean;

import androidx.annotation.NonNull;

import dz.app.quote.DZBaseBean;

import java.util.List;

/**
 * 券商信息结构
 */
public class DZBrokerInfo extends DZBaseBean
{
	/** 券商ID */
	public int broker_id;
	
	/** 券商缩写简体名称 */
	public String sname_si;
	
	/** 券商简体名称 */
	public String name_si;
	
	/** 券商缩写繁体名称 */
	public String sname_tr;
	
	/** 券商繁体名称 */
	public String name_tr;
	
	/** 券商缩写英文名称 */
	public String sname_en;
	
	/** 券商全拼英文名称 */
	public String name_en;
	
	/** 券商对应港股通港股席位号 */
	public List<Integer> broker_seat;

	@NonNull
	@Override
	public String toString()
	{
		// A null broker_seat prints as "seat=null", because string concatenation renders null
		// references that way.
		return "[" + broker_id + "," + sname_si + "," + name_si 
				+ "," + sname_tr + "," + name_tr + "," + sname_en + "," + name_en 
				+ ", seat=" + broker_seat + "]";
	}
}
