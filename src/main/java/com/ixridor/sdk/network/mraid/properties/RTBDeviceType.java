/*
 * Reports the device type as an unquoted numeric JSON value under a quoted "devicetype" key.
 */
package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;

import com.ixridor.sdk.network.utils.CoreUtils;

public class RTBDeviceType extends SimpleMraidProperty2 {

    private RTBDeviceType(Context context) {
        // CoreUtils.isTablet picks 5 for tablets; every other device sends 4.
        super("devicetype", String.valueOf(CoreUtils.isTablet(context) ? 5 : 4), true, true);
    }

    public static RTBDeviceType createWithContext(Context context) {
        return new RTBDeviceType(context);
    }

}
