/*
 * Supplies the drawable resource ids for the minimal overlay's icons, with one fixed id per play,
 * pause, repeat, audio and fullscreen state.
 */
package com.ixridor.sdk.components;

import com.ixridor.adform_advertising_sdk.R;

public class OverlayDrawableMinimal implements OverlayDrawableLocator {
    @Override
    public int pauseDrawableId() {
        return R.drawable.min_pause_circle;
    }

    @Override
    public int playDrawableId() {
        return R.drawable.min_play_circle;
    }

    @Override
    public int audioOnDrawableId() {
        return R.drawable.min_audio_on_circle;
    }

    @Override
    public int audioOffDrawableId() {
        return R.drawable.min_audio_off_circle;
    }

    @Override
    public int fullscreenOnDrawableId() {
        // Used by the overlay while fullscreen is disabled.
        return R.drawable.min_fullscreen_on_circle;
    }

    @Override
    public int fullscreenOffDrawableId() {
        // Used while fullscreen is enabled.
        return R.drawable.min_fullscreen_off_circle;
    }

    @Override
    public int repeatDrawableId() {
        return R.drawable.min_repeat_circle;
    }
}
