package com.galsavio.yeedriving;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
