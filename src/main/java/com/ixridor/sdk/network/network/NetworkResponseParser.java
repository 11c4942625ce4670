/*
 * Converts a raw response string into a NetworkResponse for the given entity class.
 */
package com.ixridor.sdk.network.network;

import com.ixridor.sdk.network.exceptions.AdParseException;

import java.io.IOException;

public interface NetworkResponseParser<T> {

    NetworkResponse parse(String rawResponse, Class<T> objectType) throws IOException, AdParseException;

}
