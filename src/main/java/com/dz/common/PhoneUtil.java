/*
 * Maps a dialling prefix such as "+86" to a one-digit code string, returning an empty string for
 * any other prefix or null.
 */
package com.dz.common;

import android.text.TextUtils;

public class PhoneUtil {

	public static String getTranche(String preCode){
		String tranche = "";
		if(TextUtils.equals(preCode,"+86")){
			tranche = "1";
		}else if(TextUtils.equals(preCode,"+852")){
			tranche = "0";
		}else if(TextUtils.equals(preCode,"+65")){
			tranche = "2";
		}
		return tranche;
	}
}
