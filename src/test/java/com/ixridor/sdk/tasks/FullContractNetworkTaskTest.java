/*
 * Runs FullContractNetworkTask against the stub for the VAST wrapper tag and the video type. It
 * checks that the answer is a ContractResponse of banner type VIDEO whose entity is a parsed
 * VASTRoot. The first ad's wrapper must point at the stub's inline VAST url for the same tag. Both
 * listeners store their outcome in fields, and the test polls until one of them is set.
 */
package com.ixridor.sdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.NetworkSettings;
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
public class FullContractNetworkTaskTest {

    private final AdServerStub server = AdServerStub.start().useForSdk();
    /**
     * Set by the success listener; stays null until the task succeeds.
     */
    private NetworkResponse<ContractEntity> result;
    private NetworkError error;

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    /** A video contract answered with VAST comes back as a parsed VASTRoot of the video type. */
    @Test
    public void parsesVastContractAnswer() throws Exception {
        FullContractNetworkTask task = new FullContractNetworkTask("?rnd=1");
        task.setJsonEntity("{\"master_tag_id\":" + AdServerStub.MASTER_TAG_VAST_WRAPPER + ",type:\"video\"}");
        task.setSuccessListener((t, response) -> result = response);
        task.setErrorListener((t, e) -> error = e);
        task.execute();
        // Polls up to 500 times at 10 ms, idling the main looper so listener calls posted there
        // can run.
        for (int i = 0; i < 500 && result == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(error);
        assertEquals(AdformEnum.BannerType.VIDEO, ((ContractResponse) result).getBannerType());
        VASTRoot root = (VASTRoot) result.getEntity();
        // The wrapper's ad tag URI must equal the stub's URL exactly, query included.
        assertEquals(server.url("vast/inline?mt=" + AdServerStub.MASTER_TAG_VAST_WRAPPER),
                root.getAds().get(0).getWrapper().getAdTagUri().getText());
    }
}
