/*
 * Tests AdRefreshService against the AdServerStub. A ContractParameterListener supplies the
 * request for a master tag as an inline ad. Every value the service passes to its observers is
 * appended to updates, so loaded ads and errors can be read in order. The tests advance
 * Robolectric's clock to fire the refresh timer and poll the main looper until the expected number
 * of updates has arrived. The stub's count of contract requests shows how many loads were sent.
 * They cover refresh on the server's interval, pause, freezing on interval 0, an error from a
 * failed wrapper follow-up followed by a retry after 30 s, and a 500 contract error.
 */
package com.ixridor.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdRefreshServiceTest {

    private final AdServerStub server = AdServerStub.start().useForSdk();
    private final List<Object> updates = new ArrayList<>();

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    /**
     * Returns only once the first update has arrived, so each test begins after the initial load.
     */
    private AdRefreshService startService(final int masterTag) throws InterruptedException {
        AdRefreshService service = createService(masterTag);
        service.startService();
        awaitUpdates(1);
        return service;
    }

    private AdRefreshService createService(final int masterTag) {
        AdRefreshService service = new AdRefreshService();
        service.setContractParameterListener(new ContractParameterListener() {
            @Override
            public RequestPropertyBuilder2 getRequestProperties() {
                // Each contract request names the given master tag and the inline type.
                return RequestPropertyBuilder2.init().addMasterTag(masterTag, -1, false).addProperty("type", "inline");
            }

            @Override
            public RequestPropertyBuilder2 getUrlProperties() {
                // The URL properties are an empty GET builder; everything the request needs comes
                // from the request properties above.
                return RequestPropertyBuilder2.init(RequestPropertyBuilder2.Type.GET);
            }
        });
        service.addObserver((observable, data) -> updates.add(data));
        return service;
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so results
     * posted there reach the observers. It returns quietly on timeout and leaves the failure to
     * the caller's assertions.
     */
    private void awaitUpdates(int count) throws InterruptedException {
        for (int i = 0; i < 500 && updates.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private int contractRequests() {
        return server.getRequests(AdServerStub.CONTRACT_PATH).size();
    }

    /**
     * Started, the service loads an ad at once and again after the interval the server sent; paused,
     * it sends nothing; an interval of 0 freezes it.
     */
    @Test
    public void refreshesOnServerInterval() throws Exception {
        // Every contract from now on tells the service to refresh after 5 s.
        server.setRefreshInterval(5);
        AdRefreshService service = startService(111);
        assertTrue(AdServingEntity.getSource((AdServingEntity) updates.get(0)).contains("master tag 111"));
        assertEquals(1, contractRequests());

        // Advancing one full 5 s interval fires the timer, so a second request and a second update
        // follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitUpdates(2);
        assertEquals(2, contractRequests());

        service.pauseService();
        // Paused for 10 s, two intervals' worth, and still no new request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, contractRequests());

        // The next contract returns interval 0. Resume loads once (request 3), after which the
        // service is FROZEN with a load count of 3.
        server.setRefreshInterval(0);
        service.resumeService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitUpdates(3);
        assertEquals(3, contractRequests());
        assertEquals(ObservableService.Status.FROZEN, service.getStatus());
        assertEquals(3, service.getLoadCount());
    }

    /**
     * The contract is a VAST wrapper whose host is gone when the SDK follows it: the observers get
     * the error, and the service asks for an ad again after the default 30 s.
     */
    @Test
    public void refreshesAfterWrapperFollowUpFails() throws Exception {
        // The stub answers this tag with video, so the contract is a VAST wrapper that points back
        // at this stub.
        server.setVideoMasterTags(AdServerStub.MASTER_TAG_VAST_WRAPPER);
        createService(AdServerStub.MASTER_TAG_VAST_WRAPPER).startService();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits while the main looper has nothing queued, that is, until the wrapper's answer has
        // been posted back.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10); // until the wrapper has come back
        }
        // Stopping the stub makes the host that the wrapper names unreachable when the SDK follows
        // it.
        server.stop();
        // A new stub takes over as the SDK's server, so the retried contract request can be seen
        // on it.
        AdServerStub nextServer = AdServerStub.start().useForSdk();
        try {
            awaitUpdates(1);
            assertTrue(updates.get(0) instanceof NetworkError);

            // Advancing the default 30 s must trigger a new contract request even though the last
            // result was an error.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertNotNull("the next contract request",
                    nextServer.awaitRequest(AdServerStub.CONTRACT_PATH, 1, 5000));
        } finally {
            nextServer.stop();
        }
    }

    /** A failed contract reaches the observers as its NetworkError. */
    @Test
    public void contractErrorReachesObservers() throws Exception {
        // The stub answers this tag with HTTP 500, and the NetworkError keeps that code.
        startService(AdServerStub.MASTER_TAG_SERVER_ERROR);

        NetworkError error = (NetworkError) updates.get(0);
        assertEquals(500, error.getCode());
    }
}
