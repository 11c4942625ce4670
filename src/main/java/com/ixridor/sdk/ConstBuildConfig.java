package com.ixridor.sdk;

/** Local build configuration flags. */
public class ConstBuildConfig {
    /**
     * Compile-time false, so AALogger.d calls never write to logcat.
     */
    public static final boolean DEBUG = false;
}
