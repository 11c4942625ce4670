/*
 * A network task for the ad-serving call. It carries a flag saying whether custom data was in the
 * body, puts the cached WebView user agent on outgoing requests, and turns HTTP responses into
 * NetworkResponse objects. handleResponse accepts a 200 status with a non-empty body that parses
 * into an entity holding an ad with tag data. Empty, unparsable or ad-less bodies and non-200
 * statuses become SERVER error responses, so the caller never receives null. The server host is
 * fixed in getServerUrl.
 */
package com.ixridor.sdk.network.app;

import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.helpers.ContractProperties;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.network.AuthorizationError;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkResponseParser;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.utils.Log;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class ContractNetworkTask extends NetworkTask<AdServingEntity> {

    private boolean isCustomDataSet;

    public ContractNetworkTask(NetworkRequest.Method method, String uriString, Class<AdServingEntity> aClass, NetworkResponseParser<AdServingEntity> parser) {
        super(method, uriString, aClass);
        // Starts false; AdRefreshService sets it in doBeforeExecution once the body is built.
        isCustomDataSet = false;
        setParser(parser);
    }

    @Override
    protected void signRequest(HttpRequest request) throws AuthorizationError {
        // Each missing piece turns signing into a silent no-op, and the HTTP client then sends its
        // own default user agent.
        if (request == null) {
            return;
        }
        if (request.getParams() == null) {
            return;
        }
        // Reads the static cache only; it holds a value once a ContractProperties instance has
        // been built with a context.
        String userAgent = ContractProperties.getUserAgent();
        if (userAgent == null) {
            return;
        }
        // "http.useragent" is the Apache HttpClient parameter name for the User-Agent header.
        request.getParams().setParameter("http.useragent", userAgent);
    }

    @Override
    protected NetworkResponse<AdServingEntity> handleResponse(HttpResponse response) throws IOException, AuthorizationError {
        int statusCode = response.getStatusLine().getStatusCode();

        NetworkResponse<AdServingEntity> networkResponse = null;
        if (response != null && response.getEntity() != null) {
            // The raw body is kept in mRawStringResponse so that the error messages below can
            // quote it.
            mRawStringResponse = responseToRawString(response).toString();
            // Only 200 is handled; any other status leaves networkResponse null, and it falls
            // through to the generic error below with code 0.
            switch (statusCode) {
                case HttpStatus.SC_OK:
                    // Parse and handle the response.
                    if (mRawStringResponse != null && mRawStringResponse.length() > 0) {

                        try {
                            networkResponse = parseJsonResponseBody();
                        } catch (AdParseException e) {
                            networkResponse = createResponseWithError(NetworkError.Type.SERVER, statusCode, e.getMessage());
                        }

                        // A parser that returns null instead of throwing still yields a SERVER
                        // error that quotes the raw body.
                        if (networkResponse == null) {
                            networkResponse = createResponseWithError(NetworkError.Type.SERVER, statusCode, "Failed to parse response (" + mRawStringResponse + ")");
                        }

                        if (networkResponse.getEntity() != null && networkResponse.getEntity() instanceof AdServingEntity) {
                            AdServingEntity entity = networkResponse.getEntity();
                            // Because && binds before ||, this reads as (ad present but no tag
                            // data) or (no ad at all). Either case replaces the parsed response
                            // with a "No ad to show" error, even though the status was 200.
                            if(entity.getAdEntity() != null && entity.getAdEntity().getTagDataEntity() == null
                                    || entity.getAdEntity() == null) {
                                networkResponse = createResponseWithError(NetworkError.Type.SERVER, statusCode, "Request Error: No ad to show.");
                            }
                        }

                    } else {
                        networkResponse = createResponseWithError(NetworkError.Type.SERVER, statusCode, "Empty response");
                    }
                    break;
            }
        }
        if (networkResponse == null) {
            networkResponse = createResponseWithError(NetworkError.Type.SERVER, 0, "Error parsing server response: " + mRawStringResponse);
        }
        // Errors are logged here as well as returned, so every failed response appears in the log.
        if (networkResponse.getError() != null) {
            Log.e(networkResponse.getError().getMessage());
        }
        return networkResponse;
    }

    public void setCustomDataSet(boolean isCustomDataSet) {
        this.isCustomDataSet = isCustomDataSet;
    }

    public boolean isCustomDataSet() {
        return isCustomDataSet;
    }

    @Override
    protected String getServerUrl() {
        return "https://adx.adform.net/";
    }
}
