/*
 * Shows a banner ad whose content comes from an AdService and is drawn in an inner container, by
 * default a FlipInnerView. Outside a list view the container and a placeholder bitmap are kept in
 * a RetainFragment so they outlive activity recreation. The host drives the view through onResume
 * and onPause; loadAd only starts or resumes the service once onResume has run. Service results
 * arrive in update(), which shows the content, and onContentRender then slides the banner in and
 * fires the impression. Broadcast receivers registered on attach take the container back after an
 * expand or resize ends and reset the view to the DEFAULT state; the flags they set are read and
 * then cleared by the next onResume.
 */
package com.ixridor.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.mraid.AdService;
import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.entities.ObservableService;
import com.ixridor.sdk.persistence.RetainFragment;
import com.ixridor.sdk.receivers.ExpandOneBCReceiver;
import com.ixridor.sdk.receivers.ExpandTwoBCReceiver;
import com.ixridor.sdk.receivers.GeneralActivityReceiver;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;
import com.ixridor.sdk.receivers.ResizeActivityReceiver;
import com.ixridor.sdk.receivers.ResizeBannerBCReceiver;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.utils.NetworkConnectionUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.utils.entities.ResizeProperties;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.utils.managers.AdPositionUpdater;
import com.ixridor.sdk.utils.managers.AdVisibilityUpdater;
import com.ixridor.sdk.utils.managers.animation.BaseAnimationManager;
import com.ixridor.sdk.utils.managers.animation.SingleAnimationManager;
import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.view.inner.FlipInnerView;

import java.util.Observable;
import java.util.Observer;

/**
 * As an Observer it receives AdService results in update(); the animation interfaces give the
 * slide manager its view and callbacks; AdServiceBinder supplies the device id and user agent.
 */
public class AdView extends BaseCoreContainer implements Observer, BaseAnimationManager.AnimatingWidgetProperties,
        BaseAnimationManager.AnimatingWidgetCallbacks, AdService.AdServiceBinder {

    /**
     * Returned as the slide animation's delay by the animation properties in
     * onInnerViewInitialized.
     */
    private static final int SHOW_HIDE_ANIMATION_DELAY = 300;

    public static final String ERROR_AD_SIZE_NULL = "Have you set AdSize ? This also can be done in xml layout by setting \"ad_width\" and \"ad_height\".";
    public static final String ERROR_AD_SIZE_TOO_LARGE = "AdSize does not fit screen size!";

    /**
     * Holds the inner container and the expand placeholder across activity recreation; it is
     * looked up and used only when the view is not in a list view.
     */
    protected RetainFragment mRetainFragment;

    private ResizeBannerBCReceiver mResizeReceiver;
    private ExpandTwoBCReceiver mExpandTwoReceiver;
    private InterstitialBCReceiver mInterstitialReceiver;

    private SingleAnimationManager mAnimationManager;
    protected AdPositionUpdater mAdPositionUpdater;

    /**
     * Set when an expand or resize ends; the next onResume then forces a settings update built
     * with MraidBridge.getDefaultSettingsWithAppend(7), and clears the flag at its end.
     */
    private boolean isAfterClose = false;
    /**
     * Set by the receivers' onShouldNotReattach and by interstitial end; the next onResume skips
     * attachInnerView and then clears it.
     */
    private boolean shouldNotReattach = false;
    /**
     * Becomes true once onResume has run; loadAd acts only after that.
     */
    private boolean afterReturn = false;
    /**
     * Records that a load was requested, so an onResume that runs later can start the service.
     */
    private boolean inLoad = false;
    /**
     * Keeps loadAd from feeding the debug serving entity into update() more than once.
     */
    private boolean afterDebugLoad = false;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ads will load only if onResume already called;
     */
    public void loadAd() {
        // Set before the check so that a loadAd called ahead of onResume is still honoured:
        // onResume sees inLoad and starts the service itself.
        inLoad = true;
        // A STOPPED service is started; any other status is resumed. Nothing happens in debug mode
        // or while the view is not in DEFAULT state.
        if(afterReturn && !isDebugMode && mCurrentState == AdformEnum.State.DEFAULT && mAdService != null) {
            if (mAdService.getStatus() == ObservableService.Status.STOPPED) {
                startService();
            } else {
                resumeService();
            }
        }

        // Debug path: a serving entity formed locally from the master tag id goes straight into
        // update(), only while the content has not loaded more than once and the view is not
        // expanded.
        if (afterReturn && isDebugMode && inLoad && !afterDebugLoad && !getInnerView().isLoadedMoreThanOnce() && !isExpanded()) {
            update(null, Utils.formDebugAdServing(getMasterTagId()));
            afterDebugLoad = true;
        }
    }

    /**
     * Calls onResume if it has not been called yet, then loads the ad.
     */
    public void forceLoadAd() {
        // For example, if this is called before the host's onResume, onResume runs first,
        // afterReturn becomes true, and loadAd then goes ahead.
        if(!afterReturn) onResume();
        loadAd();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Generated once and kept across reattaches, so the receivers, which get it through
        // getUniqueId, and the broadcasts sent below all use the same id.
        if (uniqueId == null) uniqueId = generateUniqueId();

        mInterstitialReceiver = new InterstitialBCReceiver(new InterstitialBCReceiver.InterstitialBCListener() {
            @Override
            public void onInterstitialStart() {
            }

            @Override
            public void onInterstitialEnd() {
                shouldNotReattach = true;
            }
        });

        registerAppReceiver(mInterstitialReceiver, new IntentFilter("com.ixridor.app.INTERSTITIAL_RECEIVER"));

        // On expand start the inner view is detached so it can be shown elsewhere; on expand end
        // the container is taken back from the application-level ad service.
        mExpandOneReceiver = new ExpandOneBCReceiver(new ExpandOneBCReceiver.ExpandBCListener() {
            @Override
            public void onShouldNotReattach() {
                shouldNotReattach = true;
            }

            @Override
            public void onExpandEnd() {
                isAfterClose = true;

                // The Application object must implement AdApplicationService.ServiceListener, or
                // this cast throws ClassCastException.
                AdApplicationService.ServiceListener listener = (AdApplicationService.ServiceListener) mContext.getApplicationContext();

                mInnerContainer = listener.getAdService().getInnerContainer();
                // The container is taken from the application service and cleared there;
                // retainInnerView then gives precedence to the fragment's container when one is
                // set, while in a list view it returns the one just taken.
                listener.getAdService().setInnerContainer(null);
                listener.getAdService().setExpanded(false);
                mInnerContainer = retainInnerView();
                // Drops the snapshot placeholder that expandToTop stored for the expand.
                if(!isInListview) mRetainFragment.setPlaceHolder(null);

                getAdVisibilityUpdater().setViewStateVisible();
                getInnerView().getMraidBridge().resetAllPositions();

                getInnerView().setCoreType(getCoreType());
                getInnerView().getMraidBridge().setPlacementType(getDefaultPlacementType());
                getInnerView().getMraidBridge().changeState(getDefaultState());
                getInnerView().setVisibility(VISIBLE);

                // Returning to DEFAULT lets the next onResume reattach the view and restart
                // position tracking.
                mCurrentState = AdformEnum.State.DEFAULT;
                mCurrentExpandType = AdformEnum.ExpandType.UNDEFINED;

                // In a list view onResume returns early while the view is expanded, so it is run
                // again here once the state is back to default.
                if(isInListview) onResume();
            }

            @Override
            public void onExpandStart() {
                detatchInnerView();
            }

            @Override
            public String getUniqueId() {
                return uniqueId;
            }
        });
        registerAppReceiver(mExpandOneReceiver, new IntentFilter("com.ixridor.app.EXPAND_ONE_RECEIVER"));

        // Unlike the first expand receiver, this one does not detach the inner view on start; it
        // broadcasts this view's coordinates instead, and on end it does not take a container back
        // from the application service.
        mExpandTwoReceiver = new ExpandTwoBCReceiver(new ExpandTwoBCReceiver.ExpandBCListener() {
            @Override
            public void onShouldNotReattach() {
                shouldNotReattach = true;
            }

            @Override
            public void onExpandEnd() {
                isAfterClose = true;

                if(!isInListview) mRetainFragment.setPlaceHolder(null);

                AdApplicationService.ServiceListener listener = (AdApplicationService.ServiceListener) mContext.getApplicationContext();

                listener.getAdService().setInnerContainer(null);
                listener.getAdService().setExpanded(false);

                // Reports LOAD_SUCCESSFUL directly, where the first expand receiver calls
                // setViewStateVisible.
                getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_SUCCESSFUL);
                getInnerView().getMraidBridge().resetAllPositions();

                getInnerView().setCoreType(getCoreType());
                getInnerView().getMraidBridge().setPlacementType(getDefaultPlacementType());
                getInnerView().getMraidBridge().changeState(getDefaultState());
                getInnerView().setVisibility(VISIBLE);

                mCurrentState = AdformEnum.State.DEFAULT;
                mCurrentExpandType = AdformEnum.ExpandType.UNDEFINED;

                if(isInListview) onResume();
            }

            @Override
            public void onExpandStart() {
                mContext.sendBroadcast(GeneralActivityReceiver
                        .create(uniqueId, GeneralActivityReceiver.commandBackgroundPosition(ViewCoords.createViewCoord(AdView.this))));
            }

            @Override
            public String getUniqueId() {
                return uniqueId;
            }
        });
        registerAppReceiver(mExpandTwoReceiver, new IntentFilter("com.ixridor.app.EXPAND_TWO_RECEIVER"));

        // Resize handling: on start the inner view is detached; a bitmap mockup, tagged
        // RESIZE_MOCKUP, can be added and removed while the resize is shown elsewhere; on end the
        // container is restored here.
        mResizeReceiver = new ResizeBannerBCReceiver(new ResizeBannerBCReceiver.ResizeBannerBCListener() {
            @Override
            public void onResizeEnd() {
                isAfterClose = true;

                AdApplicationService.ServiceListener listener = (AdApplicationService.ServiceListener) mContext.getApplicationContext();

                mInnerContainer = listener.getAdService().getInnerContainer();
                listener.getAdService().setInnerContainer(null);
                listener.getAdService().setExpanded(false);

                ImageView placeHolder = new ImageView(mContext);
                addView(placeHolder);

                mInnerContainer = retainInnerView();
                // The restored container is placed back at the top-left of this view.
                if (mInnerContainer != null) {
                    mInnerContainer.setX(0);
                    mInnerContainer.setY(0);
                }

                getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_SUCCESSFUL);
                getInnerView().getMraidBridge().resetAllPositions();

                getInnerView().setCoreType(getCoreType());
                getInnerView().getMraidBridge().setPlacementType(getDefaultPlacementType());
                getInnerView().getMraidBridge().changeState(getDefaultState());
                getInnerView().setVisibility(VISIBLE);

                mCurrentState = AdformEnum.State.DEFAULT;
                mCurrentExpandType = AdformEnum.ExpandType.UNDEFINED;

                // Removes the resize mockup after a short delay.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Looks up the mockup by the same tag that onAddMock sets.
                        View mockView = findViewWithTag("RESIZE_MOCKUP");
                        if (mockView != null) { removeView(mockView); }
                    }
                }, 200);

                if(isInListview) onResume();
            }

            @Override
            public void onResizeStart() {
                detatchInnerView();
            }

            @Override
            public void onRemoveMock() {
                View mockView = findViewWithTag("RESIZE_MOCKUP");
                if (mockView != null) { removeView(mockView); }
            }

            @Override
            public void onAddMock(Bitmap mockBitmap) {
                // A null bitmap adds nothing. Otherwise the mockup is sized to the bitmap's pixel
                // width and height.
                if (mockBitmap == null) return;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mockBitmap.getWidth(), mockBitmap.getHeight());
                ImageView placeHolder = new ImageView(mContext);
                placeHolder.setImageBitmap(mockBitmap);
                placeHolder.setTag("RESIZE_MOCKUP");
                addView(placeHolder, params);
            }

            @Override
            public String getUniqueId() {
                return uniqueId;
            }
        });
        registerAppReceiver(mResizeReceiver, new IntentFilter("com.ixridor.app.RESIZE_RECEIVER"));
        // After the four receivers are registered, this view's id is broadcast with a
        // background-attach command.
        mContext.sendBroadcast(ResizeActivityReceiver.create(uniqueId, ResizeActivityReceiver.commandBackgroundAttach()));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a runtime-registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Each size change re-broadcasts this view's coordinates under its unique id.
        mContext.sendBroadcast(GeneralActivityReceiver
                .create(uniqueId, GeneralActivityReceiver.commandBackgroundPosition(ViewCoords.createViewCoord(AdView.this))));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Each receiver is registered in onAttachedToWindow. Android throws
        // IllegalArgumentException when asked to unregister a receiver that is not registered, so
        // attach and detach must stay paired.
        mContext.unregisterReceiver(mExpandOneReceiver);
        mContext.unregisterReceiver(mExpandTwoReceiver);
        mContext.unregisterReceiver(mResizeReceiver);
        mContext.unregisterReceiver(mInterstitialReceiver);
    }

    @Override
    public void detatchInnerView() {
        // Clearing the fragment's reference lets a later retainInnerView fill it again from
        // mInnerContainer.
        if(mRetainFragment != null) mRetainFragment.setInnerContainer(null);

        if (mAdPositionUpdater != null) {
            mAdPositionUpdater.destroy();
        }
        // The updater is bound to the old inner view's bridge, so it is discarded here and
        // attachInnerView builds a new one.
        mAdPositionUpdater = null;

        super.detatchInnerView();
    }

    /**
     * Attaches view and its listeners.
     */
    @Override
    public void attachInnerView() {
        super.attachInnerView();
        // Built from the current inner view's MraidBridge, so it has to be recreated each time the
        // inner view is attached.
        mAdPositionUpdater = new AdPositionUpdater(mContext, AdView.this, getInnerView().getMraidBridge(), getAdVisibilityUpdater(), false);
    }

    @Override
    public void onResume() {
        // A list view needs a view id, probably so its state can be told apart; without one the
        // view hides itself and does nothing more.
        if (isInListview && getId() == View.NO_ID) {
            setVisibility(View.GONE);
            Log.e("When view is in ListView its MANDATORY to have a unique ID!");
            return;
        }

        // While expanded in a list the container is shown elsewhere; the expand receivers call
        // onResume again when the expand ends.
        if(isInListview && isExpanded()) return;

        areLayoutParamersValid();

        // Gets back the container that survived activity recreation.
        mInnerContainer = retainInnerView();

        // A placeholder left by an expand is moved back into this view after recreation.
        if(!isInListview && mRetainFragment.getPlaceHolder() != null) addView(mRetainFragment.detachAndGetPlaceHoler());

        if (mCurrentState == AdformEnum.State.DEFAULT) {
            //NOTE: Should not reattach view after activity close.
            if (!shouldNotReattach) {
                attachInnerView();
            }

            resetScreenDimens();
            getInnerView().getMraidBridge().resetAllPositions();
            // The position updater is reset, initialised and then set to check positions
            // automatically, after the bridge positions and screen sizes have been reset.
            mAdPositionUpdater.reset();
            mAdPositionUpdater.init();
            mAdPositionUpdater.autoCheckPosition();

            // After an expand or resize closes, settings are forced with the appended default set;
            // if the orientation changed since the last one seen, settings 0 to 3 are forced;
            // otherwise the default forced update runs.
            if (isAfterClose) {
                getInnerView().getMraidBridge().forceSettingUpdate(MraidBridge.getDefaultSettingsWithAppend(7));
            } else if (lastOrientation != AdformEnum.OrientationType.UNDEFINED && lastOrientation != getCurrentOrientation()) {
                getInnerView().getMraidBridge().forceSettingUpdate(0, 1, 2, 3);
            }
            else
            {
                getInnerView().getMraidBridge().forceSettingUpdate();
            }
        }

        super.onResume();

        if (mCurrentState == AdformEnum.State.DEFAULT) {
            getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.AppVisibilityState.APP_VISIBLE);
        }

        afterReturn = true;

        // The service starts only if a load was requested earlier. A PAUSED service is resumed
        // whether or not a load was requested.
        if(!isDebugMode && inLoad && mCurrentState == AdformEnum.State.DEFAULT && mAdService.getStatus() == ObservableService.Status.STOPPED) {
            startService();
        }
        if (mAdService.getStatus() == ObservableService.Status.PAUSED) {
            resumeService();
        }
        // Until content has loaded more than once the banner stays hidden: GONE unless expanded,
        // with the inner view INVISIBLE. The slide-in from onContentRender makes the inner view
        // visible again through onSliderStartedShowing.
        if (!getInnerView().isLoadedMoreThanOnce()) {
            if (!isExpanded()) setVisibility(View.GONE);
            getInnerView().setVisibility(INVISIBLE);
        }
        // Unlike loadAd, this debug reload is not guarded by afterDebugLoad, so it repeats on
        // every resume until the content has loaded more than once.
        if(isDebugMode && inLoad && !getInnerView().isLoadedMoreThanOnce() && !isExpanded()) {
            update(null, Utils.formDebugAdServing(getMasterTagId()));
        }

        // Both flags apply to one resume only.
        isAfterClose = false;
        shouldNotReattach = false;
    }

    @Override
    public void onPause() {
        // Matches the early return in onResume for list views without an id.
        if (isInListview && getId() == View.NO_ID) return;

        if (mAdPositionUpdater != null) {
            mAdPositionUpdater.disconnectListeners();
        }

        super.onPause();

        // APP_HIDDEN is not reported while the orientation is changing, so a rotation is not
        // reported as the app being hidden.
        if (mCurrentState == AdformEnum.State.DEFAULT && !isOrientationChanging()) {
            getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.AppVisibilityState.APP_HIDDEN);
        }

        pauseService();
    }

    @Override
    protected void onInnerViewInitialized() {
        // Both slides move the inner view vertically by the banner's height. With a height of 150
        // px, showing goes from y 150 to 0 over 500 ms, and hiding goes from 0 to 150.
        mAnimationManager = new SingleAnimationManager(this, new SingleAnimationManager.AnimationProperties() {
            @Override
            public Animation getCollapseAnimation() {
                return new TranslateAnimation(0, 0, 0, getHeight());
            }

            @Override
            public Animation getExpandAnimation() {
                return new TranslateAnimation(0, 0, getHeight(), 0);
            }

            @Override
            public int getAnimationDuration() {
                return 500;
            }

            @Override
            public int getAnimationDelay() {
                return SHOW_HIDE_ANIMATION_DELAY;
            }

            @Override
            public View getViewToAnimate() {
                return getInnerView();
            }

            @Override
            public void onPreOnRunnable() {
            }

            @Override
            public void onPreOffRunnable() {
            }
        });

        mAnimationManager.setListenerCallbacks(this);
        // Close is disabled on the inner view.
        getInnerView().setCloseEnabled(false);
        // Content that has already loaded more than once, as after recreation, is shown at once
        // without sliding.
        if (getInnerView().isLoadedMoreThanOnce()) {
            mAnimationManager.turnOnImmediate();
        }

        // The service is created only once and is kept when the inner view is initialised again.
        if (mAdService == null) {
            mAdService = new AdService();
        }
    }

    /**
     * Outside a list view mContext must be an Activity, or the casts throw ClassCastException. The
     * first call creates the fragment, names it by its toString, and adds it to
     * android.R.id.content; commit is asynchronous, and later calls find it by that tag.
     */
    protected BaseInnerContainer retainInnerView() {
        if (isInListview) {
            return mInnerContainer;
        }

        mRetainFragment = (RetainFragment) ((Activity) mContext).getFragmentManager().findFragmentByTag(mRetainFragmentTag);
        if (mRetainFragment == null) {
            mRetainFragment = new RetainFragment();
            mRetainFragmentTag = mRetainFragment.toString();
            mRetainFragment.setFragmentTag(mRetainFragmentTag);
            ((Activity) mContext).getFragmentManager().beginTransaction().add(android.R.id.content, mRetainFragment, mRetainFragment.getFragmentTag()).commit();
            mRetainFragment.setInnerContainer(getInnerView());
        }
        // The fragment's container wins; the field is used only when the fragment holds none.
        if(mRetainFragment.getInnerContainer() == null) mRetainFragment.setInnerContainer(mInnerContainer);
        return mRetainFragment.getInnerContainer();
    }

    @Override
    public BaseInnerContainer getInnerView() {
        // Created lazily, so callers such as the receivers always get a container.
        if (mInnerContainer == null) {
            mInnerContainer = new FlipInnerView(mContext);
            mInnerContainer.setCoreType(getCoreType());
        }
        return mInnerContainer;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // Width and height are always overwritten. With an adSize, each dimension uses the adSize
        // pixels when isLayoutParameterValid returns null for it, and the default dimension
        // otherwise; with no adSize both take the default. Null params are passed through
        // unchanged.
        if (params != null)
        {
            Dimen defaultDimen = Utils.createDefaultDimen(mContext);

            if (adSize != null)
            {
                params.width = isLayoutParameterValid("width") == null ? adSize.getWidthInPx() : defaultDimen.width;
                params.height = isLayoutParameterValid("height") == null ? adSize.getHeightInPx() : defaultDimen.height;
            }
            else
            {
                params.width = defaultDimen.width;
                params.height = defaultDimen.height;
            }
        }

        super.setLayoutParams(params);
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        // WRAP_CONTENT is replaced by the default dimension in the view's own params object, so
        // that change stays on the view; other values, MATCH_PARENT included, are copied as they
        // are.
        ViewGroup.LayoutParams mockupLayoutParams = getLayoutParams();
        Dimen mockDimension = Utils.createDefaultDimen(mContext);

        if (mockupLayoutParams != null) {
            if (mockupLayoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                mockupLayoutParams.width = mockDimension.width;
            }
            if (mockupLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                mockupLayoutParams.height = mockDimension.height;
            }
            return new RelativeLayout.LayoutParams(mockupLayoutParams.width, mockupLayoutParams.height);
        } else {
            return new RelativeLayout.LayoutParams(mockDimension.width, mockDimension.height);
        }
    }

    @Override
    protected void changeVisibility(boolean isVisible) {
        // Visibility changes are ignored while a two-part expand is active.
        if (mCurrentExpandType != AdformEnum.ExpandType.TWO_PART) {
            super.changeVisibility(isVisible);
        }
    }

    @Override
    protected AdformEnum.CoreType getCoreType() {
        return AdformEnum.CoreType.BANNER;
    }

    @Override
    public AdformEnum.State getDefaultState() {
        return AdformEnum.State.DEFAULT;
    }

    @Override
    public AdformEnum.PlacementType getDefaultPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }

    @Override
    public void update(Observable observable, Object data) {
        // NETWORK and SERVER errors clear the content, slide the banner out and report a load
        // failure. Any other non-null data is cast to AdServingEntity, and a null source counts as
        // a parsing error. Null data changes nothing beyond this first line.
        getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_FAIL);

        if (data instanceof NetworkError && ((NetworkError) data).getType() == NetworkError.Type.NETWORK) {
            getInnerView().showContent(null);
            mAnimationManager.turnOff();
            getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_FAIL);
            onAdLoadFail("Network error");
        } else if (data instanceof NetworkError && ((NetworkError) data).getType() == NetworkError.Type.SERVER) {
            getInnerView().showContent(null);
            mAnimationManager.turnOff();
            getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_FAIL);
            onAdLoadFail("Server error");
        } else if (data != null) {
            AdServingEntity response = (AdServingEntity) data;

            String source = AdServingEntity.getSource(response);

            if (source != null) {
                getInnerView().getMraidBridge().changeState(AdformEnum.State.DEFAULT);

                // When offline, cached HTML stored under the entity's hash name is shown instead,
                // and the view's visibility is left as it is.
                if (!NetworkConnectionUtils.isAvailable(getContext())) {
                    Log.debugSilent("No internet connection. trying to load content from cache...");

                    String savedHtmlContent = Utils.loadContentCache(getContext(), response.generateEntityHashName());
                    getInnerView().showContent(savedHtmlContent);
                } else {
                    setVisibility(View.VISIBLE);
                    getInnerView().showContent(source, true);
                }
            } else {
                getInnerView().showContent(null);
                mAnimationManager.turnOff();
                getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_FAIL);
                onAdLoadFail("Json parsing error");
            }
        }
    }

    @Override
    public void onContentRender(boolean isRestoring) {
        // A render that arrives after destroy is ignored.
        if (isDestroyed) return;

        super.onContentRender(isRestoring);

        if (mAdPositionUpdater != null) {
            mAdPositionUpdater.manualCheckPosition();
        }

        // The bridge's current position and size become its new default position.
        getInnerView().getMraidBridge().changeDefaultPosition(new Point(getInnerView().getMraidBridge().getCurrentPosition()),
                new Dimen(getInnerView().getMraidBridge().getCurrentDimen()),
                true);

        // Only the first load slides in; later loads were shown at once in onInnerViewInitialized.
        if (!getInnerView().isLoadedMoreThanOnce()) {
            mAnimationManager.turnOn();
        }

        // The impression is fired only for a fresh render, not for a restored one.
        if(!isRestoring) loadImpression(mAdService.getContractImpressionUrl());
    }

    @Override
    public void onContentReady() {
        getAdVisibilityUpdater().setViewState(AdVisibilityUpdater.GeneralState.LOAD_SUCCESSFUL);
    }

    @Override
    public void onSliderStartedShowing() {
        getInnerView().setVisibility(VISIBLE);
    }

    @Override
    public void onSliderFinishedShowing() {
    }

    @Override
    public void onSliderStartedHiding() {
    }

    @Override
    public void onSliderFinishedHiding() {
        // Once the slide-out ends, the banner is GONE and the inner view INVISIBLE, the same
        // hidden state onResume sets before the first load.
        setVisibility(GONE);
        getInnerView().setVisibility(INVISIBLE);
    }

    @Override
    protected void stopService() {
        // All four service controls do nothing in debug mode or when there is no service.
        if(isDebugMode) {
            return;
        }
        if (mAdService == null) return;
        super.stopService();
        // Removing the observers stops later results from reaching update().
        mAdService.deleteObservers();
        mAdService.stopService();
    }

    @Override
    protected void resumeService() {
        if(isDebugMode) {
            return;
        }
        if (mAdService == null) return;
        super.resumeService();
        mAdService.setListener(this);
        mAdService.addObserver(this);
        mAdService.resumeService();
    }

    @Override
    protected void startService() {
        if(isDebugMode) {
            return;
        }
        if (mAdService == null) return;
        super.startService();
        mAdService.addObserver(this);
        mAdService.setListener(this);
        // Without a device id, the service start is deferred until initDeviceIdWithRunnable runs
        // the runnable. The observer and listener are registered before that, so results still
        // reach update().
        if(mDeviceId == null) {
            initDeviceIdWithRunnable(new Runnable() {
                @Override
                public void run() {
                    mAdService.startService();
                }
            });
        } else
        {
            mAdService.startService();
        }
    }

    @Override
    protected void pauseService() {
        if(isDebugMode) {
            return;
        }
        if (mAdService == null) return;
        super.pauseService();
        mAdService.pauseService();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        if (mAdService != null) {
            // Results delivered after this no longer reach update() on this instance; startService
            // and resumeService register it again.
            mAdService.deleteObservers();
        }
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public MraidDeviceIdProperty getDeviceId() {
        return mDeviceId;
    }

    @Override
    public String getUserAgent() {
        return getInnerView().getUserAgent();
    }


    public void setDebugMode(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
    }

    public boolean isDebugMode() {
        if(isDebugMode) stopService();
        return isDebugMode;
    }

    @Override
    public void setInListview(boolean isInListview) {
        super.setInListview(isInListview);
        // Marks a load as requested, so a list-view banner starts its service on the next onResume
        // without a call to loadAd.
        inLoad = true;
    }

    @Override
    public void setAdSize(AdSize adSize) {
        super.setAdSize(adSize);

        // Applies the params again so that the overridden setLayoutParams resizes the view to the
        // new AdSize.
        if(getLayoutParams() != null) {
            setLayoutParams(getLayoutParams());
        }

    }

    @Override
    public void onMraidResize(ResizeProperties resizeProperties) throws AdParameterException {
        super.onMraidResize(resizeProperties);
    }

    @Override
    public void onMraidExpand(String url, ExpandProperties properties) {
        // A running slide is cancelled before the expand, and the show-finished callback is still
        // called.
        if(isAnimating && mAnimationManager.getAnimation() != null) {
            mAnimationManager.getAnimation().cancel();
            onSliderFinishedShowing();
        }
        super.onMraidExpand(url, properties);
    }

    @Override
    protected void expandToTop(Bundle extraParams, BaseActivityController.Type type, BaseInnerContainer innerContainer) {

        // For an EXPAND outside a list view, a bitmap snapshot of the container is stored in the
        // fragment and added here to fill the space; onResume restores it after recreation, and
        // the first expand receiver clears it on end.
        if(!isInListview && type == BaseActivityController.Type.EXPAND) {
            mRetainFragment.setPlaceHolder(mInnerContainer.getMockupPlaceholder(BaseInnerContainer.loadBitmapFromView(mInnerContainer, mInnerContainer.getWidth(), mInnerContainer.getHeight())));
            if(mRetainFragment.getPlaceHolder() != null) addView(mRetainFragment.getPlaceHolder());
        }

        super.expandToTop(extraParams, type, innerContainer);
    }

    /**
     * The orientation, close and custom-close MRAID requests are left empty and do nothing.
     */
    @Override
    public void onMraidSetOrientation(boolean allowOrientationChange, AdformEnum.ForcedOrientation orientation) {
    }

    @Override
    public void onMraidClose() {
    }

    @Override
    public void onMraidUseCustomClose(boolean isCustomClose) {
    }

    @Override
    public void destroy() {
        // Releases the position updater, animation manager, listener and service link. Update
        // callbacks stop once the service's observers are deleted.
        super.destroy();

        if(mAdPositionUpdater != null) mAdPositionUpdater.destroy();
        mAdPositionUpdater = null;
        if(mAnimationManager != null) mAnimationManager.destroy();
        mAnimationManager = null;
        mListener = null;

        if(mAdService != null) {
            mAdService.setListener(null);
            mAdService.deleteObservers();
        }
        mAdService = null;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
