package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;

/**
 * Supplies the properties of a contract request: the JSON body and the URL part.
 */
public interface ContractParameterListener {

    RequestPropertyBuilder2 getRequestProperties() throws IllegalArgumentException;

    RequestPropertyBuilder2 getUrlProperties() throws IllegalArgumentException;
}
