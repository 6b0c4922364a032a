package com.obvilix.robot.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvilix.robot.sdk";
  public static final String BUILD_TYPE = "mtk_platform";
  public static final String FLAVOR = "xiaoyong_armAll_WithLog";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Fields from product flavor: xiaoyong
  public static final String FLAVOR_wakeup = "xiaoyong";
  // Fields from product flavor: armAll
  public static final String FLAVOR_abi = "_armAll_";
  // Fields from product flavor: WithLog
  public static final String FLAVOR_log = "withLog";
  public static final boolean LOG_DEBUG = true;
}
