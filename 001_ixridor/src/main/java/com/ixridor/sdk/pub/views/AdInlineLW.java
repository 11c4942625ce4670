/*
 * An AdInline variant for list rows: it needs a view id, keeps no retained state and loads an ad
 * as soon as it is constructed, unless an expanded ad is active. Attach and detach, window
 * visibility changes and screen-off or unlock broadcasts all call onResume or onPause. The state
 * field passes a call to the superclass only when the state actually changes. When an expanded ad
 * ends, it takes the inner container held by the application's ad service. It either puts that
 * container back into this view (ONE_PART) or destroys it (TWO_PART), and then loads again. If the
 * view has no size when the container comes back, updatedAfterExpand defers the parameter update
 * to onSizeChanged.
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
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.utils.AdApplicationService;
import com.ixridor.sdk.utils.Utils;

import java.util.Observable;

public class AdInlineLW extends AdInline {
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
         * Only 0 and 1 map to real states; any other int, including -1, gives UNDEFINED.
         */
        public static WorldState parseType(int value) {
            switch (value) {
                case 0:
                    return ON_RESUME;
                case 1:
                    return ON_PAUSE;
                default:
                    return UNDEFINED;
            }
        }
    }


    /**
     * Starting at UNDEFINED means the first onResume or onPause always reaches the superclass.
     */
    private WorldState state = WorldState.UNDEFINED;
    /**
     * This is false only from a ONE_PART return at zero size until the next onSizeChanged.
     */
    private boolean updatedAfterExpand = true;



    public AdInlineLW(Context context, int uniqueId){
        super(context);

        // The id is set before init because init throws when no id is present. The AttributeSet
        // constructors depend on android:id being set in XML instead.
        this.setId(uniqueId);

        init();
    }

    public AdInlineLW(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AdInlineLW(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public AdInlineLW(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }


    //region ListView
    private void init() {
        //Must have ID, in order to work in ListView
        if(this.getId() == -1) {
            // -1 is View.NO_ID, the id a view has when none was given in XML or code.
            throw new IllegalArgumentException("For the AdView to be used in ListView, you must provide its unique ID!");
        }

        //No state is retained here
        retainController = new EmptyRetainController();
        // initListeners replaces the refreshListener used by the superclass with one bound to this
        // instance.
        initListeners();

        //Clear ExpandState in case we were closed not by finishing activity
        if(!AdActivity.isVisible() && Utils.isExpandState(getContext())) {
            Utils.cleanUpExpandState(getContext());
        }

        //Don't load while in ExpandState
        if(!Utils.isExpandState(getContext())) {
            // A load starts straight from the constructor, so a row is filled without the caller
            // calling loadAd.
            loadAd();
        }
    }

    private void initListeners() {
        refreshListener = new RefreshController.Listener() {
            //Reports whether any content is currently shown
            @Override
            public boolean isDebugContentShown() {
                // Content counts as shown whenever the view animator has a current child.
                return viewAnimator.getShown() != null;
            }

            @Override
            public void onUpdate(Observable observable, Object data) {
                // Refreshed data goes down the same onContractLoaded path as a first load.
                onContractLoaded(data);
            }
        };
    }

    @Override
    public void onPause() {
        // A repeated pause, such as detach followed by a screen-off broadcast, stops here instead
        // of pausing the superclass twice.
        if(state == WorldState.ON_PAUSE) {
            return;
        }
        state = WorldState.ON_PAUSE;

        super.onPause();
    }

    @Override
    public void onResume() {
        // A repeated resume, for example from attach and then window visibility, is dropped here.
        if(state == WorldState.ON_RESUME) {
            return;
        }
        state = WorldState.ON_RESUME;
        super.onResume();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (isInEditMode()) {
            return;
        }

        //Size was 0 when the expanded container came back; update it now that the view has a size
        if(!updatedAfterExpand) {
            updatedAfterExpand = true;

            //Update inner position
            positionController.positionUpdate();
            // The cast expects the shown child to be the SingleInnerContainer added by
            // onExpandFinish. This runs the steps that onExpandFinish skipped, now with the real w
            // and h.
            SingleInnerContainer singleInnerContainer = (SingleInnerContainer)viewAnimator.getShown();
            singleInnerContainer.setCurrentPosition(positionController.getCurrentPosition());
            singleInnerContainer.setSize(new Dimen(w, h));
            singleInnerContainer.renewDefaultByCurrentPosition();
            singleInnerContainer.updateParams(MraidBridge.getDefaultSettingsWithAppend(7));
        }
        else {
            // Only a normal size change goes to the superclass; the deferred update above replaces
            // it once.
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Screen off pauses the ad and ACTION_USER_PRESENT, an unlock, resumes it.
        // ACTION_SCREEN_ON is not registered, so turning the screen on alone does nothing.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(screenStateReceiver, intentFilter);
        // Attaching counts as a resume; the state guard absorbs the duplicate when visibility also
        // reports VISIBLE.
        onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // This unregister pairs with the register in onAttachedToWindow.
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        getContext().unregisterReceiver(screenStateReceiver);
        onPause();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Any value other than VISIBLE, whether INVISIBLE or GONE, counts as a pause.
        if(visibility == View.VISIBLE) {
            onResume();
        }
        else {
            onPause();
        }
    }

    @Override
    protected void onExpandFinish(AdformEnum.ExpandType expandType) {
        // The cast needs the Application object to implement AdApplicationService.ServiceListener;
        // otherwise it throws ClassCastException.
        AdApplicationService.ServiceListener serviceListener = (AdApplicationService.ServiceListener)getContext().getApplicationContext();
        SingleInnerContainer innerContainerFromExpand = (SingleInnerContainer)serviceListener.getAdService().getInnerContainer();
        // The service slot is cleared before the container is used, so the container is handed
        // back only once.
        serviceListener.getAdService().setInnerContainer(null);

        if (innerContainerFromExpand == null) {
            // With no container to take back, this returns before the loadAd at the end, so no new
            // load starts here.
            return;
        }

        if (expandType == AdformEnum.ExpandType.ONE_PART) {
            visibilityStateController.setWorkState(VisibilityStateController.WorldState.ON_RESUME);
            innerContainerFromExpand.setLoaderListener(singleInnerLoaderListener);
            innerContainerFromExpand.setParamListener(this);
            innerContainerFromExpand.setMraidListener(mraidController);
            innerContainerFromExpand.setWeakRefBaseContainer(this);
            // Inserting at getChildCount() - 1 places the container before the current last child,
            // which therefore stays drawn on top.
            addView(innerContainerFromExpand, getChildCount() - 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            //Обновляем данные по позиции
            positionController.positionUpdate();
            innerContainerFromExpand.setCurrentPosition(positionController.getCurrentPosition());
            innerContainerFromExpand.setSize(new Dimen(getWidth(), getHeight()));
            innerContainerFromExpand.renewDefaultByCurrentPosition();

            //Size is 0, wait till onSizeChanged is called to update params
            if(getWidth() == 0 || getHeight() == 0) {
                updatedAfterExpand = false;
            }
            else {
                innerContainerFromExpand.updateParams(MraidBridge.getDefaultSettingsWithAppend(7));
            }

            show(innerContainerFromExpand, false);
        }
        else if (expandType == AdformEnum.ExpandType.TWO_PART) {
            // For TWO_PART the expand container is discarded, and the container already shown is
            // reset to UNDEFINED state and given fresh params.
            innerContainerFromExpand.destroy();
            if (viewAnimator.getShown() != null) {
                SingleInnerContainer shownInnerContainer = (SingleInnerContainer)viewAnimator.getShown();
                shownInnerContainer.setForcedState(AdformEnum.State.UNDEFINED);
                shownInnerContainer.updateParams(MraidBridge.getDefaultSettingsWithAppend(7));
            }
        }

        // Both expand types end with a new load so the row gets fresh content.
        loadAd();
    }
    //endregion

    //region Receiver
    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch checks for a null intent before reading the action.
            if(intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                onPause();
            }
            else if(intent != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
                onResume();
            }
        }
    };
    //endregion
}
