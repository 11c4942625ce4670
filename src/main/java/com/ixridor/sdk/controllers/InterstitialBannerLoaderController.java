/*
 * Loads and shows one interstitial ad by delegating all container work to an
 * InterstitialNativeLoaderController built in the constructor. The constructor registers
 * nativeLoaderListener on that controller, so every native load result comes back here, clears the
 * isLoading flag and is passed on to the caller's LoadListener. load and show are gated by two
 * checks, isLoaded() and isLoading, so a second load is ignored while one is pending or finished.
 * A later load is accepted again only once reset() has destroyed the held containers. The setters
 * only forward their values to the native controller.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.os.Bundle;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.interfaces.InnerStateListener;
import com.ixridor.sdk.interfaces.MediationLoadListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;

public class InterstitialBannerLoaderController {

    public static final String RETAIN_INSTANCE_STATE = "ADFORM_INTERSTITIAL_RETAIN_INSTANCE_STATE";

    transient InterstitialNativeLoaderController interstitialNativeLoaderController;
    transient InterstitialMediationLoader interstitialMediationLoader;

    private transient LoadListener loadListener;
    private transient Context context;
    /**
     * True from the moment load() hands off to the native controller until either
     * nativeLoaderListener callback fires; both load() and show() refuse to act while it is set.
     */
    private boolean isLoading = false;

    public InterstitialBannerLoaderController(Context context,
                                              String uniqueId,
                                              LoadListener loadListener,
                                              InterstitialNativeLoaderController.InterstitialSettingsListener interstitialSettingsListener) {
        this.context = context;
        this.loadListener = loadListener;
        interstitialNativeLoaderController = new InterstitialNativeLoaderController(context, uniqueId, interstitialSettingsListener);
        interstitialNativeLoaderController.setListener(nativeLoaderListener);
    }

    /**
     * Any one non-null reference is enough; after reset() the native containers are null, so
     * unless a mediation loader is held this returns false and load() will run again.
     */
    public boolean isLoaded() {
        return interstitialMediationLoader != null
                || interstitialNativeLoaderController.getInnerContainer() != null
                || interstitialNativeLoaderController.getVideoInnerContainer() != null;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void show() {
        // Nothing to show until an ad has been loaded
        if (!isLoaded()) {
            return;
        }

        // Do not show while a load is still in progress
        if (isLoading) {
            return;
        }

        interstitialNativeLoaderController.show();
    }

    /**
     * Calling load twice before a callback arrives makes the second call return at the isLoading
     * check below, so only one request is in flight at a time.
     */
    public void load(ContractEntity contractEntity) {
        if (isLoaded()) {
            return;
        }

        if (isLoading) {
            return;
        }

        // The flag is raised before delegating because the native controller may answer
        // synchronously: with a null entity it calls onBannerLoadFail at once, which clears the
        // flag again before this method returns.
        isLoading = true;
        interstitialNativeLoaderController.load(contractEntity);
    }

    /**
     * Only the containers are dropped here; isLoading is left as it is.
     */
    public void reset() {
        interstitialNativeLoaderController.reset();

        if (interstitialMediationLoader != null) {
            interstitialMediationLoader.destroy();
        }
        interstitialMediationLoader = null;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void setDimOverlayEnabled(boolean dimOverlayEnabled) {
        interstitialNativeLoaderController.setDimOverlayEnabled(dimOverlayEnabled);
    }

    public void setUniqueId(String uniqueId) {
        interstitialNativeLoaderController.setUniqueId(uniqueId);
    }

    public void setPresentationStyle(AdformEnum.AnimationType presentationStyle) {
        interstitialNativeLoaderController.setPresentationStyle(presentationStyle);
    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public interface LoadListener {
        void onLoadSuccess();

        void onLoadFail(String reason);
    }

    InnerStateListener innerStateListener = new InnerStateListener() {
        @Override
        public void onOpen() {
            context.sendBroadcast(InterstitialBCReceiver.create(interstitialNativeLoaderController.getUniqueId(), InterstitialBCReceiver.commandStart()));
        }

        @Override
        public void onClose() {
            context.sendBroadcast(InterstitialBCReceiver.create(interstitialNativeLoaderController.getUniqueId(), InterstitialBCReceiver.commandFinish()));
        }
    };

    MediationLoadListener mediationLoadListener = new MediationLoadListener() {
        @Override
        public void onLoadComplete(Object mediationNetwork) {
            isLoading = false;

            if (loadListener != null) {
                loadListener.onLoadSuccess();
            }
        }

        @Override
        public void onLoadFailed(String reason) {
            isLoading = false;

            if (loadListener != null) {
                loadListener.onLoadFail(reason);
            }
        }
    };

    /**
     * Both callbacks clear isLoading before notifying, so a LoadListener that calls show() from
     * inside onLoadSuccess passes the isLoading check in show().
     */
    InterstitialNativeLoaderController.Listener nativeLoaderListener = new InterstitialNativeLoaderController.Listener() {
        @Override
        public void onBannerLoadFinish(BaseInnerContainer baseInnerContainer) {
            isLoading = false;

            if (loadListener != null) {
                loadListener.onLoadSuccess();
            }
        }

        @Override
        public void onBannerLoadFail(String error) {
            isLoading = false;

            if (loadListener != null) {
                loadListener.onLoadFail(error);
            }
        }
    };
}
