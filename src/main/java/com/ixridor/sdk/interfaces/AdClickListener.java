package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.pub.views.AdInline;

/**
 * Told when the user clicks an inline ad and when that click leaves the application.
 */
public interface AdClickListener {

    void onAdClick(AdInline adInline);

    void onAdLeftApplication(AdInline adInline);
}
