package com.pelranex.totoshop;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
