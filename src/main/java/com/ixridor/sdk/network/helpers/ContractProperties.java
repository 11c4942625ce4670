package com.ixridor.sdk.network.helpers;

import android.content.Context;
import android.webkit.WebView;

import com.ixridor.sdk.network.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.mraid.properties.MraidRandomNumberProperty;
import com.ixridor.sdk.utils.AdSize;

import java.io.Serializable;
import java.util.HashMap;

/*
Parameters collected to fill out Contract section of json. This section also needs to be filled in
oder to make a request understood to adform server
 */
public class ContractProperties implements Serializable{
    private static final String API_VERSION = "1.0";
    /**
     * Filled by the first getUserAgent(Context) call with a non-null context and shared by all
     * instances. It stays null until then.
     */
    private static String userAgent;

    private AdSize adSize;

    /**
     * -1 means no master tag has been set. Both ids go to the builder as they are.
     */
    private int masterTagId = -1;
    private int fallbackMasterTagId = -1;

    private AdSize[] supportedAdSizes;
    private boolean enableAdditionalDimensions;
    private boolean fallback;

    private AdformEnum.PlacementType placementType = AdformEnum.PlacementType.UNKNOWN;
    
    private double price;
    private HashMap<String, String> customData;

    /*
    Constructor to get user agent once
     */
    public ContractProperties(Context context){
        // The return value is dropped. The call only fills the static user agent cache, so a
        // WebView is created here on the first construction.
        getUserAgent(context);

    }

    public void setMasterTagId(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public void setPlacementType(AdformEnum.PlacementType placementType) {
        this.placementType = placementType;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setFallbackMasterTagId(int fallbackMasterTagId) {
        this.fallbackMasterTagId = fallbackMasterTagId;
    }

    /**
     * Creates RequestPropertyBuilder from instances set parameters
     * @param context needed to get locale in device
     * @return props builder
     * @throws IllegalArgumentException thrown if some property set does not pass check
     */
    public RequestPropertyBuilder2 getRequestPropertyBuilder(Context context) throws IllegalArgumentException {
        // Fails before any builder is created, because the locale below is read from this context.
        if(context == null){
            throw new IllegalArgumentException("Error getting request params. No context is provided.");
        }
        // The locale is rewritten with dashes, so "en_US" is sent as "en-US".
        return RequestPropertyBuilder2.init()
                .setUseQuotesOnKey(true)
                .addMasterTag(masterTagId, fallbackMasterTagId, fallback)
                .addSizes(placementType, adSize, supportedAdSizes, enableAdditionalDimensions)
                .addPrice(price)
                .addCustomData(customData)
                .addProperty("version", API_VERSION)
                .addProperty("accepted_languages", context.getResources().getConfiguration().locale.toString().replaceAll("_", "-"))
                .addProperty("type", AdformEnum.PlacementType.getPlacementString(placementType))
                .addCustomParamsAndPublisherId();
    }
    /**
     * A new builder is created on each call. It holds only a newly generated random number
     * property.
     */
    public RequestPropertyBuilder2 getUrlProperties() throws IllegalArgumentException {
        RequestPropertyBuilder2 builder = RequestPropertyBuilder2.init(RequestPropertyBuilder2.Type.GET);
        builder.addProperty(MraidRandomNumberProperty.createWithRandomNumber());
        return builder;
    }

    /**
     * Get user agent string
     * @return returns user agent string if get function was called before
     */
    public static String getUserAgent(){
        // Returns null until getUserAgent(Context) has run with a non-null context.
        return userAgent;
    }

    /**
     * Get user agent string
     * @param context used to create mock webview to collect user agent
     * @return user agent string, or null if no context is provided
     */
    public static String getUserAgent(Context context){
        if(context == null){
            return null;
        }
        // Only the first successful call creates a WebView. Later calls return the cached string,
        // whatever context they pass.
        if(userAgent == null) {
            WebView mockWebView = new WebView(context);
            userAgent = mockWebView.getSettings().getUserAgentString();
            // Only the string is kept, so the WebView is destroyed right after reading its
            // settings.
            mockWebView.destroy();
        }
        return userAgent;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public void setSupportedAdSizes(AdSize[] supportedAdSizes) {
        this.supportedAdSizes = supportedAdSizes;
    }

    public AdSize[] getSupportedAdSizes() {
        return this.supportedAdSizes;
    }

    public void setEnableAdditionalDimensions(boolean enableAdditionalDimensions) {
        this.enableAdditionalDimensions = enableAdditionalDimensions;
    }

    public boolean getEnableAdditionalDimensions() {
        return this.enableAdditionalDimensions;
    }
}
