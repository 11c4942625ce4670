package com.ixridor.sdk.interfaces;

import android.content.Intent;

import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.utils.entities.ResizeProperties;

/**
 * MRAID commands as the ad page calls them.
 */
public interface MraidListener {

    void onMraidOpen(String url);

    void onMraidClose();

    void onMraidSetOrientation(boolean allowOrientationChange, AdformEnum.ForcedOrientation forcedOrientation);

    void onMraidUseCustomClose(boolean shouldUseCustomClose);

    void onMraidExpand(String url, ExpandProperties properties);

    void onMraidResize(ResizeProperties properties) throws AdParameterException;

    void onMraidPhonelUrl(String url);

    void onMraidCalendarEvent(Intent calendarIntent);

    void onMraidSavePicture(String url);

    void onMraidPlayVideo(String url);

    /**
     * @return path of the saved screenshot file, or null when none was saved
     */
    String onMraidGetScreenshot();
}
