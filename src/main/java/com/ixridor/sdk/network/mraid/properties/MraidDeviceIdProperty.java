package com.ixridor.sdk.network.mraid.properties;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The device's advertising id and its "limit ad tracking" choice, read from Google Play services:
 * "device_id":"38400000-8cf0-11bd-b23e-10b96e40000d".
 */
public class MraidDeviceIdProperty extends MraidBaseProperty implements Serializable {

    public static final String KEY = "device_id";

    private final String advertisingId;
    private final boolean limitAdTracking;

    MraidDeviceIdProperty(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    /**
     * Asks Google Play services for the advertising id; it blocks, so it runs off the main thread.
     * Null when there is no context, no Play services or no id.
     */
    public static MraidDeviceIdProperty createWithDeviceId(Context context) {
        if (context == null) return null;
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info == null || TextUtils.isEmpty(info.getId())) {
                return null;
            }
            return new MraidDeviceIdProperty(info.getId(), info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The OpenRTB "lmt" value: 1 when the user limits ad tracking, 0 otherwise (also without an
     * id).
     */
    public static int deviceLimitCheck(MraidDeviceIdProperty deviceId) {
        return deviceId != null && deviceId.limitAdTracking ? 1 : 0;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    @Override
    public String toGet() {
        return KEY + "=" + advertisingId;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    /**
     * Null when there is no id, so nothing is sent.
     */
    @Override
    public String toJson() {
        if (advertisingId == null) return null;
        return JSONObject.quote(KEY) + ":" + JSONObject.quote(advertisingId);
    }
}
