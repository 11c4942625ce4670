/*
 * Process-wide static state that the request builders read: the ad server domain, the HTTPS
 * switch, consent values, the publisher id, and the custom data map with a flag recording whether
 * that data was already sent. Callers store the publisher id and custom data together through
 * setPublisherIdAndCustomData. The builders then ask isCustomDataReadyForSending, and once the
 * data has gone out, setCustomDataAsSent stops it being offered again.
 */
package com.ixridor.sdk.network;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class NetworkSettings {

    public static final String ADX_SERVER_DOMAIN_EUR = "adx.adserver.example";
    public static final String ADX_SERVER_DOMAIN_USA = "adx2.adserver.example";

    public static final String ADX_SERVER_DOMAIN_DEFAULT = ADX_SERVER_DOMAIN_EUR;

    /**
     * Public and non-final, so it can be changed directly as well as through setAdxDomain.
     */
    public static String adxDomain = ADX_SERVER_DOMAIN_DEFAULT;
    private static boolean httpsEnabled = true;
    /**
     * Null means no value has been set, as distinct from true or false.
     */
    private static Boolean gdpr = null;
    private static String gdprConsent = null;
    // is custom data already sent with request ?
    protected static boolean isCustomDataSent = false;
    // custom data
    protected static HashMap<String, String> customData;
    // save publisher id
    // initial value is set to -1
    private static int publisherId = -1;

    /*
        Network
     */

    public static boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    public static void setHttpsEnabled(boolean isEnabled) {
        httpsEnabled = isEnabled;
    }

    public static boolean isCustomDataReadyForSending() {
        // True only for a non-empty map not yet marked sent; no method in this class clears the
        // flag once setCustomDataAsSent has run.
        return !isCustomDataEmpty(customData) && !isCustomDataSent;
    }

    public static boolean isCustomDataSent() {
        return isCustomDataSent;
    }

    public static void setCustomDataAsSent() {
        isCustomDataSent = true;
    }

    private static boolean isCustomDataEmpty(HashMap<String, String> custom) {
        // && binds tighter than ||, so this is true for null or for a map with no entries.
        return custom != null && custom.size() == 0 || custom == null;
    }

    public static void setPublisherIdAndCustomData(int publisherId, HashMap<String, String> customData) {

        // An empty map is stored as null, so later checks only need the null case. The caller's
        // map itself is kept, not copied, and the sent flag is left unchanged.
        if (!isCustomDataEmpty(customData)) {
            NetworkSettings.customData = customData;
        } else {
            NetworkSettings.customData = null;
        }

        NetworkSettings.publisherId = publisherId;
    }

    public static HashMap<String, String> getCustomData() {
        return customData;
    }

    public static int getPublisherId() {
        return publisherId;
    }

    public static void setAdxDomain(String adxDomain) {
        NetworkSettings.adxDomain = adxDomain;
    }

    public static String getAdxDomain() {
        return adxDomain;
    }

    public static Boolean getGdpr() {
        return gdpr;
    }

    public static void setGdpr(Boolean gdpr) {
        NetworkSettings.gdpr = gdpr;
    }

    public static String getGdprConsent() {
        return gdprConsent;
    }

    public static void setGdprConsent(String gdprConsent) {
        NetworkSettings.gdprConsent = gdprConsent;
    }
}
