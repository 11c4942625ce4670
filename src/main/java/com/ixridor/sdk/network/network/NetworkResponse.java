package com.ixridor.sdk.network.network;

/**
 * The outcome of a {@link NetworkTask}: either the parsed entity or an error.
 */
public class NetworkResponse<T> {

    private T entity;
    private NetworkError error;

    public NetworkResponse(T entity) {
        this.entity = entity;
    }

    public NetworkResponse(NetworkError error) {
        this.error = error;
    }

    public T getEntity() {
        return entity;
    }

    public NetworkError getError() {
        return error;
    }
}
