/*
 * Tests the pager that places an interstitial ad between an app's pages. The first test wires a
 * six-page pager to a DisplayController and loads an ad from the stub server. It finishes the ad
 * page's load by hand, counts page changes until the ad is ready, and then drives the controller's
 * state changes through show and hide. The app listener records every callback in a shared events
 * list, so the order of load, show and hide can be checked. The second test checks that the pager
 * gives its touch decision to the ad's handler only while the handler reports the ad ready.
 */
package com.ixridor.sdk.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.ixridor.sdk.pub.views.AdInlineDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixridor.sdk.animators.BaseAnimator;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.pub.views.AdInlineDriver;
import com.ixridor.sdk.stubs.AdServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebviewInterstitialPagerTest {

    /**
     * The listener's callbacks in the order they fired; the assertions compare the whole list, so
     * any extra or reordered callback fails them.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The app's pager with a DisplayController: the interstitial loaded from the ad server is ready
     * after the set number of page changes, is shown as the pager's page, and a swipe hides it.
     */
    @Test
    public void adPageShowsAfterPageChangesAndSwipeHidesIt() throws Exception {
        AdServerStub server = AdServerStub.start().useForSdk();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout root = new FrameLayout(activity);
            WebviewInterstitialPager pager = new WebviewInterstitialPager(activity);
            // Six pages leave room for the moves to items 1, 2 and 3 below.
            pager.setAdapter(new Pages(6));
            root.addView(pager);
            activity.setContentView(root);
            DisplayController display = new DisplayController(new AppListener(root));
            display.setPager(pager);
            display.getAdView().setMasterTagId(4545);
            display.onResume();
            display.loadAd();

            // The load only succeeds once the ad's page reports finished, which finishPage does by
            // hand.
            SingleInnerContainer banner = finishPage(display.getAdView());
            // Loaded and put in the ad view's animator, while the ad view itself waits hidden.
            waitFor("load", () -> events.contains("loaded") && banner.getParent() instanceof BaseAnimator);
            assertEquals(View.INVISIBLE, display.getAdView().getVisibility());
            JSONObject body = new JSONObject(server.getRequests(AdServerStub.CONTRACT_PATH).get(0).body);
            assertEquals(4545, body.getInt("master_tag_id"));
            assertEquals("interstitial", body.getString("type"));

            // Ready once the pages changed as often as the controller's count (3 by default).
            pager.setCurrentItem(1);
            // After two page changes the count is still short, so the ad is not yet ready.
            pager.setCurrentItem(2);
            assertFalse(display.isAdReady());
            // The third page change reaches the count, so the ad becomes ready.
            pager.setCurrentItem(3);
            assertTrue(display.isAdReady());

            // The app's swipe animation brings the ad in as a page...
            display.setState(DisplayController.State.ANIMATING);
            // Going through ANIMATING to BANNER is what shows the ad; the only callback it adds is
            // "show".
            display.setState(DisplayController.State.BANNER);
            assertEquals(List.of("loaded", "show"), events);
            assertEquals(View.VISIBLE, display.getAdView().getVisibility());
            assertTrue(banner.isShown());

            // ...and a swipe takes it out: hidden, and the page count starts again.
            display.setLastSwipeDirection(SwipeAnimationController.Direction.LEFT);
            // The swipe direction is set before leaving the banner state; going to NORMAL then
            // hides the ad and removes its container from the view tree.
            display.setState(DisplayController.State.ANIMATING);
            display.setState(DisplayController.State.NORMAL);
            assertEquals(List.of("loaded", "show", "hide"), events);
            assertNull(banner.getParent());
            // Hiding resets the page-change count, so the ad is no longer ready.
            assertFalse(display.isAdReady());
            display.destroy();
        } finally {
            // In finally, so the stub is stopped and the static network settings are restored even
            // when an assertion fails.
            server.stop();
            NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
            NetworkSettings.setHttpsEnabled(true);
        }
    }

    /** The ad's touch handler decides alone while its ad is ready; before that the pager does. */
    @Test
    public void touchHandlerDecidesOnlyWhileAdIsReady() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebviewInterstitialPager pager = new WebviewInterstitialPager(activity);
        // A one-element array lets the anonymous handler read a value that the test changes after
        // the handler is made.
        boolean[] ready = {false};
        pager.initAdContainer(new TouchHandler() {
            @Override
            public boolean handleTouch(MotionEvent ev) {
                // Always claims the touch, so the pager's answer below depends only on whether the
                // ad is ready.
                return true;
            }

            @Override
            public boolean isAdReady() {
                return ready[0];
            }
        });
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);

        // The same ACTION_DOWN is not intercepted while the ad is not ready, even though the
        // handler would take it.
        assertFalse(pager.onInterceptTouchEvent(down));
        ready[0] = true;
        assertTrue(pager.onInterceptTouchEvent(down));
    }

    /** The web engine's part: the ad's page (parked while it loads) finishes loading. */
    private SingleInnerContainer finishPage(AdInline ad) {
        SingleInnerContainer banner = AdInlineDriver.loadingBanner(ad);
        AdWebView webView = banner.getWebView();
        // Calls the web view's client directly with onPageFinished, which is the step the load
        // waits for.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        return banner;
    }

    /** The app's pages. */
    static class Pages extends PagerAdapter {
        private final int count;

        Pages(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Adds a text page to the container and returns the view itself as the page's key, which
         * is why isViewFromObject compares identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText("page " + position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view when the pager drops that page, matching the view that
            // instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /** The app's side of the DisplayController. */
    private class AppListener implements DisplayController.Listener {
        /**
         * The view returned to the controller is the root that holds the pager.
         */
        private final View root;

        AppListener(View root) {
            this.root = root;
        }

        @Override
        public View getView() {
            return root;
        }

        @Override
        public void onPagerTouchEvent(MotionEvent event) {
        }

        @Override
        public void onAdTouchEvent(MotionEvent event) {
        }

        @Override
        public void onAdClose(SwipeAnimationController.Direction lastSwipeDirection) {
            events.add("close");
        }

        @Override
        public void onLoadSuccess(AdInline adInline) {
            events.add("loaded");
        }

        @Override
        public void onLoadFail(AdInline adInline, String failError) {
            // The failure text is kept in the event, so an unexpected load failure shows its
            // reason in the list comparison.
            events.add("fail " + failError);
        }

        @Override
        public void onAdShow(AdInline adInline) {
            events.add("show");
        }

        @Override
        public void onAdHide(AdInline adInline) {
            events.add("hide");
        }
    }
}
