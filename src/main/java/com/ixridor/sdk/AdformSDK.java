package com.ixridor.sdk;

import android.content.Context;

import com.ixridor.sdk.network.controllers.LocationController;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.pub.BannerLoadingBehaviour;

import java.util.HashMap;

/**
 * Static, process-wide SDK settings. The publisher id, the custom data sent with ad calls, whether
 * that data has already been sent and the GDPR values are held by NetworkSettings, which the ad
 * request reads, so a value set here or there is the same value.
 */
public class AdformSDK {

    /** How long a banner's page is waited for before it counts as loaded **/
    private static BannerLoadingBehaviour bannerLoadingBehaviour = BannerLoadingBehaviour.INSTANT;
    /** Whether ad links open in the SDK's in-app browser rather than an outside one **/
    private static boolean openAdInInAppBrowser = false;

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
        NetworkSettings.setPublisherIdAndCustomData(publisherId, customData);
    }

    public static HashMap<String, String> getCustomData() {
        return NetworkSettings.getCustomData();
    }

    /**
     * @return true if there is customData schedule for sending and if it still has not been submitted to the server.
     */
    public static boolean isCustomDataReadyForSending() {
        // Nothing here clears isCustomDataSent, so once it is marked sent, newly set data is not
        // reported as ready.
        return NetworkSettings.isCustomDataReadyForSending();
    }

    /**
     * Tells whether the custom data was already sent in the ad tag.
     *
     * @return True if the custom data was already sent in ad tag request.
     */
    public static boolean isCustomDataSent() {
        return NetworkSettings.isCustomDataSent();
    }

    /**
     * Marks that custom data has been sent in an ad tag request.
     */
    public static void setCustomDataAsSent() {
        NetworkSettings.setCustomDataAsSent();
    }

    /**
     * @return Publisher id, or -1 if it was never set.
     */
    public static int getPublisherId() {
        return NetworkSettings.getPublisherId();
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

    public static BannerLoadingBehaviour getBannerLoadingBehaviour() {
        return bannerLoadingBehaviour;
    }

    /**
     * @param behaviour null keeps INSTANT, since the page script is built from a non-null value.
     */
    public static void setBannerLoadingBehaviour(BannerLoadingBehaviour behaviour) {
        bannerLoadingBehaviour = behaviour == null ? BannerLoadingBehaviour.INSTANT : behaviour;
    }

    public static boolean isOpenAdInInAppBrowser() {
        return openAdInInAppBrowser;
    }

    public static void setOpenAdInInAppBrowser(boolean inAppBrowser) {
        openAdInInAppBrowser = inAppBrowser;
    }
}
