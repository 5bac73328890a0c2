package com.obdemex.main;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
