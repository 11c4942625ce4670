/*
 * Checks that the SDK-wide location switch controls the geo block in banner ad requests.
 * Robolectric shadows grant the fine location permission, turn GPS on and supply a fixed location.
 * A banner then loads against a local ad-server stub. The test compares the request bodies sent
 * before and after location use is switched off.
 */
package com.ixridor.sdk;

import static com.ixridor.sdk.pub.views.AdInlineDriver.contractRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.pub.views.AdInlineDriver;
import com.ixridor.sdk.stubs.AdServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdformSDKLocationTest {

    /**
     * A new stub is started for each test instance; tearDown stops it and restores the default
     * domain and https settings.
     */
    private final AdServerStub server = AdServerStub.start().useForSdk();

    @Before
    public void newProcess() {
        // The controller is one per process; banners of earlier tests made it with their own
        // (now gone) application's location service.
        LocationController.destroyInstance();
    }

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
        // Location use is switched off and the controller dropped again, so the next test starts
        // with neither.
        AdformSDK.allowUseOfLocation(RuntimeEnvironment.getApplication(), false);
        LocationController.destroyInstance();
    }

    /** While the app allows it, a banner's ad request carries the device's location; after, it does not. */
    @Test
    public void requestCarriesTheDevicesLocationOnlyWhileAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With a refresh interval of 1 the banner asks again, which gives the second request read
        // below.
        server.setRefreshInterval(1);

        AdformSDK.allowUseOfLocation(app, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(54.69);
        location.setLongitude(25.28);
        // The location is supplied after permission, providers and the SDK switch are set and
        // before the banner loads, so the first request can carry it.
        shadowOf(locationManager).simulateLocation(location);
        AdInline adInline = AdInlineDriver.place(55);
        adInline.loadAd();

        // Takes the body of request 1 from the stub; lat and lon are matched within 0.001.
        JSONObject geo = new JSONObject(contractRequest(server, 1).body).getJSONObject("device").getJSONObject("geo");
        assertEquals(54.69, geo.getDouble("lat"), 0.001);
        assertEquals(25.28, geo.getDouble("lon"), 0.001);

        AdformSDK.allowUseOfLocation(app, false);
        JSONObject device = new JSONObject(contractRequest(server, 2).body).getJSONObject("device");
        // The device JSON is the failure message, so a stray geo block shows in the report.
        assertFalse(device.toString(), device.has("geo"));
    }
}
