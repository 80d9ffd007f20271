package com.valsafen.android.internal.mediacodec2;

public final class BuildConfig {
    public static final String PACKAGE_NAME = "com.valsafen.mediacodec";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
