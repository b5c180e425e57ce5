package com.lorriria.bmi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
