package com.ixridor.sdk.network.entities;

/**
 * A response body kept as the text it came in.
 */
public class RawResponse {

    private final String body;

    public RawResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
