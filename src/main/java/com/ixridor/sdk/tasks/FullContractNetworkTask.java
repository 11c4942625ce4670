/*
 * Parses a contract response body as VAST XML into a VASTRoot and wraps it in a ContractResponse
 * tagged as a video banner. parseVastXml overrides a ContractNetworkTask hook. An empty body and a
 * parser exception both produce a server error response from createResponseWithError, carrying the
 * given status code.
 */
package com.ixridor.sdk.tasks;

import android.text.TextUtils;

import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.tasks.ContractNetworkTask;
import com.ixridor.sdk.parsers.vast.XmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/** {@code FullContractNetworkTask} executes a contract request and parses the response as VAST XML */
public class FullContractNetworkTask extends ContractNetworkTask {

    public FullContractNetworkTask(String additionalProperties) {
        super(additionalProperties);
    }

    @Override
    protected ContractResponse parseVastXml(String vastXml, int statusCode) {

        // TextUtils.isEmpty is true for both null and zero-length input, so the parser is never
        // handed an empty body.
        if (TextUtils.isEmpty(vastXml)) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Failed to parse response", AdformEnum.BannerType.VIDEO);
        }

        XmlParser<VASTRoot> xmlParser = new XmlParser<>(VASTRoot.class);

        ContractResponse response = null;

        try {

            VASTRoot parseResult = xmlParser.parse(XmlParser.wrapStringAsInputStream(vastXml));
            response = new ContractResponse<>(parseResult, AdformEnum.BannerType.VIDEO);

        } catch (IOException | XmlPullParserException e) {
            // failed to parse
        }

        // Create an error if we could not parse
        if (response == null) {
            // response is still null only when parse threw IOException or XmlPullParserException,
            // because the constructor call above cannot yield null; the raw XML is appended to the
            // message.
            response = createResponseWithError(NetworkError.Type.SERVER, statusCode, "Failed to parse response (" + vastXml + ")", AdformEnum.BannerType.VIDEO);
        }

        return response;
    }
}
