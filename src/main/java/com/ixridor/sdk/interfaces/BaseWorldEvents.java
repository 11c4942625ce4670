package com.ixridor.sdk.interfaces;

/**
 * Lifecycle events of the world around an ad, passed on to the parts that follow them.
 */
public interface BaseWorldEvents {

    void onResume();

    void onPause();

    void destroy();
}
