package com.torredex.netstar.extentions.configs;

public class BuildConfig {
    public static final String BUILD_TYPE = "debug";
    public static final String APPLICATION_ID = "com.torredex.netstar";
    public static final String FLAVOR = "ota2025";
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "2.0.0";

    //app mode set
    public static final boolean allMode = true;

    //App update file name
    public static final String updateFileName = "application.bin";

    public static final boolean isNordicDfuMode = false;

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
