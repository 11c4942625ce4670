package com.ixridor.sdk.animators;

import android.content.Context;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Brings the full-screen content of the interstitial activity in and out; the expand height is the
 * screen's usable size, so SLIDE moves the content in from the bottom edge of the screen.
 */
public class InterstitialAnimator extends BaseAnimator {

    public InterstitialAnimator(Context context, AdformEnum.AnimationType animationType, Dimen maxSize, Listener listener) {
        super(context, animationType, maxSize, listener);
    }

    /**
     * Called after a rotation with the new usable screen size.
     */
    public void setExpandHeight(Dimen maxSize) {
        this.expandHeight = maxSize;
    }
}
