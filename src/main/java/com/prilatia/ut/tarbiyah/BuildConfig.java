package com.prilatia.ut.tarbiyah;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.prilatia.ut.tarbiyah";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "3.2.3";
}
