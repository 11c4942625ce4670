package com.ixridor.sdk.network.network;

/**
 * Error listener interface, provides a way for the user to know that the task has
 * finished undergoing execution with an Error.
 */
public interface ErrorListener {

    /**
     * Receives the failed task together with its error.
     */
    void onError(NetworkTask task, NetworkError error);

}
