package com.ixridor.sdk.interfaces;

/**
 * Receives failures reported by the ad's JavaScript as text descriptions.
 */
public interface AdErrorListener {

    /**
     * Error listener
     * @param description message
     */
    void onAdJavascriptFail(String description);

}
