package com.ixridor.sdk.network.network;

/**
 * Interface used to provide a way for the user to know when a request has started or stopped
 * because it is required, fe for showing/hiding a ProgressBar in the view.
 */
public interface LoadingStateListener {

    /**
     * Paired with onFinish for the same task.
     */
    void onStart(NetworkTask task);

    void onFinish(NetworkTask task);

}
