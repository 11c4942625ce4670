/*
 * Supplies the drawable resource ids for the default overlay's icons, one fixed id per play,
 * pause, repeat, audio and fullscreen state.
 */
package com.ixridor.sdk.components;

import com.ixridor.adform_advertising_sdk.R;

public class OverlayDrawableDefault implements OverlayDrawableLocator {
    @Override
    public int pauseDrawableId() {
        return R.drawable.ic_pause_circle;
    }

    @Override
    public int playDrawableId() {
        return R.drawable.ic_play_circle;
    }

    @Override
    public int audioOnDrawableId() {
        return R.drawable.ic_audio_on_circle;
    }

    @Override
    public int audioOffDrawableId() {
        return R.drawable.ic_audio_off_circle;
    }

    @Override
    public int fullscreenOnDrawableId() {
        // Shown by the overlay while fullscreen is disabled.
        return R.drawable.ic_fullscreen_on_circle;
    }

    @Override
    public int fullscreenOffDrawableId() {
        // Shown while fullscreen is enabled.
        return R.drawable.ic_fullscreen_off_circle;
    }

    @Override
    public int repeatDrawableId() {
        return R.drawable.ic_repeat_circle;
    }
}
