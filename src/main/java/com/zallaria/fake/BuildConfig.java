package com.zallaria.fake;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");

    public BuildConfig() {
    }
}
