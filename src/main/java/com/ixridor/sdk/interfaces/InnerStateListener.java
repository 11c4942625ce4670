package com.ixridor.sdk.interfaces;

/**
 * Told when mediated content opens and closes.
 */
public interface InnerStateListener {

    void onOpen();

    void onClose();
}
