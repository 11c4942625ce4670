package com.ixridor.sdk.network.network;

/**
 * Typed by the response entity that is delivered on success.
 */
public interface SuccessListener<ResponseType> {

    /**
     * The method to be called to provide the result of a finished task.
     * @param response the result of the finished task
     */
    void onSuccess(NetworkTask task, NetworkResponse<ResponseType> response);

}
