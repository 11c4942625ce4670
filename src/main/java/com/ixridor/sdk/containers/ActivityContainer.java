/*
 * Defines an abstract full-screen container that hosts one inner container of type T, which the
 * subclass creates in attachInnerContainer. The constructor wires the orientation, delayed-update,
 * delayed-visibility, MRAID and visibility-state controllers before that call. prepare adds the
 * inner view at full screen size, parked just below the visible area. loaderListener sends ready
 * and parameter-update events to showBanner, which queues the show step through
 * delayUpdateController. A JavaScript validation result either continues setup through
 * updateParamInit or ends the ad through the listener's onFinish.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.controllers.AbsOrientationController;
import com.ixridor.sdk.controllers.DelayUpdateController;
import com.ixridor.sdk.controllers.DelayVisibilityController;
import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.controllers.StatelessOrientationController;
import com.ixridor.sdk.controllers.SurfaceController;
import com.ixridor.sdk.controllers.SurfaceFlickerController;
import com.ixridor.sdk.controllers.VisibilityStateController;
import com.ixridor.sdk.interfaces.ActivityControllerListener;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.Log;

public abstract class ActivityContainer<T extends BaseInnerContainer> extends BaseCoreContainer
		implements DelayUpdateController.Listener, SurfaceController.MandatoryViewEvents {
	private boolean isClosing = false;
	protected BaseAnimator viewAnimator;
	protected final ActivityControllerListener listener;
	protected DelayUpdateController delayUpdateController;
	protected DelayVisibilityController delayVisibilityController;
	protected VisibilityStateController visibilityStateController;
	protected final MraidController mraidController;
	protected final T innerContainer;
	protected final RelativeLayout middleContainer;
	protected SurfaceFlickerController mSurfaceFlickerController;
	protected final LayoutParams centerRelativeParams;

	protected ActivityContainer(Context context, ActivityControllerListener listener) {
		super(context);
		this.listener = listener;

		// orientationListener is a field initializer, which Java runs after super(context) returns
		// and before this body, so it is already non-null here; the same holds for
		// visibilityStateListener below.
		orientationController = new StatelessOrientationController(orientationListener);

		delayUpdateController = new DelayUpdateController(this);
		delayVisibilityController = new DelayVisibilityController(this);

		centerRelativeParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// -1 is RelativeLayout.TRUE, so the centering rule is switched on for these fill-parent
		// params.
		centerRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		middleContainer = new RelativeLayout(getContext());

		mraidController = new MraidController(getContext());

		visibilityStateController = new VisibilityStateController(visibilityStateListener);

		// Runs last so the subclass's attachInnerContainer finds every controller above already
		// created; innerContainer stays unassigned until this returns.
		innerContainer = attachInnerContainer(context);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected abstract T attachInnerContainer(Context context);

	public abstract void detachAndCleanUp();

	public abstract void updateParamInit(final BaseInnerContainer innerContainer);

	public abstract void updateParamRotate(T innerContainer);

	/**
	 * The cast relies on orientationController still holding the StatelessOrientationController
	 * from the constructor; a different controller assigned later would throw ClassCastException
	 * here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		((StatelessOrientationController) orientationController).onConfigurationChanged();
	}

	@Override
	protected void prepare(final BaseInnerContainer innerContainer) {
		setVisibility(View.VISIBLE);
		getScreenSize();
		// A view can have only one parent, so the inner container is removed from any earlier
		// parent; otherwise addView would throw IllegalStateException.
		if (innerContainer.getParent() != null) {
			((ViewGroup) innerContainer.getParent()).removeView(innerContainer);
		}
		addView(innerContainer, screenSize.width, screenSize.height);
		// Puts the top edge one pixel above the bottom, e.g. y = 1919 on a 1920-pixel-high screen,
		// so the full-size view sits almost wholly out of sight until show sets y to 0.
		innerContainer.setY(screenSize.height - 1);

		if (innerContainer instanceof SingleInnerContainer) {
			delayUpdateController.startUpdate(new Runnable() {
				@Override
				public void run() {
					((SingleInnerContainer) innerContainer).reportIsContentValid();
				}
			});
		}
	}

	@Override
	protected void show(final BaseInnerContainer baseInnerContainer, boolean animated) {
		baseInnerContainer.setX(0);
		baseInnerContainer.setY(0);

		removeView(baseInnerContainer);
	}

	@Override
	protected void hide(boolean animated) {
		// Set before the animation starts so any showBanner runnable still queued sees it and does
		// not show the view again.
		isClosing = true;
		viewAnimator.hide(true);
	}

	public boolean isClosing() {
		return isClosing;
	}

	private AbsOrientationController.Listener orientationListener = new AbsOrientationController.Listener() {
		@Override
		public void onOrientationChange() {
			updateParamRotate(innerContainer);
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
			// innerContainer is unset until the constructor's last step and attachInnerContainer
			// may return null, so both callbacks check it; a plain visible or hidden change maps
			// to 100 or 0 percent.
			if (innerContainer != null) {
				innerContainer.setVisibleState(visibility);
				innerContainer.setViewablePercentage(visibility ? 100 : 0);
			}
		}

		@Override
		public void onVisibilityPercentageChange(float visibilityPercentage) {
			if (innerContainer != null) {
				innerContainer.setViewablePercentage(Math.round(visibilityPercentage));
			}
		}
	};

	protected InnerLoaderListener loaderListener = new InnerLoaderListener() {
		@Override
		public void onLoadComplete(BaseInnerContainer innerContainer) {
		}

		@Override
		public void onParamUpdate(BaseInnerContainer innerContainer) {
			showBanner(innerContainer);
		}

		@Override
		public void onReady(BaseInnerContainer innerContainer) {
			showBanner(innerContainer);
		}

		@Override
		public void onBannerNotMraid(BaseInnerContainer innerContainer) {
			Log.debugError("Banner reported as not mraid!");
		}

		@Override
		public void onJSContentValidation(BaseInnerContainer innerContainer, boolean hasChanged) {
			// true continues setup through the subclass's updateParamInit; false reports an error
			// to the listener's onFinish.
			if (hasChanged) {
				updateParamInit(innerContainer);
			} else {
				listener.onFinish(innerContainer, "Error loading javascript.");
			}
		}
	};

	protected void showBanner(final BaseInnerContainer innerContainer) {
		// Queued with a 0 delay; the runnable checks state again when it runs, since destroy or
		// hide may have happened in between, and the isShown check stops repeated onReady or
		// onParamUpdate calls from showing the view twice.
		delayUpdateController.startUpdate(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed()) {
					return;
				}
				if (isClosing()) {
					return;
				}
				if (!viewAnimator.isShown()) {
					show(innerContainer, true);
				}
			}
		}, 0);
	}

	@Override
	public void destroy() {
		// super.destroy sets the destroyed flag first, so queued runnables that check isDestroyed
		// return early before the controllers are torn down and released.
		super.destroy();
		if (delayUpdateController != null) {
			delayUpdateController.destroy();
		}
		delayUpdateController = null;
		if (delayVisibilityController != null) {
			delayVisibilityController.destroy();
		}
		delayVisibilityController = null;
	}
}
