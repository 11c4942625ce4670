package com.ixridor.sdk.containers;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Supplies the container parameters that are passed to the mraid bridge
 */

public interface InnerParamListener {
    /**
     * Queried afresh on every SingleInnerContainer.updateParams call that reaches the mraid
     * bridge.
     */
    AdformEnum.State getState();
    AdformEnum.PlacementType getPlacementType();
    Dimen getMaxSize();
    Dimen getFullScreenSize();
    void onVisibilityReport(boolean isVisible);
}
