package com.zenvinor.cnmo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
