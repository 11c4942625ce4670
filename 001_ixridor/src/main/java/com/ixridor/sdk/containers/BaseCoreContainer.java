/*
 * Base layout for ad containers. It caches the screen, full-screen and maximum ad sizes, keeps ad
 * parameters in a CoreParameterController, sends impression requests, and saves the parameters and
 * id across view state restores. Every constructor calls init, which hides the view, creates the
 * parameter controller and stores the display density in a static field. The size getters compute
 * on first use and keep their results until resetScreenDimens clears and recomputes them.
 * Subclasses supply prepare, show, hide and the inner layout params. destroy only raises a flag
 * that subclasses and delayed callbacks check.
 */
package com.ixridor.sdk.containers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.AbsOrientationController;
import com.ixridor.sdk.controllers.CoreParameterController;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.app.RawNetworkTask;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

// here default status bar/screen size is pulled
public abstract class BaseCoreContainer
        extends RelativeLayout
        implements  InnerParamListener {

    /**
     * This is static, so every container's init overwrites it with its own context's density. It
     * stays 1 until the first container is built.
     */
    public static float deviceDensity = 1;

    protected AbsOrientationController orientationController;
    protected CoreParameterController coreParameterController;

    protected boolean isStatusBarVisible = false;
    /**
     * -1 means not yet measured. getMaxSize queries the status bar only while the value is -1, so
     * a value a subclass sets beforehand is used as it is.
     */
    protected int statusBarHeight = -1;
    protected Dimen screenSize;
    protected Dimen maxSize;
    protected Dimen fullScreenSize;
    protected String uniqueId;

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

    private void init()
    {
        // The container starts hidden. ActivityContainer.prepare makes it visible.
        setVisibility(GONE);
        coreParameterController = new CoreParameterController();
        deviceDensity = getContext().getResources().getDisplayMetrics().density;
    }

    public void onResume() {
        // The id is generated once, on the first resume. An id restored from saved state is kept,
        // and no new one is made.
        if (uniqueId == null)
            uniqueId = Utils.generateUniqueId(this);
    }

    public void onPause() {
    }

    // Abstract methods
    protected abstract void prepare(BaseInnerContainer baseInnerContainer);
    protected abstract void show(BaseInnerContainer baseInnerContainer, boolean isNeedAnimation);
    protected abstract void hide(boolean isNeedAnimation);
    protected abstract ViewGroup.LayoutParams getInnerViewLayoutParams();

    // loads the impression url and clears it on success
    public void loadImpression(final SingleInnerContainer innerContainer)
    {
        // Nothing is sent when there is no container or no impression URL.
        if (innerContainer == null)
            return;
        if (innerContainer.getImpressionUrl() == null)
            return;
        RawNetworkTask impressionTask = new RawNetworkTask(NetworkRequest.Method.GET, innerContainer.getImpressionUrl());
        impressionTask.setSuccessListener(new SuccessListener() {
            @Override
            public void onSuccess(NetworkTask request, NetworkResponse response) {
                // Clearing the URL on success makes later calls return at the null check, so a
                // successful impression is sent only once.
                if(innerContainer != null)
                    innerContainer.setImpressionUrl(null);
                Log.debugError("Impression loaded successfully");
            }
        });
        impressionTask.setErrorListener(new ErrorListener() {
            @Override
            public void onError(NetworkTask request, NetworkError error) {
                // On failure the URL is left in place, so a later call to loadImpression sends it
                // again.
                Log.e("Can't load impression. " + error.getMessage());
            }
        });
        impressionTask.execute();
    }

    protected void setOrientation(int orientation) {
        Context context = getContext();
        Activity activity = null;
        // setRequestedOrientation needs an Activity. A context of any other kind fails the cast,
        // and that is logged and ignored.
        try {
            activity = (Activity) context;
            activity.setRequestedOrientation(orientation);
        } catch (ClassCastException e) {
            Log.e("Can't modify orientation");
        }
    }

    protected String getUniqueId()
    {
        return uniqueId;
    }

    protected void resetScreenDimens()
    {
        // This drops every cached value and resets the status bar state to unmeasured, then
        // recomputes them. The screen size is computed first because the max size is derived from
        // it. Status bar values a subclass set earlier are replaced by freshly queried ones.
        screenSize = null;
        maxSize = null;
        fullScreenSize = null;
        isStatusBarVisible = false;
        statusBarHeight = -1;
        getScreenSize();
        getFullScreenSize();
        getMaxSize();
    }

    public Dimen getScreenSize() {
        if(screenSize == null)
            screenSize = Utils.pullScreenSize(getContext());
        return screenSize;
    }

    @Override
    public Dimen getFullScreenSize() {
        if(fullScreenSize == null)
            fullScreenSize = Utils.pullFullScreenSize(getContext());
        return fullScreenSize;
    }

    @Override
    public Dimen getMaxSize() {
        // Example: a 1080x1920 screen with a visible 63 px status bar gives a max size of
        // 1080x1857. With the bar hidden it gives 1080x1920. The result is cached until
        // resetScreenDimens.
        if(maxSize == null) {
            if(statusBarHeight == -1) {
                isStatusBarVisible = Utils.isStatusBarVisible(getContext());
                statusBarHeight = Utils.getStatusBarHeight(getContext());
            }
            maxSize = new Dimen(getScreenSize().width,
                    getScreenSize().height
                            - (isStatusBarVisible ? statusBarHeight : 0));
        }
        return maxSize;
    }

    // Setters, getters
    public void setAdSize(AdSize adSize) {
        coreParameterController.setAdSize(adSize);
    }

    public void setMasterTagId(int masterTagId) {
        coreParameterController.setMasterTagId(masterTagId);
    }

    public int getMasterTagId(){
        return coreParameterController.getMasterTagId();
    }

    public boolean isDebug(){
        return coreParameterController.isDebug();
    }

    public String getDebugContent(){
        return coreParameterController.getDebugContent();
    }

    public void setDebugMode(boolean isDebug) {
        coreParameterController.setDebug(isDebug);
    }

    public void setDebugContent(String debugContent) {
        coreParameterController.setDebugContent(debugContent);
    }

    protected boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The parameter controller and unique id are stored alongside the framework's own view
        // state.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.coreParameterController = coreParameterController;
        savedState.uniqueId = uniqueId;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that was not produced by this class goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // The restored controller replaces the one init created during construction.
        this.coreParameterController = savedState.coreParameterController;
        this.uniqueId = savedState.uniqueId;
    }

    /**
     * Parcel layout: the super state first, then for each field an int flag (1 present, 0 absent)
     * followed by the value when the flag is 1. writeToParcel and the Parcel constructor must keep
     * the same order.
     */
    private static class SavedState extends BaseSavedState {
        private CoreParameterController coreParameterController;
        private String uniqueId;

        public SavedState(Parcel in) {
            super(in);
            if (in.readInt() == 1) {
                this.coreParameterController = (CoreParameterController) in.readSerializable();
            }
            if (in.readInt() == 1) {
                uniqueId = in.readString();
            }
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // A presence flag is written so that null fields round-trip as null.
            dest.writeInt((coreParameterController != null) ? 1 : 0);
            if (coreParameterController != null) {
                dest.writeSerializable(coreParameterController);
            }
            dest.writeInt((uniqueId != null) ? 1 : 0);
            if (uniqueId != null) {
                dest.writeString(uniqueId);
            }
        }

        /**
         * Parcelable requires this creator to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
