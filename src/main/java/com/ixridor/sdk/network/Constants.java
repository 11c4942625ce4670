/*
 * Holds the API path suffix and a debug switch as compile-time constants.
 */
package com.ixridor.sdk.network;

@SuppressWarnings("WeakerAccess")
public class Constants {

    public static final String SDK_INFO_PATH = "adx/mobile/api/";
    public static final boolean DEBUG = false;
}
