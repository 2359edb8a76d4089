package com.qualaza.epaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
