/*
 * Declares the operations a Unity host can call on an ad plugin: sizing, targeting, presentation,
 * video options, listeners and lifecycle. Enum-like settings travel as int codes; BaseUnityPlugin
 * converts them with parse methods in its setters and back with getValue in its getters.
 */
package com.ixridor.sdk.unity;

import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.utils.AdSize;

import java.util.ArrayList;
import java.util.HashMap;

public interface UnityAd {

    /**
     * When isSmart is true, BaseUnityPlugin ignores width and height and applies a SmartAdSize.
     */
    void setAdSize(int width, int height, boolean isSmart);

    void setAdditionalDimensionsEnabled(boolean enabled);

    boolean isAdditionalDimensionsEnabled();

    ArrayList<AdSize> getSupportedDimensions();

    void setSupportedDimensions(ArrayList<AdSize> adSizes);

    void setDebug(boolean debugEnabled);

    void setAdTag(String adTag);

    void setAdTransitionStyle(int type);

    void setModalPresentationStyle(int type);

    void setKeyValues(HashMap<String, String> keyValues);

    void setKeywords(ArrayList<String> keywords);

    void setFallbackMasterTag(int fallBackMasterTag);

    int getFallbackMasterTag();

    /**
     * BaseUnityPlugin forwards these three calls to the ad's onResume, onPause and destroy through
     * LifeCycleRunnable.
     */
    void onResume();

    void onPause();

    void onDestroy();

    void setListener(AdListener adListener);

    void setStateListener(AdStateListener adStateListener);

    void setVideoCloseOnComplete(boolean closeOnComplete);

    void setVideoMuteOnInit(boolean muteOnInit);

    void setVideoCloseButtonShowBehavior(int behavior);

    void setVideoPlayerSkinType(int skinType);

    boolean getVideoCloseOnComplete();

    boolean getVideoMuteOnInit();

    int getVideoCloseButtonShowBehavior();

    int getVideoPlayerSkinType();

    void setDimOverlayEnabled(boolean dimOverlayEnabled);
}
