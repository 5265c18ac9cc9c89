package com.peltavex.yige;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
