package com.ixridor.sdk.network.utils;

import com.ixridor.adform_advertising_sdk.BuildConfig;

/**
 * The SDK's logcat writer, under one tag. d, w and e always write; the debug* methods write only
 * in a debug build of the library.
 */
public class Log {
    public static final String TAG = "AdformSdk";

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        android.util.Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }

    public static void debugError(String message) {
        if (BuildConfig.DEBUG) {
            android.util.Log.e(TAG, String.valueOf(message));
        }
    }

    /**
     * Writes only when the caller's own switch is on as well as in a debug build.
     */
    public static void debugError(boolean enabled, String message) {
        if (enabled) {
            debugError(message);
        }
    }

    public static void debugWarning(String message) {
        if (BuildConfig.DEBUG) {
            android.util.Log.w(TAG, String.valueOf(message));
        }
    }

    /**
     * Marks that the calling method ran, as "Class.method".
     */
    public static void debugWarning() {
        if (BuildConfig.DEBUG) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // [0] getStackTrace, [1] this method, [2] the caller
            StackTraceElement caller = trace.length > 2 ? trace[2] : null;
            android.util.Log.w(TAG, caller == null ? "" : caller.getClassName() + "." + caller.getMethodName());
        }
    }

    public static void debugSilent(String message) {
        if (BuildConfig.DEBUG) {
            android.util.Log.v(TAG, String.valueOf(message));
        }
    }
}
