/*
 * Builds an "ifa" property from a device id's advertising id; the factory returns null when the
 * device id or its advertising id is null.
 */
package com.ixridor.sdk.network.mraid.properties;

public class RTBAdvertisingProperty extends SimpleMraidProperty2 {

    RTBAdvertisingProperty(String value) {
        super("ifa", value, false, true);
    }

    public static RTBAdvertisingProperty createWithAdvertisingId(MraidDeviceIdProperty deviceId) {
        if(deviceId == null) return null;
        if(deviceId.getAdvertisingId() == null) return null;
        return new RTBAdvertisingProperty(deviceId.getAdvertisingId());
    }
}
