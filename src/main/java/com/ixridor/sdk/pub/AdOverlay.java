/*
 * Runs an interstitial ad in two stages: a contract loader fetches the ad contract, then a banner
 * loader loads and shows the creative for it. loadAd is a step function that each success callback
 * calls again. One showAd() call therefore moves from contract to banner to display, but display
 * happens only while show is set and the contract loader is RESUMED. A broadcast receiver
 * registered in the constructor reports when the ad starts, finishes or fails. Finish and failure
 * reset the contract and clear show, so the next loadAd starts again from a new contract. Save and
 * restore keep the contract loader and the unique id.
 */
package com.ixridor.sdk.pub;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.ixridor.sdk.controllers.InterstitialBannerLoaderController;
import com.ixridor.sdk.controllers.InterstitialContractLoaderController;
import com.ixridor.sdk.controllers.InterstitialNativeLoaderController;
import com.ixridor.sdk.controllers.StatefullLoaderController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AdOverlay implements Serializable {
    /**
     * These are the Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    public static final String LOADER_INSTANCE_STATE = "ADFORM_INTERSTITIAL_LOADER_INSTANCE_STATE";
    public static final String RETAIN_UNIQUE_ID = "ADFORM_RETAIN_UNIQUE_ID";

    public interface OverlayStateListener {
        void onAdShown();

        void onAdClose();
    }

    public interface OverlayLoaderListener {
        void onLoadSuccess();

        void onLoadError(String errorMessage);

        void onShowError(String errorMessage);
    }


    public static AdOverlay createInstance(Context context) {
        return new AdOverlay(context);
    }

    /**
     * Because the field is transient, Java serialization leaves context null in a deserialized
     * copy.
     */
    transient private Context context;
    InterstitialContractLoaderController interstitialContractLoaderController;
    InterstitialBannerLoaderController interstitialBannerLoaderController;
    private OverlayLoaderListener outerListener;
    private OverlayStateListener outerStateListener;
    private InterstitialBCReceiver interstitialBCReceiver;
    /**
     * This is a generated view id as a string. It is shared with the banner loader and returned to
     * the receiver through getUniqueId.
     */
    String uniqueId;
    /**
     * showAd sets this flag, and the finish or error callbacks clear it. While it is false, loadAd
     * loads but never displays.
     */
    boolean show = false;

    public AdOverlay(Context context) {
        this.context = context;
        uniqueId = String.valueOf(Utils.generateViewId());

        interstitialContractLoaderController = new InterstitialContractLoaderController(context);
        interstitialContractLoaderController.setListener(loaderContractListener);

        // The listener fields are declared further down, but Java runs instance field initialisers
        // before the constructor body, so they are non-null here.
        interstitialBannerLoaderController = new InterstitialBannerLoaderController(context, uniqueId, loaderBannerListener, settingsListener);

        interstitialBCReceiver = new InterstitialBCReceiver(inertstitialBCReceiver);
        // Registered once per instance; destroy() must be called to unregister it. A second
        // destroy() makes Context.unregisterReceiver throw IllegalArgumentException.
        // From API 33 the receiver is registered as not exported: only this app sends them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(interstitialBCReceiver, new IntentFilter("com.ixridor.app.INTERSTITIAL_RECEIVER"), Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(interstitialBCReceiver, new IntentFilter("com.ixridor.app.INTERSTITIAL_RECEIVER"));
    }


    //region СontractLoader interface
    public void setKeywords(ArrayList<String> value) {
        // The targeting setters all act on the contract loader, so they affect the next contract
        // request.
        interstitialContractLoaderController.setKeywords(value);
    }

    public void setKeyValues(HashMap<String, String> value) {
        interstitialContractLoaderController.setKeyValues(value);
    }

    public void addKeyword(String keyword) {
        interstitialContractLoaderController.addKeyword(keyword);
    }

    public void addKeyValue(String key, String value) {
        interstitialContractLoaderController.addKeyValue(key, value);
    }

    public void clearKeywords() {
        interstitialContractLoaderController.clearKeywords();
    }

    public void clearKeyValues() {
        interstitialContractLoaderController.clearKeyValues();
    }
    //endregion

    public void showAd() {
        // If the banner is already loaded and the contract loader is RESUMED, the ad shows at
        // once. Otherwise it shows when the load callbacks call loadAd again.
        setShow(true);
        loadAd();
    }

    public void loadAd() {
        // Trace: with no contract, the banner is reset and a contract is requested. With a
        // contract but no banner, the banner loads. With a loaded banner, it shows only when the
        // contract loader is RESUMED and show is true. For example, loadAd() alone loads the
        // contract and then the banner and stops there; a later showAd() displays it.
        if(interstitialContractLoaderController.getContractEntity() == null) {
            interstitialBannerLoaderController.reset();
            interstitialContractLoaderController.load();
        }
        else {
            if(!interstitialBannerLoaderController.isLoaded()) {
                interstitialBannerLoaderController.load(interstitialContractLoaderController.getContractEntity());
            }
            else if(interstitialContractLoaderController.getWorldState() != StatefullLoaderController.WorldState.RESUMED) {
                return;
            }
            else if(!show) {
                return;
            }
            else {
                interstitialBannerLoaderController.show();
            }
        }
    }

    //region Lifecycle
    public void onResume() {
        interstitialContractLoaderController.onResume();
        interstitialBannerLoaderController.onResume();
    }

    public void onPause() {
        interstitialContractLoaderController.onPause();
        interstitialBannerLoaderController.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Without a Bundle the own keys are skipped, but the banner loader still receives the null
        // outState.
        if (outState != null) {
            outState.putSerializable(LOADER_INSTANCE_STATE, interstitialContractLoaderController);
            outState.putSerializable(RETAIN_UNIQUE_ID, uniqueId);
        }

        interstitialBannerLoaderController.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            if (savedInstanceState.containsKey(LOADER_INSTANCE_STATE)) {
                // The deserialized controller replaces the one built in the constructor, so it
                // needs the context and the listener attached again.
                interstitialContractLoaderController = (InterstitialContractLoaderController)savedInstanceState.getSerializable(LOADER_INSTANCE_STATE);
                interstitialContractLoaderController.restoreInstance(context);
                interstitialContractLoaderController.setListener(loaderContractListener);
            }

            interstitialBannerLoaderController.onRestoreInstanceState(savedInstanceState);

            if (savedInstanceState.containsKey(RETAIN_UNIQUE_ID)) {
                // The restored id also goes to the banner loader, keeping both sides on the same
                // id as before recreation.
                uniqueId = savedInstanceState.getString(RETAIN_UNIQUE_ID, null);

                interstitialBannerLoaderController.setUniqueId(uniqueId);
            }
        }
    }

    public void destroy() {
        // destroy only unregisters the receiver; the controllers are left as they are.
        context.unregisterReceiver(interstitialBCReceiver);
    }

    //endregion

    public void setDimOverlayEnabled(boolean dimOverlayEnabled) {
        interstitialBannerLoaderController.setDimOverlayEnabled(dimOverlayEnabled);
    }

    private void setShow(boolean value) {
        this.show = value;
    }

    public void setMasterTagId(int value) {
        interstitialContractLoaderController.setMasterTagId(value);
    }

    public void setDebugMode(boolean value) {
        interstitialContractLoaderController.setDebug(value);
    }

    public void setListener(OverlayLoaderListener listener) {
        outerListener = listener;
    }

    public void setStateListener(OverlayStateListener listener) {
        outerStateListener = listener;
    }

    public void setPresentationStyle(AdformEnum.AnimationType presentationStyle) {
        // A null style is ignored, so the banner loader keeps its current style.
        if(presentationStyle != null) {
            interstitialBannerLoaderController.setPresentationStyle(presentationStyle);
        }
    }



    InterstitialContractLoaderController.LoadListener loaderContractListener = new InterstitialContractLoaderController.LoadListener() {
        @Override
        public void onLoadSuccess(AdServingEntity adServingEntity) {
            // Both a plain and a VAST contract lead to the same next step, the banner load.
            loadAd();
        }

        @Override
        public void onVASTLoadSuccess(VASTRoot vastRoot) {
            loadAd();
        }

        @Override
        public void onLoadFail(String errorMessage) {
            if(outerListener != null) {
                outerListener.onLoadError(errorMessage);
            }
        }
    };

    /**
     * A video (VAST) overlay plays with the default video settings.
     */
    InterstitialNativeLoaderController.InterstitialSettingsListener settingsListener = new InterstitialNativeLoaderController.InterstitialSettingsListener() {
        @Override
        public VideoSettings getVideoSettings() {
            // Each request gets a new default VideoSettings object.
            return new VideoSettings();
        }
    };

    InterstitialBannerLoaderController.LoadListener loaderBannerListener = new InterstitialBannerLoaderController.LoadListener() {
        @Override
        public void onLoadSuccess() {
            // loadAd runs before the outer callback, so after showAd the ad is already shown when
            // onLoadSuccess arrives.
            loadAd();

            if(outerListener != null) {
                outerListener.onLoadSuccess();
            }
        }

        @Override
        public void onLoadFail(String errorMessage) {
            if(outerListener != null) {
                outerListener.onLoadError(errorMessage);
            }
        }
    };

    InterstitialBCReceiver.Listener inertstitialBCReceiver = new InterstitialBCReceiver.Listener() {
        @Override
        public void onInterstitialFinish() {
            // The service's inner container slot is cleared, as in the error callback below.
            AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) context.getApplicationContext();
            serviceListener.getAdService().setInnerContainer(null);
            // Resetting the contract makes the next loadAd request a new one instead of reusing
            // the finished ad.
            interstitialContractLoaderController.reset();

            setShow(false);

            if(outerStateListener != null) {
                outerStateListener.onAdClose();
            }
        }

        @Override
        public void onInterstitialError(String errorMessage) {
            AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener)context.getApplicationContext();
            serviceListener.getAdService().setInnerContainer(null);
            // Resetting the contract and clearing show mean a failed display is not retried
            // automatically.
            interstitialContractLoaderController.reset();

            setShow(false);

            if(outerListener != null) {
                outerListener.onShowError(errorMessage);
            }
        }

        @Override
        public void onInterstitialStart() {
            if(outerStateListener != null) {
                outerStateListener.onAdShown();
            }
        }

        @Override
        public void onInterstitialClick() {
            // The overlay's listeners have no click callback.
        }

        @Override
        public void onInterstitialLeft() {
            // The overlay's listeners have no callback for leaving the app.
        }

        @Override
        public String getUniqueId() {
            // This reads the field on each call, so after a restore it returns the restored id.
            return uniqueId;
        }
    };
}
