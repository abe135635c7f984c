/*
 * Declares native entry points whose bodies come from the "TechIndex" library that
 * TechIndexLibHelper loads with System.loadLibrary.
 */
package com.zenretor.api.ndk;

public class TechIndexLib 
{
	public static native void createTechIndex(String techIndex, String extraId);
	
	public static native String getTechIndexInfo(String tips);
	
	public static native boolean saveTechIndexInfo(String strTechIndexFullName);
	
	public static native String getTechIndexList();
	
	public static native String getTechIndexXml();
	
	public static native String computeTechIndex(String strInfo);
}
