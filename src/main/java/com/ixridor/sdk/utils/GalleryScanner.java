package com.ixridor.sdk.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Makes a stored picture show up in the gallery by having the media scanner add it.
 */
public class GalleryScanner {

    public static GalleryScanner newInstance() {
        return new GalleryScanner();
    }

    public void scanFile(Context context, String filePath) {
        if (context == null || filePath == null) return;
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }
}
