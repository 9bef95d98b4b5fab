package cn.veldera.ctrl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.veldera.ctrl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobile";
  public static final int VERSION_CODE = 576;
  public static final String VERSION_NAME = "5.7.6";
}
