package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.pub.views.AdInline;

/**
 * Told when an inline ad opens full screen, closes again, or changes visibility.
 */
public interface AdStateListener {

    void onAdVisibilityChange(AdInline adInline, boolean isVisible);

    void onAdOpen(AdInline adInline);

    void onAdClose(AdInline adInline);
}
