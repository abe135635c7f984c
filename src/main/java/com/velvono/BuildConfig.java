package com.velvono;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.velvono";
  public static final boolean IS_LOG = false;
  public static final boolean IS_LOG_PRINT = false;
  public static final String LOG_ROOT_DIR_NAME = "dzkj";
  public static final String LOG_OUTPUT_PATH = "csci/release/1.x";
  public static final String VOL_INDEX = "VOL,OBV,NORMVOL,VOLFS,AMO,VRSI,DBQRV,DBLB";
  // Field from build type: release
  public static final String BUILD_TYPE = "release";
}
