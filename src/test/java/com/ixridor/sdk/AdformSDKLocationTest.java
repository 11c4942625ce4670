package com.ixridor.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixridor.sdk.network.controllers.LocationController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdformSDKLocationTest {

    @After
    public void dropController() {
        LocationController.destroyInstance();
    }

    /** The location switch of AdformSDK reaches the controller that the ad requests read their location from. */
    @Test
    public void allowUseOfLocationReachesTheRequestsController() {
        Context context = RuntimeEnvironment.getApplication();

        AdformSDK.allowUseOfLocation(context, true);
        assertTrue(LocationController.getInstance(context).isEnabled());
        assertTrue(AdformSDK.isUseOfLocationAllowed());

        AdformSDK.allowUseOfLocation(context, false);
        assertFalse(LocationController.getInstance(context).isEnabled());
        assertFalse(AdformSDK.isUseOfLocationAllowed());
    }
}
