/*
 * Checks that an MRAID resize moves an inline banner's container out of the AdInline and onto the
 * activity's root view at the requested size, and that an MRAID close puts it back. The container
 * is built by hand and handed to AdInline, not loaded from a server. The test drives AdInline's
 * mraidController directly. After each step it drains the main looper so posted layout and view
 * moves have run before the assertions.
 */
package com.ixridor.sdk.pub.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.ResizeController;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.utils.AdSize;
import com.ixridor.sdk.utils.entities.ResizeProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdInlineResizeTest {

    /** An MRAID resize moves the banner's container onto the root view at the new size; close brings it back. */
    @Test
    public void resizeMovesContainerOutAndCloseBringsItBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInline adInline = new AdInline(activity);
        adInline.setAdSize(new AdSize(320, 50));
        activity.setContentView(adInline);
        adInline.onResume();
        // Every callback is empty because the container goes straight to AdInline, so no load
        // events need handling.
        SingleInnerContainer container = new SingleInnerContainer(activity, new InnerLoaderListener() {
            public void onLoadComplete(BaseInnerContainer innerContainer) { }
            public void onParamUpdate(BaseInnerContainer innerContainer) { }
            public void onReady(BaseInnerContainer innerContainer) { }
            public void onBannerNotMraid(BaseInnerContainer innerContainer) { }
            public void onJSContentValidation(BaseInnerContainer innerContainer, boolean isValid) { }
        }, adInline);
        // Only MRAID content can ask for a resize.
        container.getWebView().setMraid(true);
        adInline.prepare(container);
        adInline.show(container, false);
        idle();

        // Asks for 300x250 at offset 0,0 with the close area at top right.
        adInline.mraidController.onMraidResize(ResizeProperties.createResizeProperties(300, 250, 0, 0, AdformEnum.ResizeCloseType.TOP_RIGHT, false));
        idle();

        // The container's parent is now the root view, not AdInline's view animator, and it is
        // laid out at the requested size.
        assertSame(adInline.getRootView(), container.getParent());
        assertEquals(300, container.getWidth());
        assertEquals(250, container.getHeight());
        assertEquals(ResizeController.KEY_RESIZED_CONTAINER, container.getTag());

        adInline.mraidController.onMraidClose();
        idle();

        // Close puts the container back inside the view animator as its shown child, so the banner
        // is inline again.
        assertSame(adInline.viewAnimator, container.getParent());
        assertSame(container, adInline.viewAnimator.getShown());
        assertNull(container.getTag());
    }

    /**
     * Advances the main looper's clock by one second and runs every task that falls due, including
     * delayed posts inside that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
