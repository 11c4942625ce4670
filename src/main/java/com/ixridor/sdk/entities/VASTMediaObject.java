/*
 * Wraps one VAST media item around its URL, taken directly or from a media file's text, and
 * carries optional linear, skip-tracking, sequence and duration data set later through setters.
 * getClickThrough walks the linear's video clicks down to the click-through text, and getSkipUrl
 * returns the skip event's text only when isSkipEnabled accepts it.
 */
package com.ixridor.sdk.entities;

import android.text.TextUtils;

import com.ixridor.sdk.entities.vast.VASTCustomTracking;
import com.ixridor.sdk.entities.vast.VASTLinear;
import com.ixridor.sdk.entities.vast.VASTMediaFiles;

import java.io.Serializable;

public class VASTMediaObject implements Serializable, Comparable<VASTMediaObject> {

    String url;
    VASTMediaFiles.VASTMediaFile mediaFile;
    VASTLinear linear;
    VASTCustomTracking.VASTTracking skipEvent;
    int sequence;
    long durationInMillis;

    public VASTMediaObject(String url) throws IllegalArgumentException {
        if (url == null)
            throw new IllegalArgumentException("No url was provided!");
        this.url = url;
    }

    /**
     * The URL is the media file's text, so a file with null text is rejected here rather than
     * later.
     */
    public VASTMediaObject(VASTMediaFiles.VASTMediaFile mediaFile) throws IllegalArgumentException {
        if (mediaFile == null)
            throw new IllegalArgumentException("Media file cannot be null!");
        if (mediaFile.getText() == null)
            throw new IllegalArgumentException("Media file does not contain a valid url!");
        this.mediaFile = mediaFile;
        this.url = mediaFile.getText();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public VASTMediaFiles.VASTMediaFile getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(VASTMediaFiles.VASTMediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public VASTLinear getLinear() {
        return linear;
    }

    public void setLinear(VASTLinear linear) {
        this.linear = linear;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSkipEvent(VASTCustomTracking.VASTTracking skipEvent) {
        this.skipEvent = skipEvent;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public void setDurationInMillis(long durationInMillis) {
        this.durationInMillis = durationInMillis;
    }

    /**
     * Each link of linear, video clicks and click-through may be missing; any missing link returns
     * null instead of throwing.
     */
    public String getClickThrough() {
        if (linear == null)
            return null;
        if (linear.getVideoClicks() == null)
            return null;
        if (linear.getVideoClicks().getClickThrough() == null)
            return null;
        return linear.getVideoClicks().getClickThrough().getText();
    }

    /**
     * Enabled only when a skip event is set, both its text and event name are non-empty, and the
     * event name contains "skip" case-sensitively; an event "skip" with text set passes, while
     * "Skip" fails.
     */
    public boolean isSkipEnabled() {
        if (skipEvent == null)
            return false;
        if (TextUtils.isEmpty(skipEvent.getText()))
            return false;
        if (TextUtils.isEmpty(skipEvent.getEvent()))
            return false;
        if (!skipEvent.getEvent().contains("skip"))
            return false;
        return true;
    }

    public String getSkipUrl() {
        if (!isSkipEnabled())
            return null;
        return skipEvent.getText();
    }

    @Override
    public int compareTo(VASTMediaObject another) {
        // Every pair compares equal, so a stable sort such as Collections.sort keeps the input
        // order.
        return 0;
    }
}
