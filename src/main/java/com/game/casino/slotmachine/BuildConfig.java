package com.game.casino.slotmachine;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.game.casino.slotmachine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GooglePlay";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.0.4";
  public static final boolean LOG_DEBUG = false;
}
