package com.ixridor.sdk.pub.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.interfaces.AdStateListener;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An inline banner as an app places it: loads by master tag from the ad server, shows the ad's
 * page, reports to its listeners, refreshes on the server's interval and stops on pause and destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class AdInlineTest {

    private final AdServerStub server = AdServerStub.start();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        server.useForSdk();
    }

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    @Test
    public void loadsShowsReportsRefreshesAndStops() throws Exception {
        server.setRefreshInterval(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInline adInline = placeBanner(activity, 4242);

        SingleInnerContainer banner = awaitBanner(adInline);
        String page = shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Ad for master tag 4242"));
        playPage(banner.getWebView(), page);

        waitFor("success", () -> events.contains("success"));
        waitFor("shown", () -> adInline.viewAnimator.getShown() == banner);
        waitFor("visibility report", () -> events.contains("visible true"));

        // The server asked for a refresh after 2 s.
        waitFor("refresh", () -> contractRequests() == 2);

        adInline.onPause();
        int paused = contractRequests();
        idle(5000);
        assertEquals(paused, contractRequests());

        adInline.onResume();
        waitFor("request after resume", () -> contractRequests() == paused + 1);
        adInline.destroy();
        int destroyed = contractRequests();
        idle(5000);
        assertEquals(destroyed, contractRequests());
    }

    @Test
    public void tagWithoutAdIsReportedAsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        placeBanner(activity, AdServerStub.MASTER_TAG_NO_AD);

        waitFor("failure", () -> events.stream().anyMatch(e -> e.startsWith("fail")));
        assertTrue(events.toString(), !events.contains("success"));
    }

    private AdInline placeBanner(Activity activity, int masterTag) {
        AdInline adInline = new AdInline(activity);
        adInline.setMasterTagId(masterTag);
        adInline.setListener(new AdListener() {
            @Override
            public void onAdLoadSuccess(AdInline ad) {
                events.add("success");
            }

            @Override
            public void onAdLoadFail(AdInline ad, String error) {
                events.add("fail " + error);
            }
        });
        adInline.setStateListener(new AdStateListener() {
            @Override
            public void onAdVisibilityChange(AdInline ad, boolean isVisible) {
                events.add("visible " + isVisible);
            }

            @Override
            public void onAdOpen(AdInline ad) {
                events.add("open");
            }

            @Override
            public void onAdClose(AdInline ad) {
                events.add("close");
            }
        });
        activity.setContentView(adInline);
        adInline.onResume();
        adInline.loadAd();
        return adInline;
    }

    /** The banner container whose page is loading (parked until the page has loaded). */
    private SingleInnerContainer awaitBanner(AdInline adInline) throws Exception {
        Field field = AdInline.class.getDeclaredField("tempLayout");
        field.setAccessible(true);
        ViewGroup parked = (ViewGroup) field.get(adInline);
        waitFor("banner", () -> parked.getChildCount() > 0);
        return (SingleInnerContainer) parked.getChildAt(0);
    }

    /**
     * The web engine's and the page's part, which Robolectric's WebView does not play: the page
     * asks for the mraid.js it names, finishes loading, and mraid.js reports each property the SDK
     * sets in it.
     */
    private static void playPage(AdWebView webView, String page) {
        Matcher script = Pattern.compile("src=\"(http://android_cache_lib/mraid.js[^\"]*)\"").matcher(page);
        assertTrue(page, script.find());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldInterceptRequest(webView, script.group(1));
        client.onPageFinished(webView, "about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JsLoadBridge nativeJs = (JsLoadBridge) shadowOf(webView).getJavascriptInterface(JsLoadBridge.NATIVE_JS_INTERFACE);
        for (String key : new String[]{"screenSize", "maxSize", "defaultPosition", "currentPosition", "state",
                "placementType", "size", "viewable"}) {
            nativeJs.configurationPreset(key);
        }
    }

    private int contractRequests() {
        return server.getRequests(AdServerStub.CONTRACT_PATH).size();
    }

    private static void idle(long millis) {
        for (long i = 0; i < millis; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets the main looper's clock run (and the server answer) until the condition holds. */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        fail("no " + what + "; events " + events + "; requests " + server.getRequests());
    }
}
