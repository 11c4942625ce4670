package com.ixridor.sdk.animators;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dimming shade behind the content of an ad activity: show() fades it in, hide() fades it out.
 */
public class FadeAnimator extends View {

    private static final int SHADE_COLOR = Color.argb(153, 0, 0, 0);

    private ObjectAnimator fade;

    public FadeAnimator(Context context) {
        super(context);
        setBackgroundColor(SHADE_COLOR);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts clear until show().
        setAlpha(0f);
    }

    public void show(boolean animated) {
        fadeTo(1f, animated);
    }

    public void hide(boolean animated) {
        fadeTo(0f, animated);
    }

    /**
     * A fade still running when the screen turns jumps to its end, so the shade is settled before
     * the new layout.
     */
    public void onRotate() {
        if (fade != null) {
            fade.end();
            fade = null;
        }
    }

    private void fadeTo(float alpha, boolean animated) {
        if (fade != null) {
            fade.cancel();
            fade = null;
        }
        if (!animated) {
            setAlpha(alpha);
            return;
        }
        fade = ObjectAnimator.ofFloat(this, View.ALPHA, alpha);
        fade.setDuration(BaseAnimator.ANIMATION_DURATION);
        fade.start();
    }
}
