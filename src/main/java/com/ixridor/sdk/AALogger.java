/*
 * Sends log messages to the Android log under one tag. Debug messages appear only when
 * ConstBuildConfig.DEBUG is true, while warnings and errors are also copied to the Adobe
 * MobileCore log; a throwable reaches only the Android log.
 */
package com.ixridor.sdk;

import android.support.annotation.Nullable;
import android.util.Log;

import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;

class AALogger {
    static void d(String msg) {
        if (ConstBuildConfig.DEBUG) {
            Log.d(Consts.TAG, msg);
        }
    }

    static void w(@Nullable String msg) {
        w(msg, null);
    }

    static void w(@Nullable String msg, @Nullable Throwable t) {
        Log.w(Consts.TAG, msg, t);

        MobileCore.log(LoggingMode.WARNING, Consts.TAG, msg);
    }

    static void e(@Nullable String msg) {
        Log.e(Consts.TAG, msg, null);

        MobileCore.log(LoggingMode.ERROR, Consts.TAG, msg);
    }

}
