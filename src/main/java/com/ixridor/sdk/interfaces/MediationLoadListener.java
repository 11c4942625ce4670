package com.ixridor.sdk.interfaces;

/**
 * Told when a mediated interstitial has loaded.
 */
public interface MediationLoadListener {

    void onLoadComplete(Object mediationNetwork);
}
