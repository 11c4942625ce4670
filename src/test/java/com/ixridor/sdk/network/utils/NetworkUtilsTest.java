/*
 * Checks that NetworkUtils maps the active network from the shadowed ConnectivityManager to an
 * OpenRTB connection type. It sets an LTE mobile network, then Wi-Fi, then no network at all, and
 * checks the code for each.
 */
package com.ixridor.sdk.network.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /** The request's OpenRTB connection type follows the active network. */
    @Test
    public void openRtbConnectionType() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // In OpenRTB connection types, an LTE mobile network maps to 6, the 4G cellular code.
        assertEquals(6, NetworkUtils.getOpenRTBConnectionStatus(context));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi maps to OpenRTB code 2.
        assertEquals(2, NetworkUtils.getOpenRTBConnectionStatus(context));

        shadowOf(manager).setActiveNetworkInfo(null);
        // With no active network the result is 0, OpenRTB's unknown.
        assertEquals(0, NetworkUtils.getOpenRTBConnectionStatus(context));
    }
}
