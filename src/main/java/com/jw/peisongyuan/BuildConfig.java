package com.jw.peisongyuan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
