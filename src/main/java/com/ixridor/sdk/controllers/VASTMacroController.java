package com.ixridor.sdk.controllers;

import android.net.Uri;

/**
 * Fills the VAST macros of a tracking URL: [ERRORCODE] with the error code given, and
 * [CONTENTPLAYHEAD], [CACHEBUSTING] and [ASSETURI] with what the {@link MacroReplacement} supplies.
 * Values go in URL-encoded; a macro whose value is null is left in the URL as it is.
 */
public class VASTMacroController {

    private static final String MACRO_ERROR_CODE = "[ERRORCODE]";
    private static final String MACRO_CONTENT_PLAYHEAD = "[CONTENTPLAYHEAD]";
    private static final String MACRO_CACHE_BUSTING = "[CACHEBUSTING]";
    private static final String MACRO_ASSET_URI = "[ASSETURI]";

    /**
     * Supplies the values of the macros other than the error code; null for one that is not known.
     */
    public interface MacroReplacement {
        String contentReplace();

        String cacheReplace();

        String assetReplace();
    }

    private final MacroReplacement macroReplacement;

    public VASTMacroController(MacroReplacement macroReplacement) {
        this.macroReplacement = macroReplacement;
    }

    public String findMacroAndReplace(String url, String errorCode) {
        if (url == null) return null;
        url = replace(url, MACRO_ERROR_CODE, errorCode);
        if (macroReplacement != null) {
            url = replace(url, MACRO_CONTENT_PLAYHEAD, macroReplacement.contentReplace());
            url = replace(url, MACRO_CACHE_BUSTING, macroReplacement.cacheReplace());
            url = replace(url, MACRO_ASSET_URI, macroReplacement.assetReplace());
        }
        return url;
    }

    private static String replace(String url, String macro, String value) {
        if (value == null) return url;
        return url.replace(macro, Uri.encode(value));
    }
}
