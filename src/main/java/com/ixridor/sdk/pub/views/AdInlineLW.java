/*
 * Builds an inline ad view for list rows that keeps one ad per stable view ID and survives the
 * expand flow. Construction checks the ID, wires the refresh listener, clears a stale expand state
 * and loads an ad unless an expand is still in progress. Window attach and detach, window
 * visibility and a screen on/off receiver all drive onPause/onResume, and the WorldState guard
 * collapses repeated calls into one. When an expand ends, onExpandFinish takes the expanded
 * container back from the application service, either re-hosts it here (one-part) or destroys it
 * (two-part), and then loads again.
 */
package com.ixridor.sdk.pub.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.EmptyRetainController;
import com.ixridor.sdk.controllers.RefreshController;
import com.ixridor.sdk.controllers.VisibilityStateController;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

import java.util.Observable;

public class AdInlineLW extends AdInline {

    /**
     * Last lifecycle transition forwarded to the base class; starts UNDEFINED so the first onPause
     * or onResume always goes through.
     */
    private WorldState state = WorldState.UNDEFINED;

    public AdInlineLW(Context context, int key) {
        super(context);
        // The ID is set before init() because init() rejects View.NO_ID.
        setId(key);
        init();
    }

    public AdInlineLW(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdInlineLW(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AdInlineLW(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The XML constructors pass this check only when the layout gives an android:id.
        if (getId() == View.NO_ID) {
            throw new IllegalArgumentException(
                    "For the AdView to be used in ListView, you must provide its unique ID!");
        }

        retainController = new EmptyRetainController();
        initListeners();
        // An expand state left behind while the ad activity is not showing is stale, so it is
        // cleared here and the ad can load below.
        if (!AdActivity.isVisible() && Utils.isExpandState(getContext())) {
            Utils.cleanUpExpandState(getContext());
        }

        // While an expand is still active, no load is started; onExpandFinish calls loadAd once
        // the expanded ad returns.
        if (!Utils.isExpandState(getContext())) {
            loadAd();
        }
    }

    private void initListeners() {
        refreshListener = new RefreshController.Listener() {
            @Override
            public void onVideoFallback() {
                isThisFallback = true;
            }

            @Override
            public boolean isDebugContentShown() {
                return viewAnimator.getShown() != null;
            }

            @Override
            public void onUpdate(Observable observable, Object data) {
                onContractLoaded(data);
            }
        };
    }

    @Override
    public void onPause() {
        // Attach, window visibility and the screen receiver can all report the same state in a
        // row; only a real change reaches the base class.
        if (state == WorldState.ON_PAUSE)
            return;

        state = WorldState.ON_PAUSE;
        super.onPause();
    }

    @Override
    public void onResume() {
        if (state == WorldState.ON_RESUME)
            return;

        state = WorldState.ON_RESUME;
        super.onResume();
    }

    /**
     * False only between a one-part expand finishing at zero width or height and the next size
     * change, which then pushes the real size to the re-hosted container.
     */
    private boolean updatedAfterExpand = true;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (isInEditMode()) {
            return;
        }

        // The pending update casts the shown view to SingleInnerContainer, so it relies on
        // onExpandFinish having shown that container first.
        if (!updatedAfterExpand) {
            updatedAfterExpand = true;
            positionController.positionUpdate();
            SingleInnerContainer singleInnerContainer = (SingleInnerContainer) viewAnimator.getShown();
            singleInnerContainer.setCurrentPosition(positionController.getCurrentPosition());
            singleInnerContainer.setSize(new Dimen(w, h));
            singleInnerContainer.renewDefaultByCurrentPosition();
            singleInnerContainer.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered per attach and unregistered in onDetachedFromWindow, so attach and detach
        // must stay paired.
        getContext().registerReceiver(screenStateReceiver, filter);

        // Attaching counts as becoming active; the state guard drops the call if the view is
        // already resumed.
        onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(screenStateReceiver);

        onPause();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            onResume();
        } else {
            onPause();
        }
    }


    @Override
    protected void onExpandFinish(AdformEnum.ExpandType type) {
        // The application context must implement AdApplicationService.ServiceListener or this cast
        // fails.
        AdApplicationService.ServiceListener listener = (AdApplicationService.ServiceListener) getContext().getApplicationContext();
        SingleInnerContainer innerContainer = (SingleInnerContainer) listener.getAdService().getInnerContainer();
        // The service slot is cleared before the null check, so a container is handed over at most
        // once.
        listener.getAdService().setInnerContainer(null);
        if (innerContainer == null)
            return;

        if (type == AdformEnum.ExpandType.ONE_PART) {
            visibilityStateController.setWorkState(VisibilityStateController.WorldState.ON_RESUME);

            innerContainer.setLoaderListener(singleInnerLoaderListener);
            innerContainer.setParamListener(this);
            innerContainer.setMraidListener(mraidController);
            innerContainer.setWeakRefBaseContainer(this);

            // Inserted at index getChildCount() - 1, below the current last child, and sized to
            // fill this view.
            addView(innerContainer, getChildCount() - 1,
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));

            positionController.positionUpdate();
            innerContainer.setCurrentPosition(positionController.getCurrentPosition());
            innerContainer.setSize(new Dimen(getWidth(), getHeight()));
            innerContainer.renewDefaultByCurrentPosition();

            // With a zero width or height the size push is deferred to onSizeChanged through
            // updatedAfterExpand.
            if (getWidth() != 0 && getHeight() != 0) {
                innerContainer.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));
            } else {
                updatedAfterExpand = false;
            }

            show(innerContainer, false);
        } else if (type == AdformEnum.ExpandType.TWO_PART) {
            // The two-part expanded container is discarded; the copy already shown here is reset
            // to UNDEFINED and told to update its size.
            innerContainer.destroy();

            if (viewAnimator.getShown() != null) {
                SingleInnerContainer shownInnerContainer = (SingleInnerContainer) viewAnimator
                        .getShown();
                shownInnerContainer.setForcedState(AdformEnum.State.UNDEFINED);
                shownInnerContainer.updateParams(MraidBridge.getDefaultSettingsWithAppend(MraidBridge.UPDATE_SIZE));
            }
        }

        // Reached for both expand types, but not when no container was waiting.
        loadAd();
    };

    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off pauses and user unlock resumes; screen on without an unlock does not
            // resume.
            if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                onPause();
            } else if (intent != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                onResume();
            }
        }
    };

    public enum WorldState {
        UNDEFINED(-1), ON_RESUME(0), ON_PAUSE(1);
        private int value;

        WorldState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps by the same numbers the constants carry; anything else, for example -1 or 7, gives
         * UNDEFINED.
         */
        public static WorldState parseType(int order) {
            switch (order) {
                case 0:
                    return ON_RESUME;
                case 1:
                    return ON_PAUSE;
                default:
                    return UNDEFINED;
            }
        }
    }
}
