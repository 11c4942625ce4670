/*
 * Turns a loaded contract into a display container and launches the full-screen activity that
 * shows it. load() first destroys any previous containers, then builds a SingleInnerContainer for
 * an AdServingEntity or a VideoInnerContainer with a FullscreenController for a VASTRoot, so at
 * most one of the two is held after it returns. Both container kinds report completion or failure
 * through the registered Listener, which must be set before load() or the call does nothing.
 * show() passes the held container to the application's ad service and starts AdActivity with the
 * unique ID, the presentation animation and the dim-overlay flag. The screen size is read once and
 * cached for sizing both kinds.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.InnerParamListener;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

public class InterstitialNativeLoaderController {

    public static final String OUTPUT_ANIMATION_TYPE = "OUTPUT_ANIMATION_TYPE";

    /**
     * Sent to the activity as its integer value under OUTPUT_ANIMATION_TYPE.
     */
    private AdformEnum.AnimationType presentationStyle = AdformEnum.AnimationType.FADE;
    private String uniqueId;
    private transient SingleInnerContainer innerContainer;
    private transient VideoInnerContainer videoInnerContainer;
    private transient Listener listener;

    /**
     * Filled lazily by getScreenSize() on first use and reused after that.
     */
    private Dimen screenSize;
    private transient Context context;

    private transient InterstitialSettingsListener interstitialSettingsListener;

    /**
     * Passed to the activity as the DIM_OVERLAY_ENABLED extra; defaults to on.
     */
    boolean dimOverlayEnabled = true;

    public InterstitialNativeLoaderController(Context context,
                                              String uniqueId,
                                              InterstitialSettingsListener interstitialSettingsListener) {
        this.context = context;
        this.uniqueId = uniqueId;
        this.interstitialSettingsListener = interstitialSettingsListener;
    }

    /**
     * The application object must implement AdApplicationService.ServiceListener, otherwise the
     * cast below throws ClassCastException. The container is set before the activity is started,
     * and the HTML container takes priority if both exist.
     */
    public void show() {
        // Force application interface
        AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) context.getApplicationContext();

        // Hand the loaded container over to the ad service so the activity can display it
        if (getInnerContainer() != null) {
            serviceListener.getAdService().setInnerContainer(getInnerContainer());
        } else if (getVideoInnerContainer() != null) {
            serviceListener.getAdService().setInnerContainer(getVideoInnerContainer());
        }

        final Bundle extraBundle = new Bundle();
        extraBundle.putInt(OUTPUT_ANIMATION_TYPE, presentationStyle.getValue());

        AdActivity.startActivity(context, new BaseActivityController.ActivityCreationInterface() {
            @Override
            public Intent fillIntentData(Intent intent) {
                intent.putExtra("BUNDLE_ACTIVITY_UNIQUE_ID", uniqueId);
                intent.putExtra("WEB_EXTRA", extraBundle);
                intent.putExtra("DIM_OVERLAY_ENABLED", dimOverlayEnabled);
                return intent;
            }

            @Override
            public BaseActivityController.Type getControllerType() {
                if (getVideoInnerContainer() != null) {
                    return BaseActivityController.Type.VIDEO;
                }

                return BaseActivityController.Type.INTERSTITIAL;
            }
        });
    }

    public void load(ContractEntity contractEntity) {
        // With no listener there is nobody to report to, so the call returns without building
        // anything.
        if (listener == null) {
            return;
        }

        if (contractEntity == null) {
            listener.onBannerLoadFail("No ad serving entity provided");
            return;
        }

        // Old containers are destroyed first, so a second load never leaves two containers alive.
        reset();

        if (contractEntity instanceof AdServingEntity) {
            String contentSource = AdServingEntity.getSource((AdServingEntity) contractEntity);
            innerContainer = createInnerContainer(); // before innerContainer.showContent()
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            innerContainer.setLayoutParams(params);
            innerContainer.setImpressionUrl(AdServingEntity.getImpressionUrl((AdServingEntity) contractEntity));
            innerContainer.showContent(contentSource, true, false, false);
        } else if (contractEntity instanceof VASTRoot) {
            // Close-button behaviour and banner size are set on the value returned by clone(): the
            // close button always shows and the banner takes the cached screen size.
            VideoSettings videoSettings = interstitialSettingsListener.getVideoSettings().clone();
            videoSettings.setCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior.ALWAYS);
            videoSettings.setBannerSize(getScreenSize());

            videoInnerContainer = new VideoInnerContainer(
                    context,
                    innerListener,
                    innerParamListener,
                    AdformEnum.VideoPlayerSkinType.DEFAULT,
                    AdformEnum.VideoPlayerType.AD_PLAYER,
                    false);

            // The margin is read from the video_container_size dimension resource and given to the
            // fullscreen controller, which works on the video container returned by getView().
            float videoControllerMargin = context.getResources().getDimension(R.dimen.video_container_size);
            FullscreenController fullscreenController = new FullscreenController(context, new FullscreenController.Listener() {
                @Override
                public View getView() {
                    return videoInnerContainer;
                }
            }, videoControllerMargin);
            videoInnerContainer.setFullscreenController(fullscreenController);

            videoInnerContainer.showContent(videoSettings, (VASTRoot) contractEntity);
        }
    }

    private SingleInnerContainer createInnerContainer() {
        return new SingleInnerContainer(context, new InnerLoaderListener() {
            @Override
            public void onLoadComplete(BaseInnerContainer baseInnerContainer) {
                // The field is set again from the container the loader reports, before the
                // listener is told the load has finished.
                innerContainer = (SingleInnerContainer) baseInnerContainer;
                if (listener != null) {
                    listener.onBannerLoadFinish(baseInnerContainer);
                }
            }

            @Override
            public void onParamUpdate(BaseInnerContainer baseInnerContainer) {

            }

            @Override
            public void onReady(BaseInnerContainer baseInnerContainer) {

            }

            @Override
            public void onBannerNotMraid(BaseInnerContainer baseInnerContainer) {
                Log.debugError("Banner reported as not mraid!");
            }

            @Override
            public void onJSContentValidation(BaseInnerContainer view, boolean isOk) {
            }
        }, new InnerParamListener() {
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
                // Both the maximum and the full-screen size are the cached screen size, so the
                // HTML ad is laid out to fill the display.
                return getScreenSize();
            }

            @Override
            public Dimen getFullScreenSize() {
                return getScreenSize();
            }

            @Override
            public void onVisibilityReport(boolean visible) {

            }
        });
    }

    /**
     * Each container is destroyed before its reference is cleared; calling this with nothing
     * loaded is harmless because of the null checks.
     */
    public void reset() {
        if (innerContainer != null) {
            innerContainer.destroy();
        }
        innerContainer = null;

        if (videoInnerContainer != null) {
            videoInnerContainer.destroy();
        }
        videoInnerContainer = null;
    }

    public void setDimOverlayEnabled(boolean dimOverlayEnabled) {
        this.dimOverlayEnabled = dimOverlayEnabled;
    }

    public void setPresentationStyle(AdformEnum.AnimationType presentationStyle) {
        this.presentationStyle = presentationStyle;
    }

    /**
     * Computed once from the context on first call; later calls return the same Dimen without
     * measuring again.
     */
    public Dimen getScreenSize() {
        if (screenSize == null) {
            screenSize = Utils.pullScreenSize(context);
        }

        return screenSize;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SingleInnerContainer getInnerContainer() {
        return innerContainer;
    }

    public VideoInnerContainer getVideoInnerContainer() {
        return videoInnerContainer;
    }

    public interface Listener {
        void onBannerLoadFinish(BaseInnerContainer baseInnerContainer);

        void onBannerLoadFail(String reason);
    }

    /**
     * Only load complete and load fail are forwarded to the Listener; the playback, ready and
     * close callbacks are empty here.
     */
    VideoInnerContainer.InnerListener innerListener = new VideoInnerContainer.InnerListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onReady(BaseInnerContainer baseInnerContainer) {

        }

        @Override
        public void onLoadComplete(BaseInnerContainer baseInnerContainer) {
            if (listener != null) {
                listener.onBannerLoadFinish(baseInnerContainer);
            }
        }

        @Override
        public void onLoadFail(BaseInnerContainer baseInnerContainer, String reason) {
            if (listener != null) {
                listener.onBannerLoadFail(reason);
            }
        }

        @Override
        public void onPlaying() {

        }

        @Override
        public void onPlaybackStart() {

        }

        @Override
        public void onPlaybackComplete(boolean closeOnComplete) {

        }

        @Override
        public void onCloseClick(BaseInnerContainer baseInnerContainer) {

        }
    };

    /**
     * Unlike the HTML container's listener, this one reports INLINE placement and asks CoreUtils
     * for the full-screen size on every call instead of using the cached screen size.
     */
    InnerParamListener innerParamListener = new InnerParamListener() {
        @Override
        public AdformEnum.State getState() {
            return AdformEnum.State.DEFAULT;
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdformEnum.PlacementType.INLINE;
        }

        @Override
        public Dimen getMaxSize() {
            return CoreUtils.pullFullScreenSize(context);
        }

        @Override
        public Dimen getFullScreenSize() {
            return CoreUtils.pullFullScreenSize(context);
        }

        @Override
        public void onVisibilityReport(boolean visible) {

        }
    };

    public interface InterstitialSettingsListener {
        VideoSettings getVideoSettings();
    }
}
