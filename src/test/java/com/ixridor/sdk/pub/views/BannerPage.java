package com.ixridor.sdk.pub.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.helpers.JsLoadBridge;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page's MRAID part once a banner has loaded (AdInlineDriver plays its load), which Robolectric's
 * WebView, running no script, does not play: what the ad's page and mraid.js call on the SDK's side.
 */
final class BannerPage {

    private BannerPage() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
