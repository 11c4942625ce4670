/*
 * Hosts a full-screen ad layout that places an inner web container just off-screen, waits for its
 * JavaScript to report whether it is valid, then lays the container out and reveals it through an
 * animator. The constructor builds the orientation, delay, visibility and MRAID helpers before it
 * asks the subclass for the inner container, so attachInnerContainer can use them. prepare
 * positions the inner view and schedules a validity report. loaderListener handles that report: a
 * valid result leads to updateParamInit, and an invalid one goes to listener.onFinish. Each later
 * parameter update schedules show after 300 ms, unless the container is destroyed, closing or
 * already shown.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.controllers.AbsOrientationController;
import com.ixridor.sdk.controllers.DelayUpdateController;
import com.ixridor.sdk.controllers.DelayVisibilityController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.controllers.StatelessOrientationController;
import com.ixridor.sdk.controllers.VisibilityStateController;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.utils.Log;

public abstract class ActivityContainer extends BaseCoreContainer implements DelayUpdateController.Listener {

    protected final ActivityControllerListener listener;
    protected final SingleInnerContainer singleInnerContainer;
    protected DelayUpdateController delayUpdateController;
    protected final RelativeLayout.LayoutParams centerRelativeParams;
    protected final RelativeLayout middleContainer;
    protected final MraidController mraidController;
    protected BaseAnimator viewAnimator;
    protected VisibilityStateController visibilityStateController;
    protected DelayVisibilityController delayVisibilityController;

    /**
     * Only hide sets this flag, and nothing clears it. Once it is set, pending delayed show
     * callbacks return without showing, and subclasses such as ExpandContainer skip pause
     * handling.
     */
    private boolean isClosing = false;

    protected abstract SingleInnerContainer attachInnerContainer(Context context);

    protected ActivityContainer(Context context, ActivityControllerListener listener) {
        super(context);
        this.listener = listener;

        // Field initializers run after super() and before this body, so orientationListener is
        // already non-null here. Configuration changes reach this controller through
        // onConfigurationChanged and come back as updateParamRotate.
        this.orientationController = new StatelessOrientationController(orientationListener);

        this.delayUpdateController = new DelayUpdateController(this);
        this.delayVisibilityController = new DelayVisibilityController(this);
        this.centerRelativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        centerRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.middleContainer = new RelativeLayout(getContext());

        this.mraidController = new MraidController(getContext());
        this.visibilityStateController = new VisibilityStateController(visibilityStateListener);

        // This runs last so that the subclass implementation sees listener, mraidController and
        // loaderListener already set. Field initializers of the subclass itself have not run yet
        // at this point.
        this.singleInnerContainer = attachInnerContainer(context);
    }

    // used to initialise layout params, for proper positioning on screen
    public abstract void updateParamInit(SingleInnerContainer singleInnerContainer);

    // used to manipulate layout params on orientation change
    public abstract void updateParamRotate(SingleInnerContainer singleInnerContainer);

    // detaches the inner container from this layout
    public abstract void detachAndCleanUp();

    /**
     * The cast depends on orientationController still holding the StatelessOrientationController
     * created in the constructor.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        ((StatelessOrientationController) orientationController).onConfigurationChanged();
    }

    // adds the container just below the visible screen and
    // starts delayUpdate listener until it will report validation of JS
    @Override
    protected void prepare(final BaseInnerContainer baseInnerContainer) {

        // BaseCoreContainer.init starts every container as GONE, and it becomes visible only once
        // an inner container is being prepared.
        setVisibility(VISIBLE);

        // getScreenSize fills the cached screenSize field that the next two lines read directly.
        getScreenSize();
        addView(baseInnerContainer, screenSize.width, screenSize.height);
        // The top edge sits one pixel above the screen bottom. For example, on a 1920 px tall
        // screen y is 1919, so only one row of the view is on screen while its content loads.
        baseInnerContainer.setY(screenSize.height - 1);
        // The runnable asks the inner container to report validity. The answer arrives at
        // loaderListener.onJSContentValidation.
        delayUpdateController.startUpdate(new Runnable() {
            @Override
            public void run() {
                ((SingleInnerContainer) baseInnerContainer).reportIsContentValid();
            }
        });
    }

    // invoked from delay listener after params were updated
    @Override
    protected void show(final BaseInnerContainer baseInnerContainer, boolean animated) {
        // This undoes the off-screen offset from prepare and detaches the view so a subclass can
        // add it to another parent. A view can have only one parent.
        baseInnerContainer.setX(0);
        baseInnerContainer.setY(0);
        removeView(baseInnerContainer);
    }

    @Override
    protected void hide(boolean animated) {
        // The flag is raised before the hide animation starts, so callbacks scheduled earlier see
        // it while the animation runs.
        isClosing = true;
        viewAnimator.hide(true);
    }

    public boolean isClosing() {
        return isClosing;
    }

    @Override
    public void destroy() {
        // The destroyed flag is set first, so any delayed runnable that checks isDestroyed returns
        // early. The delay controllers are then torn down and released.
        super.destroy();
        if (delayUpdateController != null) {
            delayUpdateController.destroy();
        }
        delayUpdateController = null;

        if (this.delayVisibilityController != null) {
            this.delayVisibilityController.destroy();
        }
        this.delayVisibilityController = null;
    }

    private AbsOrientationController.Listener orientationListener = new AbsOrientationController.Listener() {
        @Override
        public void onOrientationChange() {
            updateParamRotate(singleInnerContainer);
        }

        @Override
        public Context getContext() {
            return ActivityContainer.this.getContext();
        }

        @Override
        public Dimen getScreenSize() {
            return ActivityContainer.this.getScreenSize();
        }
    };

    private VisibilityStateController.Listener visibilityStateListener = new VisibilityStateController.Listener() {
        @Override
        public void onVisibilityChange(boolean visibility) {
            // Visibility changes are forwarded to the inner container and ignored when none is
            // attached.
            if (singleInnerContainer != null)
                singleInnerContainer.setVisibleState(visibility);
        }
    };

    protected InnerLoaderListener loaderListener = new InnerLoaderListener() {

        @Override
        public void onLoadComplete(BaseInnerContainer baseInnerContainer) {

        }

        @Override
        public void onParamUpdate(final BaseInnerContainer baseInnerContainer) {
            // Each parameter update schedules a show 300 ms later. The checks below run when the
            // runnable fires, not when it is scheduled.
            delayUpdateController.startUpdate(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    if (isClosing()) {
                        return;
                    }
                    // The view is shown only while the animator is not already showing, so
                    // repeated parameter updates do not restart the show.
                    if (!viewAnimator.isShown()) {
                        ActivityContainer.this.show(baseInnerContainer, true);
                    }
                }
            }, 300);
        }

        @Override
        public void onReady(BaseInnerContainer baseInnerContainer) {

        }

        @Override
        public void onBannerNotMraid(BaseInnerContainer baseInnerContainer) {
            Log.debugError("Banner reported as not mraid!");
        }

        @Override
        public void onJSContentValidation(BaseInnerContainer baseInnerContainer, boolean isValid) {
            // A valid result lays out the inner container through the subclass. An invalid one
            // ends the session through listener.onFinish with an error message.
            if (isValid) {
                updateParamInit((SingleInnerContainer) baseInnerContainer);
            } else
                listener.onFinish(baseInnerContainer, "Error loading javascript.");
        }
    };
}
