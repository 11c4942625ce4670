/*
 * Tests the two delay controllers on a real view set into a Robolectric activity.
 * DelayVisibilityController passes resume and pause on to a VisibilityStateController through its
 * delay, so a quick pause and resume cancel out. DelayUpdateController runs queued updates after
 * its delay unless endUpdate drops them first. idle() moves the main looper past
 * DelayUpdateController.DEFAULT_DELAY so that the delayed work gets its chance to run.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DelayControllersTest {

    /**
     * The controllers ask this listener for their view; here it always returns the activity's
     * content view, which is attached to a window.
     */
    private DelayUpdateController.Listener host;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final View view = new View(activity);
        activity.setContentView(view);
        host = () -> view;
    }

    /** A pause undone by a resume within the delay (a rotation) reports no visibility change. */
    @Test
    public void quickPauseAndResumeReportNoChange() {
        final List<Boolean> changes = new ArrayList<>();
        VisibilityStateController visibility = new VisibilityStateController(new VisibilityStateController.Listener() {
            public void onVisibilityChange(boolean visible) { changes.add(visible); }
            public void onVisibilityPercentageChange(float percent) { }
        });
        // Container visibility is set first so that the first resume can report visible as true.
        visibility.setContainerVisibility(true);
        DelayVisibilityController controller = new DelayVisibilityController(host);

        // This first resume, followed by idle, produces the single true in the list; the pause and
        // resume after it fall within one delay and add nothing.
        controller.execOnResume(visibility);
        idle();
        controller.execOnPause(visibility);
        controller.execOnResume(visibility);
        idle();

        assertEquals("[true]", changes.toString());
    }

    /** endUpdate (an expand taking the container away) drops the updates still waiting. */
    @Test
    public void endedUpdatesDoNotRun() {
        final boolean[] ran = {false};
        DelayUpdateController controller = new DelayUpdateController(host);
        controller.startUpdate(() -> ran[0] = true);
        controller.endUpdate();
        idle();
        assertFalse(ran[0]);
    }

    private static void idle() {
        // The extra 100 ms past DEFAULT_DELAY makes sure runnables posted for exactly that delay
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DelayUpdateController.DEFAULT_DELAY + 100));
    }
}
