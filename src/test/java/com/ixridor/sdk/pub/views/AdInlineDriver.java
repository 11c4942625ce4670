package com.ixridor.sdk.pub.views;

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
import com.ixridor.sdk.stubs.AdServerStub;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test help: an inline banner placed the way an app places it, the main looper's clock run while
 * the ad server stand-in answers, and the web engine's and the page's part that Robolectric's
 * WebView does not play.
 */
public final class AdInlineDriver {

    private AdInlineDriver() {
    }

    /** A banner for the master tag, in a started Activity, resumed as the Activity resumes it. */
    public static AdInline place(int masterTag) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInline adInline = new AdInline(activity);
        adInline.setMasterTagId(masterTag);
        activity.setContentView(adInline);
        adInline.onResume();
        return adInline;
    }

    /** Lets the main looper's clock run (and the server answer) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("no " + what);
    }

    /** Runs the main looper's clock on by this many ms. */
    public static void idle(long millis) {
        for (long i = 0; i < millis; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The count-th contract request (1 = first) the server got. */
    public static AdServerStub.Request contractRequest(AdServerStub server, int count) {
        waitFor("contract request " + count, () -> server.getRequests(AdServerStub.CONTRACT_PATH).size() >= count);
        List<AdServerStub.Request> requests = server.getRequests(AdServerStub.CONTRACT_PATH);
        return requests.get(count - 1);
    }

    /** The newest banner container whose page is loading (parked until the page has loaded). */
    public static SingleInnerContainer loadingBanner(AdInline adInline) {
        ViewGroup parked;
        try {
            Field field = AdInline.class.getDeclaredField("tempLayout");
            field.setAccessible(true);
            parked = (ViewGroup) field.get(adInline);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitFor("banner", () -> parked.getChildCount() > 0);
        return (SingleInnerContainer) parked.getChildAt(0);
    }

    /** The HTML the banner's web view was given. */
    public static String page(SingleInnerContainer banner) {
        return shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The page asks for the mraid.js it names, finishes loading, and mraid.js reports each
     * property the SDK sets in it.
     */
    public static void playPage(SingleInnerContainer banner) {
        AdWebView webView = banner.getWebView();
        String page = page(banner);
        Matcher script = Pattern.compile("src=\"(http://android_cache_lib/mraid.js[^\"]*)\"").matcher(page);
        assertTrue(page, script.find());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldInterceptRequest(webView, script.group(1));
        client.onPageFinished(webView, "about:blank");
        idle(1000);
        JsLoadBridge nativeJs = (JsLoadBridge) shadowOf(webView).getJavascriptInterface(JsLoadBridge.NATIVE_JS_INTERFACE);
        for (String key : new String[]{"screenSize", "maxSize", "defaultPosition", "currentPosition", "state",
                "placementType", "size", "viewable"}) {
            nativeJs.configurationPreset(key);
        }
    }
}
