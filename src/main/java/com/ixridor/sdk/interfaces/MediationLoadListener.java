package com.ixridor.sdk.interfaces;

/**
 * Told when a mediated interstitial has loaded or failed to load.
 */
public interface MediationLoadListener {

    void onLoadComplete(Object mediationNetwork);

    void onLoadFailed(String reason);
}
