/*
 * Holds the placement settings that make up an ad request body (master tag id, placement type, ad
 * size), and caches the device's WebView user-agent string in a static field shared by all
 * instances. The constructor fills that cache. As a result, the no-argument getter, which
 * ContractNetworkTask reads when signing requests, has a value once any instance has been built
 * with a non-null context. getRequestPropertyBuilder turns the settings and the device locale into
 * a property builder with quoted keys, and getUrlProperties builds the URL part of the request.
 */
package com.ixridor.sdk.helpers;

import android.content.Context;
import android.webkit.WebView;

import com.ixridor.sdk.builders.RequestPropertyBuilder2;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.mraid.properties.MraidRandomNumberProperty;
import com.ixridor.sdk.utils.AdSize;

import java.io.Serializable;

public class ContractProperties implements Serializable{
    private static final String API_VERSION = "1.0";
    /**
     * Shared by every instance; it stays null until getUserAgent(Context) first runs with a
     * non-null context.
     */
    private static String userAgent = null;

    private int masterTagId;
    private AdformEnum.PlacementType placementType;
    private AdSize adSize;

    public void setMasterTagId(int masterTagId) {
        this.masterTagId = masterTagId;
    }

    public void setPlacementType(AdformEnum.PlacementType placementType) {
        this.placementType = placementType;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public ContractProperties(Context context) {
        // -1 and UNKNOWN stand for "not yet set"; adSize stays null until setAdSize is called.
        masterTagId = -1;
        placementType = AdformEnum.PlacementType.UNKNOWN;
        getUserAgent(context);
    }

    public RequestPropertyBuilder2 getRequestPropertyBuilder(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Error getting request params. No context is provided.");
        }
        // The context check above is needed because this chain reads its locale. The locale string
        // has underscores turned into hyphens, so en_US is sent as en-US.
        return RequestPropertyBuilder2.init()
                .setUseQuotesOnKey(true)
                .addMasterTag(masterTagId)
                .addSize(placementType, adSize)
                .addProperty("version", API_VERSION)
                .addProperty("accepted_languages", context.getResources().getConfiguration().locale.toString().replaceAll("_", "-"))
                .addProperty("type", AdformEnum.PlacementType.getPlacementString(placementType))
                .addCustomParamsAndPublisherId()
                ;
    }

    public RequestPropertyBuilder2 getUrlProperties() throws IllegalArgumentException {
        // A GET-type builder whose only property is a random number created anew on each call.
        return RequestPropertyBuilder2.init(RequestPropertyBuilder2.Type.GET)
                .addProperty(MraidRandomNumberProperty.createWithRandomNumber());

    }

    /**
     * Returns the cached value without creating a WebView, so it returns null until some call with
     * a context has filled the cache.
     */
    public static String getUserAgent() {
        return userAgent;
    }

    public static String getUserAgent(Context ctx) {
        if (ctx == null) {
            return null;
        }
        // A WebView is built only on the first successful call, read for its default user-agent
        // string and destroyed at once; later calls reuse the cached string.
        if (userAgent == null) {
            WebView mockWebView = new WebView(ctx);
            userAgent = mockWebView.getSettings().getUserAgentString();
            mockWebView.destroy();
        }
        return userAgent;
    }

}
