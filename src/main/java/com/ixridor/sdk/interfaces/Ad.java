/*
 * Declarations only: each setting comes in through a setter, and several have a matching getter or
 * is-query so callers can read back what was set: fallback tag id, supported sizes, additional
 * dimensions, dim overlay and the four video settings. Targeting comes in three groups (keywords,
 * key-value pairs and search words), each with its own clear method.
 */
package com.ixridor.sdk.interfaces;

import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A public ad view as apps and the Unity plugins drive it: loading, lifecycle, targeting,
 * listeners, animations and video settings.
 */
public interface Ad {

    void loadAd();

    void onResume();

    void onPause();

    void destroy();

    void setMasterTagId(int masterTagId);

    void setFallbackMasterTagId(int fallbackMasterTagId);

    int getFallbackMasterTagId();

    void setDebugMode(boolean debugMode);

    void setAdTag(String adTag);

    void setListener(AdListener listener);

    void setStateListener(AdStateListener stateListener);

    void setAdSize(AdSize adSize);

    /**
     * Varargs, so callers may pass any number of sizes, an existing array, or none.
     */
    void setSupportedSizes(AdSize... supportedSizes);

    AdSize[] getAdSupportedSizes();

    void setEnabledAdditionalDimensions(boolean enabledAdditionalDimensions);

    boolean isEnabledAdditionalDimensions();

    void setBannerAnimationType(AdformEnum.AnimationType animationType);

    /**
     * Takes the same AnimationType enum as the banner animation setter above.
     */
    void setModalPresentationStyle(AdformEnum.AnimationType modalPresentationStyle);

    void setDimOverlayEnabled(boolean dimOverlayEnabled);

    boolean isDimOverlayEnabled();

    void setKeywords(ArrayList<String> keywords);

    void clearKeywords();

    /**
     * Takes a whole map, while addKeyValue below takes a single pair.
     */
    void setKeyValues(HashMap<String, String> keyValues);

    void addKeyValue(String key, String value);

    void clearKeyValues();

    /**
     * Search words have no bulk setter, only single adds and a clear.
     */
    void addSearchWord(String key, String value);

    void clearSearchWords();

    void setVideoCloseOnComplete(boolean closeOnComplete);

    void setVideoMuteOnInit(boolean muteOnInit);

    void setVideoCloseButtonShowBehavior(VideoSettings.CloseButtonShowBehavior closeButtonShowBehavior);

    void setVideoPlayerSkinType(AdformEnum.VideoPlayerSkinType videoPlayerSkinType);

    boolean isCloseOnComplete();

    boolean isMuteOnInit();

    VideoSettings.CloseButtonShowBehavior getCloseButtonShowBehavior();

    AdformEnum.VideoPlayerSkinType getVideoPlayerSkinType();
}
