package com.ixridor.sdk.activities.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixridor.sdk.animators.FadeAnimator;
import com.ixridor.sdk.containers.ActivityContainer;
import com.ixridor.sdk.receivers.GeneralActivityReceiver;

/**
 * Activity parent controller. Sets up background and handles general events correctly relaying them to children.
 */
public abstract class BaseActivityController {

    // -------------------------------------------------------------
    // CLASSES AND TYPES
    // -------------------------------------------------------------

    /** Controller types for specialized controllers. */
    public static enum Type {
        /**
         * These int values travel in intent extras. parseType maps them back, and any other int
         * becomes UNKNOWN.
         */
        UNKNOWN(-1), EXPAND(0), RESIZE(1), INTERSTITIAL(2), VIDEO(3);

        private int value;
        Type(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
        public static Type parseType(int status){
            switch (status){
                case 0:
                    return EXPAND;
                case 1:
                    return RESIZE;
                case 2:
                    return INTERSTITIAL;
                case 3:
                    return VIDEO;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Implemented by whoever launches AdActivity: fills the intent extras and declares which
     * controller to build.
     */
    public interface ActivityCreationInterface {
        Intent fillIntentData(Intent intent);
        Type getControllerType();
    }

    /**
     * Implemented by the hosting activity so controllers can broadcast and close it without
     * holding the activity.
     */
    public interface ControllerListener {
        void sendControllerBroadcast(Intent intent);
        void finishActivity();
    }

    // ------------------------------------------------------------------------------
    // CONSTANTS
    // ------------------------------------------------------------------------------
    public static final String BUNDLE_ACTIVITY_UNIQUE_ID = "BUNDLE_ACTIVITY_UNIQUE_ID";

    // ------------------------------------------------------------------------------
    // VARIABLES
    // ------------------------------------------------------------------------------
    /** Container for containing other container to display. */
    protected RelativeLayout baseContainer;
    /** Background view for continuously changing background shade. */
    protected FadeAnimator fadeAnimator;
    /** Unique ID of the helper to be able to send and intercept broadcasts. */
    protected String uniqueId;
    /** Receiver for handling local, general activity actions. */
    private GeneralActivityReceiver generalActivityReceiver;
    /** Context for performing actions. */
    protected Context context;
    /** Indicates rather overlay should appear or not. This value is expected to be stable. **/
    protected boolean dimOverlayEnabled = true;
    protected ControllerListener controllerListener;
    protected Bundle extras;

    // ---------------------------------------------------------------
    // CONSTRUCTOR
    // ---------------------------------------------------------------

    /**
     * Base activity controller initializing base values.
     */
    protected BaseActivityController(Context context, Bundle extras, ControllerListener controllerListener) {
        this.extras = extras;
        // Broadcasts are tagged with this id. It is null when the extra is absent.
        this.uniqueId = extras.getString(BUNDLE_ACTIVITY_UNIQUE_ID);
        this.controllerListener = controllerListener;
        this.context = context;
        this.fadeAnimator = new FadeAnimator(context);
    }

    /**
     * Returning and initialized view of a specialized controller.
     * @return View itself.
     */
    public final View getInitializedView() {
        // A new container is built on every call. Its touch listener returns true, so touches not
        // handled by child views stop here and do not fall through.
        this.baseContainer = new RelativeLayout(context);
        this.baseContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Subclasses set dimOverlayEnabled in their constructors, before this runs. Index 0 keeps
        // the fade overlay behind the core container.
        if(dimOverlayEnabled)
            baseContainer.addView(fadeAnimator, 0);
        baseContainer.addView(getCoreContainer());
        return baseContainer;
    }

    // -----------------------------------------------------------
    // Getters/setters
    // -----------------------------------------------------------
    public abstract ActivityContainer getCoreContainer();

    /**
     * @param errorMessage Error message string if any. If null, it is assumed everything was successful.
     */
    public abstract void resetView(String errorMessage);

    public void onResume() {
        // A fresh receiver is registered on every resume and unregistered in onPause, so each
        // resume must be matched by one pause.
        generalActivityReceiver = new GeneralActivityReceiver(new GeneralActivityReceiver.GeneralActivityBCListener() {
            @Override
            public String getUniqueId() {
                return uniqueId;
            }
        });
        // This action string must match the one used by whoever sends general activity broadcasts.
        // From API 33 the receiver is registered as not exported: only this app sends them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(generalActivityReceiver, new IntentFilter("com.ixridor.app.GENERAL_ACTIVITY_RECEIVER"), Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(generalActivityReceiver, new IntentFilter("com.ixridor.app.GENERAL_ACTIVITY_RECEIVER"));
        getCoreContainer().onResume();
    }

    public void onPause() {
        context.unregisterReceiver(generalActivityReceiver);
        getCoreContainer().onPause();
    }

    public void onConfigurationChanged(Configuration newConfig){
        getCoreContainer().onConfigurationChanged(newConfig);
        // The container handles the new configuration first, then the fade overlay adjusts to the
        // rotation.
        fadeAnimator.onRotate();
    }

    public void destroy() {
        getCoreContainer().destroy();
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
