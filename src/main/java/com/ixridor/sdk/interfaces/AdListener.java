package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.pub.views.AdInline;

/**
 * Told when an inline ad's content has loaded or failed to load.
 */
public interface AdListener {

    void onAdLoadSuccess(AdInline adInline);

    void onAdLoadFail(AdInline adInline, String error);
}
