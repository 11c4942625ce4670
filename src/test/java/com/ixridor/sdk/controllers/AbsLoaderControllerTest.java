/*
 * Tests the request that a loader's contract parameter listener builds for a banner. A Robolectric
 * loader with empty load hooks takes the local Banner as its parameter source. Some tests call
 * getRequestProperties().build() directly and parse the JSON it returns; others start an
 * AdRefreshService, which sends the request to an AdServerStub, and read it back from the stub.
 * setUp points the SDK at the stub and makes AsyncTask work run inline. tearDown resets the static
 * NetworkSettings values a test may change, so no setting carries into the next test.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.services.AdRefreshService;
import com.ixridor.sdk.stubs.AdServerStub;
import com.ixridor.sdk.utils.AdSize;

import org.apache.commons.collections.map.MultiValueMap;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The body and URL of a banner's ad request, as the loader's contract parameter listener builds
 * them from what the banner supplies and from the SDK-wide settings, and as the ad server gets them.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsLoaderControllerTest {

    /**
     * The Robolectric application serves as the context for both the loader and the banner.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test instance starts its own stub, and tearDown stops it after each test.
     */
    private final AdServerStub server = AdServerStub.start();
    private AbsLoaderController loader;
    private Banner banner;
    /**
     * Only awaitContractRequest creates the service, so it stays null in tests that build the
     * request directly; that is why tearDown checks it before stopping.
     */
    private AdRefreshService service;

    @Before
    public void setUp() {
        // Sends the SDK's requests to the stub; tearDown later puts the ADX domain and the HTTPS
        // flag back to their defaults.
        server.useForSdk();
        // The advertising id lookup runs at once on this (main) thread, where it gives no id.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The three hooks are left empty, so only the request building inherited from
        // AbsLoaderController runs; load() does nothing, so no request goes out unless a test
        // starts the service.
        loader = new AbsLoaderController(context) {
            @Override
            protected void onLoad() {
            }

            @Override
            protected void onDebugLoad() {
            }

            @Override
            public void load() {
            }
        };
        banner = new Banner();
        // The banner's values are read when a request is built, not at this call, so tests can
        // change banner fields afterwards and still see the changes in the request.
        loader.setParamListener(banner);
    }

    @After
    public void tearDown() throws Exception {
        // The service is stopped before the stub, so it is not left running against a stopped
        // server.
        if (service != null) service.stopService();
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
        // An id of -1 with null data clears the publisher again after setPublisher.
        NetworkSettings.setPublisherIdAndCustomData(-1, null);
        NetworkSettings.setGdpr(null);
        NetworkSettings.setGdprConsent(null);
        // The flag is private, so reflection clears it; null is the target because the field is
        // static. Clearing it means each test starts with the flag false.
        Field sent = NetworkSettings.class.getDeclaredField("isCustomDataSent");
        sent.setAccessible(true);
        sent.setBoolean(null, false);
    }

    @Test
    public void bannerRequestCarriesTargeting() throws Exception {
        // Two puts under "color" in a MultiValueMap keep both values, which are sent as
        // ["red","blue"] in insertion order. The quoted value checks that quotes survive JSON
        // escaping.
        banner.keywords.addAll(Arrays.asList("sports", "news"));
        banner.keyValues.put("color", "red");
        banner.keyValues.put("color", "blue");
        banner.keyValues.put("quote", "say \"hi\"");
        banner.searchWords.put("query", "shoes");
        banner.customData.put("campaign", "spring");

        // This is the first contract request the stub records for this test, so the count is 1.
        AdServerStub.Request request = awaitContractRequest(1);
        JSONObject body = new JSONObject(request.body);

        // The URL query carries only rnd with digits, for example "rnd=48213"; none of the
        // banner's values travel in the query.
        assertTrue(request.query, request.query.matches("rnd=\\d+"));
        assertEquals(123, body.getInt("master_tag_id"));
        assertEquals("inline", body.getString("type"));
        // The banner's AdSize(320, 50) becomes the single dimension string "320x50".
        assertEquals("[\"320x50\"]", body.getJSONArray("creative_dimensions").toString());
        assertEquals("[\"sports\",\"news\"]", body.getJSONArray("keywords").toString());
        // Key values and search words go out as objects of arrays even when a key has one value,
        // which is why "quote" and "query" are read at index 0.
        assertEquals("[\"red\",\"blue\"]", body.getJSONObject("key_values").getJSONArray("color").toString());
        assertEquals("say \"hi\"", body.getJSONObject("key_values").getJSONArray("quote").getString(0));
        assertEquals("shoes", body.getJSONObject("search_words").getJSONArray("query").getString(0));
        // Custom data goes under "macros" as plain strings, not as arrays.
        assertEquals("spring", body.getJSONObject("macros").getString("campaign"));
        assertEquals("Android", body.getJSONObject("device").getString("os"));
    }

    /** Publisher custom data goes only with a valid publisher id. */
    @Test
    public void publisherCustomDataNeedsValidPublisherId() throws Exception {
        // Custom data "user" is set along with the invalid id, so its absence from the body shows
        // that it is held back together with the id, not left out for being empty.
        setPublisher(-1);
        // The body is built directly, with no service or stub involved; build() returns the JSON
        // text.
        JSONObject body = new JSONObject(loader.contractParameterListener.getRequestProperties().build());
        assertFalse(body.has("publisher_id"));
        assertFalse(body.has("custom_data"));
    }

    /** Without a GDPR setting neither "gdpr" nor "gdpr_consent" is sent; false is sent as 0. */
    @Test
    public void gdprIsSentOnlyWhenSet() throws Exception {
        // No setGdpr call has run yet in this test, and tearDown set GDPR back to null after
        // earlier tests.
        JSONObject body = new JSONObject(loader.contractParameterListener.getRequestProperties().build());
        assertFalse(body.has("gdpr"));
        assertFalse(body.has("gdpr_consent"));

        // Boolean false is sent as the number 0, not as the JSON literal false.
        NetworkSettings.setGdpr(false);
        body = new JSONObject(loader.contractParameterListener.getRequestProperties().build());
        assertEquals(0, body.getInt("gdpr"));
    }

    /** No request is built without a master tag or without the banner's parameters. */
    @Test
    public void requestWithoutMasterTagOrParametersIsRefused() {
        // A master tag id of -1 is refused, and so is the case where setParamListener(null) has
        // removed the parameters.
        banner.masterTagId = -1;
        assertRefused(loader.contractParameterListener);
        loader.setParamListener(null);
        assertRefused(loader.contractParameterListener);
    }

    /**
     * The check passes only when getRequestProperties throws IllegalArgumentException. Any other
     * exception propagates and fails the test, and a normal return reaches fail.
     */
    private static void assertRefused(ContractParameterListener request) {
        try {
            request.getRequestProperties();
            fail("request built");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Sets the given publisher id with a single custom data entry, "user" mapped to "u1".
     */
    private static void setPublisher(int publisherId) {
        HashMap<String, String> publisherData = new HashMap<>();
        publisherData.put("user", "u1");
        NetworkSettings.setPublisherIdAndCustomData(publisherId, publisherData);
    }

    /**
     * Starts the banner's request service (once) and waits for its count-th contract request at
     * the ad server, letting the main looper's clock run meanwhile.
     */
    private AdServerStub.Request awaitContractRequest(int count) throws Exception {
        // The service is created and started once per test; later calls reuse it and wait for a
        // higher request count.
        if (service == null) {
            service = new AdRefreshService();
            service.setContractParameterListener(loader.contractParameterListener);
            service.startService();
        }
        // Polls up to 500 times. Each round moves the main looper's clock 10 ms ahead so delayed
        // work posted there runs, then sleeps 10 ms of real time while the stub receives. That
        // gives about 5 s before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            List<AdServerStub.Request> requests = server.getRequests(AdServerStub.CONTRACT_PATH);
            if (requests.size() >= count) return requests.get(count - 1);
            Thread.sleep(10);
        }
        // Java needs a return statement here because it cannot see that fail always throws.
        fail("no contract request " + count);
        return null;
    }

    /** What an inline banner supplies for its request. */
    private class Banner implements AbsLoaderController.ParamListener {
        /**
         * Kept mutable so a test can make it invalid; 123 is the master_tag_id that
         * bannerRequestCarriesTargeting expects.
         */
        int masterTagId = 123;
        final ArrayList<String> keywords = new ArrayList<>();
        final MultiValueMap keyValues = MultiValueMap.decorate(new HashMap<String, String>());
        final MultiValueMap searchWords = MultiValueMap.decorate(new HashMap<String, String>());
        final HashMap<String, String> customData = new HashMap<>();

        @Override public Context getContext() { return context; }
        @Override public int getMasterTagId() { return masterTagId; }
        /**
         * The remaining answers are fixed, so only the fields above vary between tests.
         */
        @Override public int getFallbackMasterTagId() { return -1; }
        @Override public AdformEnum.PlacementType getPlacementType() { return AdformEnum.PlacementType.INLINE; }
        @Override public AdSize getAdSize() { return new AdSize(320, 50); }
        @Override public Location getLocation() { return null; }
        @Override public ArrayList<String> getKeywords() { return keywords; }
        @Override public MultiValueMap getKeyValues() { return keyValues; }
        @Override public MultiValueMap getSearchWords() { return searchWords; }
        @Override public boolean isThisFallback() { return false; }
        @Override public AdSize[] getSupportedAdSizes() { return null; }
        @Override public boolean isEnableAdditionalDimensions() { return false; }
        @Override public double getPrice() { return 0; }
        @Override public HashMap<String, String> getCustomData() { return customData; }
    }
}
