package com.ixridor.sdk.network.network;

/**
 * Interface used to retry requests, when {@link NetworkError} has occurred, which could be
 * restored.
 */
public interface RetryListener {

    /**
     * Receives the task and the error that may be retried.
     */
    void onRetry(NetworkTask task, NetworkError error);

}
