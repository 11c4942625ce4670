/*
 * Wraps an ad network object that is created by reflection from the class an
 * AdformMediationCreation supplies, and links its callbacks to the SDK's listeners. The
 * constructor builds the object through its Context constructor, then hands it an id and a
 * MediationResponse that passes load results to the MediationLoadListener and open and close
 * events to the InnerStateListener. load goes through the creation helper, while resume, pause,
 * destroy and show are called by name on the object itself.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.interfaces.AdformMediationCreation;
import com.ixridor.sdk.interfaces.InnerStateListener;
import com.ixridor.sdk.interfaces.MediationLoadListener;
import com.ixridor.sdk.interfaces.MediationResponse;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InterstitialMediationLoader {

    private final Object mediatedObject;
    private MediationLoadListener mediationLoadListener;
    private InnerStateListener innerStateListener;
    private AdformMediationCreation mediationCreation;

    public InterstitialMediationLoader(Context context, AdformMediationCreation mediationCreation) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        this.mediationCreation = mediationCreation;

        Class mediationClass = mediationCreation.getMediationClass();
        // getConstructor finds only a public constructor taking exactly a Context; without one,
        // NoSuchMethodException leaves this constructor and no loader is built.
        Constructor constructor = mediationClass.getConstructor(Context.class);
        mediatedObject = constructor.newInstance(context);//create instance

        String unitId = "AD_UNIT_ID_PLACEHOLDER";
        mediationCreation.prepareMediationId(mediatedObject, unitId);
        // mediationResponse is already assigned here, because field initializers run before the
        // constructor body.
        mediationCreation.prepareMediationNetwork(mediatedObject, mediationResponse);
    }

    public void setMediationLoadListener(MediationLoadListener mediationLoadListener) {
        this.mediationLoadListener = mediationLoadListener;
    }

    public void setInnerStateListener(InnerStateListener innerStateListener) {
        this.innerStateListener = innerStateListener;
    }

    public void load() {
        mediationCreation.load(mediatedObject);
    }

    public void onResume() {
        try {
            // getMethod finds a public no-argument resume, inherited ones included; a missing
            // method or one that throws is ignored, so this call does nothing for networks without
            // it.
            Method method = mediatedObject.getClass().getMethod("resume");
            method.invoke(mediatedObject);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // The mediated object may not support this call
        }
    }

    public void onPause() {
        try {
            Method method = mediatedObject.getClass().getMethod("pause");
            method.invoke(mediatedObject);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // The mediated object may not support this call
        }
    }

    public void destroy() {
        try {
            Method method = mediatedObject.getClass().getMethod("destroy");
            method.invoke(mediatedObject);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // The mediated object may not support this call
        }
    }

    private final MediationResponse mediationResponse = new MediationResponse() {

        @Override
        public void onLoadFailed(String errorMessage) {
            if (mediationLoadListener != null) {
                mediationLoadListener.onLoadFailed(errorMessage);
            }
        }

        @Override
        public void onLoadComplete() {
            if (mediationLoadListener != null) {
                // Passes the mediated object itself, so the listener gets the loaded ad it can
                // work with.
                mediationLoadListener.onLoadComplete(mediatedObject);
            }
        }

        @Override
        public void onOpen() {
            // Unlike the load callbacks, these have no null check, so an InnerStateListener must
            // be set before the network opens or closes the ad.
            innerStateListener.onOpen();
        }

        @Override
        public void onClose() {
            innerStateListener.onClose();
        }
    };

    public void show() {
        // Show the interstitial through the mediated object
        try {
            // Looked up like the lifecycle methods, but failures print a stack trace instead of
            // being ignored; none reach the caller.
            Method method = mediatedObject.getClass().getMethod("show");
            method.invoke(mediatedObject);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
