/*
 * Reports the device's active network in two forms: a coarse reachability kind, read through a
 * shared instance tied to the application context, and an OpenRTB connection-type number, read
 * statically. Both ask getActiveNetwork for the active NetworkInfo. A null context, no active
 * network or a disconnected one counts as NotReachable or as 0. getInstance replaces the shared
 * instance whenever it is given a different application context, so a caller still holding an
 * older instance keeps reading through the older context.
 */
package com.ixridor.sdk.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells which kind of network the device is on.
 */
public class NetworkUtils {

    /**
     * Only getCurrentNetworkStatus returns these values, and Ethernet is reported as the Wi-Fi
     * value.
     */
    public enum NetworkStatus {
        NotReachable,
        ReachableViaWiFiNetwork,
        ReachableViaCarrierDataNetwork
    }

    /**
     * OpenRTB connection types.
     */
    static final int CONNECTION_UNKNOWN = 0;
    static final int CONNECTION_ETHERNET = 1;
    static final int CONNECTION_WIFI = 2;
    static final int CONNECTION_CELLULAR_UNKNOWN = 3;
    static final int CONNECTION_CELLULAR_2G = 4;
    static final int CONNECTION_CELLULAR_3G = 5;
    static final int CONNECTION_CELLULAR_4G = 6;

    /**
     * Only the synchronized getInstance sets this field, so the class lock guards it.
     */
    private static NetworkUtils instance;

    private final Context context;

    private NetworkUtils(Context context) {
        // Uses the given context itself when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * One instance per application context; a new application context (as in a new test) gets a
     * new instance.
     */
    public static synchronized NetworkUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compares the contexts by identity, so a different application context object replaces
        // the shared instance rather than updating it.
        if (instance == null || instance.context != appContext) {
            instance = new NetworkUtils(appContext);
        }
        return instance;
    }

    /**
     * Wi-Fi and Ethernet count as the Wi-Fi kind; any other connected network as carrier data.
     */
    public NetworkStatus getCurrentNetworkStatus() {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NotReachable;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkStatus.ReachableViaWiFiNetwork;
        }
        return NetworkStatus.ReachableViaCarrierDataNetwork;
    }

    /**
     * The active network as an OpenRTB connection type (0 unknown, 1 Ethernet, 2 Wi-Fi, 3 cellular
     * of unknown generation, 4 2G, 5 3G, 6 4G).
     */
    public static int getOpenRTBConnectionStatus(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return CONNECTION_UNKNOWN;
        }
        // Types other than Ethernet, Wi-Fi and mobile, such as Bluetooth or VPN, give 0, not a
        // cellular value.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return CONNECTION_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                // For example, a connected mobile network with subtype LTE gives 6, and one with
                // HSPA gives 5.
                return cellularGeneration(info.getSubtype());
        }
        return CONNECTION_UNKNOWN;
    }

    private static int cellularGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return CONNECTION_CELLULAR_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return CONNECTION_CELLULAR_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return CONNECTION_CELLULAR_4G;
        }
        // Any subtype not listed above, including an unknown or newer generation, falls back to 3
        // rather than 0.
        return CONNECTION_CELLULAR_UNKNOWN;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        // A missing manager or no active network gives null, which the callers turn into
        // NotReachable or 0.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
