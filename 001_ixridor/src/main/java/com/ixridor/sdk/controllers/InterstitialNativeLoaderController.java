package com.ixridor.sdk.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.InnerParamListener;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

/**
 * Loads ads into an inner container and shows them to user.
 *
 * @see AdActivity - activity in which the loaded ad is shown.
 */
public class InterstitialNativeLoaderController {
    private transient Context context;
    private transient SingleInnerContainer innerContainer;
    private Dimen screenSize;
    private String uniqueId;
    /**
     * Sent to AdActivity by its int value. Setting it to null makes show throw.
     */
    private AdformEnum.AnimationType presentationStyle = AdformEnum.AnimationType.FADE;

    boolean dimOverlayEnabled = true;
    private transient Listener listener;

    public InterstitialNativeLoaderController(Context context, String uniqueId) {
        this.context = context;
        this.uniqueId = uniqueId;
    }

    /**
     * Shows the inner container
     */
    public void show() {
        // The application object must implement AdApplicationService.ServiceListener, otherwise
        // this cast throws ClassCastException.
        AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) context.getApplicationContext();
        // The container is handed to the service before the activity starts. If load has not run
        // yet, this passes null.
        serviceListener.getAdService().setInnerContainer(getInnerContainer());
        final Bundle extraBundle = new Bundle();
        // The animation travels in a nested bundle under WEB_EXTRA, next to the unique id and dim
        // flag in the intent itself.
        extraBundle.putInt("OUTPUT_ANIMATION_TYPE", presentationStyle.getValue());
        AdActivity.startActivity(context, new BaseActivityController.ActivityCreationInterface() {
            @Override
            public Intent fillIntentData(Intent initIntent) {
                initIntent.putExtra("BUNDLE_ACTIVITY_UNIQUE_ID", uniqueId);
                initIntent.putExtra("WEB_EXTRA", extraBundle);
                initIntent.putExtra("DIM_OVERLAY_ENABLED", dimOverlayEnabled);
                return initIntent;
            }

            @Override
            public BaseActivityController.Type getControllerType() {
                return BaseActivityController.Type.INTERSTITIAL;
            }
        });
    }

    /**
     * Call to load banner to current controller.
     *
     * @param adServingEntity - ad to be loaded into controller
     */
    public void load(AdServingEntity adServingEntity) {
        // Without a listener nothing is loaded and no failure is reported, so setListener must be
        // called first.
        if (listener == null) {
            return;
        }

        if (adServingEntity == null) {
            listener.onBannerLoadFail("No ad serving entity provided");
            return;
        }

        String contentSource = AdServingEntity.getSource(adServingEntity);
        // Each load builds a new container and replaces the field.
        innerContainer = createInnerContainer();
        innerContainer.setImpressionUrl(AdServingEntity.getImpressionUrl(adServingEntity));
        innerContainer.showContent(contentSource, true);
    }

    private SingleInnerContainer createInnerContainer() {
        return new SingleInnerContainer(context, new InnerLoaderListener() {
            @Override
            public void onBannerNotMraid(BaseInnerContainer innerContainer) {
                Log.debugError("Banner reported as not mraid!");
            }


            @Override
            public void onParamUpdate(BaseInnerContainer innerContainer) {
            }

            @Override
            public void onLoadComplete(BaseInnerContainer innerContainer) {
                // Taken from the callback so the field points at the container that actually
                // completed.
                InterstitialNativeLoaderController.this.innerContainer = (SingleInnerContainer) innerContainer;
                if (listener != null) {
                    listener.onBannerLoadFinish(innerContainer);
                }
            }

            @Override
            public void onJSContentValidation(BaseInnerContainer innerContainer, boolean isJS) {
            }

            @Override
            public void onReady(BaseInnerContainer innerContainer) {
            }
        }, new InnerParamListener() {

            // Interstitials always report DEFAULT state, and the screen size as both the maximum
            // and the full-screen size.
            @Override
            public AdformEnum.State getState() {
                return AdformEnum.State.DEFAULT;
            }

            @Override
            public AdformEnum.PlacementType getPlacementType() {
                return AdformEnum.PlacementType.INTERSTITIAL;
            }

            @Override
            public Dimen getMaxSize() {
                return InterstitialNativeLoaderController.this.getScreenSize();
            }

            @Override
            public Dimen getFullScreenSize() {
                return InterstitialNativeLoaderController.this.getScreenSize();
            }


            @Override
            public void onVisibilityReport(boolean isVisible) {
            }
        });
    }

    /**
     * Resets current controller
     */
    public void reset() {
        // Destroys the container and drops the reference. Calling it again does nothing.
        if (innerContainer != null) {
            innerContainer.destroy();
        }
        innerContainer = null;
    }

    /**
     * Sets whether dim overlay must be applied or not.
     *
     * @param enable (true by default)
     */
    public void setDimOverlayEnabled(boolean enable) {
        dimOverlayEnabled = enable;
    }

    /**
     * Set presentation style for this interstitial controller.
     * Defines animation which is played out when banner is shown to user.
     *
     * @param style to define the wanted animation.
     */
    public void setPresentationStyle(AdformEnum.AnimationType style) {
        presentationStyle = style;
    }

    /**
     * Calculates and retrieves screen size.
     *
     * @return screen size.
     */
    public Dimen getScreenSize() {
        // Measured once on first use and cached, so later screen size or orientation changes are
        // not picked up.
        if (this.screenSize == null) {
            this.screenSize = Utils.pullScreenSize(context);
        }
        return this.screenSize;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Set listener to controller.
     *
     * @param listener which will delegate banner load events
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SingleInnerContainer getInnerContainer() {
        return innerContainer;
    }

    /**
     * Replaces the reference without destroying the previous container.
     */
    public void setInnerContainer(SingleInnerContainer innerContainer) {
        this.innerContainer = innerContainer;
    }

    /**
     * Listener interface for banner load events.
     */
    public interface Listener {
        /**
         * Call when banner is ready to be shown. In this case it's right after inner container has been set.
         *
         * @param innerContainer for showing
         */
        void onBannerLoadFinish(BaseInnerContainer innerContainer);

        /**
         * If error occurs, this method is called.
         *
         * @param errorMessage for debug mode
         */
        void onBannerLoadFail(String errorMessage);
    }
}
