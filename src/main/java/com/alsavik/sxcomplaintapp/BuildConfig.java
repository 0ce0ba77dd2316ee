package com.alsavik.sxcomplaintapp;

public final class BuildConfig {
    public final static String VERSION_NAME            = "1.0.2";
    public final static int    VERSION_CODE            = 10002;
    public final static String APPLICATION_ID          = "com.alsavik.sxcomplaintapp";
    public final static String FLAVOR                  = "";
    public final static String BUILD_TYPE              = "debug";

    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
