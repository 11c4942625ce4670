package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;

import com.ixridor.sdk.network.utils.NetworkUtils;

public class RTBConnectionType extends SimpleMraidProperty2 {

    private RTBConnectionType(Context context) {
        // The status is sent as text but marked numeric, so the JSON writes it unquoted
        // under a quoted key.
        super("connectiontype", String.valueOf(NetworkUtils.getOpenRTBConnectionStatus(context)), true, true);
    }

    public static RTBConnectionType createWithContext(Context context) {
        return new RTBConnectionType(context);
    }
}
