package com.ixridor.sdk.helpers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.interfaces.MraidListener;
import com.ixridor.sdk.network.mraid.properties.CombinedMraidProperty;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.mraid.properties.MraidPositionProperty;
import com.ixridor.sdk.mraid.properties.MraidSizeProperty;
import com.ixridor.sdk.mraid.properties.MraidSupportsProperty;
import com.ixridor.sdk.mraid.properties.MraidViewablePercentageProperty;
import com.ixridor.sdk.mraid.properties.MraidViewableProperty;
import com.ixridor.sdk.network.mraid.properties.SimpleMraidProperty;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.entities.ResizeProperties;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Helper class intended to create the connection between MRAID2 JavaScript and Android.
 */
public class MraidBridge implements MraidListener {
    // MRAID js interface helper names
    public static final String MRAID_JS_INTERFACE = "mraid";
    public static final String VAR_PLACEMENT_TYPE = "placementType";
    public static final String VAR_SUPPORTS = "supports";

    /**
     * May be null. In that case only the supports property is unavailable.
     */
    private final Context context;

    // MRAID properties
    private Point currentPosition;
    private Point defaultPosition;
    private Dimen maxSize;
    private Dimen screenSize;
    private Dimen currentDimen;
    private Dimen defaultDimen;
    /**
     * Until a placement type is set, it is UNKNOWN and not null, so forced updates can still send
     * it.
     */
    private AdformEnum.PlacementType placementType = AdformEnum.PlacementType.UNKNOWN;
    /**
     * The state starts as LOADING, so visibility stays false until the state changes.
     */
    private AdformEnum.State state = AdformEnum.State.LOADING;
    /**
     * This starts false, and a first non-forced changeVisibility(false) produces nothing.
     */
    private boolean visible;
    private int viewablePercentage = -1;
    private boolean useCustomClose = false;
    private boolean allowOrientationChange = true;
    private AdformEnum.ForcedOrientation forcedOrientation = AdformEnum.ForcedOrientation.UNKNOWN;
    private ExpandProperties expandProperties;
    /**
     * Keys keep insertion order, so the combined supports property lists the capabilities in the
     * order they were added.
     */
    private LinkedHashMap<String, MraidBaseProperty> supportsProperties;

    private MraidListener mraidListener;


    /**
     * Field codes for forceSettingUpdate. Codes not listed in its switch are ignored.
     */
    public static final int UPDATE_CUR_POS = 0;
    public static final int UPDATE_DEFAULT_POS = 1;
    public static final int UPDATE_SCREEN_SIZE = 2;
    public static final int UPDATE_MAX_SIZE = 3;
    public static final int UPDATE_SUPPORTS = 4;
    public static final int UPDATE_PLACEMENT_TYPE = 5;
    public static final int UPDATE_STATE = 6;
    public static final int UPDATE_SIZE = 7;
    public static final int UPDATE_VISIBLE = 8;

    private int[] propertiesToUpdate;

    // main webview of the MraidBridge
    private AdWebView webView;

    public MraidBridge(Context context) {
        this.context = context;
    }

    public void setMraidListener(MraidListener mraidListener) {
        this.mraidListener = mraidListener;
    }

    /****************************************
     * All available properties to change
     ****************************************/
    /**
     * Object is not valid if it is null.
     */
    private boolean isPropertyNotValid(Object property) {
        // Only null counts as invalid. Values are not range checked.
        if (property == null) {
            return true;
        }
        return false;
    }

    /**
     * Change default ad position and dimension.
     *
     * @return the changed property, or null if nothing changed.
     */

    public MraidPositionProperty changeDefaultPosition(Point position, Dimen dimen) {
        return changeDefaultPosition(position, dimen, false);
    }

    /**
     * Change default ad position and dimension.
     *
     * @param forceUpdate should recreate property even if current value is same as new.
     * @return the changed property, or null if nothing changed.
     */
    public MraidPositionProperty changeDefaultPosition(Point position, Dimen dimen, boolean forceUpdate) {
        if (isPropertyNotValid(position)) {
            return null;
        }

        // Only the position is compared. A new dimen with an unchanged position is ignored unless
        // forced.
        if (position.equals(defaultPosition) && !forceUpdate) {
            return null;
        }
        defaultPosition = position;

        // Without an explicit dimen the default takes currentDimen, which may itself still be
        // null.
        if (dimen == null) {
            defaultDimen = currentDimen;
        } else {
            defaultDimen = dimen;
        }

        return MraidPositionProperty.createWithPositionAndDimen(
                MraidPositionProperty.PositionType.DEFAULT_POSITION, defaultPosition, defaultDimen);
    }

    /**
     *  Force update current ad position and demension even when current values are same as before.
     */
    public void forceChangeCurrentPosition() {
        // Uses the stored position, so nothing is sent while currentPosition or currentDimen is
        // null.
        runPropertyUpdate(changeCurrentPosition(currentPosition, true));
    }

    /**
     * Change current ad position (current dimension is used when creating property).
     *
     * @return the changed property, or null if nothing changed.
     */
    public MraidPositionProperty changeCurrentPosition(Point position) {
        return changeCurrentPosition(position, false);
    }

    /**
     * Change current ad position (current dimension is used when creating property).
     *
     * @param forceUpdate should recreate property even if current value is same as new.
     * @return the changed property, or null if nothing changed.
     */
    private MraidPositionProperty changeCurrentPosition(Point position, boolean forceUpdate) {
        if (isPropertyNotValid(position)) {
            return null;
        }
        // The current position property always carries a size, so a position cannot be sent before
        // a size is known.
        if (isPropertyNotValid(currentDimen)) {
            return null;
        }

        if (position.equals(currentPosition) && !forceUpdate) {
            return null;
        }
        currentPosition = position;
        // The first position that is set also becomes the default one. It is stored as a copy, so
        // later changes to the current point do not alter it.
        if(defaultPosition == null) {
            defaultPosition = new Point(currentPosition);
        }

        return MraidPositionProperty.createWithPositionAndDimen(
                MraidPositionProperty.PositionType.CURRENT_POSITION, currentPosition, currentDimen);
    }

    /**
     * Change max ad dimension.
     *
     * @return the changed property, or null if nothing changed.
     */
    public MraidSizeProperty changeMaxSize(Dimen dimen) {
        return changeMaxSize(dimen, false);
    }

    /**
     * Change max ad dimension.
     *
     * @param forceUpdate should recreate property even if current value is same as new.
     * @return the changed property, or null if nothing changed.
     */
    private MraidSizeProperty changeMaxSize(Dimen dimen, boolean forceUpdate) {
        if (dimen == null) {
            return null;
        }

        if (dimen.equals(maxSize) && !forceUpdate) {
            return null;
        }
        maxSize = dimen;

        return MraidSizeProperty.createWithDimen(
                MraidSizeProperty.SizeType.MAX_SIZE, maxSize);
    }

    /**
     * Change screen size.
     *
     * @return the changed property, or null if nothing changed.
     */
    public MraidSizeProperty changeScreenSize(Dimen dimen) {
        return changeScreenSize(dimen, false);
    }

    /**
     * Change screen size.
     *
     * @param forceUpdate should recreate property even if current value is same as new.
     * @return the changed property, or null if nothing changed.
     */
    private MraidSizeProperty changeScreenSize(Dimen dimen, boolean forceUpdate) {
        if (dimen == null) {
            return null;
        }

        if (dimen.equals(screenSize) && !forceUpdate) {
            return null;
        }
        screenSize = dimen;

        return MraidSizeProperty.createWithDimen(
                MraidSizeProperty.SizeType.SCREEN_SIZE, screenSize);
    }

    /**
     * Force update ad size even when current values are same as before.
     */
    public void forceChangeSize() {
        // Nothing is sent while currentDimen is null.
        runPropertyUpdate(changeSize(currentDimen, true));
    }

    /**
     * Change ad size. If no default dimension is set yet, the new size is also saved as default dimension.
     *
     * @return the changed property, or null if nothing changed.
     */
    public MraidSizeProperty changeSize(Dimen dimen) {
        return changeSize(dimen, false);
    }

    /**
     * Change ad size. If no default dimension is set yet, the new size is also saved as default dimension.
     *
     * @param forceUpdate should recreate property even if current value is same as new.
     * @return the changed property, or null if nothing changed.
     */
    public MraidSizeProperty changeSize(Dimen dimen, boolean forceUpdate) {
        if (dimen == null) {
            return null;
        }

        if (dimen.equals(this.currentDimen) && !forceUpdate) {
            return null;
        }
        // setAdDimension also seeds defaultDimen with this same object when no default exists yet.
        setAdDimension(dimen);
        if(defaultDimen == null) {
            defaultDimen = new Dimen(currentDimen);
        }

        return MraidSizeProperty.createWithDimen(
                MraidSizeProperty.SizeType.SIZE, currentDimen);
    }

    /**
     * Change ad state.
     *
     * @return the changed property, or null if nothing changed.
     */
    public MraidBaseProperty changeState(AdformEnum.State state) {
        return changeState(state, false);
    }

    /**
     * Change ad state.
     *
     * @param forceUpdate should recreate property even if current value is same as new.
     * @return the changed property, or null if nothing changed.
     */
    private MraidBaseProperty changeState(AdformEnum.State state, boolean forceUpdate) {
        if (isPropertyNotValid(state)) {
            return null;
        }

        if (this.state == state && !forceUpdate) {
            return null;
        }

        this.state = state;
        // The value sent to JS is the MRAID string form of the state, not the enum name.
        return SimpleMraidProperty.createWithKeyAndValue("state", AdformEnum.State.getStateString(this.state));
    }


    /**
     * Change supported property.
     */
    public MraidBaseProperty changeSupports() {
        // Without a context no supports property can be built, and a batch update that includes
        // UPDATE_SUPPORTS is dropped.
        if (context == null) {
            return null;
        }

        // The capability set is built once on first use and then reused. Later calls return the
        // same values even if device capabilities change.
        if (supportsProperties == null) {
            supportsProperties = RequestPropertyBuilder2.init()
                    .addProperty(MraidSupportsProperty.createWithTelephoneAvailability(context))
                    .addProperty(MraidSupportsProperty.createWithSmsAvailability(context))
                    .addProperty(MraidSupportsProperty.createWithExternalStorageAvailability(context))
                    .addProperty(MraidSupportsProperty.createWithCalendarAvailability(context))
                    .addProperty(MraidSupportsProperty.createWithVideoAvailability(context))
                    .getProperties();
        }

        return CombinedMraidProperty.create(VAR_SUPPORTS, supportsProperties);
    }

    /**
     * Change ad placement type.
     *
     * @return the changed property, or null if nothing changed.
     */
    public MraidBaseProperty changePlacementType(AdformEnum.PlacementType placementType) {
        return changePlacementType(placementType, false);
    }

    /**
     * Change ad placement type.
     *
     * @param forceUpdate should recreate property even if current value is same as new.
     * @return the changed property, or null if nothing changed.
     */
    private MraidBaseProperty changePlacementType(AdformEnum.PlacementType placementType, boolean forceUpdate) {
        if (isPropertyNotValid(placementType)) {
            return null;
        }

        if (this.placementType == placementType && !forceUpdate) {
            return null;
        }

        this.placementType = placementType;
        return SimpleMraidProperty.createWithKeyAndValue(
                VAR_PLACEMENT_TYPE, AdformEnum.PlacementType.getPlacementString(placementType));
    }

    /**
     * Set ad placement type.
     * Difference to changePlacementType() is silent mode. Method will not fire update to js if placement type change is needed.
     */
    public void setPlacementType(AdformEnum.PlacementType placementType) {
        // Unlike changePlacementType, no null check is made. If null is stored here, a later
        // forced UPDATE_PLACEMENT_TYPE yields null and drops its batch.
        this.placementType = placementType;
    }

    /**
     * Change ad visibility status. The ad is never visible while loading or hidden.
     *
     * @return the changed property, or null if nothing changed.
     */
    public MraidViewableProperty changeVisibility(boolean viewable, boolean forceUpdate) {
        // The clamp happens before the comparison. A request for true while LOADING or HIDDEN is
        // compared as false, and with visible already false and no force it returns null.
        if ((state != null && state == AdformEnum.State.LOADING) || (state != null && state == AdformEnum.State.HIDDEN)) {
            viewable = false;
        }

        if (this.visible == viewable && !forceUpdate) {
            return null;
        }
        this.visible = viewable;

        return MraidViewableProperty.createWithViewable(this.visible);
    }

    /**
     * Change the percentage of the ad that is on screen.
     *
     * @return the changed property, or null if nothing changed.
     */
    public MraidBaseProperty changeViewablePercentage(int viewablePercentage) {
        if (this.viewablePercentage == viewablePercentage) {
            return null;
        }
        this.viewablePercentage = viewablePercentage;

        return MraidViewablePercentageProperty.createWithViewablePercentage(viewablePercentage);
    }

    /*****************************
     * Property helper methods
     ****************************/

    /**
     * Update single property to JS.
     *
     * @param property to be updated.
     */
    public void runPropertyUpdate(MraidBaseProperty property) {
        if (property == null) {
            return;
        }
        // Updates are dropped silently until a web view is set and after destroy.
        if (webView == null) {
            return;
        }

        webView.fireChangeEventForProperty(property);
    }

    /**
     * Update multiply properties to JS.
     *
     * @param properties to be updated.
     */
    public void runPropertyUpdate(ArrayList<MraidBaseProperty> properties) {
        if (properties == null) {
            return;
        }
        if (properties.size() == 0) {
            return;
        }
        // One element is routed to the single-property call, so JS receives a single change event.
        if (properties.size() == 1) {
            runPropertyUpdate(properties.get(0));
            return;
        }
        if (webView == null) {
            return;
        }
        webView.fireChangeEventForProperties(properties);
    }

    /**
     * Force current properties update to JS even if value not changed.
     *
     * @param fields indexes of the fields to be updated.
     */
    public void forceSettingUpdate(int... fields) {
        // The requested fields are stored before the web view check. They are cleared only after a
        // successful send, so they remain after an early return or a caught exception.
        propertiesToUpdate = fields;

        if (webView == null) {
            return;
        }

        try {
            // A null or empty argument means "send the default set".
            if (propertiesToUpdate != null && propertiesToUpdate.length == 0 || propertiesToUpdate == null) {
                propertiesToUpdate = getDefaultSettings();
            }

            // With throw-on-null, any field whose change method returns null sends control to the
            // IllegalArgumentException handler below, so nothing from this call reaches JS. This
            // happens even when forced, e.g. when screenSize, maxSize or currentDimen is still
            // unset, or the context is null.
            RequestPropertyBuilder2 propertyBuilder = RequestPropertyBuilder2.init().setThrowOnNull(true);
            for (int field : propertiesToUpdate) {
                switch (field) {
                    case UPDATE_CUR_POS:
                        // Even when forced, this yields null while currentDimen is unset, which
                        // aborts the whole batch.
                        propertyBuilder.addProperty(changeCurrentPosition(currentPosition, true));
                        break;
                    case UPDATE_DEFAULT_POS:
                        // A null defaultDimen falls back to currentDimen inside
                        // changeDefaultPosition.
                        propertyBuilder.addProperty(changeDefaultPosition(defaultPosition, defaultDimen, true));
                        break;
                    case UPDATE_SCREEN_SIZE:
                        propertyBuilder.addProperty(changeScreenSize(screenSize, true));
                        break;
                    case UPDATE_MAX_SIZE:
                        propertyBuilder.addProperty(changeMaxSize(maxSize, true));
                        break;
                    case UPDATE_SUPPORTS:
                        propertyBuilder.addProperty(changeSupports());
                        break;
                    case UPDATE_PLACEMENT_TYPE:
                        propertyBuilder.addProperty(changePlacementType(placementType, true));
                        break;
                    case UPDATE_STATE:
                        propertyBuilder.addProperty(changeState(state, true));
                        break;
                    case UPDATE_SIZE:
                        propertyBuilder.addProperty(changeSize(currentDimen, true));
                        break;
                    case UPDATE_VISIBLE:
                        // The LOADING/HIDDEN clamp still applies when forced, so this can flip the
                        // stored visible flag to false.
                        propertyBuilder.addProperty(changeVisibility(visible, true));
                        break;
                }
            }
            // A single collected property takes the single-event path; several go out as one
            // combined event.
            runPropertyUpdate(propertyBuilder.getPropertyAsArrayList());
            propertiesToUpdate = null;
        } catch (IllegalArgumentException e) {
            // The dump shows which stored property was still null when the batch was rejected.
            Log.debugError("Null property:" + toString());
            Log.debugError(e.getMessage());
        }
    }

    /**
     * Properties updated by default (size and visibility are not included).
     */
    public static int[] getDefaultSettings() {
        // The order here is the order the properties are added to the combined update.
        return new int[]{
                UPDATE_CUR_POS,
                UPDATE_DEFAULT_POS,
                UPDATE_SCREEN_SIZE,
                UPDATE_MAX_SIZE,
                UPDATE_SUPPORTS,
                UPDATE_PLACEMENT_TYPE,
                UPDATE_STATE
        };
    }

    /**
     * Appends the given codes after the seven defaults without removing duplicates. For example,
     * passing UPDATE_SIZE and UPDATE_VISIBLE gives nine entries ending in 7, 8. A code that is
     * already a default is sent twice.
     */
    public static int[] getDefaultSettingsWithAppend(int... fields) {
        int[] defFields = getDefaultSettings();
        int[] newSettings = new int[defFields.length + fields.length];

        for (int i = 0; i < defFields.length; i++) {
            newSettings[i] = defFields[i];
        }
        for (int i = 0; i < fields.length; i++) {
            newSettings[defFields.length + i] = fields[i];
        }

        return newSettings;
    }

    /****************************************************
     * Functionality to manage MRAID2 components
     ****************************************************/

    /**
     * Set main AdWebView to MRAID bridge helper class
     */
    public void setWebView(AdWebView webView) {
        // The argument must not be null, because it is dereferenced right away. Registering this
        // object under "mraid" exposes it to the page's JavaScript, and the web view's MRAID
        // callbacks come back to this bridge.
        this.webView = webView;
        this.webView.setMraidListener(this);
        this.webView.addJavascriptInterface(this, MRAID_JS_INTERFACE);
    }

    /**
     * Set Ad layout size
     */
    public void setAdDimension(Dimen dimen) {
        currentDimen = dimen;
        if(defaultDimen == null) {
            defaultDimen = dimen;
        }
    }

    public ViewCoords getDefaultPosition() {
        return ViewCoords.createViewCoord(defaultPosition, defaultDimen);
    }

    public boolean isVisible() {
        return visible;
    }

    public AdformEnum.State getState() {
        return state;
    }

    /****************************************************
     *  MRAID2 composite methods
     ****************************************************/

    /**
     * Opens an URL in a new browser window.
     */
    @Override
    public void onMraidOpen(String url) {
        if (mraidListener != null) {
            mraidListener.onMraidOpen(url);
        }
    }

    /**
     * Closes the ad.
     */
    @Override
    public void onMraidClose() {
        if (mraidListener != null) {
            mraidListener.onMraidClose();
        }
    }

    /**
     * Allow to rotate device when an ad is opened fullscreen.
     */
    @Override
    public void onMraidSetOrientation(boolean allowOrientationChange, AdformEnum.ForcedOrientation forcedOrientation) {
        if (mraidListener != null) {
            mraidListener.onMraidSetOrientation(allowOrientationChange, forcedOrientation);
        }
    }

    /**
     * Defines if the ad uses its own close button.
     */
    @Override
    public void onMraidUseCustomClose(boolean shouldUseCustomClose) {
        // The flag is stored before forwarding, so it is kept even without a listener.
        this.useCustomClose = shouldUseCustomClose;

        if (mraidListener != null) {
            mraidListener.onMraidUseCustomClose(shouldUseCustomClose);
        }
    }

    /**
     * Grow the ad into a given size.
     */
    @Override
    public void onMraidExpand(String url, ExpandProperties properties) {
        // The properties must not be null. Expanding overwrites any earlier custom close choice
        // with the one in the expand properties.
        this.useCustomClose = properties.useCustomClose();

        if (mraidListener != null) {
            mraidListener.onMraidExpand(url, properties);
        }
    }

    /**
     * Change the ad's size and position within the app.
     */
    @Override
    public void onMraidResize(ResizeProperties properties) throws AdParameterException {
        if (mraidListener != null) {
            mraidListener.onMraidResize(properties);
        }
    }

    /**
     * Opens phone Dialer.
     */
    @Override
    public void onMraidPhonelUrl(String url) {
        if (mraidListener != null) {
            mraidListener.onMraidPhonelUrl(url);
        }
    }

    /**
     * Opens Calendar app and sets data into it.
     */
    @Override
    public void onMraidCalendarEvent(Intent calendarIntent) {
        if (mraidListener != null) {
            mraidListener.onMraidCalendarEvent(calendarIntent);
        }
    }

    /**
     * Saves a picture to a Gallery.
     */
    @Override
    public void onMraidSavePicture(String url) {
        if (mraidListener != null) {
            mraidListener.onMraidSavePicture(url);
        }
    }

    /**
     * Plays a video in the video player (full screen).
     */
    @Override
    public void onMraidPlayVideo(String url) {
        if (mraidListener != null) {
            mraidListener.onMraidPlayVideo(url);
        }
    }

    /**
     * Takes a screenshot and reports the result to JS; always returns null.
     */
    @Override
    public String onMraidGetScreenshot() {
        // Without a listener or web view, no event is fired and JS gets no result.
        if (mraidListener == null || webView == null) {
            return null;
        }
        String path = mraidListener.onMraidGetScreenshot();
        if (!TextUtils.isEmpty(path)) {
            // The listener returns a plain file path, which is turned into a file URL for the
            // page. An empty or null path is reported as an error event instead.
            webView.fireScreenshotLoaded("file://" + path);
        } else {
            webView.fireErrorEvent(
                    MraidCommandBuilder.MraidJavascriptCommand.GET_SCREENSHOT,
                    "Could not save image to device memory.");
        }
        // The result reaches JS only through the events above, never through this return value.
        return null;
    }

    /**
     * After this, property updates and forceSettingUpdate return without effect, and MRAID
     * callbacks are no longer forwarded.
     */
    public void destroy() {
        if (webView != null) {
            webView = null;
        }
        mraidListener = null;
    }

    @Override
    public String toString() {
        return "MraidBridge{" +
                "webView=" + webView +
                "currentPosition=" + currentPosition +
                ", defaultPosition=" + defaultPosition +
                ", maxSize=" + maxSize +
                ", screenSize=" + screenSize +
                ", currentDimen=" + currentDimen +
                ", defaultDimen=" + defaultDimen +
                ", placementType=" + placementType +
                ", state=" + state +
                ", visible=" + visible +
                '}';
    }
}
