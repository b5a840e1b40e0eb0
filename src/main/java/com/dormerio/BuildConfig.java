package com.dormerio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.haamim.ravankhaniq";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ravankhani";
  public static final int VERSION_CODE = 2202;
  public static final String VERSION_NAME = "2.2.2";
}
