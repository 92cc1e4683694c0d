package com.taltalin.hztf.mi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.taltalin.hztf.mi";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "3.9";
    public static final int VERSION_CODE = 90;
}
