package com.ixtadex.nvkc.main;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "nvkc.amc.prod.ixtadex.com";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "amc";
    public static final int VERSION_CODE = 336;
    public static final String VERSION_NAME = "3.3.7";
}
