package com.pelraren.cscezone;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
