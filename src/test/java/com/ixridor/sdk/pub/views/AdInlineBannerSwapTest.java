/*
 * Exercises AdInline's prepare and show directly with two empty containers, without any ad server.
 * The first show is not animated. After a 1 s clock run, the second, animated show keeps both
 * containers in viewAnimator while it runs, and once the animation time has passed only the new
 * one remains.
 */
package com.ixridor.sdk.pub.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.utils.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdInlineBannerSwapTest {

    /** A refresh slides the new container in; when the swap ends only it is shown, the old one removed. */
    @Test
    public void swapEndsWithNewContainerShownAndOldRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInline adInline = new AdInline(activity);
        adInline.setAdSize(new AdSize(320, 50));
        activity.setContentView(adInline);
        adInline.onResume();
        Inner oldContainer = new Inner(activity);
        Inner newContainer = new Inner(activity);
        adInline.prepare(oldContainer);
        adInline.show(oldContainer, false);
        // Laid out and found on screen, so the next show is animated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        adInline.prepare(newContainer);
        adInline.show(newContainer, true);
        assertTrue(adInline.viewAnimator.isAnimating());
        // While the animation runs, the old container is still a child of viewAnimator.
        assertSame(adInline.viewAnimator, oldContainer.getParent());

        // Runs 100 ms past ANIMATION_DURATION so the animation's end has been handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseAnimator.ANIMATION_DURATION + 100));

        assertFalse(adInline.viewAnimator.isAnimating());
        assertSame(newContainer, adInline.viewAnimator.getShown());
        assertEquals(1, adInline.viewAnimator.getChildCount());
        assertNull(oldContainer.getParent());
    }

    /**
     * A BaseInnerContainer with no view and no params handling, so that only the swap itself is
     * exercised.
     */
    static class Inner extends BaseInnerContainer {
        Inner(Context context) {
            super(context);
        }

        @Override
        protected void initView() {
        }

        @Override
        public void updateParams(int... flags) {
        }
    }
}
