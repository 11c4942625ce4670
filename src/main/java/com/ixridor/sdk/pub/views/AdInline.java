/*
 * Inline banner view that asks a RefreshController for ads, builds a web-based
 * SingleInnerContainer or a VideoInnerContainer for each result, and shows it through a
 * BannerAnimator child. Loaded data arrives in onContractLoaded. The new container reports back
 * through singleInnerLoaderListener or videoInnerListener: prepare adds it hidden and schedules
 * position updates, and onReady moves it into the animator through show. RetainController holds
 * the shown container so onResume can reattach it, and SavedState carries the controllers across
 * instance state. MRAID expand, resize and close requests come through MraidController listeners
 * and through an ExpandBCReceiver that is registered only while the view is attached; most hooks
 * return early in edit mode, where most controllers are never created.
 */
package com.ixridor.sdk.pub.views;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.animators.AnimationUtils;
import com.ixridor.sdk.animators.BannerAnimator;
import com.ixridor.sdk.animators.BaseAnimator;
import org.apache.commons.collections.map.MultiValueMap;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.PlaceholderInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.controllers.AbsLoaderController;
import com.ixridor.sdk.controllers.AbsOrientationController;
import com.ixridor.sdk.controllers.AdvertisingParameterController;
import com.ixridor.sdk.controllers.DelayUpdateController;
import com.ixridor.sdk.controllers.FullscreenController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.controllers.PlaceholderController;
import com.ixridor.sdk.controllers.PositionController;
import com.ixridor.sdk.controllers.RefreshController;
import com.ixridor.sdk.controllers.ResizeController;
import com.ixridor.sdk.controllers.RetainController;
import com.ixridor.sdk.controllers.StatefullOrientationController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.SurfaceFlickerController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.controllers.VisibilityStateController;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.utils.entities.ResizeProperties;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.Ad;
import com.ixridor.sdk.interfaces.AdClickListener;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.BannerSizeEntity;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.receivers.ExpandBCReceiver;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.SmartAdSize;
import com.ixridor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

public class AdInline extends BaseCoreContainer implements PositionController.Listener, DelayUpdateController.Listener, SurfaceController.MandatoryViewEvents, Ad {

    /**
     * Tag of the ImageView that holds a screenshot of a resized ad during a one-part expand. It is
     * added to the root view in onExpandOnePart and looked up and removed both 1200 ms after
     * expand start and in onExpandFinish.
     */
    private static final String KEY_SCREENSHOOT = "screenshoot";

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so expand
     * broadcasts reach expandBCListener only while this view is attached.
     */
    private ExpandBCReceiver expandBCReceiver;

    /**
     * Receives every container passed to show or forceShow; destroy calls its destroy and then
     * sets it to null.
     */
    private PlaceholderController placeholderController;

    private FullscreenController fullscreenController;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view; onContractLoaded uses it to delay container creation.
     */
    private Handler handler = new Handler();

    private ResizeController resizeController;

    /**
     * Added as child index 0 in init. It holds the container currently on screen (getShown) and
     * reports its show and hide animations to animatorListener.
     */
    protected BannerAnimator viewAnimator;

    /**
     * Starts, restarts, pauses and freezes ad requests; each result comes back through
     * refreshListener.onUpdate. onRestoreInstanceState replaces it with the saved instance.
     */
    protected RefreshController refreshController;

    /**
     * Runs the deferred position and parameter update that prepare schedules; isExpandReady ends
     * it before an expand.
     */
    protected DelayUpdateController delayUpdateController;

    /**
     * Tracks where the view sits on screen and how much of it is visible; its visibility and
     * scroll callbacks drive visibilityListener and scrollListener.
     */
    PositionController positionController;

    /**
     * Holds the container that onResume should reattach. show and forceShow set it; hide clears
     * it, and so do the resize and expand paths while a container is detached.
     */
    protected RetainController retainController;

    /**
     * Combines visibility reports from positionController with lifecycle state and calls
     * visibilityStateListener; onPause skips pausing it while the orientation is changing.
     */
    protected VisibilityStateController visibilityStateController;

    /**
     * Routes MRAID requests from web content to the event, expand, screenshot, save-picture,
     * resize and close listeners set in init.
     */
    protected MraidController mraidController;

    protected AdListener listener;

    protected AdStateListener stateListener;

    protected AdClickListener adClickListener;

    /**
     * Sent to the expand flow as an int through mraidExpandListener.getAnimationType.
     */
    protected AdformEnum.AnimationType modalPresentationStyle = AdformEnum.AnimationType.SLIDE;

    protected AdformEnum.VideoPlayerSkinType videoPlayerSkinType = AdformEnum.VideoPlayerSkinType.DEFAULT;

    /**
     * Read by mraidExpandListener.getExpandDimBackground when an expand starts.
     */
    protected boolean dimOverlayEnabled = true;

    /**
     * When false, setLayoutParams applies incoming params unchanged. onMeasure and restoreLayout
     * set it true before they re-apply the current params.
     */
    protected boolean forceModifyLayoutParams = true;

    /**
     * When true, the view becomes VISIBLE in prepare and at show start, and GONE when a hide
     * animation ends.
     */
    protected boolean automateVisibilityChange = true;

    /**
     * Indicate banner state after layout change.
     */
    protected boolean afterDestroy = false;

    /**
     * Define state use contract banner size or manual definition in attributes.
     */
    protected boolean useContractSize = true;

    /**
     * {@link com.ixridor.sdk.controllers.VideoSettings} for banners
     */
    VideoSettings videoSettings;


    /**
     * Set to VIDEO or BANNER in onContractLoaded from the type of the loaded data. It is parcelled
     * through getValue and read back with parseType.
     */
    AdformEnum.BannerType bannerType = AdformEnum.BannerType.BANNER;

    SurfaceFlickerController surfaceFlickerController;

    /**
     * Contract banner size parameter {@link BannerSizeEntity}
     */
    protected BannerSizeEntity contractBannerSize;

    /**
     * Indicate that this instance was received fallback request VAST response.
     */
    protected boolean isThisFallback;

    /**
     * Cache for the container tagged "resized_container". getSingleInnerContainer fills it, and it
     * is cleared when a resize ends or a one-part expand finishes with resize properties.
     */
    private SingleInnerContainer resizeContainer;

    /**
     * Parent width in pixels minus the parent's horizontal padding. It is computed once in
     * onMeasure for SmartAdSize; zero means not yet known, so the next measure tries again.
     */
    private int parentWidth;

    /**
     * Off-screen parent for a new SingleInnerContainer while it loads. prepare detaches the
     * container from it and clears it.
     */
    private RelativeLayout tempLayout;

    /**
     * Code-created view with no attributes, so init receives null and coreParameterController
     * falls back to its defaults.
     */
    public AdInline(Context context) {
        super(context);
        init(null);
    }

    /**
     * XML attributes are parsed into a string map first, so every constructor hands init the same
     * kind of input.
     */
    public AdInline(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(AdvertisingParameterController.parseXmlLayoutParameters(attrs));
    }

    /**
     * Attributes come as a ready map, and super gets no AttributeSet.
     */
    public AdInline(Context context, HashMap<String, String> attrs) {
        super(context, null);
        init(attrs);
    }

    public AdInline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(AdvertisingParameterController.parseXmlLayoutParameters(attrs));
    }

    public AdInline(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(AdvertisingParameterController.parseXmlLayoutParameters(attrs));
    }

    /**
     * Order matters: coreParameterController must define the layout parameters before the animator
     * reads the ad size. In edit mode the method returns after the error display, so the animator,
     * placeholder, resize, refresh, position and MRAID controllers stay null.
     */
    private void init(HashMap<String, String> attributeHash) {
        tempLayout = new RelativeLayout(this.getContext());
        videoSettings = new VideoSettings();

        // getDimension returns the resource value already converted to pixels; it is passed to the
        // fullscreen controller as a margin.
        float videoControllerMargin = this.getContext().getResources().getDimension(R.dimen.video_container_size);

        fullscreenController = new FullscreenController(this.getContext(), fullscreenControllerListener, videoControllerMargin);
        // Assigns the inherited orientationController field with the stateful kind, which onResume
        // and onPause cast back to call its lifecycle methods.
        orientationController = new StatefullOrientationController(orientationListener);
        coreParameterController.defineLayoutParameters(attributeHash);

        if (this.isInEditMode()) {
            coreParameterController.addIBDisplayWithErrors(this);
            this.setVisibility(VISIBLE);
            return;
        }

        // The animator starts at the configured ad size, or the default size if none is set, and
        // takes index 0 so it sits beneath later children.
        viewAnimator = new BannerAnimator(this.getContext(), AdformEnum.AnimationType.SLIDE, coreParameterController.getAdSizeOrDefaultSize(this.getContext()).toDimen(), animatorListener);
        this.addView(viewAnimator, 0, getFrameViewLayoutParams());
        placeholderController = new PlaceholderController(this);
        resizeController = new ResizeController(resizeListener);

        refreshController = new RefreshController(this.getContext(), refreshListener, refreshParamListener);
        refreshController.setDebug(coreParameterController.isDebug());
        positionController = new PositionController(this);

        positionController.setVisibilityListener(visibilityListener);
        positionController.setScrollListener(scrollListener);
        // The status bar offset is zero when the bar is hidden. prepareStatusBarSize updates it
        // later through the same call.
        positionController.setStatusBarDimen(new Dimen(0, isStatusBarVisible ? statusBarHeight : 0));
        delayUpdateController = new DelayUpdateController(this);
        retainController = new RetainController();
        visibilityStateController = new VisibilityStateController(visibilityStateListener);
        mraidController = new MraidController(this.getContext());
        mraidController.setEventListener(mraidEventListener);
        mraidController.setExpandListener(mraidExpandListener);
        mraidController.setScreenshotListener(mraidScreenshotListener);
        mraidController.setSavePictureListener(mraidSavePictureListener);
        mraidController.setResizeListener(mraidResizeListener);
        mraidController.setCloseListener(mraidCloseListener);
        expandBCReceiver = new ExpandBCReceiver(expandBCListener);
        surfaceFlickerController = new SurfaceFlickerController(this);
        // Hooks the flicker controller to this view right after creation; onResume and onPause
        // drive it afterwards.
        surfaceFlickerController.reAttach();
    }

    /**
     * Method used to start load advertising.
     */
    @Override
    public void loadAd() {
        // Returns at once; the result comes back asynchronously through refreshListener.onUpdate
        // into onContractLoaded. onExpandFinish also calls it to reload after an expand.
        refreshController.load();
    }

    /**
     * Override method because we have inner container
     * with {@link android.widget.RelativeLayout} as root
     * element and need to assign match_parent params to it.
     * In case of include manually defined contract banner size {@link #contractBannerSize}
     * use it as layout params for root element.
     *
     * @return {@link android.view.ViewGroup.LayoutParams} of WebView
     */
    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        // Example: a contract size of 320x50 at density 2.0 gives 640x100 pixels; the int cast
        // drops any fraction. Without contract rules the root stays match_parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isContractSizeRulesApplied()) {
            params.width = (int) (contractBannerSize.getWidth() * BaseCoreContainer.deviceDensity);
            params.height = (int) (contractBannerSize.getHeight() * BaseCoreContainer.deviceDensity);
        }
        return params;
    }

    /**
     * Layout params used for the inner container inside the {@link BannerAnimator}.
     *
     * @return {@link FrameLayout.LayoutParams} of inner container.
     */
    protected FrameLayout.LayoutParams getFrameViewLayoutParams() {
        // Same sizing as getInnerViewLayoutParams, plus horizontal centring, so a contract-sized
        // ad narrower than this view sits in the middle.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        if (isContractSizeRulesApplied()) {
            params.width = (int) (contractBannerSize.getWidth() * BaseCoreContainer.deviceDensity);
            params.height = (int) (contractBannerSize.getHeight() * BaseCoreContainer.deviceDensity);
        }
        return params;
    }

    /**
     * This class override default {@link android.view.View#setLayoutParams} method.
     * Please note what all layout params modifications must be implemented in this method.
     *
     * @param params result of modifications.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // In fullscreen, and when forceModifyLayoutParams is false, the params pass through
        // unchanged and neither the animator nor the viewport hears about them.
        if (fullscreenController.isFullscreen()) {
            super.setLayoutParams(params);
            return;
        } else if (!forceModifyLayoutParams) {
            super.setLayoutParams(params);
            return;
        } else {
            // The controller may return null; in that case nothing below is applied and the view
            // keeps its previous params.
            params = coreParameterController.modifyLayoutParams(this.getContext(), params, useContractSize);
        }
        // The edit-mode check is needed because viewAnimator is never created in edit mode.
        if (!this.isInEditMode() && params != null) {
            viewAnimator.setExpandHeight(Utils.layoutParamsToDimen(params));
        }
        if (params == null) return;
        // The webview viewport follows the ad size, when one is set, whenever layout params change.
        if (getAdSize() != null) updateSingleInnerContainerViewPort(getSingleInnerContainer(), getAdSize().getWidth(), getAdSize().getHeight());
        super.setLayoutParams(params);
    }

    /**
     * Contract rules like a contract banner size has a top priority
     * if {@link #useContractSize} is defined
     *
     * @return <true> if contract rules should be applied, <false> in opposite case.
     */
    protected boolean isContractSizeRulesApplied() {
        // Example: a contract size was received and useContractSize is true, but the ad size is a
        // SmartAdSize, so this returns false and the inner views stay match_parent instead of
        // taking the contract pixels.
        if (contractBannerSize != null && useContractSize &&
                (getAdSize() == null || !(getAdSize() instanceof SmartAdSize))) {
            return true;
        }
        return false;
    }

    /**
     * Method at this point used to manually changes inner {@link PositionController}
     * lifecycle.
     *
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The expand height is refreshed on every size change. Position work is skipped while an
        // expand is in progress, since the expanded content is then outside this view.
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.isInEditMode()) {
            return;
        }
        viewAnimator.setExpandHeight(Utils.layoutParamsToDimen(getLayoutParams()));
        if (!Utils.isExpandState(this.getContext()) && positionController != null) {
            // Position is recomputed first, so the container gets the new coordinates together
            // with the new size before the MRAID bridge is told that screen, max size, current and
            // default positions changed.
            positionController.positionUpdate();
            SingleInnerContainer singleInnerContainer = getSingleInnerContainer();
            if (singleInnerContainer != null) {
                singleInnerContainer.setCurrentPosition(positionController.getCurrentPosition());
                singleInnerContainer.setSize(new Dimen(w, h));
                singleInnerContainer.renewDefaultByCurrentPosition();
                singleInnerContainer.updateParams(MraidBridge.UPDATE_SCREEN_SIZE, MraidBridge.UPDATE_MAX_SIZE, MraidBridge.UPDATE_CUR_POS, MraidBridge.UPDATE_DEFAULT_POS);
            }
        }
    }

    /**
     * Used to calculate additional width of AdInline if a {@link  com.ixridor.sdk.utils.SmartAdSize}
     * was defined, because we need to calculate required width to automation
     * a calculation of banner height.
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs once per view for SmartAdSize: after parentWidth becomes positive, later measures
        // skip this block. Example: a parent 1080 px wide with 24 px padding on each side gives
        // 1032, and the smart size is calculated for 1032.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getAdSize() != null && getAdSize() instanceof SmartAdSize && parentWidth == 0) {
            ViewParent parent = this.getParent();
            if (parent != null) {
                parentWidth = ((View) parent).getWidth();
                int leftPadding = 0;
                int rightPadding = 0;
                if (parent instanceof ViewGroup) {
                    leftPadding = ((ViewGroup) parent).getPaddingLeft();
                    rightPadding = ((ViewGroup) parent).getPaddingRight();
                }
                // Negative results are clamped to zero; zero leaves parentWidth unset, so the
                // width is read again on the next measure.
                parentWidth = Math.max(0, parentWidth - leftPadding - rightPadding);
                if (parentWidth > 0) {
                    coreParameterController.calculateSmartAdSize(this.getContext(), parentWidth);
                    forceModifyLayoutParams = true;
                    // Posted so the params change runs after this measure pass instead of inside
                    // it; setLayoutParams then picks up the size that calculateSmartAdSize just
                    // produced.
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            setLayoutParams(getLayoutParams());
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only broadcasts with this action reach expandBCReceiver.
        IntentFilter expandFilter = new IntentFilter("com.ixridor.app.EXPAND_ONE_RECEIVER");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getContext().registerReceiver(expandBCReceiver, expandFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.getContext().registerReceiver(expandBCReceiver, expandFilter);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the registration in onAttachedToWindow.
        this.getContext().unregisterReceiver(expandBCReceiver);
    }

    /**
     * Restore internal state of registered controllers,
     * because {@link #onPause()} does stop all.
     */
    @Override
    public void onResume() {
        Log.debugSilent(":" + getClass() + ":" + this);
        super.onResume();

        if (this.isInEditMode()) {
            return;
        }

        // Each controller stopped in onPause is resumed before any container is reattached.
        LocationController.getInstance(this.getContext()).onResume();
        ((StatefullOrientationController)orientationController).onResume();
        positionController.onResume();
        visibilityStateController.onResume();
        refreshController.onResume();
        surfaceFlickerController.onResume();


        //Reattach the container retained before an orientation/layout change.
        BaseInnerContainer innerContainer = retainController.retainInnerView(this.getContext());
        // retainController may have come back from SavedState, so the retained container's
        // listeners and fullscreen controller are pointed at this view again before it is shown.
        if (innerContainer != null && innerContainer instanceof VideoInnerContainer) {
            VideoInnerContainer videoContainer = (VideoInnerContainer) innerContainer;
            videoContainer.setFullscreenController(fullscreenController);
            videoContainer.setParamListener(this);
            videoContainer.setInnerListener(videoInnerListener);
            surfaceFlickerController.handle(true);
        }
        if (innerContainer != null) {
            if (innerContainer instanceof SingleInnerContainer) {
                SingleInnerContainer singleInnerContainer = ((SingleInnerContainer) innerContainer);
                singleInnerContainer.setParamListener(this);
                singleInnerContainer.setMraidListener(mraidController);
                singleInnerContainer.setWeakRefBaseContainer(this);
                singleInnerContainer.setLoaderListener(singleInnerLoaderListener);
                // A resize that was active is marked pending, and onLayout re-applies it once this
                // view has been laid out.
                if (resizeController.hasResizeProperties()) {
                    resizeController.setNeedToResize(true);
                }
                this.addCloseButton(singleInnerContainer);
                surfaceFlickerController.handle(true);
            }
            // Shown without animation and without the visibility check that show makes.
            forceShow(innerContainer);
        } else if (afterDestroy) {
            Log.w("Ad reload");
            refreshController.restart();
        }
        // Whatever the animator shows, whether reattached now or kept from before, is resumed and
        // told that it was retained.
        if (viewAnimator.getShown() != null) {
            viewAnimator.getShown().onResume();
            viewAnimator.getShown().onRetain();
        }
        afterDestroy = false;
    }

    /**
     * Pause method must provide to safe pause each of controllers and internal components like a WebView.
     */
    @Override
    public void onPause() {
        Log.debugSilent(":" + getClass() + ":" + this);
        super.onPause();
        if (this.isInEditMode()) {
            return;
        }
        // Stops the flicker controller and the shown container before the controllers, in the
        // reverse order of onResume.
        surfaceFlickerController.onPause();
        if (viewAnimator.getShown() != null) {
            viewAnimator.getShown().onPause();
        }
        LocationController.getInstance(this.getContext()).onPause();
        ((StatefullOrientationController)orientationController).onPause();
        positionController.onPause();
        // During an orientation change the visibility controller keeps running, so the rotation is
        // not reported as a pause in visibility.
        if (!orientationController.isOrientationChanging(this.getContext())) {
            visibilityStateController.onPause();
        }
        refreshController.onPause();
    }

    /**
     * Called when a view should destroy itself.
     */
    @Override
    public void destroy() {
        // Each controller is destroyed and set to null, and the listeners are dropped; the
        // callbacks that check isDestroyed then return early.
        super.destroy();
        if (refreshController != null) refreshController.destroy();
        refreshController = null;
        if (delayUpdateController != null) delayUpdateController.destroy();
        delayUpdateController = null;
        if (positionController != null) positionController.destroy();
        positionController = null;
        if (visibilityStateController != null) visibilityStateController.destroy();
        visibilityStateController = null;
        if (placeholderController != null) placeholderController.destroy();
        placeholderController = null;
        mraidController = null;
        animatorListener = null;
        refreshListener = null;
        singleInnerLoaderListener = null;
        visibilityListener = null;
    }

    /**
     * {@link SingleInnerContainer} must have valid visible {@link com.ixridor.sdk.entities.ViewCoords}
     * to support the resize {@link com.ixridor.sdk.entities.ResizeProperties}.
     * In case of we can do resize a stored {@link SingleInnerContainer} in {@link #singleInnerLoaderListener}
     * as {@link ResizeController#isNeedToResize} we will do it here and in the end of modification
     * update delayed.
     *
     * @param changed This is a new size or position for this view.
     * @param left    Left position, relative to parent
     * @param top     Top position, relative to parent
     * @param r       Right position, relative to parent
     * @param bottom  Bottom position, relative to parent
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int r, int bottom) {
        // A resize marked pending by onResume is carried out here, because the resize needs the
        // view's laid-out coordinates.
        super.onLayout(changed, left, top, r, bottom);
        if (this.isInEditMode()) {
            return;
        }
        if (viewAnimator.getShown() != null && viewAnimator.getShown() instanceof SingleInnerContainer) {
            if (resizeController.hasResizeProperties() && resizeController.isNeedToResize()) {
                final SingleInnerContainer singleInnerContainer = (SingleInnerContainer) viewAnimator.getShown();
                // The flag is cleared first, so later layout passes do not repeat the resize.
                resizeController.setNeedToResize(false);
                retainController.setInnerContainer(null);
                viewAnimator.removeView(singleInnerContainer);
                // The container is detached from the animator and from load callbacks while it
                // moves into the resized position.
                singleInnerContainer.setLoaderListener(null);
                // Posted so the resized display runs after this layout pass. The container is
                // retained again only when it is actually shown resized.
                AdInline.this.post(new Runnable() {
                    @Override
                    public void run() {
                        resizeController.show(singleInnerContainer);
                        retainController.setInnerContainer(singleInnerContainer);
                    }
                });
            }
        }
    }

    // <editor-fold desc="video ad">

    @Override
    public void setVideoCloseOnComplete(boolean closeInterstitialOnComplete) {
        // Stored in videoSettings, which onContractLoaded clones into each new video container.
        this.videoSettings.setCloseOnComplete(closeInterstitialOnComplete);
    }

    @Override
    public void setVideoMuteOnInit(boolean muteOnCreate) {
        this.videoSettings.setMuteOnInit(muteOnCreate);
    }

    @Override
    public void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior closeButtonShowBehavior) {
        videoSettings.setCloseButtonShowBehavior(closeButtonShowBehavior);
    }

    public VideoSettings getVideoSettings() {
        return videoSettings;
    }

    @Override
    public void setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType videoPlayerSkinType) {
        // Used only when onContractLoaded builds the next VideoInnerContainer.
        this.videoPlayerSkinType = videoPlayerSkinType;
    }

    @Override
    public boolean isCloseOnComplete() {
        return videoSettings.isCloseOnComplete();
    }

    @Override
    public boolean isMuteOnInit() {
        return videoSettings.isMuteOnInit();
    }

    @Override
    public VideoSettings.CloseButtonShowBehavior getCloseButtonShowBehavior() {
        return videoSettings.getCloseButtonShowBehavior();
    }

    @Override
    public AdformEnum.VideoPlayerSkinType getVideoPlayerSkinType() {
        return videoPlayerSkinType;
    }
    // </editor-fold>

    /**
     * Method used to define the list of keywords to be used in targeting.
     *
     * @param keywords List of keywords
     */
    @Override
    public void setKeywords(ArrayList<String> keywords) {
        // Targeting keywords are held by coreParameterController and read back through
        // refreshParamListener.getKeywords when a request is built.
        coreParameterController.setKeywords(keywords);
    }

    public void addKeyword(String keyword) {
        coreParameterController.addKeyword(keyword);
    }

    /**
     * Method used to clear the list of keywords added for targeting.
     */
    @Override
    public void clearKeywords() {
        coreParameterController.clearKeywords();
    }

    @Override
    public void setKeyValues(HashMap<String, String> keywords) {
        // Held by coreParameterController and read back through refreshParamListener.getKeyValues.
        coreParameterController.setKeyValues(keywords);
    }

    @Override
    public void addKeyValue(String key, String value) {
        coreParameterController.addKeyValue(key, value);
    }

    @Override
    public void clearKeyValues() {
        coreParameterController.clearKeyValues();
    }

    @Override
    public void addSearchWord(String key, String value) {
        // Held by coreParameterController and read back through
        // refreshParamListener.getSearchWords.
        coreParameterController.addSearchWord(key, value);
    }

    @Override
    public void clearSearchWords() {
        coreParameterController.clearSearchWords();
    }

    /**
     * Method used to define AdSize of container.
     * May set Custom Size: With this method you can define one custom size:
     * new AdSize(w,h).
     *
     * @param adSize The banner size.
     */
    @Override
    public void setAdSize(AdSize adSize) {
        super.setAdSize(adSize);
        // The video banner size is in pixels. Example: AdSize 300x250 at density 3.0 gives
        // 900x750. The null check on videoSettings is there because init creates it after the
        // super constructor has run.
        if (videoSettings != null && adSize != null) {
            videoSettings.setBannerSize(new Dimen((int) (adSize.getWidth() * BaseCoreContainer.deviceDensity), (int) (adSize.getHeight() * BaseCoreContainer.deviceDensity)));
        }
        // Re-applies the current params so the new size passes through
        // coreParameterController.modifyLayoutParams.
        setLayoutParams(getLayoutParams());
    }

    /**
     * Method used to get the state of the container. An inline container always reports
     * {@link AdformEnum.State#DEFAULT}.
     *
     * @return AdformEnum.State Current state.
     */
    @Override
    public AdformEnum.State getState() {
        return AdformEnum.State.DEFAULT;
    }

    /**
     * Method used to get the type of the container. The {@link AdformEnum.PlacementType} of a container
     * identifies the current container in-app (inline or interstitial).
     *
     * @return AdformEnum.PlacementType One out of 2 types, specified in AdformEnum.PlacementType.
     */
    @Override
    public AdformEnum.PlacementType getPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }

    /**
     * Get the wrapper of current banner as View to change any layout parameters.
     * May be used to add custom actions like a {@link android.view.View.OnTouchListener}.
     *
     * @return {@link android.view.View} of banner.
     */
    @Override
    public View getView() {
        return this;
    }

    /**
     * Get the resized container of the banner, if any.
     *
     * @return {@link android.view.View} of the resized banner or null.
     */
    @Override
    public View getResizedView() {
        // resizeContainer is filled only by getSingleInnerContainer, so this returns null until a
        // resized container has been looked up.
        if (resizeContainer != null) {
            return resizeContainer;
        }
        return null;
    }

    /**
     * Turn on or turn off debugging mode.
     *
     * @param debug flag for on/off debug mode.
     */
    @Override
    public void setDebugMode(boolean debug) {
        super.setDebugMode(debug);
        // The refresh controller keeps its own debug flag, which init seeded from
        // coreParameterController.
        refreshController.setDebug(debug);
    }

    @Override
    public void setAdTag(String adTag) {
        super.setAdTag(adTag);
        // The refresh controller keeps its own copy of the tag for requests.
        refreshController.setAdTag(adTag);
    }

    /**
     * Set the listener to get the callbacks on ad related events.
     * {@link AdListener} to handle in the app.
     *
     * @param listener to handle advertising content events by custom way.
     */
    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Set the listener to get the callbacks on state initiated by user actions.
     *
     * @param stateListener of returned events.
     * @see AdStateListener
     */
    @Override
    public void setStateListener(AdStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Set the listener to get the callbacks on click
     * initiated by user interaction.
     *
     * @param adClickListener of returned events.
     */
    public void setAdClickListener(AdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    /**
     * Used to set custom ad banner animation types for a show/hide events.
     * {@link com.ixridor.sdk.network.entities.AdformEnum.AnimationType}
     *
     * @param animationType to be applied on an advertising loaded content.
     */
    @Override
    public void setBannerAnimationType(AdformEnum.AnimationType animationType) {
        // A null type leaves the animator's current type unchanged.
        if (animationType != null) {
            viewAnimator.setAnimationType(animationType);
        }
    }

    /**
     * Used to set custom modal full screen animation types {@link com.ixridor.sdk.network.entities.AdformEnum.AnimationType}.
     * Used for expandable banner animations. Default is slide; null is ignored.
     *
     * @param modalPresentationStyle to be applied on full screen advertising loaded content.
     */
    @Override
    public void setModalPresentationStyle(AdformEnum.AnimationType modalPresentationStyle) {
        if (modalPresentationStyle != null) {
            this.modalPresentationStyle = modalPresentationStyle;
        }
    }

    /**
     * May set to enabled or disabled transparent overlay on a banner after expand.
     * Default is <code>true</code>.
     *
     * @param dimOverlayEnabled if false, background won't be dimmed.
     */
    @Override
    public void setDimOverlayEnabled(boolean dimOverlayEnabled) {
        this.dimOverlayEnabled = dimOverlayEnabled;
    }

    /**
     * @return Value of {@link #dimOverlayEnabled }
     */
    @Override
    public boolean isDimOverlayEnabled() {
        return dimOverlayEnabled;
    }

    @Override
    public Dimen getMaxSize() {
        return super.getMaxSize();
    }

    @Override
    public void onVisibilityReport(boolean fireOnLoad) {
        // Forwarded only when a state listener has been set; otherwise the report is dropped.
        if (stateListener != null) {
            stateListener.onAdVisibilityChange(this, fireOnLoad);
        }
    }

    @Override
    protected void prepareStatusBarSize() {
        // -1 means the height has not been read yet, so the status bar is inspected once. Later
        // visibility changes push a new offset into positionController, zero while the bar is
        // hidden.
        if (statusBarHeight == -1) {
            Utils.determineStatusBarVisibility(this.getContext(), new Utils.StatusBarSizeListener() {
                @Override
                public void onStatusBarVisibilityChange(boolean isVisible) {
                    isStatusBarVisible = isVisible;
                    if (positionController != null) {
                        positionController.setStatusBarDimen(new Dimen(0, isStatusBarVisible ? statusBarHeight : 0));
                    }
                }
            });
            statusBarHeight = Utils.getStatusBarHeight(this.getContext());
        }
    }

    @Override
    protected void prepare(final BaseInnerContainer innerContainer) {
        // A view can have only one parent, and addView throws if it already has one, so the
        // container is first detached from tempLayout or wherever it is.
        if (innerContainer.getParent() != null && innerContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) innerContainer.getParent()).removeView(innerContainer);
        }
        tempLayout.removeAllViews();
        if (automateVisibilityChange) {
            this.setVisibility(VISIBLE);
        }
        Utils.destroyAllInner(this);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p.gravity = 14;
        // Added at index 0 but INVISIBLE, so it can be measured and laid out inside this view
        // until onReady moves it into the animator through show.
        this.addView(innerContainer, 0, p);
        innerContainer.setVisibility(INVISIBLE);
        //Position and state are sent to the container with a delay.
        delayUpdateController.startUpdate(new Runnable() {
            @Override
            public void run() {
                // The update is skipped if the view was destroyed during the delay. Only web
                // containers get position and size; every container gets updateParams.
                if (isDestroyed()) return;
                if (innerContainer instanceof SingleInnerContainer) {
                    positionController.positionUpdate();
                    final SingleInnerContainer singleInnerContainer = (SingleInnerContainer) innerContainer;
                    singleInnerContainer.setCurrentPosition(positionController.getCurrentPosition());
                    singleInnerContainer.setSize(new Dimen(getWidth(), getHeight()));
                    singleInnerContainer.renewDefaultByCurrentPosition();
                }
                innerContainer.updateParams();
            }
        });
    }

    @Override
    protected void show(BaseInnerContainer innerContainer, boolean animated) {
        // The container is taken out of this view, where prepare put it, before the animator
        // adopts it.
        this.removeView(innerContainer);
        innerContainer.setVisibility(VISIBLE);
        FrameLayout.LayoutParams params = getFrameViewLayoutParams();
        placeholderController.handle(innerContainer);
        // The show is animated only when positionController reports the view visible; otherwise it
        // appears at once.
        if (positionController.isVisible()) {
            viewAnimator.show(innerContainer, params, animated);
        } else {
            viewAnimator.show(innerContainer, params, false);
        }
        // Retained so onResume can reattach it after an orientation or layout change.
        retainController.setInnerContainer(innerContainer);
    }

    /**
     * Like show but never animated and without the visibility check; used by onResume and after a
     * resize ends.
     */
    private void forceShow(BaseInnerContainer innerContainer) {
        if (innerContainer == null) return;
        this.removeView(innerContainer);
        innerContainer.setVisibility(VISIBLE);
        placeholderController.handle(innerContainer);
        FrameLayout.LayoutParams params = getFrameViewLayoutParams();
        viewAnimator.show(innerContainer, params, false);
        retainController.setInnerContainer(innerContainer);
    }

    @Override
    protected void hide(boolean animated) {
        // Clearing retention means onResume will not bring the hidden container back.
        viewAnimator.hide(animated);
        retainController.setInnerContainer(null);
    }

    // <editor-fold desc="managers">

    @Nullable
    protected SingleInnerContainer getSingleInnerContainer() {
        // Lookup order: the cached resized container, then any view tagged "resized_container"
        // under the root view (which is then cached), then the shown container if it is a web
        // container. Returns null when a video container is showing.
        SingleInnerContainer singleInnerContainer = null;
        if (resizeContainer != null) {
            return resizeContainer;
        } else if (getRootView().findViewWithTag("resized_container") != null) {
            resizeContainer = ((SingleInnerContainer) getRootView().findViewWithTag("resized_container"));
            singleInnerContainer = resizeContainer;
        } else if (viewAnimator.getShown() != null && viewAnimator.getShown() instanceof SingleInnerContainer) {
            singleInnerContainer = (SingleInnerContainer) viewAnimator.getShown();
        }
        return singleInnerContainer;
    }

    @Deprecated
    public void setBannerType(AdformEnum.BannerType bannerType) {}

    @Nullable
    protected BaseInnerContainer getBaseInnerContainer() {
        // Falls back to the animator's shown container, so unlike getSingleInnerContainer this can
        // return a video container.
        SingleInnerContainer singleInnerContainer = getSingleInnerContainer();
        if (singleInnerContainer != null) {
            return singleInnerContainer;
        } else {
            return viewAnimator.getShown();
        }
    }

    // </editor-fold>

    void setShowCloseButton(boolean showCloseButton) {
        // Read by addCloseButton each time a web container finishes loading or is reattached, and
        // kept across instance state.
        this.showCloseButton = showCloseButton;
    }

    /**
     * Entry point to define which {@link #bannerType} was received.
     * Provides content creation delay in debug.
     *
     * @param data Incoming object from {@link AbsLoaderController.Listener}.
     */
    void onContractLoaded(Object data) {
        // Handles three kinds of result: NetworkError, VASTRoot and AdServingEntity; any other
        // data is ignored.
        if (data == null) {
            return;
        }

        if (data instanceof NetworkError) {
            NetworkError error = (NetworkError) data;
            // Example: an error of type TIMEOUT gives "TIMEOUT error. " followed by its verbal
            // message.
            String errorMessage = error.getType().name() + " error. " + error.getMessageVerbal();
            Log.debugError(errorMessage);
            if (listener != null) {
                listener.onAdLoadFail(AdInline.this, errorMessage);
            }
            hide(true);
        } else if (data instanceof VASTRoot) {
            bannerType = AdformEnum.BannerType.VIDEO;
            // If a video container is already showing, no second player is built for the new VAST
            // response.
            if (viewAnimator.getShown() != null && viewAnimator.getShown() instanceof VideoInnerContainer) {
                return;
            }
            // Container creation waits 1000 ms in debug mode and 100 ms otherwise, and is skipped
            // if the view was destroyed meanwhile.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) return;
                    // The new container reports to videoInnerListener, which prepares it on load
                    // and shows it on ready.
                    VideoInnerContainer innerContainer = new VideoInnerContainer(AdInline.this.getContext(), videoInnerListener, AdInline.this, videoPlayerSkinType, AdformEnum.VideoPlayerType.AD_PLAYER, true);
                    innerContainer.setFullscreenController(fullscreenController);
                    innerContainer.showContent(videoSettings.clone(), (VASTRoot) data);
                    surfaceFlickerController.handle(true);
                }
            }, isDebug() ? 1000 : 100);

        } else if (data instanceof AdServingEntity) {
            bannerType = AdformEnum.BannerType.BANNER;
            final AdServingEntity adServingEntity = (AdServingEntity) data;
            final String contentSource = AdServingEntity.getSource(adServingEntity);
            // A contract size, when present, also becomes the contract ad size in
            // coreParameterController, and isContractSizeRulesApplied gives it priority over the
            // configured size.
            contractBannerSize = adServingEntity.getAdEntity().getBannerSizeEntity();
            if (contractBannerSize != null) {
                coreParameterController.setContractAdSize(new AdSize(contractBannerSize.getWidth(), contractBannerSize.getHeight()));
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) return;

                    // The web container is parked in tempLayout while it loads;
                    // singleInnerLoaderListener.onLoadComplete then sends it to prepare.
                    final SingleInnerContainer innerContainer = new SingleInnerContainer(AdInline.this.getContext(), singleInnerLoaderListener, AdInline.this);
                    tempLayout.removeAllViews();
                    tempLayout.addView(innerContainer);
                    // Smart sizing is passed into the content load whenever the current ad size is
                    // a SmartAdSize.
                    boolean isSmart = (getAdSize() != null && getAdSize() instanceof SmartAdSize);
                    innerContainer.setImpressionUrl(AdServingEntity.getImpressionUrl(adServingEntity));
                    innerContainer.setMraidListener(mraidController);
                    innerContainer.setWeakRefBaseContainer(AdInline.this);
                    innerContainer.showContent(contentSource, true, false, isSmart);
                    surfaceFlickerController.handle(true);
                }
            }, 100);
        }
    }

    protected void onExpandFinish(AdformEnum.ExpandType expandType) {
        // The application context must implement AdApplicationService.ServiceListener, or the cast
        // throws ClassCastException. The expanded container is handed back through the service and
        // then cleared there.
        AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) this.getContext().getApplicationContext();
        SingleInnerContainer innerContainerFromExpand = (SingleInnerContainer) serviceListener.getAdService().getInnerContainer();
        serviceListener.getAdService().setInnerContainer(null);
        if (expandType == AdformEnum.ExpandType.ONE_PART) {
            //Need to return situation as it was before expand.
            visibilityStateController.setWorkState(VisibilityStateController.WorldState.ON_RESUME);
            innerContainerFromExpand.setLoaderListener(singleInnerLoaderListener);
            innerContainerFromExpand.setParamListener(this);
            innerContainerFromExpand.setMraidListener(mraidController);
            innerContainerFromExpand.setWeakRefBaseContainer(AdInline.this);
            // Reattached below the last child and bound again to this view's listeners, which
            // onExpandOnePart had cleared.
            this.addView(innerContainerFromExpand, getChildCount() - 1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            positionController.positionUpdate();
            // If the ad was resized before the expand, the screenshot is removed and the resize
            // closed on the returned container, and the cached resized container is dropped.
            if (resizeController.hasResizeProperties()) {
                if (getRootView().findViewWithTag(KEY_SCREENSHOOT) != null) {
                    ((ViewGroup) getRootView()).removeView(getRootView().findViewWithTag(KEY_SCREENSHOOT));
                }
                resizeController.finishResizeClose(innerContainerFromExpand, singleInnerLoaderListener);
                resizeContainer = null;
            }
            innerContainerFromExpand.setCurrentPosition(positionController.getCurrentPosition());
            innerContainerFromExpand.setSize(new Dimen(getWidth(), getHeight()));
            innerContainerFromExpand.renewDefaultByCurrentPosition();
            innerContainerFromExpand.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));
            // Shown without animation, so the banner is back in place at once.
            show(innerContainerFromExpand, false);
        } else if (expandType == AdformEnum.ExpandType.TWO_PART) {
            // In a two-part expand the expanded copy is separate from the banner, so it is
            // destroyed and only the shown banner's forced state is reset.
            innerContainerFromExpand.destroy();
            if (viewAnimator.getShown() != null) {
                SingleInnerContainer shownInnerContainer = (SingleInnerContainer) viewAnimator.getShown();
                shownInnerContainer.setForcedState(AdformEnum.State.UNDEFINED);
                shownInnerContainer.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));
            }
        }
        // Every expand finish reloads, whichever type it was.
        loadAd();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Controllers are stored by reference; writeToParcel serializes them only if the state is
        // parcelled.
        SavedState savedState = new SavedState(superState);
        savedState.resizeController = resizeController;
        savedState.orientationController = orientationController;
        savedState.retainController = retainController;
        savedState.refreshController = refreshController;
        savedState.visibilityStateController = visibilityStateController;
        savedState.isFullscreen = fullscreenController.isFullscreen();
        savedState.bannerType = bannerType;
        savedState.videoSettings = videoSettings;
        savedState.contractBannerSize = contractBannerSize;
        savedState.isThisFallback = isThisFallback;
        savedState.showCloseButton = showCloseButton;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast throws if the state was not produced by onSaveInstanceState. Each restored
        // controller gets this view's listeners again, and the refresh controller also gets the
        // context.
        SavedState savedState = (SavedState) state;
        resizeController = savedState.resizeController;
        resizeController.setListener(resizeListener);
        orientationController = savedState.orientationController;
        orientationController.setListener(orientationListener);
        retainController = savedState.retainController;
        refreshController = savedState.refreshController;
        refreshController.setListener(refreshListener);
        refreshController.setParamListener(refreshParamListener);
        refreshController.setContext(this.getContext());
        visibilityStateController = savedState.visibilityStateController;
        visibilityStateController.setListener(visibilityStateListener);
        // Fullscreen is re-entered by toggling the fresh controller, which init created in its
        // non-fullscreen state.
        if (savedState.isFullscreen) {
            fullscreenController.toggle();
        }
        bannerType = savedState.bannerType;
        videoSettings = savedState.videoSettings;
        afterDestroy = savedState.afterDestroy;
        contractBannerSize = savedState.contractBannerSize;
        isThisFallback = savedState.isThisFallback;
        showCloseButton = savedState.showCloseButton;
        // The super state is restored before restoreLayout re-applies the layout params.
        super.onRestoreInstanceState(savedState.getSuperState());
        restoreLayout();
    }

    /**
     * Correct restore params..
     */
    protected void restoreLayout() {
        // Non-smart sizes are re-applied now. A SmartAdSize waits for onMeasure, which computes
        // the size from the parent width first.
        if (getAdSize() == null || !(getAdSize() instanceof SmartAdSize)) {
            forceModifyLayoutParams = true;
            setLayoutParams(getLayoutParams());
        }
    }

    /**
     * Additional info for situation when
     * on save instance happened after destroy.
     */
    public static class SavedState implements Parcelable {

        /**
         * Parcel layout: super state, then for each of the five controllers and uniqueId a
         * presence int followed by the value only when it is 1, then the fixed fields. The read
         * order in the Parcel constructor must match writeToParcel exactly.
         */
        public ResizeController resizeController;
        public AbsOrientationController orientationController;
        public RefreshController refreshController;
        public RetainController retainController;
        public VisibilityStateController visibilityStateController;
        public String uniqueId;
        public boolean isFullscreen;
        public AdformEnum.BannerType bannerType;
        public VideoSettings videoSettings;
        public boolean afterDestroy;
        public BannerSizeEntity contractBannerSize;
        public boolean isThisFallback;
        public boolean showCloseButton;

        Parcelable superState;

        SavedState() {
            this.superState = null;
        }

        SavedState(Parcelable superState) {
            // EMPTY_STATE is stored as null, and the Parcel constructor maps a null read back to
            // EMPTY_STATE.
            this.superState = superState != EMPTY_STATE ? superState : null;
        }

        public SavedState(final Parcel source) {

            // The BaseCoreContainer class loader is used to read the parcelled super state.
            final Parcelable superState = source.readParcelable(BaseCoreContainer.class.getClassLoader());
            this.superState = superState != null ? superState : EMPTY_STATE;
            if (source.readInt() == 1) {
                resizeController = (ResizeController) source.readSerializable();
            }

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
            // The banner type travels as its int value and is turned back into the enum by
            // parseType.
            bannerType = AdformEnum.BannerType.parseType(source.readInt());
            videoSettings = source.readParcelable(VideoSettings.class.getClassLoader());

            afterDestroy = source.readInt() == 1;
            contractBannerSize = (BannerSizeEntity) source.readSerializable();
            isThisFallback = source.readInt() == 1;
            showCloseButton = source.readInt() == 1;

        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // A null super state is written as a null parcelable, which the Parcel constructor
            // reads back as EMPTY_STATE.
            dest.writeParcelable(superState, flags);
            dest.writeInt(resizeController != null ? 1 : 0);
            if (resizeController != null) {
                dest.writeSerializable(resizeController);
            }

            dest.writeInt(orientationController != null ? 1 : 0);
            if (orientationController != null) {
                dest.writeSerializable(orientationController);
            }

            dest.writeInt(uniqueId != null ? 1 : 0);
            if (uniqueId != null) {
                dest.writeString(uniqueId);
            }

            dest.writeInt(retainController != null ? 1 : 0);
            if (retainController != null) {
                dest.writeSerializable(retainController);
            }

            dest.writeInt(refreshController != null ? 1 : 0);
            if (refreshController != null) {
                dest.writeSerializable(refreshController);
            }

            dest.writeInt(visibilityStateController != null ? 1 : 0);
            if (visibilityStateController != null) {
                dest.writeSerializable(visibilityStateController);
            }
            
            dest.writeInt(isFullscreen ? 1 : 0);
            // bannerType must not be null here; its field starts as BANNER and onContractLoaded
            // always sets a value.
            dest.writeInt(bannerType.getValue());
            dest.writeParcelable(videoSettings, flags);
            dest.writeInt(1);
            dest.writeSerializable(contractBannerSize);
            dest.writeInt(isThisFallback ? 1 : 0);
            dest.writeInt(showCloseButton ? 1 : 0);

        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Parcelable getSuperState() {
            return superState;
        }

        /**
         * Required by Parcelable; the framework rebuilds saved state through the Parcel
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
        /**
         * Sentinel for "no super state", used by both constructors above.
         */
        public static final SavedState EMPTY_STATE = new SavedState() {
        };
    }

    //<editor-fold desc="listeners">

    FullscreenController.Listener fullscreenControllerListener = new FullscreenController.Listener() {

        @Override
        public View getView() {
            return AdInline.this;
        }
    };

    private AbsOrientationController.Listener orientationListener = new AbsOrientationController.Listener() {

        @Override
        public void onOrientationChange() {
            // The screen size is recomputed after rotation, because MRAID size and position
            // updates depend on it.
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

    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {
        @Override
        public void onShowStart(View currentView, View scrapView) {
            // The incoming container takes the current visibility state and the outgoing one is
            // marked not visible before the animation runs.
            if (currentView != null) {
                ((BaseInnerContainer) currentView).setVisibleState(visibilityStateController.getVisibilityState());
            }
            if (scrapView != null) {
                ((BaseInnerContainer) scrapView).setVisibleState(false);
            }
            if (currentView instanceof BaseInnerContainer)
                ((BaseInnerContainer) currentView).onShowAnimationStart();

            // With contract rules, this view is resized to the contract pixels within a width
            // limit, animated unless the animation type is NO_ANIMATION.
            if (isContractSizeRulesApplied()) {
                int height = (int) (BaseCoreContainer.deviceDensity * contractBannerSize.getHeight());
                int width = (int) (BaseCoreContainer.deviceDensity * contractBannerSize.getWidth());
                AnimationUtils.resizeViewWithWidthLimit(width, height, AdInline.this, true, viewAnimator.getAnimationType() != AdformEnum.AnimationType.NO_ANIMATION);
            }
            if (automateVisibilityChange) {
                AdInline.this.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onShowEnd(View currentView, View scrapView) {
            if (currentView instanceof BaseInnerContainer)
                ((BaseInnerContainer) currentView).onShowAnimationEnd();
        }

        @Override
        public void onHideStart(View currentView, View scrapView) {
            if (currentView != null) {
                ((BaseInnerContainer) currentView).setVisibleState(false);
            }
            if (scrapView != null) {
                ((BaseInnerContainer) scrapView).setVisibleState(false);
            }
            if (currentView instanceof BaseInnerContainer)
                ((BaseInnerContainer) currentView).onHideAnimationStart();
        }

        @Override
        public void onHideEnd(View currentView, View scrapView) {
            if (currentView instanceof BaseInnerContainer)
                ((BaseInnerContainer) currentView).onHideAnimationEnd();
            // At the end of a hide the whole view collapses to GONE unless automatic visibility is
            // off.
            if (automateVisibilityChange) {
                AdInline.this.setVisibility(View.GONE);
            }
        }

        @Override
        public void alreadyHasParent(View view) {

        }

    };

    /**
     * Does nothing unless the placement is INLINE and both the container and its web view exist.
     * Callers pass the unscaled ad or contract size, not pixels.
     */
    private void updateSingleInnerContainerViewPort(final SingleInnerContainer singleInnerContainer, final int width, final int height) {
        if (getPlacementType() != AdformEnum.PlacementType.INLINE) return;
        if (singleInnerContainer == null) return;
        if (singleInnerContainer.getWebView() == null) return;
        singleInnerContainer.getWebView().updateViewPortSize(width, height);
    }

    /**
     * Supplies every request parameter to the refresh controller; each value is read from
     * coreParameterController or this view when asked for.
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
        public int getFallbackMasterTagId() {
            return coreParameterController.getFallbackMasterTagId();
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdInline.this.getPlacementType();
        }

        @Override
        public AdSize getAdSize() {
            return coreParameterController.getAdSize();
        }

        @Override
        public Location getLocation() {
            // Uses the last location LocationController has; onResume and onPause start and stop
            // it.
            return LocationController.getInstance(getContext()).getLastLocation();
        }

        @Override
        public ArrayList<String> getKeywords() {
            return coreParameterController.getKeywords();
        }

        @Override
        public MultiValueMap getKeyValues() {
            return coreParameterController.getKeyValues();
        }

        @Override
        public boolean isThisFallback() {
            return isThisFallback;
        }

        @Override
        public AdSize[] getSupportedAdSizes() {
            return coreParameterController.getAdSupportedSizes();
        }

        @Override
        public boolean isEnableAdditionalDimensions() {
            return coreParameterController.isEnableAdditionalDimensions();
        }

        @Override
        public double getPrice() {
            return coreParameterController.getPrice();
        }

        @Override
        public HashMap<String, String> getCustomData() {
            return coreParameterController.getCustomData();
        }

        @Override
        public MultiValueMap getSearchWords() {
            return coreParameterController.getSearchWords();
        }
    };

    protected RefreshController.Listener refreshListener = new RefreshController.Listener() {

        @Override
        public void onVideoFallback() {
            // Marks later requests as fallback requests; refreshParamListener.isThisFallback
            // reports the flag.
            isThisFallback = true;
        }

        @Override
        public boolean isDebugContentShown() {
            // True whenever a container is retained, that is while one is shown.
            return retainController.getInnerContainer() != null;
        }

        @Override
        public void onUpdate(Observable observable, Object data) {
            onContractLoaded(data);
        }

    };

    protected VideoInnerContainer.InnerListener videoInnerListener = new VideoInnerContainer.InnerListener() {
        @Override
        public void onLoadComplete(final BaseInnerContainer innerContainer) {
            // The load-success callback fires before prepare, while the container is still hidden.
            if (isDestroyed()) return;
            if (listener != null) listener.onAdLoadSuccess(AdInline.this);
            prepare(innerContainer);
        }

        @Override
        public void onLoadFail(BaseInnerContainer innerContainer, String description) {
            Log.debugError("onLoadFail:" + description);
            if (isDestroyed()) return;
            // The first failure with a fallback tag configured (not -1) restarts loading as a
            // fallback. Because isThisFallback then stays true, a second failure goes to the
            // listener.
            if (getFallbackMasterTagId() != -1 && !isThisFallback) {
                isThisFallback = true;
                refreshController.restart();
            } else {
                if (listener != null) listener.onAdLoadFail(AdInline.this, description);
            }
        }

        @Override
        public void onReady(BaseInnerContainer innerContainer) {
            if (isDestroyed()) return;
            show(innerContainer, true);
            // Freezes the refresh service after the video is shown.
            refreshController.freezeService();
        }

        @Override
        public void onPlaybackStart() {
        }

        @Override
        public void onCloseClick(BaseInnerContainer innerContainer) {
        }

        @Override
        public void onPlaybackComplete(boolean closeOnComplete) {
            if (isDestroyed()) return;
            // The close callback fires after playback completes even when the player is not
            // hidden.
            if (closeOnComplete) {
                hide(true);
            }
            if (stateListener != null) {
                stateListener.onAdClose(AdInline.this);
            }
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onPlaying() {
        }


    };

    protected InnerLoaderListener singleInnerLoaderListener = new InnerLoaderListener() {

        @Override
        public void onLoadComplete(BaseInnerContainer innerContainer) {
            if (isDestroyed()) return;
            if (listener != null) listener.onAdLoadSuccess(AdInline.this);
            // The viewport takes the contract size when contract rules apply, otherwise the ad
            // size; with neither, it is left as is.
            if (isContractSizeRulesApplied()) {
                updateSingleInnerContainerViewPort((SingleInnerContainer) innerContainer, contractBannerSize.getWidth(), contractBannerSize.getHeight());
            } else if (getAdSize() != null) {
                updateSingleInnerContainerViewPort((SingleInnerContainer) innerContainer, getAdSize().getWidth(), getAdSize().getHeight());
            }
            // prepare runs before the impression and close button, so the container is already
            // attached to this view when they are added.
            AdInline.this.prepare(innerContainer);
            if (innerContainer instanceof SingleInnerContainer) {
                loadImpression((SingleInnerContainer) innerContainer);
                addCloseButton((SingleInnerContainer) innerContainer);
            }
        }

        @Override
        public void onParamUpdate(BaseInnerContainer innerContainer) {
        }

        @Override
        public void onJSContentValidation(BaseInnerContainer innerContainer, boolean isBase64Encoded) {
        }

        @Override
        public void onReady(BaseInnerContainer innerContainer) {
            if (isDestroyed()) return;
            // Visibility state and percentage are pushed before show, so the content knows its
            // visibility from its first frame. Example: 49.6 percent is rounded to 50.
            if (innerContainer instanceof SingleInnerContainer) {
                ((SingleInnerContainer) innerContainer).setVisibleState(visibilityStateController.getVisibilityState(), true);
                ((SingleInnerContainer) innerContainer).setViewablePercentage(Math.round(positionController.getVisibilityPercent()));
            }
            show(innerContainer, true);
        }

        @Override
        public void onBannerNotMraid(final BaseInnerContainer innerContainer) {
            // Only logged; the container is still used for display.
            Log.debugError("Banner reported as not mraid!");
        }
    };

    /**
     * Set through setShowCloseButton and kept across instance state.
     */
    private boolean showCloseButton;

    private void addCloseButton(SingleInnerContainer singleInnerContainer) {
        // Adds a top-right close control when enabled. A tap freezes the refresh service, clears
        // retention so onResume will not restore the ad, and hides it with animation.
        if (showCloseButton) {
            singleInnerContainer.addClose(ClosePositionRules.TOP_RIGHT, false);
            singleInnerContainer.setCloseListener( new SingleInnerContainer.CloseListener() {
                @Override
                public void onCloseClick(SingleInnerContainer innerContainer) {
                    if (refreshController != null) refreshController.freezeService();
                    retainController.setInnerContainer(null);
                    hide(true);
                }
            });
        }
    }

    private PositionController.VisibilityUpdater visibilityListener = new PositionController.VisibilityUpdater() {
        @Override
        public void onVisibilityUpdate(boolean isVisible, float visibilityPercent) {
            if (isDestroyed()) return;
            // Both the percentage and the visible flag from each position update go to the
            // visibility controller.
            visibilityStateController.setContainerVisibilityPercent(visibilityPercent);
            visibilityStateController.setContainerVisibility(isVisible);
        }
    };

    private PositionController.ScrollListener scrollListener = new PositionController.ScrollListener() {

        @Override
        public void onScroll(Point currentPosition) {
            if (isDestroyed()) return;
            // Each scroll position is forwarded to whatever container is showing, web or video.
            if (viewAnimator.getShown() != null) {
                viewAnimator.getShown().setCurrentPositionWithUpdate(currentPosition);
            }
        }
    };

    private VisibilityStateController.Listener visibilityStateListener = new VisibilityStateController.Listener() {
        @Override
        public void onVisibilityChange(boolean isVisible) {
            if (isDestroyed()) return;
            // Ignored during an expand, and applied to the resized container first through
            // getBaseInnerContainer.
            if (!Utils.isExpandState(getContext())) {
                BaseInnerContainer baseInnerContainer = getBaseInnerContainer();
                if (baseInnerContainer != null)
                    baseInnerContainer.setVisibleState(isVisible);
            }
        }

        @Override
        public void onVisibilityPercentageChange(float percent) {
            if (isDestroyed()) return;
            if (!Utils.isExpandState(getContext())) {
                BaseInnerContainer baseInnerContainer = getBaseInnerContainer();
                if (baseInnerContainer != null)
                    baseInnerContainer.setViewablePercentage(Math.round(percent));
            }
        }
    };

    private ExpandBCReceiver.Listener expandBCListener = new ExpandBCReceiver.Listener() {
        @Override
        public void onExpandStart(AdformEnum.ExpandType expandType) {
            // onAdOpen fires at expand start. The screenshot of a resized ad is removed 1200 ms
            // later if it is still under the root view.
            if (stateListener != null) {
                stateListener.onAdOpen(AdInline.this);
            }
            AdInline.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getRootView() != null && getRootView().findViewWithTag(KEY_SCREENSHOOT) != null) {
                        ((ViewGroup) getRootView()).removeView(getRootView().findViewWithTag(KEY_SCREENSHOOT));
                    }
                }
            }, 1200);
        }

        @Override
        public void onExpandFinish(AdformEnum.ExpandType expandType) {
            // The container is restored and a reload started before onAdClose reaches the app.
            AdInline.this.onExpandFinish(expandType);
            if (stateListener != null) {
                stateListener.onAdClose(AdInline.this);
            }
        }

        @Override
        public String getUniqueId() {
            return AdInline.this.getUniqueId();
        }

        @Override
        public void onClick() {
            // Click and leave-application broadcasts from the expanded view reach the same click
            // listener as MRAID events.
            if (adClickListener != null) {
                adClickListener.onAdClick(AdInline.this);
            }
        }

        @Override
        public void onLeft() {
            if (adClickListener != null) {
                adClickListener.onAdLeftApplication(AdInline.this);
            }
        }
    };

    private MraidController.EventListener mraidEventListener = new MraidController.EventListener() {
        @Override
        public void onClickEvent() {
            if (adClickListener != null) {
                adClickListener.onAdClick(AdInline.this);
            }
        }

        @Override
        public void onAdLeftApplicationEvent() {
            if (adClickListener != null) {
                adClickListener.onAdLeftApplication(AdInline.this);
            }
        }
    };

    private MraidController.ExpandListener mraidExpandListener = new MraidController.ExpandListener() {
        @Override
        public boolean isExpandReady() {
            // Refuses without a web container or while the animator is animating. Otherwise
            // refresh is paused, the pending delayed update ended and inner content destroyed
            // before the expand proceeds.
            if (getSingleInnerContainer() == null) {
                Log.e("Trying to expand not expandable container.");
                return false;
            }
            if (viewAnimator.isAnimating()) return false;
            refreshController.pauseService();
            delayUpdateController.endUpdate();
            Utils.destroyAllInner(AdInline.this);
            return true;
        }

        @Override
        public BaseInnerContainer onExpandOnePart() {
            // The container is detached from this view and from every listener here, so the expand
            // flow owns it until onExpandFinish gives it back.
            retainController.setInnerContainer(null);
            SingleInnerContainer innerContainer = getSingleInnerContainer();
            if (innerContainer == null) return null;
            viewAnimator.removeView(innerContainer);
            if (innerContainer.getParent() != null) {
                ((ViewGroup) innerContainer.getParent()).removeView(innerContainer);
            }
            innerContainer.setForcedState(AdformEnum.State.UNDEFINED);
            innerContainer.setLoaderListener(null);
            innerContainer.setParamListener(null);
            innerContainer.setMraidListener(null);
            innerContainer.setWeakRefBaseContainer(null);
            getRootView().setOnTouchListener(null);

            int width = getWidth();
            int height = getHeight();
            // For a resized ad, the web view is reset to match_parent and the resize state
            // cleared. A screenshot of the ad is then laid over the root view with the container's
            // own layout params, to stand in for it while expanded.
            if (resizeController.hasResizeProperties()) {
                //A screenshot of the resized ad stays on the root view while expanded.
                innerContainer.resizeWebView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                innerContainer.removeClose();
                innerContainer.setTag(null);
                resizeController.resetResize();
                width = innerContainer.getWidth();
                height = innerContainer.getHeight();
                PlaceholderInnerContainer placeholderInnerContainer = new PlaceholderInnerContainer(AdInline.this.getContext(), innerContainer, new Dimen(width, height));
                ImageView imageView = new ImageView(AdInline.this.getContext());
                imageView.setTag(KEY_SCREENSHOOT);
                imageView.setImageBitmap(placeholderInnerContainer.getScreenshot());
                ((ViewGroup) getRootView()).addView(imageView, innerContainer.getLayoutParams());
            } else {
                // Without a resize, a placeholder the size of this view takes the container's
                // place in the animator.
                show(new PlaceholderInnerContainer(AdInline.this.getContext(), innerContainer, new Dimen(width, height)), false);
            }
            return innerContainer;
        }

        @Override
        public BaseInnerContainer onExpandTwoPart(BaseInnerContainer innerContainer) {
            // Assumes the shown container is a web container; it is set EXPANDED and its state
            // pushed, while the passed container is returned unchanged.
            SingleInnerContainer shownInnerContainer = ((SingleInnerContainer) viewAnimator.getShown());
            shownInnerContainer.setForcedState(AdformEnum.State.EXPANDED);
            shownInnerContainer.updateParams(MraidBridge.UPDATE_STATE);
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

        @Override
        public Dimen getStatusBarHeight() {
            // Only the height is meaningful; the width is zero.
            return new Dimen(0, Utils.getStatusBarHeight(AdInline.this.getContext()));
        }

        @Override
        public ViewCoords getDefaultCoords() {
            SingleInnerContainer innerContainer = getSingleInnerContainer();
            if (innerContainer == null) return null;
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

        @Override
        public int getAnimationType() {
            // Sent as the enum's int value.
            return modalPresentationStyle.getValue();
        }

    };

    private MraidController.ScreenshotListener mraidScreenshotListener = new MraidController.ScreenshotListener() {

        @Override
        public View getView() {
            return AdInline.this;
        }
    };

    private MraidController.SavePictureListener mraidSavePictureListener = new MraidController.SavePictureListener() {
        @Override
        public AdWebView getWebView() {
            // Uses the same web view lookup as the resize listener, so a resized container takes
            // precedence.
            return mraidResizeListener.getWebView();
        }
    };

    private ResizeController.ResizeListener resizeListener = new ResizeController.ResizeListener() {
        @Override
        public Rect getViewRect() {
            // Supplies this view's geometry and status bar state so the resize controller can
            // place the resized ad.
            return AdInline.this.getViewRect();
        }

        @Override
        public Rect getRootViewRectInScreen() {
            return AdInline.this.getRootViewRectInScreen();
        }

        @Override
        public int getWidth() {
            return AdInline.this.getWidth();
        }

        @Override
        public int getHeight() {
            return AdInline.this.getHeight();
        }

        @Override
        public View getRootView() {
            return AdInline.this.getRootView();
        }

        @Override
        public boolean isStatusBarVisible() {
            return isStatusBarVisible;
        }

        @Override
        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        @Override
        public void onResizeEnd(final SingleInnerContainer innerContainer) {
            // The resize is closed, the cache dropped, and the container goes back through prepare
            // and an unanimated forceShow, which schedule its position update again.
            resizeController.finishResizeClose(innerContainer, singleInnerLoaderListener);
            resizeContainer = null;
            AdInline.this.prepare(innerContainer);
            AdInline.this.forceShow(innerContainer);
        }
    };

    private MraidController.ResizeListener mraidResizeListener = new MraidController.ResizeListener() {

        @Override
        public AdWebView getWebView() {
            // Null when no web container is present, for example while a video is showing.
            SingleInnerContainer innerContainer = getSingleInnerContainer();
            if (innerContainer != null) {
                return innerContainer.getWebView();
            }
            return null;
        }

        @Override
        public void onResize(final Rect rect, final ResizeProperties resizeProperties) {
            final SingleInnerContainer innerContainer = getSingleInnerContainer();
            if (innerContainer == null) {
                Log.debugError("singleInnerContainer null");
                return;
            }
            // Same detach as in onLayout: out of the animator and load callbacks, then on the next
            // message loop it is shown resized and retained again.
            retainController.setInnerContainer(null);
            viewAnimator.removeView(innerContainer);
            innerContainer.setLoaderListener(null);
            resizeController.setResizeProperties(resizeProperties);
            AdInline.this.post(new Runnable() {
                @Override
                public void run() {
                    retainController.setInnerContainer(innerContainer);
                    resizeController.showResizedAd(innerContainer, rect, resizeProperties, true, false);
                }
            });
        }

        @Override
        public Rect getRootViewRect() {
            // Window coordinates, unlike the screen rectangle that
            // resizeListener.getRootViewRectInScreen supplies.
            return getRootViewRectInWindow();
        }

        @Override
        public Rect getAdRect() {
            return getViewRect();
        }

        @Nullable
        @Override
        public Rect getCloseBounds(ClosePositionRules closePosition, Rect contentRect) {
            SingleInnerContainer singleInnerContainer = getSingleInnerContainer();
            if (singleInnerContainer != null) {
                return singleInnerContainer.getCloseBounds(closePosition, contentRect);
            }
            return null;
        }
    };

    //Closes the resized ad if one is shown and no resize is in progress.
    private MraidController.CloseListener mraidCloseListener = new MraidController.CloseListener() {
        @Override
        public void onClose() {
            // Acts only when a view tagged "resized_container" exists under the root view and the
            // resize controller has properties and is not in the middle of resizing.
            if (getRootView().findViewWithTag("resized_container") != null) {
                if (resizeController.hasResizeProperties() && !resizeController.isResizing()) {
                    resizeController.closeResizedAd();
                }
            }
        }
    };

    //</editor-fold>

}
