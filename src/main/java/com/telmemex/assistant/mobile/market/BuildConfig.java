package com.telmemex.assistant.mobile.market;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
