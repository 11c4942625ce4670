package com.ixridor.sdk;

import android.content.Context;

import com.ixridor.sdk.controllers.LocationController;
import com.ixridor.sdk.network.NetworkSettings;

import java.util.HashMap;

/**
 * Static, process-wide holder for the publisher id, the custom data sent with ad calls and whether
 * that data has already been sent.
 */
public class AdformSDK {

    /** Stores information about custom data which accompanies each ad call **/
    protected static HashMap<String, String> customData = null;
    /** Stores information telling if custom data was already sent in the ad call **/
    protected static boolean isCustomDataSent = false;
    /** Id of a AdForm partner publisher **/
    private static int publisherId = -1;

    /**
     * Method to change the use of location tracking functions
     *
     * @param context Context of the Application, use getApplicationContext(). Cannot be null.
     * @param enabled Enables or disables the use of location tracking.
     */
    public static void allowUseOfLocation(Context context, boolean enabled){
        // The context is required because the location controller instance is obtained from it.
        if(context == null)
            throw new IllegalArgumentException("When setting location tracking, context cannot be null");
        //Call to be done whenever a user changes the permission to track location
        LocationController.getInstance(context).setEnabled(enabled);
    }

    /**
     * Method to discover if use of location is allowed
     *
     * @return True if use of location is allowed
     */
    public static boolean isUseOfLocationAllowed(){
        try {
            // If the controller cannot be obtained and throws, location is reported as not allowed
            // instead of the exception propagating.
            return LocationController.getInstanceOrThrow().isEnabled();
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /**
     * Sets the publisher id and the custom data. Empty custom data is stored as null.
     * @param customData Custom data hash map
     * @param publisherId Publisher id
     */
    public static void setPublisherIdAndCustomData(int publisherId, HashMap<String, String> customData){
        // Null and empty maps are both stored as null, so getCustomData never returns an empty
        // map.
        if(!isCustomDataEmpty(customData)) {
            AdformSDK.customData = customData;
        } else {
            AdformSDK.customData = null;
        }
        AdformSDK.publisherId = publisherId;
    }

    public static HashMap<String, String> getCustomData() {
        return customData;
    }

    private static boolean isCustomDataEmpty(HashMap<String, String> customData) {
        // && binds tighter than ||, so this is true for a null map or a map of size 0.
        return customData != null && customData.size() == 0 || customData == null;
    }

    /**
     * @return true if there is customData schedule for sending and if it still has not been submitted to the server.
     */
    public static boolean isCustomDataReadyForSending() {
        // Nothing here clears isCustomDataSent, so once it is marked sent, newly set data is not
        // reported as ready.
        return !isCustomDataEmpty(customData) && !isCustomDataSent;
    }

    /**
     * Tells whether the custom data was already sent in the ad tag.
     *
     * @return True if the custom data was already sent in ad tag request.
     */
    public static boolean isCustomDataSent() {
        return isCustomDataSent;
    }

    /**
     * Marks that custom data has been sent in an ad tag request.
     */
    public static void setCustomDataAsSent() {
        isCustomDataSent = true;
    }

    /**
     * @return Publisher id, or -1 if it was never set.
     */
    public static int getPublisherId() {
        return publisherId;
    }

    /**
     * @return The GDPR flag set with NetworkSettings.setGdpr, or null if it was never set.
     */
    public static Boolean getGdpr() {
        return NetworkSettings.getGdpr();
    }

    /**
     * @return The GDPR consent string set with NetworkSettings.setGdprConsent, or null.
     */
    public static String getGdprConsent() {
        return NetworkSettings.getGdprConsent();
    }
}
