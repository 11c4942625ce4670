/*
 * Tests AdOverlay end to end against the stub ad server. Setup sends the SDK to the stub, makes
 * AsyncTasks run at once on the calling thread, creates the overlay in a host activity and records
 * every listener callback. The test calls showAd, waits for the banner container, finishes its
 * page by hand, and checks that AdActivity was started with that banner held by the application's
 * ad service. It then sends the activity's start and finish broadcasts and checks that the state
 * listener hears them and the ad service lets go of the container.
 */
package com.ixridor.sdk.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixridor.sdk.TestApplication;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.InterstitialBannerLoaderController;
import com.ixridor.sdk.controllers.InterstitialNativeLoaderController;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;
import com.ixridor.sdk.stubs.AdServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdOverlayTest {

    private final AdServerStub server = AdServerStub.start();
    /**
     * Load and state callbacks in the order they fire, so a missing or extra callback shows up in
     * the list comparisons.
     */
    private final List<String> events = new ArrayList<>();
    private Activity host;
    private AdOverlay overlay;

    @Before
    public void setUp() {
        server.useForSdk();
        // Runs each AsyncTask at once on the thread that starts it, so background steps need no
        // separate executor to finish.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        overlay = AdOverlay.createInstance(host);
        overlay.setListener(new AdOverlay.OverlayLoaderListener() {
            @Override
            public void onLoadSuccess() {
                events.add("loaded");
            }

            @Override
            public void onLoadError(String errorMessage) {
                events.add("load error");
            }

            @Override
            public void onShowError(String errorMessage) {
                events.add("show error " + errorMessage);
            }
        });
        overlay.setStateListener(new AdOverlay.OverlayStateListener() {
            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdClose() {
                events.add("closed");
            }
        });
    }

    @After
    public void tearDown() {
        // Destroys the overlay before stopping the server, and then resets the static network
        // settings that useForSdk changed.
        overlay.destroy();
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    /**
     * showAd asks the ad server for an interstitial, loads its banner, hands it to AdActivity, and the
     * activity's start and finish broadcasts come back to the overlay's state listener.
     */
    @Test
    public void showAdLoadsShowsInAdActivityAndHearsItsBroadcasts() throws Exception {
        overlay.setMasterTagId(4321);
        // Resumes the overlay before showing, as an app's activity would.
        overlay.onResume();
        overlay.showAd();

        SingleInnerContainer banner = awaitBanner();
        JSONObject body = new JSONObject(server.getRequests(AdServerStub.CONTRACT_PATH).get(0).body);
        assertEquals(4321, body.getInt("master_tag_id"));
        // The page's part: the ad's page finishes loading.
        AdWebView webView = banner.getWebView();
        // Finishing the ad page's load is what leads to onLoadSuccess and to starting AdActivity.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        // Runs the main-looper work queued by the finished page before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("loaded"), events);
        Intent started = shadowOf(host.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        TestApplication app = (TestApplication) host.getApplication();
        // Compares by identity: the application's ad service holds the very container that was
        // loaded.
        assertTrue(app.getAdService().getInnerContainer() == banner);

        // The unique id ties the broadcasts to this overlay's activity; broadcasts without it
        // would not reach its receiver.
        String uniqueId = started.getStringExtra("BUNDLE_ACTIVITY_UNIQUE_ID");
        host.sendBroadcast(InterstitialBCReceiver.create(uniqueId, InterstitialBCReceiver.commandStart()));
        // Start is sent before finish, and the expected list has "shown" before "closed" in the
        // same order.
        host.sendBroadcast(InterstitialBCReceiver.create(uniqueId, InterstitialBCReceiver.commandFinish()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("loaded", "shown", "closed"), events);
        // After finish, the ad service no longer holds the container.
        assertNull(app.getAdService().getInnerContainer());
    }

    /** Waits for the contract answer and returns the banner container made from it. */
    private SingleInnerContainer awaitBanner() throws Exception {
        // Reads the controller's private native loader field by reflection, because the loader's
        // container is what shows the banner arrived.
        Field nativeField = InterstitialBannerLoaderController.class.getDeclaredField("interstitialNativeLoaderController");
        nativeField.setAccessible(true);
        InterstitialNativeLoaderController nativeLoader = (InterstitialNativeLoaderController) nativeField.get(overlay.interstitialBannerLoaderController);
        // Up to 500 rounds, each idling the main looper for 10 ms of simulated time and then
        // sleeping 10 ms of real time, so the network thread also gets time to answer.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (nativeLoader.getInnerContainer() != null) return nativeLoader.getInnerContainer();
            Thread.sleep(10);
        }
        // Reports the events seen so far, so a load error shows up in the failure message.
        throw new AssertionError("no banner loaded; events " + events);
    }
}
