/*
 * Hosts an ad as one page of a pager, loading its contract through an interstitial loader instead
 * of the base refresh flow and never refreshing. Load results go through loaderContractListener to
 * onContractLoaded, which also turns the close button on only for video. Keywords, key-values, tag
 * IDs and debug mode are all handed to that loader, and pause and resume reach it after the base
 * class. Touches are observed through onInterceptTouchEvent and swallowed by the ad content unless
 * forceTap lets one through. Close requests from the close button, MRAID close and a video that
 * auto-finishes all end in the single CloseListener.
 */
package com.ixridor.sdk.pub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.EmptyRefreshController;
import com.ixridor.sdk.controllers.InterstitialContractLoaderController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class AdInlinePager extends AdInline implements CloseController.Listener {

    private InterstitialContractLoaderController interstitialContractLoaderController;

    private CloseController closeController;

    /**
     * True makes the content touch listener swallow touches; forceTap clears it so exactly one
     * touch passes before it is set again.
     */
    private boolean consumeWebViewTouch = true;

    private TouchListener touchListener;

    private CloseListener closeListener;

    public AdInlinePager(Context context) {
        super(context);
        init();
    }

    public AdInlinePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdInlinePager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AdInlinePager(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The pager controls size and visibility, so the contract size and automatic visibility
        // changes are switched off.
        useContractSize = false;
        automateVisibilityChange = false;

        setVisibility(VISIBLE);
        // In the layout editor only the error display is added and the loader, close button and
        // listeners are never created.
        if (isInEditMode()) {
            coreParameterController.addIBDisplayWithErrors(this);
            setVisibility(VISIBLE);
            return;
        }

        interstitialContractLoaderController = new InterstitialContractLoaderController(getContext());
        // loaderContractListener is a field initializer, so it is already set when the constructor
        // body reaches this call.
        interstitialContractLoaderController.setListener(loaderContractListener);

        // Uses an empty refresh controller, so the ad shown is never rotated.
        refreshController = new EmptyRefreshController(getContext());
        setBannerAnimationType(AdformEnum.AnimationType.NO_ANIMATION);
        forceModifyLayoutParams = false;

        closeController = new CloseController(this);
        addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
        closeController.setEnabled(true);
        // Custom close starts on, keeping the standard close view hidden until the creative's
        // MRAID call turns custom close off.
        closeController.setUseCustomClose(true);

        mraidController.setUseCustomCloseListener(new MraidController.UseCustomCloseListener() {
            @Override
            public void onUseCustomClose(boolean isCustomClose) {
                closeController.setUseCustomClose(isCustomClose);
            }
        });

        mraidController.setCloseListener(new MraidController.CloseListener() {
            @Override
            public void onClose() {
                if (closeListener != null) {
                    closeListener.onCloseClick(AdInlinePager.this);
                }
            }
        });

        viewAnimator.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After forceTap the first touch returns false so it is not consumed here, and the
                // flag is reset so later touches are consumed again.
                if (!consumeWebViewTouch) {
                    consumeWebViewTouch = true;
                    return false;
                }
                return consumeWebViewTouch;
            }
        });

        initVideoListener();
    }

    /**
     * Only recomputes the position; unlike onSizeChanged it pushes nothing to the shown container.
     */
    public void updateParams() {
        positionController.positionUpdate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The ad size is kept in density-independent units, for example 1080 by 1920 pixels at
        // density 3.0 becomes 360 by 640.
        setAdSize(new AdSize((int) (w / deviceDensity), (int) (h / deviceDensity)));

        if (isInEditMode()) {
            return;
        }

        if (!Utils.isExpandState(getContext())) {
            positionController.positionUpdate();
            // Only a SingleInnerContainer takes MRAID updates; a video container is skipped.
            if (viewAnimator.getShown() != null && viewAnimator.getShown() instanceof SingleInnerContainer) {
                SingleInnerContainer singleInnerContainer = (SingleInnerContainer) viewAnimator
                        .getShown();
                singleInnerContainer.setCurrentPosition(positionController.getCurrentPosition());
                singleInnerContainer.setSize(new Dimen(w, h));
                singleInnerContainer.renewDefaultByCurrentPosition();

                singleInnerContainer.updateParams(MraidBridge.UPDATE_SCREEN_SIZE, MraidBridge.UPDATE_MAX_SIZE, MraidBridge.UPDATE_CUR_POS, MraidBridge.UPDATE_DEFAULT_POS, MraidBridge.UPDATE_SIZE);
            }
        }
    }

    @Override
    public void loadAd() {
        if (isInEditMode()) {
            return;
        }

        // Loading goes through the interstitial loader, whose listener feeds onContractLoaded.
        interstitialContractLoaderController.load();
    }

    @Override
    public void onCloseClick() {
        if (closeListener != null) {
            closeListener.onCloseClick(this);
        }
    }

    @Override
    public void addKeyValue(String key, String value) {
        // Targeting set on this view goes to the interstitial loader, which is what loadAd uses.
        interstitialContractLoaderController.addKeyValue(key, value);
    }

    @Override
    public void addKeyword(String keyword) {
        interstitialContractLoaderController.addKeyword(keyword);
    }

    @Override
    public void setKeyValues(HashMap<String, String> keyValues) {
        interstitialContractLoaderController.setKeyValues(keyValues);
    }

    @Override
    public void setKeywords(ArrayList<String> keywords) {
        interstitialContractLoaderController.setKeywords(keywords);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener sees every touch before the children, but interception itself is left to
        // the base class.
        if (touchListener != null)
            touchListener.onTouchListener(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public void forceTap(MotionEvent motionEvent) {
        // Lets the next touch reach the ad content by not consuming it, then sends the event to
        // this view.
        consumeWebViewTouch = false;
        onTouchEvent(motionEvent);
    }

    @Override
    public void onResume() {
        // The base class is paused or resumed first, then the loader.
        super.onResume();
        if (isInEditMode()) {
            return;
        }

        interstitialContractLoaderController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInEditMode()) {
            return;
        }

        interstitialContractLoaderController.onPause();
    }

    public interface TouchListener {
        void onTouchListener(MotionEvent event);
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public interface CloseListener {
        void onCloseClick(AdInlinePager adInlinePager);
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void setMasterTagId(int masterTagId) {
        interstitialContractLoaderController.setMasterTagId(masterTagId);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        interstitialContractLoaderController.setDebug(isDebug);
    }

    @Override
    public void setAdTag(String adTag) {
        interstitialContractLoaderController.setAdTag(adTag);
    }

    @Override
    protected void restoreLayout() {
        // do nothing
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only FrameLayout params are kept; any other kind is replaced by params stretched to the
        // screen size.
        if (params instanceof FrameLayout.LayoutParams)
            super.setLayoutParams(params);
        else
            super.setLayoutParams(coreParameterController.maxOutLayoutParams(getScreenSize()));
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        // Video is reported as INLINE; anything else, including a null banner type, is reported as
        // INTERSTITIAL.
        if (bannerType != null && bannerType == AdformEnum.BannerType.VIDEO) {
            return AdformEnum.PlacementType.INLINE;
        }

        return AdformEnum.PlacementType.INTERSTITIAL;
    }

    private void initVideoListener() {
        videoInnerListener = new VideoInnerContainer.InnerListener() {
            @Override
            public void onLoadComplete(BaseInnerContainer innerContainer) {
                if (isDestroyed()) {
                    return;
                }

                // Success is reported before prepare runs on the container.
                if (listener != null) {
                    listener.onAdLoadSuccess(AdInlinePager.this);
                }
                prepare(innerContainer);
            }

            @Override
            public void onLoadFail(BaseInnerContainer innerContainer, String error) {
                Log.debugError("onLoadFail:" + error);
                if (isDestroyed()) {
                    return;
                }

                if (listener != null) {
                    listener.onAdLoadFail(AdInlinePager.this, error);
                }
            }

            @Override
            public void onPlaybackStart() {

            }

            @Override
            public void onPlaybackComplete(boolean isAutoFinish) {
                if (isDestroyed()) {
                    return;
                }

                // Only a playback that ends by itself hides the view and asks the listener to
                // close the page.
                if (isAutoFinish) {
                    AdInlinePager.this.hide(true);

                    if (closeListener != null) {
                        closeListener.onCloseClick(AdInlinePager.this);
                    }
                }
            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onPlaying() {

            }

            @Override
            public void onReady(BaseInnerContainer innerContainer) {
                if (isDestroyed()) {
                    return;
                }

                // Showing the video also freezes the refresh service so nothing replaces it.
                show(innerContainer, true);
                refreshController.freezeService();
            }

            @Override
            public void onCloseClick(BaseInnerContainer innerContainer) {
            }
        };
    }


    public void hide() {
        // Hides with the flag false; the video auto-finish path calls hide(true).
        super.hide(false);
    }

    InterstitialContractLoaderController.LoadListener loaderContractListener = new InterstitialContractLoaderController.LoadListener() {
        @Override
        public void onLoadSuccess(AdServingEntity entity) {
            // Both a regular serving entity and a VAST response go through the same
            // onContractLoaded.
            AdInlinePager.this.onContractLoaded(entity);
        }

        @Override
        public void onVASTLoadSuccess(VASTRoot vastRoot) {
            AdInlinePager.this.onContractLoaded(vastRoot);
        }

        @Override
        public void onLoadFail(String errorMessage) {
            Log.debugError("Load failed:" + errorMessage);
            if (listener != null) {
                listener.onAdLoadFail(AdInlinePager.this, errorMessage);
            }
        }
    };

    public void startVideo() {
        // The cast is only safe because video banners are shown in a VideoInnerContainer.
        if (viewAnimator.getShown() != null && bannerType == AdformEnum.BannerType.VIDEO) {
            VideoInnerContainer videoInnerContainer = (VideoInnerContainer) viewAnimator.getShown();
            videoInnerContainer.startPlaying();
        }
    }

    @Override
    void onContractLoaded(Object data) {
        // Runs after the base class has set bannerType from the loaded data, so the close button
        // follows the new banner type.
        super.onContractLoaded(data);

        if (bannerType == AdformEnum.BannerType.VIDEO) {
            closeController.setEnabled(true);
        } else {
            closeController.setEnabled(false);
        }
    }
}
