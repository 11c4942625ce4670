package com.ixridor.sdk.pub;

/**
 * The app's own content video player, driven by VideoPlayer (built with VideoPlayer.ExternalBuilder)
 * around its ads: VideoPlayer pauses it while an ad shows, plays it again afterwards, reads its
 * position for mid-roll timing and keeps its fullscreen mode in step with the ad player's.
 */
public interface ContentPlayback {

    /**
     * @return current playback position in ms; 0 or less while unknown
     */
    long getCurrentTimePosition();

    /**
     * @return content duration in ms; 0 or less while unknown
     */
    long getContentDuration();

    void playContent();

    void pauseContent();

    boolean isFullscreen();

    void setFullscreen(boolean fullscreen);
}
