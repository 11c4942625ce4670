/*
 * Shows an ad in the expanded state. It reads expand properties, default position, status bar data
 * and animation type from a Bundle, computes the expanded size and current position, and reveals
 * the inner container inside a middle layout with a close control through an ExpandAnimator. The
 * inner container is taken from the application's ad service and wired to this container's MRAID
 * controller, loader listener and parameter callbacks. The constructor ends with prepare, which
 * starts ActivityContainer's validate, lay out and show sequence. Rotation recomputes the sizes
 * and pushes them again. A close from the button or from MRAID runs the hide animation, and its
 * end reports finish to the listener.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.animators.ExpandAnimator;
import com.ixridor.sdk.builders.ExpandCalculator;
import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.controllers.DelayUpdateController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.network.utils.Log;

public class ExpandContainer
        extends ActivityContainer<SingleInnerContainer>
        implements DelayUpdateController.Listener, CloseController.Listener {

    public final static String EXTRA_EXPAND_PROPERTIES = "EXTRA_EXPAND_PROPERTIES";
    private final ExpandProperties expandProperties;
    private Dimen calculatedExpandSize;
    private Point calculatedExpandCurrentPos;
    private AdformEnum.ExpandType expandType;
    protected CloseController closeController;
    private final SingleInnerContainer singleInnerContainer = innerContainer; // set by the super constructor

    public ExpandContainer(Context context, AdformEnum.ExpandType expandType,  ActivityControllerListener listener, Bundle extras) {
        super(context, listener);

        // EXTRA_EXPAND_PROPERTIES carries the requested width and height, and the custom-close
        // setting used below.
        expandProperties = (ExpandProperties) extras.getSerializable(EXTRA_EXPAND_PROPERTIES);
        this.expandType = expandType;
        ViewCoords defaultPosition = (ViewCoords) extras.getSerializable("OUTPUT_DEFAULT_POS");
        if(defaultPosition != null)
            singleInnerContainer.setDefaultPosition(defaultPosition);
        Dimen statusBarDimen = (Dimen) extras.getSerializable("INPUT_STATUS_BAR_HEIGHT");
        // Presetting the status bar height and visibility means getMaxSize uses these values and
        // does not query the status bar, unless the height passed is -1.
        statusBarHeight = statusBarDimen.height;
        isStatusBarVisible = extras.getBoolean("OUTPUT_STATUS_BAR_VISIBILITY");

        // The size and position are calculated before the animator and layout params, which depend
        // on them.
        resetExpandParameters(expandProperties);

        // The animation type comes from an int extra, with SLIDE passed as the default. The
        // current max size gives the expand height.
        viewAnimator = new ExpandAnimator(getContext(), AdformEnum.AnimationType.parseType(
                extras.getInt("OUTPUT_ANIMATION_TYPE"), AdformEnum.AnimationType.SLIDE),
                getMaxSize(), animatorListener);
        // The animator fills this layout. show later hands middleContainer to it.
        addView(viewAnimator, centerRelativeParams);

        mraidController.setOrientationListener(mraidOrientationListener);
        mraidController.setCloseListener(mraidCloseListener);
        mraidController.setScreenshotListener(mraidScreenshotListener);
        mraidController.setSavePictureListener(mraidSavePictureListener);

        // The close view is added to middleContainer before the inner container, so show must
        // bring it back to the front.
        closeController   = new CloseController(this);
        middleContainer.addView(closeController.getCloseView(), closeController.getStandardLayoutParams());
        closeController.setEnabled(true);
        closeController.setUseCustomClose(expandProperties.useCustomClose());

        // The container starts as visible. Later changes go through delayVisibilityController on
        // resume and pause.
        visibilityStateController.setContainerVisibility(true);

        // This starts the off-screen staging and the JavaScript validity check.
        prepare(singleInnerContainer);
    }

    @Override
    protected SingleInnerContainer attachInnerContainer(Context context) {
        // The application context must implement AdApplicationService.ServiceListener, or this
        // cast throws. This runs from the superclass constructor, so it touches only fields that
        // ActivityContainer has already set.
        AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener) context.getApplicationContext();
        SingleInnerContainer singleInnerContainer = (SingleInnerContainer) serviceListener.getAdService().getInnerContainer();
        singleInnerContainer.setMraidListener(mraidController);
        singleInnerContainer.setLoaderListener(loaderListener);
        singleInnerContainer.setParamListener(this);
        singleInnerContainer.setWeakRefBaseContainer(this);
        return singleInnerContainer;
    }

    @Override
    public void detachAndCleanUp() {
        // A TWO_PART expand also marks the inner container invisible. For every type, the
        // container is removed from whatever parent holds it.
        if (expandType == AdformEnum.ExpandType.TWO_PART) {
            singleInnerContainer.setVisibleState(false);
        }
        if (singleInnerContainer.getParent() != null) {
            ((ViewGroup) singleInnerContainer.getParent()).removeView(singleInnerContainer);
        }
    }

    @Override
    public void updateParamInit(BaseInnerContainer singleInnerContainer) {
        // Either value can be null if the properties were missing or the calculation failed.
        singleInnerContainer.setCurrentPosition(calculatedExpandCurrentPos);
        singleInnerContainer.setSize(calculatedExpandSize);
        // TWO_PART calls updateParams with no flags. Other types pass the defaults with UPDATE_SIZE
        // appended.
        if(expandType != AdformEnum.ExpandType.TWO_PART)
            singleInnerContainer.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));
        else
            singleInnerContainer.updateParams();
    }

    @Override
    public void updateParamRotate(SingleInnerContainer singleInnerContainer) {
        // The order matters: cached screen dimensions are cleared first, so resetExpandParameters
        // works from the rotated screen size, and only then are layout params, position and size
        // rebuilt and pushed.
        resetScreenDimens();
        resetExpandParameters(expandProperties);
        singleInnerContainer.setLayoutParams(getInnerViewLayoutParams());
        singleInnerContainer.setCurrentPosition(calculatedExpandCurrentPos);
        singleInnerContainer.setSize(calculatedExpandSize);
        singleInnerContainer.updateParams(MraidBridge.UPDATE_SCREEN_SIZE, MraidBridge.UPDATE_MAX_SIZE, MraidBridge.UPDATE_CUR_POS, MraidBridge.UPDATE_SIZE);
        ((ExpandAnimator) viewAnimator).setExpandHeight(getMaxSize());
    }

    @Override
    protected void show(final BaseInnerContainer baseInnerContainer, boolean isNeedAnimation) {

        // The superclass resets the staging offset and removes the view from this layout, which
        // lets it be added to middleContainer.
        super.show(baseInnerContainer, isNeedAnimation);

        middleContainer.addView(baseInnerContainer, getInnerViewLayoutParams());
        // The close view was added before the inner container, so it is raised again to stay above
        // the ad.
        middleContainer.bringChildToFront(closeController.getCloseView());
        // middleContainer switches to a software layer only from API 19 up to, but not including,
        // API 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            middleContainer.setLayerType(View.LAYER_TYPE_SOFTWARE,  null);
        viewAnimator.show(middleContainer, centerRelativeParams, true);
    }

    @Override
    protected ViewGroup.LayoutParams getInnerViewLayoutParams() {
        // Example: a calculated size of 320x480 gives a fixed 320x480 box centered in the parent.
        // With no calculated size, the inner view fills its parent.
        if (calculatedExpandSize != null) {
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(calculatedExpandSize.width, calculatedExpandSize.height);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            return relativeLayoutParams;
        } else
            return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility changes on resume go through the delay controller rather than being applied
        // directly.
        delayVisibilityController.execOnResume(visibilityStateController);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the hide animation runs, pausing does not report the container as hidden.
        if (!isClosing()) {
            delayVisibilityController.execOnPause(visibilityStateController);
        }
    }

    @Override
    public AdformEnum.State getState() {
        // The container always reports the EXPANDED state with INLINE placement.
        return AdformEnum.State.EXPANDED;
    }

    @Override
    public AdformEnum.PlacementType getPlacementType() {
        return AdformEnum.PlacementType.INLINE;
    }

    @Override
    public void onVisibilityReport(boolean isVisible) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onCloseClick() {
        // The isClosing guard makes repeated taps start only one hide animation.
        if(!isClosing()){
            hide(true);
        }
    }

    private BaseAnimator.Listener animatorListener = new BaseAnimator.Listener() {
        @Override
        public void onShowStart(View currentView, View scrapView) {
            if(listener != null)
                listener.onStartAnim();
        }

        @Override
        public void onShowEnd(View currentView, View scrapView) {

        }

        @Override
        public void onHideStart(View currentView, View scrapView) {
            if(listener != null)
                listener.onEndAnim();
        }

        @Override
        public void onHideEnd(View currentView, View scrapView) {
            // A normal close reports finish with a null message. A JavaScript failure in
            // ActivityContainer passes an error string instead.
            if (listener != null)
                listener.onFinish(singleInnerContainer, null);
        }

        @Override
        public void alreadyHasParent(View currentView) {

        }
    };

    private MraidController.CloseListener mraidCloseListener = new MraidController.CloseListener() {
        @Override
        public void onClose() {
            // A close requested by MRAID is routed through the close view's click handling, the
            // same as a user tap.
            closeController.getCloseView().performClick();
        }
    };

    private MraidController.OrientationListener mraidOrientationListener = new MraidController.OrientationListener() {
        @Override
        public void setOrientation(int orientation) {
            ExpandContainer.this.setOrientation(orientation);
        }

        @Override
        public AdformEnum.OrientationType getLastOrientation() {
            return orientationController.getLastOrientation();
        }
    };

    private MraidController.ScreenshotListener mraidScreenshotListener = new MraidController.ScreenshotListener() {
        @Override
        public View getView() {
            return ExpandContainer.this;
        }
    };

    private MraidController.SavePictureListener mraidSavePictureListener = new MraidController.SavePictureListener() {
        @Override
        public AdWebView getWebView() {
            // Saving a picture works from the inner container's web view.
            return singleInnerContainer.getWebView();
        }
    };

    public void setMraidEventListener(MraidController.EventListener eventListener) {
        mraidController.setEventListener(eventListener);
    }

    private void resetExpandParameters(ExpandProperties expandProperties) {
        // When the properties are missing or the calculation fails, this does nothing, so earlier
        // calculated values stay in use. After a rotation, for example, the old size would remain.
        if (expandProperties == null) {
            return;
        }
        Bundle calculatedExtras = calculateExpandParameters(getScreenSize(), new Dimen(expandProperties.getWidth(), expandProperties.getHeight()));
        if (calculatedExtras == null) {
            return;
        }
        calculatedExpandSize = (Dimen) calculatedExtras.getSerializable("OUTPUT_EXPANDED_SIZE");
        calculatedExpandCurrentPos = (Point) calculatedExtras.getSerializable("OUTPUT_CUR_POS");
    }

    /**
     * Size is calculated before current position. The returned Bundle holds the
     * OUTPUT_EXPANDED_SIZE and OUTPUT_CUR_POS keys that resetExpandParameters reads. An
     * AdParameterException is logged and turned into null.
     */
    public static Bundle calculateExpandParameters(Dimen screenSize, Dimen resizeDimen) {
        try {
            return ExpandCalculator.start()
                    .addDimen("INPUT_SCREEN_SIZE", screenSize)
                    .addDimen("INPUT_RESIZE_DIMEN", resizeDimen)
                    .calculateAndAddSize()
                    .calculateAndAddCurrentPos()
                    .build();
        } catch (AdParameterException e) {
            Log.e("Error calculating expand parameters. " + e.getMessage());
            return null;
        }
    }

}
