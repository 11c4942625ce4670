package com.ixridor.sdk.interfaces;

/**
 * Implemented by an app's mediation adapter, created by class name. It names the mediated
 * network's ad class (which needs a public constructor taking a Context) and drives an instance of
 * it.
 */
public interface AdformMediationCreation {

    Class<?> getMediationClass();

    void prepareMediationId(Object mediatedObject, String mediationId);

    /**
     * The adapter reports the network's events to the given response.
     */
    void prepareMediationNetwork(Object mediatedObject, MediationResponse mediationResponse);

    void load(Object mediatedObject);
}
