package com.torredex.netstar;

/**
 * Automatic build information.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.torredex.netstar";

  public static final boolean allMode = true;

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "ota2025";

  public static final boolean isNordicDfuMode = false;

  public static final String updateFileName = "application.bin";

  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.0";
}
