package com.ixridor.sdk.animators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAnimatorTest {

    /** A refresh slides the new container in; when the swap ends only it is left, the old one removed. */
    @Test
    public void swapEndsWithNewContainerShownAndOldRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        BannerAnimator animator = new BannerAnimator(activity, AdformEnum.AnimationType.SLIDE, new Dimen(320, 50), new BaseAnimator.Listener() {
            public void onShowStart(View currentView, View scrapView) { events.add("showStart " + currentView.getTag() + " " + (scrapView == null ? null : scrapView.getTag())); }
            public void onShowEnd(View currentView, View scrapView) { events.add("showEnd " + currentView.getTag() + " " + (scrapView == null ? null : scrapView.getTag())); }
            public void onHideStart(View currentView, View scrapView) { }
            public void onHideEnd(View currentView, View scrapView) { }
            public void alreadyHasParent(View view) { }
        });
        activity.setContentView(animator);
        Inner oldContainer = new Inner(activity, "old");
        Inner newContainer = new Inner(activity, "new");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(320, 50);

        animator.show(oldContainer, params, false);
        animator.show(newContainer, params, true);
        assertTrue(animator.isAnimating());
        assertEquals(2, animator.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseAnimator.ANIMATION_DURATION + 100));

        assertFalse(animator.isAnimating());
        assertSame(newContainer, animator.getShown());
        assertEquals(1, animator.getChildCount());
        assertNull(oldContainer.getParent());
        assertEquals(0f, newContainer.getTranslationY(), 0f);
        assertEquals("[showStart old null, showEnd old null, showStart new old, showEnd new old]", events.toString());
    }

    static class Inner extends BaseInnerContainer {
        Inner(Context context, String tag) {
            super(context);
            setTag(tag);
        }

        @Override
        protected void initView() {
        }

        @Override
        public void updateParams(int... flags) {
        }
    }
}
