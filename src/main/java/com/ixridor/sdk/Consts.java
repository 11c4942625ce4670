/*
 * Shared log tag, and the -1 sentinel used when no tracking id is available.
 */
package com.ixridor.sdk;

public class Consts {
    public static final String TAG = "AdformTrackingExtension";
    public static final int NO_ID = -1;
}
