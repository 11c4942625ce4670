package com.ixridor.sdk.utils.managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.mraid.AdWebViewClient;
import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.view.DummyView;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.view.inner.InterstitialInnerView;

/**
 * Interstitial adview creator. An Ad interstitial building block. Used for loading and
 * showing interstitials. Use AdviewInterstitial.createInstance(Context) to create a new instance.
 * Gives common customization methods to customize the state of the ad.
 */
@SuppressWarnings("unused")
public class AdViewInterstitial {

    // Save instance keys
    public static final String BUNDLE_CONTENT_TYPE = "BUNDLE_CONTENT_TYPE";

    //Context variable.
    private Context mContext;

    // Interstitial loader listener
    private InterstitialLoaderListener mListener;

    // Dummy view that is used for brid
    private DummyView mDummyView;

    //Content load manager, used for loading content.
    private ContentLoadManager contentLoadManager;

    // Debug mode flag, used for forcing debugging.
    private boolean isDebugMode;

    // Inner container view.
    private InterstitialInnerView interstitialInnerView;

    // Destroyed flag, indicates if this instance has been destroyed.
    private boolean isDestroyed = false;

    // Flag that tells us, that after the file has loaded the interstitial
    // should automatically show itself.
    private boolean showAfterLoad = false;

    // Flag that tells us we should display the flipping animation over the ad.
    // Animation is displayed by default.
    private boolean useAnimation = true;

    // Indicates the type of ad served.
    private boolean isContentMraid;

    //Ad state variable, indicates what state the interstitial is in.
    private State state = State.NOT_READY;

    /**
     * Created in the constructor and used to bring the device id lookup back onto the constructing
     * thread.
     */
    private Handler handler;

    /**
     * Creates a new instance of Interstitial adview. Which is used populate the interstitial fields.
     *
     * @param context - Context of the app.
     * @return instance of Interstitial AdView.
     */
    public static AdViewInterstitial createInstance(Context context) {
        return new AdViewInterstitial(context);
    }

    /**
     * Constructor for the Interstitial adview.
     *
     * @param context - Context in which the Dummy view is created. Needs to be Activity context.
     */
    private AdViewInterstitial(Context context) {
        mContext = context;
        mDummyView = new DummyView(mContext);
        contentLoadManager = new ContentLoadManager();
        // A plain Handler binds to the calling thread's Looper, so the instance has to be created
        // on a thread that has one, such as the main thread.
        handler = new Handler();
    }

    /**
     * Setter method fro Master tag ID. This tag id is used for
     * loading proper content.
     *
     * @param masterTagId - Master tag id for the content loading.
     */
    public void setMasterTagId(int masterTagId) {
        // The id lives on the dummy view and is read again on every contract request, so changing
        // it affects only later loads.
        mDummyView.setMasterTagId(masterTagId);
    }

    /**
     * Loads content json - AdServing response from the server, this json is used for binding
     * views.
     */
    private void loadContract() {
        // State goes back to NOT_READY before either path runs.
        setState(State.NOT_READY);
        if (isDebugMode) {
            //When in debug mode retrieve data from local list. Might set some default parameters.
            setState(State.LOADING);
            contentLoadManager.setListener(contractLoadListener);
            contentLoadManager.loadDebugContent(mDummyView.getMasterTagId());
        } else {
            if (isDestroyed) return;
            // A request already in flight is not started a second time.
            if (!contentLoadManager.isLoading()) {
                try {
                    setState(State.LOADING);
                    contentLoadManager.loadContent(contentLoadManager.getContractTask(mDummyView
                            .getUrlProperties(),
                            mDummyView.getRequestPropertyBuilder(), mContext,
                            mDummyView.getMasterTagId(), new Dimen(1, 1)));
                    contentLoadManager.setListener(contractLoadListener);
                } catch (ContentLoadManager.ContentLoadException e) {
                    Log.e("Error loading interstitial. " + e.getMessage());
                    if (mListener != null) {
                        mListener.onInterstitialLoadError(e.getMessage());
                    }
                    setState(State.NOT_READY);
                } catch (AdParameterException e) {
                    Log.e("Error loading interstitial. " + e.getMessage());
                    if (mListener != null) {
                        mListener.onInterstitialLoadError(e.getMessage());
                    }
                    setState(State.NOT_READY);
                }
            }
        }
    }

    // Content loader listener gives us the callback after a contract has been loaded.
    private ContentLoadManager.ContentLoaderListener contractLoadListener = new ContentLoadManager
            .ContentLoaderListener() {

        /**
         * Callback method from contract load manager, is called when the contract has successfully
         * been loaded. Gives us the ado tag url, with which we use to fetch the HTLM banner.
         *
         * @param addUrl - Add url which we use to get the HTML file.
         */
        @Override
        public void onContentLoadSuccessful(String addUrl) {
            // A null or empty ad url counts as a failed load, and no web view is created for it.
            if (TextUtils.isEmpty(addUrl)) {
                // Return is no ad url is present
                setState(State.NOT_READY);
                if (mListener != null) {
                    mListener.onInterstitialLoadError("Error loading insterstitial. Banner url is " +
                            "empty.");
                }
                return;
            }

            //Load the content if everything has went smooth.
            loadContent();
        }

        /**
         * Contract load failed, notify the listener.
         */
        @Override
        public void onContentLoadFailed() {
            setState(State.NOT_READY);
            if (mListener != null) {
                mListener.onInterstitialLoadError("Error loading ad contract");
            }
        }
    };

    /**
     * When the ad service (contract) responds and we have a proper response happening,
     * "Show content". Load the Web view for the content inner container adview.
     * NOTE: This method does not show the ad, it just prepares the content.
     */
    private void loadContent() {
        // Each successful contract builds a new inner view. showAd hands it to the ad service and
        // then clears this field.
        if (interstitialInnerView != null) {
            interstitialInnerView.getCurrentWebView().setWebViewClient(null);
            interstitialInnerView.destroy();
        }
        isContentMraid = false;
        interstitialInnerView = new InterstitialInnerView(mContext, null);
        interstitialInnerView.getCurrentWebView().setContentTypeListener(new AdWebView.ContentTypeListener() {
            @Override
            public void onMraidChange(boolean isMraid) {
                // This listener only ever sets the flag to true. A later non-MRAID report does not
                // clear it.
                if (isMraid) {
                    isContentMraid = true;
                }
            }
        });
        interstitialInnerView.rehookWebView(interstitialInnerView.getCurrentWebView());
        interstitialInnerView.getCurrentWebView().setWebViewClient(new AdWebViewClient(mContext, null, null) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Page callbacks that arrive after destroy are ignored.
                if (isDestroyed) return;
                // READY is set only from LOADING. A second finish, or a finish after an error,
                // does not fire onInterstitialLoadSuccess again.
                if (state == State.LOADING) {
                    setState(State.READY);
                    // The flag is set when showAd was called before the page had finished loading.
                    if (showAfterLoad) {
                        showAd();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.debugSilent("onReceivedError!!");
                // After an error the state is no longer LOADING, so a following onPageFinished
                // will not mark the ad ready.
                setState(State.NOT_READY);
                if (mListener != null) {
                    mListener.onInterstitialLoadError("Error loading interstitial. " + description);
                }
            }
        });
        interstitialInnerView.getCurrentWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // The HTML source comes from the last contract response kept by the manager.
        interstitialInnerView.showContent(AdServingEntity.getSource(
                contentLoadManager.getLastAdServingResponse()));
    }

    /**
     * Load ad response from the server. When finished will call the proper callbacks with success
     * or failure depending on the state.
     * Loading is initiated by interstitial widget.
     */
    public void loadAd() {
        if (isDestroyed) return;
        // The first load fetches the device id on a worker thread. The fetch is then re-entered
        // through the handler, where the id is already set. If the fetch throws, the error is
        // logged and reported to the listener, and the load does not continue.
        if (state == State.NOT_READY && mDummyView.getDeviceId() == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mDummyView.setDeviceId(MraidDeviceIdProperty.createWithDeviceId(mContext));
                        // Posting back keeps loadContract and the view creation on the handler's
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadAd();
                            }
                        });

                    } catch (Exception e) {
                        Log.e(e.getMessage());
                        final String message = e.getMessage();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed && mListener != null) {
                                    mListener.onInterstitialLoadError("Error loading interstitial. " + message);
                                }
                            }
                        });

                    }
                }
            }).start();
            return;
        }
        loadContract();
    }

    /**
     * Show the fetched ad.
     */
    public void showAd() {
        if (isDestroyed) return;
        // The flag is static, so only one ad activity is shown at a time across all instances.
        if (AdActivity.VISIBLE) {
            Log.e("Ad already being displayed.");
            return;
        }
        final String impressionUrl;
        // Calling show before load records the request and starts loading. onPageFinished then
        // calls showAd.
        if (state == State.NOT_READY) {
            // If by any reason the state is not ready, (e.g. force call of show before load. Or
            // server call fails). Set the show flag and start loading.
            showAfterLoad = true;
            loadAd();
        } else if (state == State.LOADING) {
            // A load is already running, so only the request to show is recorded.
            showAfterLoad = true;
        } else if (state == State.READY) {
            // Reset the auto show flag.
            showAfterLoad = false;
            // The state is reset before launching, so a repeated showAd starts a new load instead
            // of showing the same content again.
            setState(State.NOT_READY);
            // If there is no view or response, nothing is shown and the state stays NOT_READY.
            if (interstitialInnerView != null && contentLoadManager.getLastAdServingResponse() != null) {
                interstitialInnerView.getCurrentWebView().setMraid(isContentMraid);
                //noinspection ConstantConditions
                AdApplicationService.ServiceListener listener = (AdApplicationService.ServiceListener) mContext.getApplicationContext();

                // Set the inner view the new current.
                listener.getAdService().setInnerContainer(interstitialInnerView);

                //Get the impression url, it is passed on to the ad activity.
                impressionUrl = AdServingEntity.getImpressionUrl(contentLoadManager
                        .getLastAdServingResponse());

                //Reset the inner container to the new current.
                interstitialInnerView = null;

                //Reset the loaded response.
                contentLoadManager.resetLoadedContent();
                //Start Ad activity to show the ad on top screen
                AdActivity.startActivity(mContext, new BaseActivityController.ActivityCreationInterface() {
                    @Override
                    public Intent fillIntentData(Intent intent) {
                        // The extra keys are plain strings, and the activity has to read the same
                        // names.
                        intent.putExtra("IMPRESSION_URL", impressionUrl);
                        Bundle innerBundle = new Bundle();
                        innerBundle.putBoolean("INNER_SHOW_ANIMATION", useAnimation);
                        intent.putExtra("KEY_EXTRA_BUNDLE", innerBundle);
                        return intent;
                    }

                    @Override
                    public BaseActivityController.Type getControllerType() {
                        return BaseActivityController.Type.INTERSTITIAL;
                    }
                });
            }

        }
    }

    /**
     * Save the internal state data of the view.
     *
     * @param bundle - Bundle in which to save the info.
     * @return - Saved bundle, or null.
     */
    public Bundle saveInstanceState(Bundle bundle) {
        // A null bundle returns null and nothing is saved.
        if (bundle == null) return null;
        // Only the content type is saved. A new instance restored from it still starts in
        // NOT_READY and has to load again.
        bundle.putBoolean(BUNDLE_CONTENT_TYPE, isContentMraid);
        return bundle;
    }

    /**
     * Restore the view state with saved instance state bundle.
     *
     * @param saveState - Bundle to save state.
     */
    public void restoreInstanceState(Bundle saveState) {
        if (saveState == null) return;
        isContentMraid = saveState.getBoolean(BUNDLE_CONTENT_TYPE, false);
    }

    //================================================================================
    // Setters
    //================================================================================

    /**
     * Set a Interstitial loader listener, which is used by external classes
     * to get callbacks from this class.
     *
     * @param listener - the interstitial listener, for com.ixridor.sdk callbacks.
     */
    public void setListener(InterstitialLoaderListener listener) {
        this.mListener = listener;
    }

    /**
     * Overridden setter for animation.
     *
     * @param flag - if an animation should be used. Default "true".
     */
    public void setUseAnimation(boolean flag) {
        this.useAnimation = flag;
    }

    /**
     * Overridden setter method that sets the debug mode for the Interstitial.
     *
     * @param isDebug - Debug mode on or off.
     */
    public void setDebugMode(boolean isDebug) {
        isDebugMode = isDebug;
    }

    /**
     * Getter method for debug mode.
     *
     * @return - If debug mode is active or not.
     */
    public boolean isDebugMode() {
        return isDebugMode;
    }

    /**
     * Overridden getter for the internal state.
     *
     * @return - Current interstitial state.
     */
    public State getState() {
        return state;
    }

    /**
     * Method that sets the interstitial state.
     *
     * @param state - State to set to.
     */
    @SuppressWarnings("ConstantConditions")
    private void setState(State state) {
        // The listener runs before the field changes, so getState() inside
        // onInterstitialLoadSuccess still returns the previous state.
        if (state == State.READY) {
            // If ready to show, call back
            if (mListener != null) {
                mListener.onInterstitialLoadSuccess();
            }
        }
        this.state = state;
    }

    //Enum for Interstitial state.
    public enum State {
        NOT_READY(0),
        LOADING(1),
        READY(2);
        private int value;

        State(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any unknown value maps to NOT_READY.
         */
        public static State parseType(int value) {
            switch (value) {
                case 0:
                    return NOT_READY;
                case 1:
                    return LOADING;
                case 2:
                    return READY;
                default:
                    return NOT_READY;
            }
        }
    }

    // Interstitial loader callback listeners, success and failure.
    public interface InterstitialLoaderListener {
        public void onInterstitialLoadSuccess();

        public void onInterstitialLoadError(String message);
    }

    /**
     * Important method that releases all resources. and nulls everything.
     * This method should really be called from the calling class, at the destruction of the app.
     */
    public void destroy() {
        // The flag is set first so that callbacks already in flight, such as page finish or the
        // posted loadAd, return early.
        isDestroyed = true;
        if (interstitialInnerView != null) {
            // The client is detached before destroying so no page callbacks reach this instance.
            interstitialInnerView.getCurrentWebView().setWebViewClient(null);
            interstitialInnerView.destroy();
        }
        interstitialInnerView = null;
        if (contentLoadManager != null) {
            contentLoadManager.setListener(null);
        }
        contentLoadManager = null;
        // The dummy view and the load manager are nulled here. Call destroy only once, and do not
        // call setMasterTagId afterwards.
        mDummyView.destroy();
        mDummyView = null;

    }

}
