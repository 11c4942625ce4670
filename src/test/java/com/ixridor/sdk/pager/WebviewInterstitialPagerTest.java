package com.ixridor.sdk.pager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewInterstitialPagerTest {

    /** The ad's touch handler decides alone while its ad is ready; before that the pager does. */
    @Test
    public void touchHandlerDecidesOnlyWhileAdIsReady() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebviewInterstitialPager pager = new WebviewInterstitialPager(activity);
        boolean[] ready = {false};
        pager.initAdContainer(new TouchHandler() {
            @Override
            public boolean handleTouch(MotionEvent ev) {
                return true;
            }

            @Override
            public boolean isAdReady() {
                return ready[0];
            }
        });
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);

        assertFalse(pager.onInterceptTouchEvent(down));
        ready[0] = true;
        assertTrue(pager.onInterceptTouchEvent(down));
    }
}
