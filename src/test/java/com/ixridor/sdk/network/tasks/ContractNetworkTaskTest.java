/*
 * Runs ContractNetworkTask against a local stub ad server and checks how each kind of answer
 * reaches its listeners. The load helper resets the stored result and error, posts a contract body
 * built from a master tag, and polls while idling the main looper, where the listeners' callbacks
 * run. Special master tags make the stub answer with a server error, an empty body or a body with
 * no ad. Stopping the stub before loading gives a connection failure. Teardown puts the shared
 * network settings back so that later tests reach their usual domain.
 */
package com.ixridor.sdk.network.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContractNetworkTaskTest {

    /**
     * The stub starts with each test instance, and useForSdk points the SDK's network settings at
     * it, so every test talks to its own server.
     */
    private final AdServerStub server = AdServerStub.start().useForSdk();
    private NetworkResponse<ContractEntity> result;
    private NetworkError error;

    @After
    public void tearDown() {
        server.stop();
        // NetworkSettings is changed through static setters, so the domain and HTTPS flag are
        // restored here; otherwise they would leak into later tests.
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    private void load(int masterTag) throws InterruptedException {
        // Clears the previous outcome, because one test calls load several times and the polling
        // loop stops as soon as either field is set.
        result = null;
        error = null;
        ContractNetworkTask task = new ContractNetworkTask("?rnd=1");
        // The body is sent as given, with the unquoted type key; the request assertions below
        // expect exactly this text.
        task.setJsonEntity("{\"master_tag_id\":" + masterTag + ",type:\"inline\"}");
        task.setSuccessListener((t, response) -> result = response);
        task.setErrorListener((t, e) -> error = e);
        task.execute();
        // Waits up to 500 rounds of 10 ms, about 5 seconds. Each round idles the main looper so
        // that callbacks posted there are run.
        for (int i = 0; i < 500 && result == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The contract POST carries its body to the server and the ad serving answer comes back parsed. */
    @Test
    public void postsContractAndParsesAdServing() throws Exception {
        load(4321);

        assertNull(error);
        AdServerStub.Request request = server.getRequests(AdServerStub.CONTRACT_PATH).get(0);
        assertEquals("POST", request.method);
        assertEquals("/adx/mobile/api/", request.path);
        // The "?rnd=1" passed to the task arrives as the query, without its question mark.
        assertEquals("rnd=1", request.query);
        assertEquals("{\"master_tag_id\":4321,type:\"inline\"}", request.body);

        assertEquals(AdformEnum.BannerType.BANNER, ((ContractResponse) result).getBannerType());
        AdServingEntity entity = (AdServingEntity) result.getEntity();
        assertTrue(AdServingEntity.getSource(entity).contains("Ad for master tag 4321"));
        // The impression URL in the stub's answer is built from its own address, so it is compared
        // against server.url.
        assertEquals(server.url("track/impression?mt=4321"), AdServingEntity.getImpressionUrl(entity));
        assertEquals(30, entity.getAdEntity().getRefreshInterval());
        assertEquals(320, entity.getAdEntity().getBannerSizeEntity().getWidth());
        assertEquals(50, entity.getAdEntity().getBannerSizeEntity().getHeight());
    }

    /** A server error, an empty body and a body with no ad reach the error listener, not success. */
    @Test
    public void unusableAnswersComeBackAsServerErrors() throws Exception {
        load(AdServerStub.MASTER_TAG_SERVER_ERROR);
        // A 500 status and an empty 200 body both give the same "Empty response" message, and only
        // the code tells them apart.
        assertError(500, "Empty response");

        load(AdServerStub.MASTER_TAG_EMPTY_BODY);
        assertError(200, "Empty response");

        load(AdServerStub.MASTER_TAG_NO_AD);
        // A 200 body that parses but carries no ad fails at entity parsing, not at the HTTP layer.
        assertError(200, "Error parsing entity. (Ad entity is empty)");
    }

    /** A server that cannot be reached gives a NETWORK error. */
    @Test
    public void unreachableServerGivesNetworkError() throws Exception {
        // Stopping the server first makes the connection itself fail, which is reported as NETWORK
        // instead of SERVER.
        server.stop();
        load(4321);

        assertNull(result);
        assertEquals(NetworkError.Type.NETWORK, error.getType());
    }

    /**
     * Shared by the three unusable-answer cases: success must not have fired, and the error must
     * carry the server type, the code and the message.
     */
    private void assertError(int code, String message) {
        assertNull(result);
        assertEquals(NetworkError.Type.SERVER, error.getType());
        assertEquals(code, error.getCode());
        assertEquals(message, error.getMessage());
    }
}
