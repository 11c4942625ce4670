package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.containers.BaseInnerContainer;

/**
 * Follows an inner container's content from load to readiness.
 */
public interface InnerLoaderListener {

    void onLoadComplete(BaseInnerContainer innerContainer);

    void onParamUpdate(BaseInnerContainer innerContainer);

    void onReady(BaseInnerContainer innerContainer);

    void onBannerNotMraid(BaseInnerContainer innerContainer);

    /**
     * @param isValid whether the content's JavaScript passed validation
     */
    void onJSContentValidation(BaseInnerContainer innerContainer, boolean isValid);
}
