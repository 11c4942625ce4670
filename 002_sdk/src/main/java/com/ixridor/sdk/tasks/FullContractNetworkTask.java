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

public class FullContractNetworkTask extends ContractNetworkTask {

    public FullContractNetworkTask(String addtionalProperties) {
        super(addtionalProperties);
    }

    /**
     * A method that parses the returned body as VAST xml into a ContractResponse
     *
     * @param body       Body of the response
     * @param statusCode Status code of the response
     * @return Response from the server, or an Error
     */
    protected ContractResponse parseVastXml(String body, int statusCode) {
        ContractResponse response = null;

        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the parser and
        // both yield a server error without the body text.
        if (!TextUtils.isEmpty(body)) {
            XmlParser<VASTRoot> vastParser = new XmlParser<>(VASTRoot.class);
            try {
                VASTRoot vastRoot = vastParser.parse(XmlParser.wrapStringAsInputStream(body));
                // Every response built here, success or error, is tagged as a VIDEO banner.
                response = new ContractResponse(vastRoot, AdformEnum.BannerType.VIDEO);
            } catch (IOException | XmlPullParserException ignored) {
            }

            // Still null only when parsing threw, since those exceptions are swallowed; the error
            // then carries the raw body.
            if (response == null) {
                response = createResponseWithError(NetworkError.Type.SERVER, statusCode,
                        "Failed to parse response (" + body + ")", AdformEnum.BannerType.VIDEO);
            }

            return response;
        } else {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode,
                    "Failed to parse response", AdformEnum.BannerType.VIDEO);
        }
    }
}
