package com.ixridor.sdk.interfaces;

/**
 * Events of a mediated network's ad, as its adapter reports them.
 */
public interface MediationResponse {

    void onLoadFailed(String reason);

    void onLoadComplete();

    void onOpen();

    void onClose();
}
