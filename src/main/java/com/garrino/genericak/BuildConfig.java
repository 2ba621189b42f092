package com.garrino.genericak;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
    public final static String APPLICATION_ID = "com.garrino.genericak";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "null";
    public static final String EXTRA_SUFFIX = "com.garrino.genericak.";
}
