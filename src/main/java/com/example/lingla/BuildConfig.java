package com.example.lingla;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
