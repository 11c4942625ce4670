package com.ixridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixridor.sdk.network.NetworkSettings;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashMap;

public class AdformSDKTest {

    @After
    public void resetSettings() throws Exception {
        NetworkSettings.setPublisherIdAndCustomData(-1, null);
        Field sent = NetworkSettings.class.getDeclaredField("isCustomDataSent");
        sent.setAccessible(true);
        sent.setBoolean(null, false);
    }

    /** Publisher id and custom data set through AdformSDK are what the request (NetworkSettings) sends, once. */
    @Test
    public void settingsHaveOneHolder() {
        HashMap<String, String> custom = new HashMap<>();
        custom.put("age", "30");
        AdformSDK.setPublisherIdAndCustomData(42, custom);

        assertEquals(42, NetworkSettings.getPublisherId());
        assertEquals(custom, NetworkSettings.getCustomData());
        assertTrue(NetworkSettings.isCustomDataReadyForSending());

        AdformSDK.setCustomDataAsSent();
        assertFalse(NetworkSettings.isCustomDataReadyForSending());
    }
}
