package com.almero.app.miracast;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
