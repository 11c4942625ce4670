/*
 * Provides an abstract RelativeLayout base for ad containers that starts hidden and keeps the ad
 * request parameters in an AdvertisingParameterController. Most public getters and setters hand
 * their values to that controller. It caches the screen, full-screen and maximum dimensions, where
 * the maximum is the screen minus a visible status bar. It also fires impression requests. The
 * parameter controller and the unique id survive instance-state saving through the Parcelable
 * SavedState. Subclasses supply prepare, show and hide, and read the flag that destroy sets
 * through isDestroyed.
 */
package com.ixridor.sdk.containers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.AbsOrientationController;
import com.ixridor.sdk.controllers.AdvertisingParameterController;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.tasks.RawNetworkTask;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.Utils;

import java.util.HashMap;

public abstract class BaseCoreContainer extends RelativeLayout implements InnerParamListener {

	/**
	 * Static, so it is shared by all containers; each instance's init overwrites it with the
	 * current display density.
	 */
	public static float deviceDensity = 1.0f;

	// Lazily computed screen dimensions
    protected Dimen screenSize;
    protected Dimen maxSize;
	protected Dimen fullScreenSize;

	// Status bar state, -1 means the height is not determined yet
    protected boolean isStatusBarVisible = true;
    protected int statusBarHeight = -1;

	protected AbsOrientationController orientationController;
	protected String uniqueId;

	protected AdvertisingParameterController coreParameterController;

	private boolean destroyed = false;

	public BaseCoreContainer(Context context) {
		super(context);
		init();
	}

	public BaseCoreContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseCoreContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BaseCoreContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		// Starts GONE so nothing is drawn until a subclass's prepare makes the container visible.
		setVisibility(View.GONE);

		coreParameterController = new AdvertisingParameterController();
		deviceDensity = getContext().getResources().getDisplayMetrics().density;

		prepareStatusBarSize();
	}

	public void onResume() {
		// The id is created only once; an id restored by onRestoreInstanceState is non-null and so
		// is kept across later resumes.
		if (uniqueId == null) {
			uniqueId = Utils.generateUniqueId(this);
		}
	}

	public void onPause() {
	}

	public void destroy() {
		destroyed = true;
	}

	protected abstract void prepare(BaseInnerContainer container);

	protected abstract void show(BaseInnerContainer container, boolean animated);

	protected abstract void hide(boolean animated);

	protected abstract ViewGroup.LayoutParams getInnerViewLayoutParams();

	protected void setOrientation(int orientation) {
		Context context = getContext();
		Activity activity = null;
		// Only an Activity context can request an orientation; any other context throws
		// ClassCastException, which is logged, and the orientation stays unchanged.
		try {
			activity = (Activity) context;
            activity.setRequestedOrientation(orientation);
		} catch (ClassCastException e) {
			Log.e("Can't modify orientation");
		}
	}

	public void loadImpression(final SingleInnerContainer singleInnerContainer) {
		// Does nothing for a null container or one without an impression URL; a success clears the
		// URL so later calls send nothing, while an error keeps it so a later call can retry.
		if (singleInnerContainer == null) {
			return;
		}
		if (singleInnerContainer.getImpressionUrl() == null) {
			return;
		}

		RawNetworkTask impressionTask = new RawNetworkTask(NetworkRequest.Method.GET,
				singleInnerContainer.getImpressionUrl());

		impressionTask.setSuccessListener(new SuccessListener() {
			@Override
			public void onSuccess(NetworkTask networkTask, NetworkResponse response) {
				if (singleInnerContainer != null) {
					singleInnerContainer.setImpressionUrl(null);
				}
				Log.debugError("Impression loaded successfully");
			}
		});

		impressionTask.setErrorListener(new ErrorListener() {
			@Override
			public void onError(NetworkTask networkTask, NetworkError error) {
				Log.e("Can't load impression. " + error.getMessage());
			}
		});
		impressionTask.execute();
	}

	protected String getUniqueId() {
		return uniqueId;
	}

	protected void resetScreenDimens() {
		screenSize = null;
		maxSize = null;
		fullScreenSize = null;

		isStatusBarVisible = true;
		statusBarHeight = -1;

		// The status bar must be measured before getMaxSize runs. With statusBarHeight still -1, a
		// visible bar would make a 1920-pixel screen give a max height of 1921.
		prepareStatusBarSize();

		getScreenSize();
		getFullScreenSize();
		getMaxSize();
	}

	public Dimen getScreenSize() {
		if (screenSize == null) {
			screenSize = Utils.pullScreenSize(getContext());
		}
		return screenSize;
	}

	@Override
	public Dimen getFullScreenSize() {
		if (fullScreenSize == null) {
			fullScreenSize = CoreUtils.pullFullScreenSize(getContext());
		}
		return fullScreenSize;
	}

	@Override
	public Dimen getMaxSize() {
		if (maxSize == null) {
			Dimen screenSize = getScreenSize();
			// For example, a 1080x1920 screen with a visible 63-pixel status bar gives 1080x1857,
			// and a hidden bar gives 1080x1920. The result is cached, so a later visibility change
			// has no effect until resetScreenDimens clears it.
			maxSize = new Dimen(screenSize.width,
					screenSize.height - (isStatusBarVisible ? statusBarHeight : 0));
		}
		return maxSize;
	}

	protected void prepareStatusBarSize() {
		// Measures only while the height is still unset; the listener may update
		// isStatusBarVisible whenever Utils reports a change.
		if (statusBarHeight == -1) {
			Utils.determineStatusBarVisibility(getContext(), new Utils.StatusBarSizeListener() {
				@Override
				public void onStatusBarVisibilityChange(boolean isVisible) {
					isStatusBarVisible = isVisible;
				}
			});
			statusBarHeight = Utils.getStatusBarHeight(getContext());
		}
	}

	public AdSize getAdSize() {
		return coreParameterController.getAdSize();
	}

	public void setAdSize(AdSize adSize) {
		coreParameterController.setAdSize(adSize);
	}

	public void setSupportedSizes(AdSize... adSizes) {
		coreParameterController.setSupportedAdSizes(adSizes);
	}

	public AdSize[] getAdSupportedSizes() {
		return coreParameterController.getAdSupportedSizes();
	}

	public void setEnabledAdditionalDimensions(boolean enable) {
		coreParameterController.setEnableAdditionalDimensions(enable);
	}

	public boolean isEnabledAdditionalDimensions() {
		return coreParameterController.isEnableAdditionalDimensions();
	}

	public void setMasterTagId(int masterTagId) {
		coreParameterController.setMasterTagId(masterTagId);
	}

	public void setFallbackMasterTagId(int masterTagId) {
		coreParameterController.setFallbackMasterTagId(masterTagId);
	}

	public int getMasterTagId() {
		return coreParameterController.getMasterTagId();
	}

	public int getFallbackMasterTagId() {
		return coreParameterController.getFallbackMasterTagId();
	}

	public boolean isDebug() {
		return coreParameterController.isDebug();
	}

	public String getAdTag() {
		return coreParameterController.getAdTag();
	}

	public void setDebugMode(boolean debug) {
		coreParameterController.setDebug(debug);
	}

	public void setAdTag(String adTag) {
		coreParameterController.setAdTag(adTag);
	}

	public void setPrice(Double price) {
		coreParameterController.setPrice(price);
	}

	public Double getPrice() {
		return coreParameterController.getPrice();
	}

	public void setCustomData(HashMap<String, String> customData) {
		coreParameterController.setCustomData(customData);
	}

	public HashMap<String, String> getCustomData() {
		return coreParameterController.getCustomData();
	}

	protected boolean isDestroyed() {
		return destroyed;
	}

	public Rect getViewRect() {
		int[] location = new int[2];
		getLocationInWindow(location);
		// Window coordinates plus the view size give the bounds; a view at (0, 200) sized 1080x300
		// yields Rect(0, 200, 1080, 500).
		return new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
	}

	public Rect getRootViewRectInWindow() {
		View rootView = getRootView();
		int[] location = new int[2];
		rootView.getLocationInWindow(location);
		return new Rect(location[0], location[1], location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
	}

	public Rect getRootViewRectInScreen() {
		View rootView = getRootView();
		int[] location = new int[2];
		rootView.getLocationOnScreen(location);
		// Same as the window variant, but in screen coordinates, which also include the window's
		// own offset on screen.
		return new Rect(location[0], location[1], location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
	}

	// State retained across configuration changes
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.coreParameterController = coreParameterController;
		savedState.uniqueId = uniqueId;
		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast requires a state produced by onSaveInstanceState above; the wrapped super state
		// is handed back to RelativeLayout.
		SavedState savedState = (SavedState) state;
		coreParameterController = savedState.coreParameterController;
		uniqueId = savedState.uniqueId;
		super.onRestoreInstanceState(savedState.getSuperState());
	}

	public static class SavedState implements android.os.Parcelable {
		Parcelable superState;
		private AdvertisingParameterController coreParameterController;
		private String uniqueId;

		/**
		 * A sentinel for an absent super state: the Parcelable constructor turns it back into
		 * null, and the Parcel constructor substitutes it for a null that was read.
		 */
		public static final SavedState EMPTY_STATE = new SavedState() {
		};

		SavedState() {
			superState = null;
		}

		SavedState(Parcelable superState) {
			this.superState = superState != EMPTY_STATE ? superState : null;
		}

		public SavedState(Parcel in) {
			// Fields are read in exactly the order writeToParcel writes them: super state, then a
			// 1/0 flag and the controller, then a 1/0 flag and the id.
			Parcelable superState = in.readParcelable(RelativeLayout.class.getClassLoader());
			this.superState = superState != null ? superState : EMPTY_STATE;

			boolean hasController = in.readInt() == 1;
			if (hasController) {
				coreParameterController = (AdvertisingParameterController) in.readSerializable();
			}

			boolean hasUniqueId = in.readInt() == 1;
			if (hasUniqueId) {
				uniqueId = in.readString();
			}
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(superState, flags);

			// Each nullable field is preceded by a 1/0 presence flag so the reader knows whether a
			// value follows; writeSerializable needs the controller to implement Serializable.
			dest.writeInt(coreParameterController != null ? 1 : 0);
			if (coreParameterController != null) {
				dest.writeSerializable(coreParameterController);
			}

			dest.writeInt(uniqueId != null ? 1 : 0);
			if (uniqueId != null) {
				dest.writeString(uniqueId);
			}
		}

		public int describeContents() {
			// 0 means the parcel carries no file descriptors.
			return 0;
		}

		/**
		 * The Parcelable contract needs this static CREATOR so the system can rebuild SavedState
		 * from a Parcel.
		 */
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		public Parcelable getSuperState() {
			return superState;
		}
	}
}
