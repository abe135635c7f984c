package com.galrera;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.galrera.app";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "csci";
	public static final int VERSION_CODE = 1009;
	public static final String VERSION_NAME = "1.0.9";
	public static final String BUGLY_APP_ID = "BUGLY_APP_ID_PLACEHOLDER";

	public static final String BUILD_TIME = "2024-03-11 16:54:43";
}
