package com.ixridor.sdk.network.headerbidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.BidResponse;
import com.ixridor.sdk.stubs.AdServerStub;
import com.ixridor.sdk.utils.AdSize;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BidLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AdServerStub server = AdServerStub.start();
    private volatile BidResponse bid;
    private volatile String failure;

    @Before
    public void setUp() {
        server.useForSdk();
        // The advertising id lookup runs at once on this (main) thread, where it gives no id.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    /** A bid request for a banner reaches the ad server and its answer comes back as a BidResponse. */
    @Test
    public void bidRequestGivesBidResponse() throws Exception {
        load(new BidRequest.Builder().setMasterTag(77).setAdSize(new AdSize(320, 50)).build());

        assertNull(failure);
        assertNotNull(bid);
        assertEquals(Double.valueOf(1.5), bid.getCpm());
        assertEquals("EUR", bid.getCurrency());
        JSONObject body = new JSONObject(server.getRequests(AdServerStub.CONTRACT_PATH).get(0).body);
        assertEquals(77, body.getInt("master_tag_id"));
        assertEquals("[\"320x50\"]", body.getJSONArray("creative_dimensions").toString());
    }

    /** An ad server that answers after the bid time out gives "timeout". */
    @Test
    public void lateAnswerGivesTimeout() throws Exception {
        // Far later than the timeout, so a slow machine cannot let the answer come first (stop()
        // releases it).
        server.setContractDelay(60000);
        load(new BidRequest.Builder().setMasterTag(77).setAdSize(new AdSize(320, 50)).setBidTimeOut(200).build());

        assertNull(bid);
        assertEquals("timeout", failure);
    }

    /** Video placements cannot be bid for. */
    @Test(expected = IllegalStateException.class)
    public void videoIsRefused() {
        new BidLoader(context, new BidRequest.Builder().setMasterTag(77)
                .setPlacementType(AdformEnum.PlacementType.VIDEO).build());
    }

    private void load(BidRequest request) throws Exception {
        BidLoader loader = new BidLoader(context, request);
        loader.setListener(new BidLoadListener() {
            @Override
            public void onSuccess(BidResponse bidResponse) {
                bid = bidResponse;
            }

            @Override
            public void onFail(String message) {
                failure = message;
            }
        });
        loader.requestBids();
        // Waits by the wall clock, not by a count of rounds, so a loaded machine gets the time.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (bid == null && failure == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (bid == null && failure == null) fail("no answer");
    }
}
