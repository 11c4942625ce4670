/*
 * Requests an ad contract with a POST to the adx mobile API and turns the HTTP reply into a
 * ContractResponse. handleResponse checks the reply, reads the body only on status 200, routes it
 * to the VAST or ad-serving parser by its content, then validates the result. The problems it
 * checks for become a ContractResponse carrying a SERVER NetworkError rather than an exception.
 * signRequest adds the shared user agent, and getServerUrl picks http or https from
 * NetworkSettings.
 */
package com.ixridor.sdk.network.tasks;

import android.text.TextUtils;

import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum.BannerType;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.exceptions.AdParseException;
import com.ixridor.sdk.network.helpers.ContractProperties;
import com.ixridor.sdk.network.network.AuthorizationError;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkResponseParser;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class ContractNetworkTask extends NetworkTask<ContractEntity> {

    private boolean isCustomDataSet = false;
    NetworkResponseParser<AdServingEntity> responseParser;

    /**
     * A null suffix gives the path "adx/mobile/api/", and a suffix "x" gives "adx/mobile/api/x".
     */
    public ContractNetworkTask(String addtionalProperties) {
        super(NetworkRequest.Method.POST,
                "adx/mobile/api/" + ((addtionalProperties != null) ? addtionalProperties : ""),
                ContractEntity.class);
        responseParser = AdServingEntity.responseParser;
    }

    @Override
    protected String responseToRawString(HttpResponse resp) throws IOException {
        String response = super.responseToRawString(resp);

        // An empty body is turned into null, which handleResponse reports as "Empty response".
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        Log.d("Contract response:" + response);
        return response;
    }

    @Override
    protected NetworkResponse parseJsonResponseBody() throws IOException, AdParseException {
        return null;
    }

    @Override
    protected void signRequest(HttpRequest httpRequest) throws AuthorizationError {
        if (httpRequest == null) {
            return;
        }

        if (httpRequest.getParams() == null) {
            return;
        }

        if (ContractProperties.getUserAgent() == null) {
            return;
        }

        httpRequest.getParams().setParameter("http.useragent", ContractProperties.getUserAgent());
    }

    @Override
    protected NetworkResponse handleResponse(HttpResponse response) throws IOException, AuthorizationError {
        if (response == null) {
            return createResponseWithError(NetworkError.Type.SERVER, 0, "Error getting a proper network response", null);
        }
        if (response.getEntity() == null) {
            return createResponseWithError(NetworkError.Type.SERVER, 0, "Error getting a proper network response", null);
        }

        String rawStringResponse = null;
        int statusCode = response.getStatusLine().getStatusCode();
        // Any non-200 status skips reading the body, so a 404 returns an "Empty response" error
        // with code 404, as does a 200 with an empty body but with code 200.
        if (statusCode == HttpStatus.SC_OK) {
            rawStringResponse = responseToRawString(response);
        }
        if (rawStringResponse == null) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Empty response", null);
        }

        ContractResponse contractResponse = null;
        // CoreUtils.isVast decides the format, and each branch parses first and then validates
        // with the same status code.
        if (CoreUtils.isVast(rawStringResponse)) {
            contractResponse = parseVastXml(rawStringResponse, statusCode);
            contractResponse = validateVastXml(contractResponse, statusCode);
        } else {
            contractResponse = parseAdServing(rawStringResponse, statusCode);
            contractResponse = validateAdServing(contractResponse, statusCode);
        }
        // parseAdServing and validateAdServing never return null, so getError can be called
        // directly; an error is logged but still returned to the caller.
        if (contractResponse.getError() != null) {
            Log.e(contractResponse.getError().getMessage());
        }
        return contractResponse;
    }

    ContractResponse validateVastXml(ContractResponse contractResponse, int statusCode) {
        return contractResponse;
    }

    protected ContractResponse parseVastXml(String rawResponse, int statusCode) {
        throw new IllegalStateException("vast parsing is not implemented");
    }

    ContractResponse parseAdServing(String rawResponse, int statusCode) {
        // This guards direct callers, since handleResponse only passes a non-empty body.
        if (TextUtils.isEmpty(rawResponse)) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Failed to parse response", BannerType.BANNER);
        }
        ContractResponse contractResponse = null;

        try {
            // The parser's result is cast to ContractResponse, so it must return that type or
            // null; a ClassCastException here is not caught.
            contractResponse = (ContractResponse) responseParser.parse(rawResponse, AdServingEntity.class);
            if (contractResponse != null) {
                contractResponse.setBannerType(BannerType.BANNER);
            }
        } catch (IOException | AdParseException e) {
            // Read and parse failures are only logged; the null result then falls through to the
            // error below, which quotes the raw body.
            Log.e(e.getMessage());
        }
        if (contractResponse == null) {
            contractResponse = createResponseWithError(NetworkError.Type.SERVER, statusCode, "Failed to parse response ("+ rawResponse + ")", BannerType.BANNER);
        }
        return contractResponse;
    }

    /**
     * Checks run in order and the first failure decides the message: null response, error already
     * present, missing entity, wrong entity type, invalid ad, invalid tag data, then empty source.
     */
    protected ContractResponse validateAdServing(ContractResponse contractResponse, int statusCode) {
        if (contractResponse == null) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Response error.", BannerType.BANNER);
        }
        // The banner type is set before the error check, so even a passed-through error response
        // reports BANNER.
        contractResponse.setBannerType(BannerType.BANNER);
        if (contractResponse.getError() != null) {
            return contractResponse;
        }

        if (contractResponse.getEntity() == null) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity.", BannerType.BANNER);
        }

        if (!(contractResponse.getEntity() instanceof AdServingEntity)) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Not an AdServing entity!", BannerType.BANNER);
        }

        AdServingEntity adEntity = (AdServingEntity) contractResponse.getEntity();
        if (!AdServingEntity.isAdEntityValid(adEntity)) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity. (Ad entity is empty)", BannerType.BANNER);
        }

        if (!AdServingEntity.isTagDataEntityValid(adEntity)) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity. (TagData entity is empty)", BannerType.BANNER);
        }

        String source = AdServingEntity.getSource(adEntity);

        if (TextUtils.isEmpty(source)) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Error parsing entity. (Source is empty)", BannerType.BANNER);
        }

        return contractResponse;
    }

    public void setCustomDataSet(boolean customDataSet) {
        isCustomDataSet = customDataSet;
    }

    public boolean isCustomDataSet() {
        return isCustomDataSet;
    }

    @Override
    protected String getServerUrl() {
        return getProtocol() + NetworkSettings.adxDomain + "/";
    }

    protected String getProtocol() {
        return NetworkSettings.isHttpsEnabled() ? "https://" : "http://";
    }

    /**
     * Callers pass code 0 when no HTTP status was read, and a null banner type when the format is
     * not yet known.
     */
    protected ContractResponse createResponseWithError(NetworkError.Type type, int code, String message, BannerType bannerType) {
        NetworkError error = new NetworkError(type, code, message);
        return new ContractResponse(error, bannerType);
    }

}
