package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.network.mraid.properties.MraidDeviceIdProperty;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.AdformEnum;

/**
 * Supplies the values used to build an ad request: user agent, locale, device id, placement type,
 * SDK version, ad size and master tag id.
 */
public interface AdRequestParamsListener {

    /**
     * Returns user agent
     * @return user agent
     */
    String getUserAgent();
    /**
     * Returns device locale
     * @return locale
     */
    String getLocale();

    /**
     * Returns device id
     * @return DeviceId
     */
    MraidDeviceIdProperty getDeviceId();

    /**
     * Returns default PlacementType
     * @return default PlacementType
     */
    AdformEnum.PlacementType getDefaultPlacementType();

    /**
     * Returns SDK version
     * @return sdk version
     */
    String getVersion();

    /**
     * Returns dimensions of AdView
     * @return dimensions
     */
    Dimen getAdDimension();

    /**
     * Return id of current ad
     * @return ad id
     */
    int getMasterTagId();


}
