/*
 * Tests VASTMediaPicker.pickWithBestPick for a 1080x1920 screen while the active network type
 * changes. The network type is set through Robolectric's shadow of ConnectivityManager, and the
 * picker reads it from the application context.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixridor.sdk.entities.vast.VASTMediaFiles;
import com.ixridor.sdk.network.entities.Dimen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VASTMediaPickerTest {

    /**
     * Wraps the given files, in the order given, in a VASTMediaFiles; passing no files gives an
     * empty list.
     */
    static VASTMediaFiles files(VASTMediaFiles.VASTMediaFile... files) {
        VASTMediaFiles mediaFiles = new VASTMediaFiles();
        mediaFiles.setMediaFiles(new ArrayList<>(Arrays.asList(files)));
        return mediaFiles;
    }

    /**
     * Makes a connected network of the given ConnectivityManager type the active one.
     */
    static void network(int type) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Unsupported formats are dropped; on Wi-Fi the file nearest the screen wins, elsewhere the smallest. */
    @Test
    public void picksByFormatNetworkAndSize() {
        VASTMediaFiles.VASTMediaFile flv = new VASTMediaFiles.VASTMediaFile("progressive", "video/x-flv", 1080, 1920);
        VASTMediaFiles.VASTMediaFile small = new VASTMediaFiles.VASTMediaFile("progressive", "video/mp4", 640, 360);
        VASTMediaFiles.VASTMediaFile medium = new VASTMediaFiles.VASTMediaFile("progressive", "video/mp4", 1280, 720);
        VASTMediaFiles.VASTMediaFile large = new VASTMediaFiles.VASTMediaFile("progressive", "video/webm", 1920, 1080);
        // The flv file carries exactly the screen's numbers, so on Wi-Fi only the format filter
        // keeps it from being chosen.
        VASTMediaFiles mediaFiles = files(flv, large, medium, small);
        VASTMediaPicker picker = new VASTMediaPicker(RuntimeEnvironment.getApplication());
        Dimen screen = new Dimen(1080, 1920);

        network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi picks medium, while the mobile network picks small.
        assertEquals(medium, picker.pickWithBestPick(screen, mediaFiles));
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(small, picker.pickWithBestPick(screen, mediaFiles));
        // When the only file has an unsupported format, the result is null rather than a fallback
        // file.
        assertNull(picker.pickWithBestPick(screen, files(flv)));
    }
}
