package com.zallador.CloverDemo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
