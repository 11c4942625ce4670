/*
 * Shows a full-screen ad window and hands its content and lifecycle to one controller, chosen by
 * an int extra: expand, interstitial or video. The static startActivity is the entry point: a
 * creation interface fills the intent, the controller type value is added, and the activity is
 * launched in a new task. onCreate parses that type, sets window flags, builds the controller and
 * sets its view; resume, pause, configuration, back and destroy events are then forwarded to it.
 * The static VISIBLE flag is true between onResume and onPause, and blocks a second launch while
 * one ad is on screen.
 */
package com.ixridor.sdk.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.activities.controllers.ExpandActivityController;
import com.ixridor.sdk.activities.controllers.InterstitialActivityController;
import com.ixridor.sdk.activities.controllers.VideoActivityController;
import com.ixridor.sdk.network.utils.Log;

public class AdActivity extends Activity {

    // ----------------------------------------------------------------------------------------------------------
    // CONSTANTS
    // ----------------------------------------------------------------------------------------------------------
    public static final String CONTROLLER_TYPE = "CONTROLLER_TYPE";

    // ----------------------------------------------------------------------------------------------------------
    // VARIABLES
    // ----------------------------------------------------------------------------------------------------------
    /** Global default parameter for other packages to be able to tell whether activity is being displayed. */
    public static boolean VISIBLE = false;
    /** Main activity controller handling delegating functions and etc. */
    private BaseActivityController activityController;


    // ------------------------------------------------------------------------------
    // ANDROID FUNCTIONS
    // ------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware acceleration is requested only on API 14 and later, where the flag applies.
        if(Build.VERSION.SDK_INT >= 14)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Intents built by startActivity always carry CONTROLLER_TYPE, so extras is non-null for
        // them.
        Bundle extras = getIntent().getExtras();

        // A missing extra maps to UNKNOWN (-1). RESIZE and UNKNOWN create no controller, so the
        // activity finishes below.
        BaseActivityController.Type controllerType = BaseActivityController.Type.parseType(extras.getInt(CONTROLLER_TYPE, BaseActivityController.Type.UNKNOWN.getValue()));
        switch (controllerType) {
            case EXPAND:
                // The expand case reads the web bundle to choose between a normal window and a
                // full-screen one; window features must be requested here, before setContentView
                // below.
                Bundle webBundle = (Bundle)extras.get(ExpandActivityController.WEB_EXTRA);
                boolean statusBarNeeded = webBundle.getBoolean("OUTPUT_STATUS_BAR_VISIBILITY");
                if(!statusBarNeeded) {
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                activityController = new ExpandActivityController(this, extras, controllerListener);
                break;
            case INTERSTITIAL:
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activityController = new InterstitialActivityController(this, extras, controllerListener);
                break;
            case VIDEO:
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activityController = new VideoActivityController(this, extras, controllerListener);
                break;
        }
        if(activityController == null) {
            Log.e("Error showing new window, problems initializing activity controller.");
            finish();
            return;
        }
        // If building the view throws IllegalArgumentException, the message goes to resetView as
        // an error. For the expand and interstitial controllers, a non-null message suppresses the
        // finish broadcast, and they still close the activity.
        try {
            setContentView(activityController.getInitializedView());
        } catch (IllegalArgumentException e) {
            Log.e(e.getMessage());
            activityController.resetView("Error creating an AdActivity controller: " + e.getMessage());
        }
    }

    public static boolean isVisible() {
        return VISIBLE;
    }

    @Override
    protected void onResume() {
        // VISIBLE is set before the controller resumes; the base controller's onResume registers
        // its broadcast receiver and resumes the container.
        VISIBLE = true;
        activityController.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        VISIBLE = false;
        // The base controller unregisters the receiver here that it registered in onResume, so
        // these two calls must stay paired.
        activityController.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * As a field initializer this runs when the activity is constructed, before onCreate, so every
     * controller receives a non-null listener.
     */
    private BaseActivityController.ControllerListener controllerListener = new BaseActivityController.ControllerListener() {
        @Override
        public void sendControllerBroadcast(Intent intent) {
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(AdActivity.this.getPackageName());
            AdActivity.this.sendBroadcast(intent);
        }

        @Override
        public void finishActivity() {
            AdActivity.this.finish();
            AdActivity.this.overridePendingTransition(0, 0); // disable transition animations
        }
    };

    // ------------------------------------------------------------------------------
    // PUBLIC FUNCTIONS
    // ------------------------------------------------------------------------------

    public static void startActivity(Context context, BaseActivityController.ActivityCreationInterface controllerInterface) {
        // Because VISIBLE is static, a request made while any AdActivity is resumed is dropped
        // with only a log line.
        if(VISIBLE) {
            Log.e("Ad already being displayed.");
            return;
        }
        if(controllerInterface == null)
            return;
        Intent intent = new Intent(context, AdActivity.class);
        // The creation interface may return a different intent, or null to cancel the launch.
        intent = controllerInterface.fillIntentData(intent);
        if(intent == null)
            return;
        intent.putExtra(CONTROLLER_TYPE, controllerInterface.getControllerType().getValue());
        // NEW_TASK allows the launch from a non-activity context, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe){
            Log.e("AdActivity must be declared in AndroidManifest.xml");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        activityController.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // onCreate can finish without creating a controller, and onDestroy still runs in that
        // case, so the null check is needed here.
        if(activityController != null)
            activityController.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // For the controllers shown, a null message counts as success: the container is cleaned
        // up, a finish broadcast is sent and the activity is closed.
        super.onBackPressed();
        activityController.resetView(null);
    }
}
