package com.ixridor.sdk.pub.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.mraid.AdWebViewClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page's part of a banner for the banner view tests (Robolectric's WebView runs no script): what
 * the ad's page and mraid.js would call on the SDK's side.
 */
final class BannerPage {

    private BannerPage() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the contract answer and returns the container the banner's page loads in. */
    static SingleInnerContainer awaitLoading(AdInline adInline) throws Exception {
        Field field = AdInline.class.getDeclaredField("tempLayout");
        field.setAccessible(true);
        RelativeLayout tempLayout = (RelativeLayout) field.get(adInline);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (tempLayout.getChildCount() > 0) return (SingleInnerContainer) tempLayout.getChildAt(0);
            Thread.sleep(10);
        }
        throw new AssertionError("no banner loaded");
    }

    /** The page loads: it asks for mraid.js, finishes, and reports each property pushed into it. */
    static void load(AdWebView webView) {
        AdWebViewClient client = webView.getMraidWebViewClient();
        client.shouldInterceptRequest(webView, "http://android_cache_lib/mraid.js?rnd=1");
        client.onPageFinished(webView, "about:blank");
        idle();
        reportPushedProperties(webView);
        idle();
    }

    /** mraid.fireChangeEvent reports every key it was given through AdformNativeJs.configurationPreset. */
    static void reportPushedProperties(AdWebView webView) {
        String pushed = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(pushed, pushed.startsWith("mraid.fireChangeEvent({"));
        Matcher key = Pattern.compile("[{,]\"?(\\w+)\"?:").matcher(topLevel(pushed.substring(pushed.indexOf('{'))));
        while (key.find()) {
            bridge(webView).configurationPreset(key.group(1));
        }
    }

    static JsLoadBridge bridge(AdWebView webView) {
        return (JsLoadBridge) shadowOf(webView).getJavascriptInterface(JsLoadBridge.NATIVE_JS_INTERFACE);
    }

    /** An MRAID call of the page: mraid.js loads mraid://command?params. */
    static void command(AdWebView webView, String call) {
        assertTrue(webView.getMraidWebViewClient().shouldOverrideUrlLoading(webView, "mraid://" + call));
        idle();
    }

    /** The object literal with its nested objects left out, so only its own keys remain. */
    private static String topLevel(String object) {
        StringBuilder out = new StringBuilder();
        int depth = 0;
        for (char c : object.toCharArray()) {
            if (c == '{') depth++;
            if (depth <= 1) out.append(c);
            if (c == '}') depth--;
        }
        return out.toString();
    }
}
