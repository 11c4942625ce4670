package com.ixridor.sdk.tasks;

import com.ixridor.sdk.network.entities.RawResponse;
import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.network.AuthorizationError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;

import java.io.IOException;

import org.apache.http.HttpRequest;

/**
 * {@code RawNetworkTask} requests a complete url (impressions, tracking, VAST documents). With a
 * parser set the body goes through it; without one a 2xx body comes back as a {@link RawResponse}.
 */
public class RawNetworkTask extends NetworkTask<RawResponse> {

    public RawNetworkTask(NetworkRequest.Method method, String url) {
        super(method, url, RawResponse.class);
    }

    @Override
    protected void signRequest(HttpRequest request) throws AuthorizationError {
        // no need to sign
    }

    @Override
    protected String getServerUrl() {
        return "";
    }

    @Override
    protected NetworkResponse<RawResponse> parseJsonResponseBody() throws IOException, AdParseException {
        NetworkResponse<RawResponse> response = super.parseJsonResponseBody();
        if (response == null) {
            response = new NetworkResponse<>(new RawResponse(mRawStringResponse));
        }
        return response;
    }
}
