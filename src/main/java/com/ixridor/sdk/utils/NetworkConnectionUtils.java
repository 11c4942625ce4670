/*
 * Reports whether the device's default network is connected or connecting, by asking
 * ConnectivityManager for the active network and sorting its type into mobile data, Wi-Fi, other
 * or unavailable. Only the yes/no answer is public, and the category stays internal. NetworkStatus
 * pairs each category with a fixed int code and maps codes back, so a status can be stored as a
 * number and restored.
 */
package com.ixridor.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionUtils {

    /**
     * Returns information about connections' state.
     *
     * @return - {@link boolean}:
     * <p/>     true, if {@link NetworkStatus} was DATA_NETWORK, WIFI or OTHER
     * <p/>     false, if {@link NetworkStatus} was UNAVAILABLE or context was null.
     */
    public static boolean isAvailable(Context context) {
        // A null context short-circuits to false before getSystemService could be called on it.
        return context != null && (getCurrentNetworkStatus(context) != NetworkStatus.UNAVAILABLE);
    }

    /**
     * Returns information about default active connection.
     *
     * @return {@link NetworkStatus}.
     */
    private static NetworkStatus getCurrentNetworkStatus(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is why the
        // null test comes first below.
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();

        // A network that is still connecting counts as available here, not only a fully connected
        // one.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

            // All five mobile types are folded into the single DATA_NETWORK category.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                    || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_DUN
                    || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
                    || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_MMS
                    || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
                return NetworkStatus.DATA_NETWORK;

            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkStatus.WIFI;

            } else {
                // Any connected type other than the mobile ones and Wi-Fi lands here.
                return NetworkStatus.OTHER;
            }

        } else {
            return NetworkStatus.UNAVAILABLE;
        }
    }

    /**
     * Enumerator for Network status.
     */
    public enum NetworkStatus {
        /**
         * These codes 0..3 are exactly the ones parseInt reads back, so a new constant needs a
         * matching case there.
         */
        UNAVAILABLE(0), DATA_NETWORK(1), WIFI(2), OTHER(3);

        int value;

        NetworkStatus(int value) {
            this.value = value;
        }

        /**
         * Reverse of getValue; a code outside 0..3, e.g. parseInt(7) or parseInt(-1), falls
         * through to UNAVAILABLE rather than failing.
         */
        public static NetworkStatus parseInt(int value) {
            switch (value) {
                case 0:
                    return UNAVAILABLE;
                case 1:
                    return DATA_NETWORK;
                case 2:
                    return WIFI;
                case 3:
                    return OTHER;
            }
            return UNAVAILABLE;
        }

        public int getValue() {
            return value;
        }
    }
}
