package com.ixridor.sdk.controllers;

import android.content.Context;
import android.os.Build;

import com.ixridor.sdk.entities.vast.VASTMediaFiles;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Pick media file for video playing.
 */
public class VASTMediaPicker {

    private Context context;

    /**
     * Init with some input data
     *
     * @param context Application Context
     */
    public VASTMediaPicker(Context context) {
        this.context = context;
    }

    /**
     * Find best video url which described in xml
     *
     * @param screenSize screen size
     * @param mediaFiles filteredMediaFiles from xml
     * @return picked {@link VASTMediaFiles.VASTMediaFile}, null otherwise
     */
    public VASTMediaFiles.VASTMediaFile pickWithBestPick(Dimen screenSize, VASTMediaFiles mediaFiles) {
        if (mediaFiles == null) return null;
        // An empty list or a missing screen size yields null rather than a guess.
        if (mediaFiles.getMediaFiles().size() == 0) return null;
        if (screenSize == null) return null;

        // Filtering works on a copy, so the parsed list is never modified.
        ArrayList<VASTMediaFiles.VASTMediaFile> vastMediaFiles = new ArrayList<>(mediaFiles.getMediaFiles());
        vastMediaFiles = filterBySupportFormat(vastMediaFiles);

        // If no file has a supported format, the list is empty and both pickers return null.
        return pickMediaFileByNetwork(screenSize, vastMediaFiles);
    }


    /**
     * Picks the file best fitting the screen size when connected to wifi,
     * otherwise picks the file with the smallest dimensions.
     *
     * @param screenSize screen size
     * @param mediaFiles generic array list where to find output file
     * @return picked {@link VASTMediaFiles.VASTMediaFile}, null otherwise
     */
    VASTMediaFiles.VASTMediaFile pickMediaFileByNetwork(Dimen screenSize, ArrayList<VASTMediaFiles.VASTMediaFile> mediaFiles) {
        // Only Wi-Fi uses the screen fit. Every other status, including unknown, takes the
        // smallest file.
        if (getNetworkStatus() == NetworkUtils.NetworkStatus.ReachableViaWiFiNetwork) {
            return pickMediaFileFittestScreen(screenSize, mediaFiles);
        } else {
            return pickMediaFileWithSmallestDimen(mediaFiles);
        }
    }

    /**
     * Retrieve network status.
     *
     * @return network status
     */
    NetworkUtils.NetworkStatus getNetworkStatus() {
        return NetworkUtils.getInstance(context).getCurrentNetworkStatus();
    }

    /**
     * Filter by containing VASTMediaFile by supported VideoFormat
     *
     * @param mediaFiles unfiltered mediaFiles
     * @return filtered
     */
    ArrayList<VASTMediaFiles.VASTMediaFile> filterBySupportFormat(ArrayList<VASTMediaFiles.VASTMediaFile> mediaFiles) {
        ArrayList<VASTMediaFiles.VASTMediaFile> filterMediaFiles = new ArrayList<>();
        for (VASTMediaFiles.VASTMediaFile mediaFile : mediaFiles) {
            if (isFormatValid(mediaFile.getType())) {
                filterMediaFiles.add(mediaFile);
            }
        }
        return filterMediaFiles;
    }


    /**
     * Return pick media file with smallest dimensions.
     *
     * @param mediaFiles VASTMediaFile list
     * @return picked {@link VASTMediaFiles.VASTMediaFile}, null otherwise
     */
    VASTMediaFiles.VASTMediaFile pickMediaFileWithSmallestDimen(ArrayList<VASTMediaFiles.VASTMediaFile> mediaFiles) {
        VASTMediaFiles.VASTMediaFile smallest = null;
        float currentSquare = Float.MAX_VALUE;
        for (VASTMediaFiles.VASTMediaFile mediaFile : mediaFiles) {
            // Compares by area; for example, 640x360 = 230400 beats 1280x720 = 921600. The strict
            // < keeps the first file when areas tie.
            float mediaFileSquare = mediaFile.getWidth() * mediaFile.getHeight();
            if (mediaFileSquare < currentSquare) {
                currentSquare = mediaFileSquare;
                smallest = mediaFile;
            }
        }
        return smallest;
    }


    /**
     * Return MediaFile which is the most suit to the screen.
     *
     * @param screenSize screen size
     * @param mediaFiles VASTMediaFile list
     * @return picked {@link VASTMediaFiles.VASTMediaFile}, null otherwise
     */
    VASTMediaFiles.VASTMediaFile pickMediaFileFittestScreen(Dimen screenSize, ArrayList<VASTMediaFiles.VASTMediaFile> mediaFiles) {
        if (screenSize == null) return null;
        VASTMediaFiles.VASTMediaFile best = null;
        float deviation = Float.MAX_VALUE;
        for (VASTMediaFiles.VASTMediaFile mediaFile : mediaFiles) {
            Dimen mediaFileDimen = new Dimen(mediaFile.getWidth(), mediaFile.getHeight());
            float meanDeviantion = meanDeviationBetweenSizes(screenSize, mediaFileDimen);
            // Strict <, so the earliest file wins among equal deviations.
            if (meanDeviantion < deviation) {
                deviation = meanDeviantion;
                best = mediaFile;
            }
        }
        return best;
    }

    /**
     * Format supports list
     */
    private ArrayList<SupportVideoFormat> supportVideoFormat = new ArrayList<SupportVideoFormat>() {
        {
            // The number is the minimum SDK level. Entries without one have minVersion 0 and pass
            // on any level.
            add(new SupportVideoFormat(10, "video/x-vnd.on2.vp8"));
            add(new SupportVideoFormat(19, "video/x-vnd.on2.vp9"));
            add(new SupportVideoFormat("video/avc"));
            add(new SupportVideoFormat(21, "video/hevc"));
            add(new SupportVideoFormat("video/mp4v-es"));
            add(new SupportVideoFormat("video/3gpp"));
            add(new SupportVideoFormat("video/mpeg2"));
            add(new SupportVideoFormat("video/raw"));
            add(new SupportVideoFormat("video/mp4"));
            add(new SupportVideoFormat(14, "video/webm"));
        }
    };

    /**
     * Check if media file format is supported.
     *
     * @param format type of media file
     * @return if supported return true otherwise false
     */
    boolean isFormatValid(String format) {
        if (format == null) return false;
        for (SupportVideoFormat videoFormat : supportVideoFormat) {
            // Requires an exact, case-sensitive mime match, so "video/MP4" is rejected.
            if (videoFormat.mimeType.equals(format)) {
                if (videoFormat.minVersion <= getVersion()) {
                    return true;
                }
            } else {
                continue;
            }
        }
        return false;
    }

    float meanDeviationBetweenSizes(Dimen dimen1, Dimen dimen2) {
        float heightDeviation = Math.abs(dimen1.height - dimen2.height);
        float widthDeviation = Math.abs(dimen1.width - dimen2.width);
        // Screen 1080x1920 vs file 1280x720 gives (|1920-720| + |1080-1280|) / 2 = (1200 + 200) /
        // 2 = 700. Orientation is not normalized.
        return (heightDeviation + widthDeviation) / 2;
    }

    int getVersion() {
        return Build.VERSION.SDK_INT;
    }



    /**
     * Inner video formats.
     */
    public class SupportVideoFormat {
        int minVersion;
        String mimeType;

        public SupportVideoFormat(String mime) {
            this.mimeType = mime;
        }

        public SupportVideoFormat(int version, String mime) {
            this.minVersion = version;
            this.mimeType = mime;
        }

    }
}
