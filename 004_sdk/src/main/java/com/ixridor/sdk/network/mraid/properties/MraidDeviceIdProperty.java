package com.ixridor.sdk.network.mraid.properties;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The device's advertising id and its "limit ad tracking" choice, read from Google Play services:
 * "device_id":"38400000-8cf0-11bd-b23e-10b96e40000d".
 */
public class MraidDeviceIdProperty extends MraidBaseProperty implements Serializable {

    public static final String KEY = "device_id";

    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = IBinder.FIRST_CALL_TRANSACTION;
    private static final int TRANSACTION_IS_LIMIT_AD_TRACKING = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    private final String advertisingId;
    private final boolean limitAdTracking;

    MraidDeviceIdProperty(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    /**
     * Asks Google Play services for the advertising id. This blocks until the service answers, so
     * it must run off the main thread (on the main thread it gives null at once). Null also when
     * there is no context, no Play services, no answer within ten seconds or no id.
     */
    public static MraidDeviceIdProperty createWithDeviceId(Context context) {
        if (context == null) return null;
        if (Looper.myLooper() == Looper.getMainLooper()) return null;

        final CountDownLatch connected = new CountDownLatch(1);
        final IBinder[] binder = new IBinder[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
        } catch (SecurityException e) {
            return null;
        }

        try {
            if (!connected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS) || binder[0] == null) {
                return null;
            }
            String id = readId(binder[0]);
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            return new MraidDeviceIdProperty(id, readLimitAdTracking(binder[0]));
        } catch (Exception e) {
            return null;
        } finally {
            try {
                context.unbindService(connection);
            } catch (RuntimeException ignored) {
            }
        }
    }

    private static String readId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_INTERFACE);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean readLimitAdTracking(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_INTERFACE);
            data.writeInt(1);
            binder.transact(TRANSACTION_IS_LIMIT_AD_TRACKING, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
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
