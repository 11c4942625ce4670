/*
 * Callback that receives the NetworkTask which was cancelled.
 */
package com.ixridor.sdk.network.network;

public interface CancelListener {

    void onCancel(NetworkTask task);

}
