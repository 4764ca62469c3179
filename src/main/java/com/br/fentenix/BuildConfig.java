package com.br.fentenix;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.br.fentenix";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 33;
    public static final String VERSION_NAME = "4.3";
    public static final boolean IS_DEBUG_MODE = false;
}
