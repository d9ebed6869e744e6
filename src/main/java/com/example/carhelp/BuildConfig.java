package com.example.carhelp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
