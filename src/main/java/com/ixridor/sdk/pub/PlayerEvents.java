package com.ixridor.sdk.pub;

/**
 * Playback events an external content player (ContentPlayback) reports to VideoPlayer.
 */
public interface PlayerEvents {

    /**
     * Content playback has started.
     */
    void onPlayStart();

    /**
     * Content playback has played to its end.
     */
    void onVideoPlaybackCompleted();
}
