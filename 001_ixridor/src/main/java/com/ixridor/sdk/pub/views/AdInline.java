/*
 * An embeddable inline ad view that requests ad content, builds a container for each response, and
 * shows it through a banner animator. A request starts at loadAd, which goes to refreshController.
 * The result comes back through refreshListener into onContractLoaded. That method builds an HTML
 * or video container after a short delay; the container reports back through its loader listener.
 * That listener calls prepare, which attaches the container hidden at 0x0, and later show, which
 * moves it into the animator. Position, visibility and scroll events are passed on to whichever
 * container the animator is showing. MRAID expand hands that container away and takes it back when
 * the expand-finish broadcast arrives. The host must forward onResume/onPause, and state survives
 * recreation through the SavedState parcel.
 */
package com.ixridor.sdk.pub.views;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.animators.BannerAnimator;
import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.PlaceholderInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.AbsLoaderController;
import com.ixridor.sdk.controllers.AbsOrientationController;
import com.ixridor.sdk.controllers.CoreParameterController;
import com.ixridor.sdk.controllers.DelayUpdateController;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.LocationController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.controllers.PlaceholderController;
import com.ixridor.sdk.controllers.PositionController;
import com.ixridor.sdk.controllers.RefreshController;
import com.ixridor.sdk.controllers.RetainController;
import com.ixridor.sdk.controllers.StatefullOrientationController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.SurfaceFlickerController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.controllers.VisibilityStateController;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.receivers.ExpandBCReceiver;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * Callbacks from PositionController and DelayUpdateController arrive here because init passes this
 * view to both constructors; onVisibilityReport is the one of them overridden below.
 */
public class AdInline extends BaseCoreContainer implements PositionController.Listener, DelayUpdateController.Listener,
        SurfaceController.MandatoryViewEvents {

    /**
     * Created in the constructors with the no-argument Handler, so it posts to the looper of the
     * thread that built the view. It is used only for the delayed container creation in
     * onContractLoaded.
     */
    private Handler handler;
    /**
     * Holds the inner container that is currently displayed; getShown() is what the resize,
     * scroll, visibility, pause and expand paths all read, and it is null until the first show.
     */
    protected BannerAnimator viewAnimator;

    /**
     * Receives every container passed to show and forceShow before the animator displays it.
     */
    private PlaceholderController placeholderController;
    protected RefreshController refreshController;
    protected PositionController positionController;
    protected DelayUpdateController delayUpdateController;
    /**
     * Remembers the last shown container so onResume can put it back. show and forceShow set it,
     * while hide and the one-part expand clear it. It is also written into SavedState.
     */
    protected RetainController retainController;
    protected VisibilityStateController visibilityStateController;
    protected MraidController mraidController;
    private ExpandBCReceiver expandBCReceiver;
    private FullscreenController fullscreenController;

    protected AdListener listener;
    protected AdStateListener stateListener;
    protected AdformEnum.AnimationType modalPresentationStyle;
    protected AdformEnum.VideoPlayerSkinType videoPlayerSkinType;

    /**
     * Returned to the MRAID expand through getExpandDimBackground; defaults to true.
     */
    protected boolean dimOverlayEnabled;
    /**
     * When false, setLayoutParams passes params through unchanged instead of letting
     * coreParameterController rewrite them for the ad size.
     */
    protected boolean forceModifyLayoutParams;
    /**
     * When true, the view is made VISIBLE on prepare and on show start, and GONE when a hide
     * animation ends; when false, the host controls visibility.
     */
    protected boolean automateVisibilityChange;

    /**
     * Holds the video options the setters change. Each video container made in onContractLoaded
     * gets a clone, so changes apply to containers created after the change. The object is saved
     * and restored with the view state.
     */
    VideoSettings videoSettings;
    /**
     * Read by refreshParamListener at request time to choose the kind of ad requested. VIDEO also
     * makes onResume resume surfaceFlickerController.
     */
    BannerType bannerType;
    SurfaceFlickerController surfaceFlickerController;

    /**
     * All five constructors set the same defaults before init, because init and the listeners read
     * them. The listener fields further down are instance initializers, which Java runs after
     * super() and before the constructor body, so they are already set when init passes them on.
     */
    public AdInline(Context context) {
        super(context);
        modalPresentationStyle = AdformEnum.AnimationType.SLIDE;
        videoPlayerSkinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
        dimOverlayEnabled = true;
        forceModifyLayoutParams = true;
        handler = new Handler();
        automateVisibilityChange = true;
        bannerType = BannerType.BANNER;
        // No XML is available here, so init gets a null attribute map.
        init(null);
    }

    public AdInline(Context context, AttributeSet attrs) {
        super(context, attrs);
        modalPresentationStyle = AdformEnum.AnimationType.SLIDE;
        videoPlayerSkinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
        dimOverlayEnabled = true;
        forceModifyLayoutParams = true;
        handler = new Handler();
        automateVisibilityChange = true;
        bannerType = BannerType.BANNER;
        // The XML attributes are turned into the same key/value map that the HashMap constructor
        // takes directly.
        init(CoreParameterController.parseXmlLayoutParameters(attrs));
    }

    /**
     * Programmatic variant: the caller gives the attribute map itself and the superclass gets no
     * AttributeSet.
     */
    public AdInline(Context context, HashMap<String, String> attrs) {
        super(context, null);
        modalPresentationStyle = AdformEnum.AnimationType.SLIDE;
        videoPlayerSkinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
        dimOverlayEnabled = true;
        forceModifyLayoutParams = true;
        handler = new Handler();
        automateVisibilityChange = true;
        bannerType = BannerType.BANNER;
        init(attrs);
    }

    public AdInline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        modalPresentationStyle = AdformEnum.AnimationType.SLIDE;
        videoPlayerSkinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
        dimOverlayEnabled = true;
        forceModifyLayoutParams = true;
        handler = new Handler();
        automateVisibilityChange = true;
        bannerType = BannerType.BANNER;
        init(CoreParameterController.parseXmlLayoutParameters(attrs));
    }

    public AdInline(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        modalPresentationStyle = AdformEnum.AnimationType.SLIDE;
        videoPlayerSkinType = AdformEnum.VideoPlayerSkinType.DEFAULT;
        dimOverlayEnabled = true;
        forceModifyLayoutParams = true;
        handler = new Handler();
        automateVisibilityChange = true;
        bannerType = BannerType.BANNER;
        init(CoreParameterController.parseXmlLayoutParameters(attrs));
    }

    /**
     * Creates and wires every controller. videoSettings, the fullscreen and orientation
     * controllers and the layout parameters are set up even in edit mode. The method then returns
     * before the animator and the other controllers exist, which is why onSizeChanged, onResume,
     * onPause and setLayoutParams test isInEditMode before touching them.
     */
    private void init(HashMap<String, String> attributeHash) {
        videoSettings = new VideoSettings();
        // The dimension resource, in pixels, becomes the fullscreen controller's margin for video
        // controls.
        float videoControllerMargin = getContext().getResources().getDimension(R.dimen.video_container_size);
        fullscreenController = new FullscreenController(getContext(), fullscreenControllerListener, videoControllerMargin);
        orientationController = new StatefullOrientationController(orientationListener);
        coreParameterController.defineLayoutParameters(attributeHash);
        // In the layout editor the view only draws its parameter display, with any errors, and
        // stays visible; no ad machinery is built.
        if (isInEditMode()) {
            coreParameterController.addIBDisplayWithErrors(this);
            setVisibility(View.VISIBLE);
            return;
        }

        // The animator starts with a slide animation, sized from the configured ad size or the
        // default size when none is set; setBannerAnimationType can change the animation later.
        viewAnimator = new BannerAnimator(getContext(), com.ixridor.sdk.entities.AdformEnum.AnimationType.SLIDE, coreParameterController
                .getAdSizeOrDefaultSize(getContext()).toDimen(), animatorListener);
        // Index 0 puts the animator first among the children. prepare also inserts new containers
        // at index 0, in front of it in child order, until show moves them into the animator.
        addView(viewAnimator, 0, getInnerViewLayoutParams());

        placeholderController = new PlaceholderController(this);

        // The refresh controller gets two listeners: refreshListener for results and
        // refreshParamListener for the request inputs. It picks up the parsed debug flag at once.
        refreshController = new RefreshController(getContext(), refreshListener, refreshParamListener);
        refreshController.setDebug(coreParameterController.isDebug());
        positionController = new PositionController(this);
        // Position changes drive two paths: visibility goes to visibilityStateController, and
        // scroll points go straight to the shown container.
        positionController.setVisibilityListener(visibilityListener);
        positionController.setScrollListener(scrollListener);
        delayUpdateController = new DelayUpdateController(this);
        retainController = new RetainController();
        visibilityStateController = new VisibilityStateController(visibilityStateListener);
        mraidController = new MraidController(getContext());
        mraidController.setExpandListener(mraidExpandListener);
        mraidController.setScreenshotListener(mraidScreenshotListener);
        expandBCReceiver = new ExpandBCReceiver(expandBCListener);
        surfaceFlickerController = new SurfaceFlickerController(this);
    }

    /**
     * Results arrive later through refreshListener.onUpdate, not as a return value. setBannerType
     * has to be called before this, because it throws once a load is in progress.
     */
    public void loadAd() {
        refreshController.load();
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Fullscreen and forceModifyLayoutParams=false both pass the params through untouched.
     * Otherwise coreParameterController rewrites them for the ad size. A null result drops the
     * call, and the view keeps its current params. A non-null result also sets the animator's
     * expand height and the video banner size.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        if (fullscreenController.isFullscreen()) {
            super.setLayoutParams(params);
            return;
        }

        if (!forceModifyLayoutParams) {
            super.setLayoutParams(params);
            return;
        }

        params = coreParameterController.modifyLayoutParams(getContext(), params);
        // The edit-mode test is needed because viewAnimator is never created in edit mode.
        if (!isInEditMode() && params != null)
            viewAnimator.setExpandHeight(Utils.layoutParamsToDimen(params));
        if (params == null) {
            return;
        }
        super.setLayoutParams(params);
        if (videoSettings == null) {
            return;
        }
        videoSettings.setBannerSize(new Dimen(params.width, params.height));
    }

    /**
     * While an expand is active nothing is changed, so the expanded content does not get the
     * inline size. Otherwise the position is measured again, and an HTML container takes the new
     * position and size as its default state before its params are pushed.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) {
            return;
        }
        if (!Utils.isExpandState(getContext())) {
            positionController.positionUpdate();
            // Only an HTML container is updated here; a video or placeholder container is left
            // alone on resize.
            if (viewAnimator.getShown() != null && viewAnimator.getShown() instanceof SingleInnerContainer) {
                SingleInnerContainer singleInnerContainer = (SingleInnerContainer) viewAnimator.getShown();
                singleInnerContainer.setCurrentPosition(positionController.getCurrentPosition());
                singleInnerContainer.setSize(new Dimen(w, h));
                singleInnerContainer.renewDefaultByCurrentPosition();
                singleInnerContainer.updateParams(2, 3, 0, 1);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach pairs with unregistering on detach, so the receiver listens only
        // while the view is in a window. It passes expand start and finish broadcasts to
        // expandBCListener.
        getContext().registerReceiver(expandBCReceiver, new IntentFilter("com.ixridor.app.EXPAND_ONE_RECEIVER"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(expandBCReceiver);
    }

    /**
     * Must be forwarded by the host. It resumes the location, orientation, position, visibility
     * and refresh controllers in that order. It then puts back whatever retainController holds
     * without animation, pointing that container's listeners at this view so its callbacks reach
     * this instance. Last, the shown container is told to resume and that it was retained.
     */
    @Override
    public void onResume() {
        Log.debugSilent(":" + getClass()+":"+this);
        super.onResume();
        if (isInEditMode()) {
            return;
        }
        LocationController.getInstance(getContext()).onResume();
        ((StatefullOrientationController) orientationController).onResume();
        positionController.onResume();
        visibilityStateController.onResume();
        refreshController.onResume();
        // The surface flicker handling applies only to video banners.
        if (bannerType == BannerType.VIDEO) {
            surfaceFlickerController.onResume();
        }
        BaseInnerContainer innerContainer = retainController.retainInnerView(getContext());
        // A retained video container gets the fullscreen controller, the parameter listener and
        // the video listener again, then the flicker handling runs.
        if (innerContainer != null && innerContainer instanceof VideoInnerContainer) {
            VideoInnerContainer videoContainer = (VideoInnerContainer) innerContainer;
            videoContainer.setFullscreenController(fullscreenController);
            videoContainer.setParamListener(this);
            videoContainer.setInnerListener(videoInnerListener);
            surfaceFlickerController.handle(true);
        }

        if (innerContainer != null) {
            // A retained HTML container gets the loader, parameter and MRAID listeners and a weak
            // reference back to this view, as a freshly built one does in onContractLoaded.
            if (innerContainer instanceof SingleInnerContainer) {
                SingleInnerContainer singleInnerContainer = (SingleInnerContainer) innerContainer;
                singleInnerContainer.setLoaderListener(singleInnerLoaderListener);
                singleInnerContainer.setParamListener(this);
                singleInnerContainer.setMraidListener(mraidController);
                singleInnerContainer.setWeakRefBaseContainer(this);
            }
            forceShow(innerContainer);
        }
        if (viewAnimator.getShown() != null) {
            viewAnimator.getShown().onResume();
            viewAnimator.getShown().onRetain();
        }
    }

    /**
     * Must be forwarded by the host. The shown container is paused before the controllers, and the
     * refresh controller is paused last.
     */
    @Override
    public void onPause() {
        Log.debugSilent(":" + getClass()+":"+this);
        super.onPause();
        if (isInEditMode()) {
            return;
        }
        surfaceFlickerController.onPause();
        if (viewAnimator.getShown() != null) {
            viewAnimator.getShown().onPause();
        }
        LocationController.getInstance(getContext()).onPause();
        ((StatefullOrientationController) orientationController).onPause();
        positionController.onPause();
        // During an orientation change the visibility controller keeps running, so its state
        // carries over the rotation instead of reporting a pause.
        if (!orientationController.isOrientationChanging(getContext())) {
            visibilityStateController.onPause();
        }

        refreshController.onPause();
    }

    /**
     * Destroys and nulls every controller that has a lifecycle and drops the listener fields. The
     * listeners and posted runnables check isDestroyed() first, so callbacks that arrive later do
     * not reach the nulled controllers.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (refreshController != null) {
            refreshController.destroy();
        }
        refreshController = null;

        if (delayUpdateController != null) {
            delayUpdateController.destroy();
        }
        delayUpdateController = null;

        if (positionController != null) {
            positionController.destroy();
        }
        positionController = null;

        if (visibilityStateController != null) {
            visibilityStateController.destroy();
        }
        visibilityStateController = null;

        if (placeholderController != null) {
            placeholderController.destroy();
        }
        placeholderController = null;

        mraidController = null;

        animatorListener = null;
        refreshListener = null;
        singleInnerLoaderListener = null;
        visibilityListener = null;
    }

    /**
     * This and the next two setters change the shared videoSettings. They take effect for video
     * containers created afterwards, because each container gets a clone when it is built.
     */
    public void setVideoCloseOnComplete(boolean closeOnComplete) {
        videoSettings.setCloseOnComplete(closeOnComplete);
    }

    public void setVideoMuteOnInit(boolean muteOnInit) {
        videoSettings.setMuteOnInit(muteOnInit);
    }

    public void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior closeButtonShowBehavior) {
        videoSettings.setCloseButtonShowBehavior(closeButtonShowBehavior);
    }

    /**
     * Read only when onContractLoaded builds a video container; a container already showing keeps
     * its skin.
     */
    public void setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType videoPlayerSkinType) {
        this.videoPlayerSkinType = videoPlayerSkinType;
    }

    /**
     * Throws IllegalArgumentException while a load is running, so the type can change only before
     * loadAd or between loads. The refresh controller stores the type for its requests. Choosing
     * VIDEO re-attaches the surface flicker controller.
     */
    public void setBannerType(BannerType bannerType) {
        if (refreshController.isInLoad()) {
            throw new IllegalArgumentException("Banner type can only be changed before load method.");
        }
        this.bannerType = bannerType;
        refreshController.setBannerType(bannerType);
        if (bannerType == BannerType.VIDEO) {
            surfaceFlickerController.reAttach();
        }
    }

    /**
     * Keywords and key values live in coreParameterController. refreshParamListener reads them
     * each time a request is built, so changes apply to the next request.
     */
    public void setKeywords(ArrayList<String> keywords) {
        coreParameterController.setKeywords(keywords);
    }

    public void addKeyword(String keyword) {
        coreParameterController.addKeyword(keyword);
    }

    public void clearKeywords() {
        coreParameterController.clearKeywords();
    }

    public void setKeyValues(HashMap<String, String> keyValues) {
        coreParameterController.setKeyValues(keyValues);
    }

    public void addKeyValue(String key, String value) {
        coreParameterController.addKeyValue(key, value);
    }

    public void clearKeyValues() {
        coreParameterController.clearKeyValues();
    }

    /**
     * The call goes through this class's own setLayoutParams, so fullscreen mode and
     * forceModifyLayoutParams still decide whether the new size is applied.
     */
    @Override
    public void setAdSize(AdSize adSize) {
        super.setAdSize(adSize);
        //Resets parameters with new adSize
        setLayoutParams(getLayoutParams());
    }

    @Override
    public AdformEnum.State getState() {
        //TODO Every time the banner is displayed it should have STATE_DEFAULT state.
        return AdformEnum.State.DEFAULT;
    }

    /**
     * Sent with every request through refreshParamListener.getPlacementType.
     */
    @Override
    public AdformEnum.PlacementType getPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Both the parameters and the refresh controller get the flag. The debug flag also stretches
     * the delay before a video container is built from 100 ms to 1000 ms.
     */
    @Override
    public void setDebugMode(boolean debug) {
        super.setDebugMode(debug);
        refreshController.setDebug(debug);
    }

    @Override
    public void setDebugContent(String debugContent) {
        super.setDebugContent(debugContent);
        refreshController.setDebugContent(debugContent);
    }

    /**
     * listener gets load success and failure. stateListener, set below, gets visibility changes
     * and expand open/close.
     */
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setStateListener(AdStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * A null animation type is ignored here and in setModalPresentationStyle, so the previous
     * value stays.
     */
    public void setBannerAnimationType(AdformEnum.AnimationType animationType) {
        if (animationType != null) {
            viewAnimator.setAnimationType(animationType);
        }
    }

    public void setModalPresentationStyle(AdformEnum.AnimationType animationType) {
        if (animationType != null) {
            modalPresentationStyle = animationType;
        }
    }

    public void setDimOverlayEnabled(boolean isDimEnabled) {
        dimOverlayEnabled = isDimEnabled;
    }

    public boolean isDimOverlayEnabled() {
        return dimOverlayEnabled;
    }

    /**
     * As a side effect it gives positionController the current status bar height, or 0 when the
     * status bar is hidden.
     */
    @Override
    public Dimen getMaxSize() {
        Dimen maxSize = super.getMaxSize();
        positionController.setStatusBarDimen(new Dimen(0, isStatusBarVisible ? statusBarHeight : 0));
        return maxSize;
    }

    /**
     * Called by PositionController through the Listener interface; it is forwarded only when a
     * state listener is set.
     */
    @Override
    public void onVisibilityReport(boolean isVisible) {
        if (stateListener != null) {
            stateListener.onAdVisibilityChange(this, isVisible);
        }
    }

    /**
     * First stage of display, called when a container finishes loading. Every old inner container
     * is destroyed. The new one is attached directly to this view at 0x0, so it is in the window
     * but takes no space. delayUpdateController then schedules the position and size push, and
     * onReady later calls show to move it into the animator.
     */
    @Override
    protected void prepare(final BaseInnerContainer innerContainer) {
        if(automateVisibilityChange){
            setVisibility(View.VISIBLE);
        }
        Utils.destroyAllInner(this);
        addView(innerContainer, 0, new ViewGroup.LayoutParams(0, 0));
        // The runnable checks isDestroyed because it can run after destroy has nulled
        // positionController.
        delayUpdateController.startUpdate(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                if (innerContainer instanceof SingleInnerContainer) {
                    positionController.positionUpdate();
                    SingleInnerContainer singleInnerContainer = (SingleInnerContainer) innerContainer;
                    singleInnerContainer.setCurrentPosition(positionController.getCurrentPosition());
                    singleInnerContainer.setSize(new Dimen(AdInline.this.getWidth(), AdInline.this.getHeight()));
                    singleInnerContainer.renewDefaultByCurrentPosition();
                }
                innerContainer.updateParams();
            }
        });
    }

    /**
     * Second stage of display. The container is first removed from this view, where prepare put
     * it, because an Android view may have only one parent before the animator adds it. The
     * transition is animated only while the view is on screen; otherwise it switches at once. The
     * container becomes the one retained for onResume.
     */
    @Override
    protected void show(BaseInnerContainer innerContainer, boolean animate) {
        removeView(innerContainer);
        placeholderController.handle(innerContainer);
        if (positionController.isVisible()) {
            viewAnimator.show(innerContainer, getInnerViewLayoutParams(), animate);
        } else {
            viewAnimator.show(innerContainer, getInnerViewLayoutParams(), false);
        }
        retainController.setInnerContainer(innerContainer);
    }

    /**
     * Non-animated show used on resume. The container is detached from whatever parent it has,
     * which may belong to an earlier layout, before the animator takes it.
     */
    private void forceShow(BaseInnerContainer innerContainer) {
        if (innerContainer == null) {
            return;
        }
        if (innerContainer.getParent() != null) {
            ((ViewGroup) innerContainer.getParent()).removeView(innerContainer);
        }
        removeView(innerContainer);
        placeholderController.handle(innerContainer);
        viewAnimator.show(innerContainer, getInnerViewLayoutParams(), false);
        retainController.setInnerContainer(innerContainer);
    }

    /**
     * Clears the retained container, so a later onResume puts nothing back.
     */
    @Override
    protected void hide(boolean animate) {
        viewAnimator.hide(animate);
        retainController.setInnerContainer(null);
    }

    /**
     * Handles each refresh result by its runtime type; null and any other type are ignored. A
     * NetworkError reports failure and hides the banner. A VASTRoot builds a video container and
     * an AdServingEntity builds an HTML container, each after a posted delay. A built container
     * reports through its listener, which leads on to prepare and show.
     */
    void onContractLoaded(Object data) {
        if (data == null) {
            return;
        }

        if (data instanceof NetworkError) {
            NetworkError error = (NetworkError) data;
            // The message is the error type's enum name, then " error. ", then the readable
            // message, so the listener and the log get the same text.
            String errorMessage = error.getType().name() + " error. " + error.getMessageVerbal();
            Log.debugError(errorMessage);
            if (listener != null) {
                listener.onAdLoadFail(this, errorMessage);
            }
            hide(true);
        } else if (data instanceof VASTRoot) {
            // When a video is already shown, a new VAST response is dropped and the current video
            // keeps playing.
            if (viewAnimator.getShown() != null && viewAnimator.getShown() instanceof VideoInnerContainer) {
                return;
            }
            // The delay is 1000 ms in debug mode and 100 ms otherwise. The runnable checks
            // isDestroyed because the view may be destroyed during that delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    VideoInnerContainer innerContainer = new VideoInnerContainer(getContext(), videoInnerListener, AdInline.this, videoPlayerSkinType);
                    innerContainer.setFullscreenController(fullscreenController);
                    // A clone of the settings goes to the container, so later setter calls do not
                    // change this video.
                    innerContainer.showContent(videoSettings.clone(), (VASTRoot) data);
                    surfaceFlickerController.handle(true);
                }
            }, isDebug() ? 1000 : 100);
        } else if (data instanceof AdServingEntity) {
            AdServingEntity adServingEntity = (AdServingEntity) data;
            // The content source is pulled out before posting; the runnable reads it and the
            // impression URL once it runs.
            final String contentSource = AdServingEntity.getSource(adServingEntity);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    SingleInnerContainer innerContainer = new SingleInnerContainer(getContext(), singleInnerLoaderListener, AdInline.this);
                    innerContainer.setImpressionUrl(AdServingEntity.getImpressionUrl(adServingEntity));
                    innerContainer.setMraidListener(mraidController);
                    innerContainer.setWeakRefBaseContainer(AdInline.this);
                    innerContainer.showContent(contentSource, true);
                }
            }, 100);
        }
    }

    /**
     * Called when an expand ends. The application context must implement
     * AdApplicationService.ServiceListener, or the cast throws ClassCastException. The container
     * held by the ad service is taken back and the service slot is cleared. Both branches end in
     * loadAd, which restarts the loading that isExpandReady paused.
     */
    protected void onExpandFinish(AdformEnum.ExpandType expandType) {
        AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) getContext().getApplicationContext();
        final SingleInnerContainer innerContainerFromExpand = ((SingleInnerContainer) (serviceListener.getAdService().getInnerContainer()));
        serviceListener.getAdService().setInnerContainer(null);
        // One-part expand: the container that left this view comes back. Its listeners are pointed
        // here again, it is inserted just before the last child, its default geometry is reset
        // from the current position and size, and it is shown without animation in place of the
        // placeholder.
        if (expandType == AdformEnum.ExpandType.ONE_PART) {
            visibilityStateController.setWorkState(VisibilityStateController.WorldState.ON_RESUME);
            innerContainerFromExpand.setLoaderListener(singleInnerLoaderListener);
            innerContainerFromExpand.setParamListener(this);
            innerContainerFromExpand.setMraidListener(mraidController);
            innerContainerFromExpand.setWeakRefBaseContainer(this);
            addView(innerContainerFromExpand, getChildCount() - 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            positionController.positionUpdate();
            innerContainerFromExpand.setCurrentPosition(positionController.getCurrentPosition());
            innerContainerFromExpand.setSize(new Dimen(getWidth(), getHeight()));
            innerContainerFromExpand.renewDefaultByCurrentPosition();
            innerContainerFromExpand.updateParams(MraidBridge.getDefaultSettingsWithAppend(7));
            show(innerContainerFromExpand, false);
        } else if (expandType == AdformEnum.ExpandType.TWO_PART) {
            innerContainerFromExpand.destroy();
            if (viewAnimator.getShown() != null) {
                SingleInnerContainer shownInnerContainer = (SingleInnerContainer) viewAnimator.getShown();
                shownInnerContainer.setForcedState(AdformEnum.State.UNDEFINED);
                shownInnerContainer.updateParams(MraidBridge.getDefaultSettingsWithAppend(7));
            }
        }
        loadAd();
    }

    /**
     * The controller objects are saved by reference; they become Serializable data only when
     * SavedState is written to a parcel.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        savedState.orientationController = orientationController;
        savedState.retainController = retainController;
        savedState.refreshController = refreshController;
        savedState.visibilityStateController = visibilityStateController;
        savedState.isFullscreen = fullscreenController.isFullscreen();
        savedState.bannerType = bannerType;
        savedState.videoSettings = videoSettings;
        return savedState;
    }

    /**
     * State that is not a SavedState goes straight to the superclass. The saved orientation,
     * retain, refresh and visibility controllers replace the ones init built, and each gets this
     * view's listener again so its callbacks reach this instance.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        orientationController = savedState.orientationController;

        orientationController.setListener(orientationListener);
        retainController = savedState.retainController;
        refreshController = savedState.refreshController;
        refreshController.setListener(refreshListener);
        refreshController.setParamListener(refreshParamListener);
        visibilityStateController = savedState.visibilityStateController;
        visibilityStateController.setListener(visibilityStateListener);

        // toggle runs only when the saved state was fullscreen.
        if (savedState.isFullscreen) {
            fullscreenController.toggle();
        }
        bannerType = savedState.bannerType;
        videoSettings = savedState.videoSettings;
    }

    /**
     * Parcel layout: each nullable field is written as an int flag (1 present, 0 absent) followed
     * by the value only when present. Then come the fullscreen flag as 1/0, the banner type as its
     * int value, and the video settings as a Parcelable. The read and write orders must match
     * exactly. For example, a present orientation controller and a null uniqueId give 1, the
     * serialized object, then 0 with no string.
     */
    private static class SavedState extends BaseSavedState {
        public AbsOrientationController orientationController;
        public RetainController retainController;
        public RefreshController refreshController;

        public VisibilityStateController visibilityStateController;
        public String uniqueId;
        public boolean isFullscreen;
        public BannerType bannerType;
        public VideoSettings videoSettings;

        public SavedState(Parcel source) {
            super(source);
            // Reads follow the write order in writeToParcel, and each flag decides whether a value
            // follows.
            if (source.readInt() == 1) {
                orientationController = (StatefullOrientationController) source.readSerializable();
            }
            if (source.readInt() == 1) {
                uniqueId = source.readString();
            }
            if (source.readInt() == 1) {
                retainController = (RetainController) source.readSerializable();
            }
            if (source.readInt() == 1) {
                refreshController = (RefreshController) source.readSerializable();
            }
            if (source.readInt() == 1) {
                visibilityStateController = (VisibilityStateController) source.readSerializable();
            }
            isFullscreen = source.readInt() == 1;
            // Any int other than 1 comes back as BANNER.
            bannerType = BannerType.parseType(source.readInt());
            // The VideoSettings class loader is given so the Parcelable can be rebuilt.
            videoSettings = (VideoSettings) source.readParcelable(VideoSettings.class.getClassLoader());
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(orientationController != null ? 1 : 0);
            if (orientationController != null) {
                out.writeSerializable(orientationController);
            }
            out.writeInt(uniqueId != null ? 1 : 0);
            if (uniqueId != null) {
                out.writeString(uniqueId);
            }
            out.writeInt(retainController != null ? 1 : 0);
            if (retainController != null) {
                out.writeSerializable(retainController);
            }
            out.writeInt(refreshController != null ? 1 : 0);
            if (refreshController != null) {
                out.writeSerializable(refreshController);
            }
            out.writeInt(visibilityStateController != null ? 1 : 0);
            if (visibilityStateController != null) {
                out.writeSerializable(visibilityStateController);
            }
            out.writeInt(isFullscreen ? 1 : 0);
            // bannerType must not be null here; the constructors set it to BANNER, and it is
            // copied from the view when saving.
            out.writeInt(bannerType.getValue());
            out.writeParcelable(videoSettings, flags);
        }

        /**
         * Android uses this creator to rebuild the state from a parcel; it goes through the Parcel
         * constructor above.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public AdInline.SavedState createFromParcel(Parcel source) {
                return new AdInline.SavedState(source);
            }

            @Override
            public AdInline.SavedState[] newArray(int size) {
                return new AdInline.SavedState[size];
            }
        };
    }


    /**
     * Gives the fullscreen controller this view as the view it works on.
     */
    FullscreenController.Listener fullscreenControllerListener = new FullscreenController.Listener() {
        @Override
        public View getView() {
            return AdInline.this;
        }
    };

    /**
     * On rotation the cached screen dimensions are recomputed; the saved orientation controller
     * gets this listener again on restore.
     */
    private AbsOrientationController.Listener orientationListener = new AbsOrientationController.Listener() {
        @Override
        public void onOrientationChange() {
            resetScreenDimens();
        }

        @Override
        public Context getContext() {
            return AdInline.this.getContext();
        }

        @Override
        public Dimen getScreenSize() {
            return AdInline.this.getScreenSize();
        }
    };

    /**
     * Keeps each container's visible state in step with the animation. On show start the incoming
     * container takes the current visibility state and the outgoing one is set invisible. On hide
     * start both are set invisible. When automateVisibilityChange is on, the view becomes VISIBLE
     * on show start and GONE on hide end.
     */
    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {
        @Override
        public void onShowStart(View currentView, View scrapView) {
            if (currentView != null) {
                ((BaseInnerContainer) currentView).setVisibleState(visibilityStateController.getVisibilityState());
            }
            if (scrapView != null) {
                ((BaseInnerContainer) scrapView).setVisibleState(false);
            }
            if (currentView instanceof BaseInnerContainer) {
                ((BaseInnerContainer) currentView).onShowAnimationStart();
            }
            if(automateVisibilityChange) {
                AdInline.this.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onShowEnd(View currentView, View scrapView) {
            if (currentView instanceof BaseInnerContainer) {
                ((BaseInnerContainer) currentView).onShowAnimationEnd();
            }
        }

        @Override
        public void onHideStart(View currentView, View scrapView) {
            if (currentView != null) {
                ((BaseInnerContainer) currentView).setVisibleState(false);
            }
            if (scrapView != null) {
                ((BaseInnerContainer) scrapView).setVisibleState(false);
            }
            if (currentView instanceof BaseInnerContainer) {
                ((BaseInnerContainer) currentView).onHideAnimationStart();
            }
        }

        @Override
        public void onHideEnd(View currentView, View scrapView) {
            if (currentView instanceof BaseInnerContainer) {
                ((BaseInnerContainer) currentView).onHideAnimationEnd();
            }
            if(automateVisibilityChange){
                AdInline.this.setVisibility(View.GONE);
            }
        }

        // Intentionally empty: nothing is done when the animator reports that a view already has a
        // parent.
        @Override
        public void alreadyHasParent(View view) {
        }
    };

    /**
     * Supplies the refresh controller with request inputs. Each value is read when asked for, so
     * keyword, ad size and type changes count on the next request.
     */
    private AbsLoaderController.ParamListener refreshParamListener = new AbsLoaderController.ParamListener() {
        @Override
        public Context getContext() {
            return AdInline.this.getContext();
        }

        @Override
        public int getMasterTagId() {
            return coreParameterController.getMasterTagId();
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdInline.this.getPlacementType();
        }

        @Override
        public AdSize getAdSize() {
            return coreParameterController.getAdSizeOrDefaultSize(getContext());
        }

        @Override
        public Location getLocation() {
            // The last location known to the shared LocationController, which onResume and onPause
            // start and stop.
            return LocationController.getInstance(getContext()).getLastLocation();
        }

        @Override
        public BannerType getBannerType() {
            return bannerType;
        }

        @Override
        public ArrayList<String> getKeywords() {
            return coreParameterController.getKeywords();
        }

        @Override
        public HashMap<String, String> getKeyValues() {
            return coreParameterController.getKeyValues();
        }
    };

    /**
     * Content counts as shown whenever a container is retained. Every result is passed on to
     * onContractLoaded.
     */
    protected RefreshController.Listener refreshListener = new RefreshController.Listener() {
        @Override
        public boolean isDebugContentShown() {
            return (retainController.getInnerContainer() != null);
        }

        @Override
        public void onUpdate(Observable observable, Object data) {
            onContractLoaded(data);
        }
    };

    /**
     * Lifecycle of a video container. Load complete reports success and runs prepare. Ready shows
     * it with animation and freezes the refresh service. Playback complete hides the banner. Each
     * callback does nothing once the view is destroyed.
     */
    protected VideoInnerContainer.InnerListener videoInnerListener = new VideoInnerContainer.InnerListener() {
        @Override
        public void onLoadComplete(BaseInnerContainer innerContainer) {
            if (isDestroyed()) {
                return;
            }
            if (listener != null) {
                listener.onAdLoadSuccess(AdInline.this);
            }
            prepare(innerContainer);
        }

        @Override
        public void onLoadFail(BaseInnerContainer innerContainer, String error) {
            if (isDestroyed()) {
                return;
            }
            if (listener != null) {
                listener.onAdLoadFail(AdInline.this, error);
            }
        }

        @Override
        public void onReady(BaseInnerContainer innerContainer) {
            if (isDestroyed()) {
                return;
            }
            show(innerContainer, true);
            refreshController.freezeService();
        }

        @Override
        public void onPlaybackComplete() {
            if (isDestroyed()) {
                return;
            }
            hide(true);
        }
    };

    /**
     * Lifecycle of an HTML container. Load complete reports success, runs prepare and loads the
     * impression. Ready applies the current visibility state before the animated show, so the
     * content starts with the right visibility.
     */
    protected InnerLoaderListener singleInnerLoaderListener = new InnerLoaderListener() {
        @Override
        public void onLoadComplete(BaseInnerContainer innerContainer) {
            if (isDestroyed()) {
                return;
            }
            if (listener != null) {
                listener.onAdLoadSuccess(AdInline.this);
            }
            AdInline.this.prepare(innerContainer);
            if (innerContainer instanceof SingleInnerContainer) {
                loadImpression((SingleInnerContainer) innerContainer);
            }
        }

        @Override
        public void onParamUpdate(BaseInnerContainer innerContainer) {
        }

        @Override
        public void onReady(BaseInnerContainer innerContainer) {
            if (isDestroyed()) {
                return;
            }
            if (innerContainer instanceof SingleInnerContainer) {
                ((SingleInnerContainer) innerContainer).setVisibleState(visibilityStateController.getVisibilityState(), true);
            }
            AdInline.this.show(innerContainer, true);
        }

        @Override
        public void onBannerNotMraid(BaseInnerContainer innerContainer) {
            Log.debugError("Banner reported as not mraid!");
        }

        @Override
        public void onJSContentValidation(BaseInnerContainer innerContainer, boolean isCorrect) {
        }
    };

    /**
     * Visibility measured by the position controller goes into visibilityStateController, which
     * reports back through visibilityStateListener below.
     */
    private PositionController.VisibilityUpdater visibilityListener = new PositionController.VisibilityUpdater() {
        @Override
        public void onVisibilityUpdate(boolean isVisible) {
            visibilityStateController.setContainerVisibility(isVisible);
        }
    };

    /**
     * Each scroll position is pushed to the shown container; nothing happens while none is shown.
     */
    private PositionController.ScrollListener scrollListener = new PositionController.ScrollListener() {
        @Override
        public void onScroll(Point p) {
            if (viewAnimator.getShown() != null) {
                viewAnimator.getShown().setCurrentPositionWithUpdate(p);
            }
        }
    };

    /**
     * Visibility changes are not passed on during an expand, so the expanded content is not hidden
     * by the inline view's position.
     */
    private VisibilityStateController.Listener visibilityStateListener = new VisibilityStateController.Listener() {
        @Override
        public void onVisibilityChange(boolean isVisible) {
            if(!Utils.isExpandState(AdInline.this.getContext()) && viewAnimator.getShown()!=null) {
                viewAnimator.getShown().setVisibleState(isVisible);
            }
        }
    };

    /**
     * Bridges the expand broadcasts. Start reports the ad as opened. Finish first restores the
     * container and reloads through onExpandFinish, then reports the ad as closed.
     */
    private ExpandBCReceiver.Listener expandBCListener = new ExpandBCReceiver.Listener() {
        @Override
        public void onExpandStart(AdformEnum.ExpandType expandType) {
            if (stateListener != null) {
                stateListener.onAdOpen(AdInline.this);
            }
        }

        @Override
        public void onExpandFinish(AdformEnum.ExpandType expandType) {
            AdInline.this.onExpandFinish(expandType);
            if (stateListener != null) {
                stateListener.onAdClose(AdInline.this);
            }
        }

        @Override
        public String getUniqueId() {
            return AdInline.this.getUniqueId();
        }
    };

    /**
     * Answers the MRAID controller during an expand. isExpandReady refuses when the shown
     * container is not an HTML container or the animator is animating. Otherwise it pauses the
     * refresh service, ends any pending delayed update and destroys the inner containers before
     * allowing the expand.
     */
    private MraidController.ExpandListener mraidExpandListener = new MraidController.ExpandListener() {
        @Override
        public boolean isExpandReady() {
            if (!(viewAnimator.getShown() instanceof SingleInnerContainer)) {
                Log.e("Trying to expand not expandable container.");
                return false;
            }
            if (viewAnimator.isAnimating()) {
                return false;
            }
            refreshController.pauseService();
            delayUpdateController.endUpdate();
            Utils.destroyAllInner(AdInline.this);
            return true;
        }

        // One-part expand takes the shown container out of the animator and clears its listeners
        // and back-reference, so it stops reporting to this view while expanded. A same-size
        // placeholder is shown without animation, and show retains that placeholder. The container
        // is returned for the expand.
        @Override
        public BaseInnerContainer onExpandOnePart() {
            retainController.setInnerContainer(null);
            SingleInnerContainer innerContainer = (SingleInnerContainer) viewAnimator.getShown();
            viewAnimator.removeView(innerContainer);
            innerContainer.setLoaderListener(null);
            innerContainer.setParamListener(null);
            innerContainer.setMraidListener(null);
            innerContainer.setWeakRefBaseContainer(null);
            AdInline.this.show(new PlaceholderInnerContainer(AdInline.this.getContext(), innerContainer,
                    new Dimen(AdInline.this.getWidth(), AdInline.this.getHeight())), false);
            return innerContainer;
        }

        // Two-part expand leaves the inline container in place, marks it EXPANDED and pushes its
        // params; the given container is returned unchanged.
        @Override
        public BaseInnerContainer onExpandTwoPart(BaseInnerContainer innerContainer) {
            SingleInnerContainer singleInnerContainer = (SingleInnerContainer) viewAnimator.getShown();
            singleInnerContainer.setForcedState(AdformEnum.State.EXPANDED);
            singleInnerContainer.updateParams(6);
            return innerContainer;
        }

        @Override
        public View getView() {
            return AdInline.this;
        }

        @Override
        public Dimen getScreenSize() {
            return AdInline.this.getScreenSize();
        }

        // The status bar height goes in the height of the Dimen; the width is 0.
        @Override
        public Dimen getStatusBarHeight() {
            return new Dimen(0, Utils.getStatusBarHeight(AdInline.this.getContext()));
        }

        // The shown container's default position, which the expand uses as its starting
        // coordinates.
        @Override
        public ViewCoords getDefaultCoords() {
            SingleInnerContainer innerContainer = (SingleInnerContainer) viewAnimator.getShown();
            return innerContainer.getDefaultPosition();
        }

        @Override
        public boolean getExpandDimBackground() {
            return dimOverlayEnabled;
        }

        @Override
        public String getUniqueId() {
            return AdInline.this.getUniqueId();
        }

        // The enum's int value, chosen through setModalPresentationStyle and SLIDE by default.
        @Override
        public int getAnimationType() {
            return modalPresentationStyle.getValue();
        }
    };

    private MraidController.ScreenshotListener mraidScreenshotListener = new MraidController.ScreenshotListener() {
        @Override
        public View getView() {
            return AdInline.this;
        }
    };

    /**
     * The int values are what SavedState writes to the parcel; parseType maps 1 back to VIDEO and
     * every other value to BANNER.
     */
    public enum BannerType {
        BANNER    (0),
        VIDEO  (1);

        private int value;

        private BannerType (int status) {
            this.value = status;
        }

        public int getValue() {
            return this.value;
        }

        public static BannerType parseType(int status) {
            switch (status) {
                case 1: return VIDEO;
                default: return BANNER;
            }
        }
    }


}
