package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.interfaces.MraidListener;
import com.ixridor.sdk.mraid.AdWebViewClient;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;
import com.ixridor.sdk.network.utils.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The web view an ad is shown in. Its client (AdWebViewClient) serves mraid.js to the page and
 * turns the page's mraid:// calls into commands for the MRAID listener; the fire* methods call the
 * page's mraid object back.
 */
public class AdWebView extends WebView {

    /**
     * Told once per load when the page has finished loading, or when it failed.
     */
    public interface WebviewLoadListener {
        void onFinishLoading(AdWebView webView, String url);

        void onErrorLoading(AdWebView webView, String description);
    }

    /**
     * Told when the page turns out to be (or stops being) MRAID content.
     */
    public interface ContentTypeListener {
        void onMraidChange(boolean isMraid);
    }

    /**
     * The script that Utils.createLoadingBehaviorScript adds to a banner when the banner counts as
     * loaded only on a page event; such a banner reports its load through onLoadEvent().
     */
    private static final String LOAD_EVENT_HOOK = JsLoadBridge.NATIVE_JS_INTERFACE + ".onLoadEvent";

    private final AdWebViewClient mraidWebViewClient;
    private final WebChromeClient mraidChromeClient;

    private WebviewLoadListener loadListener;
    private ContentTypeListener contentTypeListener;
    private MraidListener mraidListener;

    private WeakReference<BaseInnerContainer> weakInnerContainer;
    private WeakReference<BaseCoreContainer> weakBaseContainer;

    private boolean isMraid = false;
    private boolean waitsForLoadEvent = false;
    private boolean loadReported = false;

    public AdWebView(Context context) {
        super(context);
        mraidWebViewClient = new AdWebViewClient(context, this, null);
        mraidChromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.debugSilent("js: " + consoleMessage.message());
                return true;
            }
        };
        setWebViewClient(mraidWebViewClient);
        setWebChromeClient(mraidChromeClient);
    }

    public AdWebViewClient getMraidWebViewClient() {
        return mraidWebViewClient;
    }

    public WebChromeClient getMraidChromeClient() {
        return mraidChromeClient;
    }

    public void setLoadListener(WebviewLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setContentTypeListener(ContentTypeListener contentTypeListener) {
        this.contentTypeListener = contentTypeListener;
    }

    public void setMraidListener(MraidListener mraidListener) {
        this.mraidListener = mraidListener;
    }

    /**
     * The listener the page's MRAID commands go to.
     */
    public MraidListener getListener() {
        return mraidListener;
    }

    public void setWeakInnerContainer(WeakReference<BaseInnerContainer> weakInnerContainer) {
        this.weakInnerContainer = weakInnerContainer;
    }

    public void setWeakBaseContainer(WeakReference<BaseCoreContainer> weakBaseContainer) {
        this.weakBaseContainer = weakBaseContainer;
    }

    public boolean isMraid() {
        return isMraid;
    }

    public void setMraid(boolean isMraid) {
        boolean changed = this.isMraid != isMraid;
        this.isMraid = isMraid;
        if (changed && contentTypeListener != null) {
            contentTypeListener.onMraidChange(isMraid);
        }
    }

    /**
     * Loads banner markup (as Utils.wrapJavascriptContent makes it) and returns the markup loaded.
     */
    public String loadBanner(String html) {
        startLoad(html != null && html.contains(LOAD_EVENT_HOOK));
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        return html;
    }

    /**
     * Loads a page by URL; its load is reported to the load listener.
     */
    public void loadWebWithCallback(String url) {
        startLoad(false);
        loadUrl(url);
    }

    /**
     * Loads a page by URL without reporting its load.
     */
    public void loadWeb(String url) {
        startLoad(false);
        loadReported = true;
        loadUrl(url);
    }

    private void startLoad(boolean waitsForLoadEvent) {
        this.waitsForLoadEvent = waitsForLoadEvent;
        loadReported = false;
        setMraid(false);
    }

    /**
     * Called by the client when the page has finished; a banner that waits for a page event is
     * reported by onLoadEvent() instead.
     */
    public void onPageFinished(String url) {
        if (!waitsForLoadEvent) reportLoaded(url);
    }

    /**
     * Called (through JsLoadBridge) when the page's load event, chosen by the banner loading
     * behaviour, has fired.
     */
    public void onLoadEvent() {
        reportLoaded(getUrl());
    }

    public void onPageError(String description) {
        if (loadListener != null) loadListener.onErrorLoading(this, description);
    }

    private void reportLoaded(String url) {
        if (loadReported) return;
        loadReported = true;
        if (loadListener != null) loadListener.onFinishLoading(this, url);
    }

    /**
     * Runs script in the page, on the UI thread.
     */
    public void injectJavascript(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    public void fireChangeEventForProperty(MraidBaseProperty property) {
        injectJavascript("mraid.fireChangeEvent({" + property.toJson() + "});");
    }

    public void fireChangeEventForProperties(ArrayList<MraidBaseProperty> properties) {
        injectJavascript("mraid.fireChangeEvent(" + MraidBaseProperty.getRequestPropertiesToString(properties) + ");");
    }

    public void fireReady() {
        injectJavascript("mraid.fireReadyEvent();");
    }

    public void fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand action, String message) {
        injectJavascript("mraid.fireErrorEvent(" + JSONObject.quote(message) + ","
                + JSONObject.quote(action.getJavascriptName()) + ");");
    }

    public void fireScreenshotLoaded(String url) {
        injectJavascript("mraid.fireScreenshotLoadedEvent(" + JSONObject.quote(url) + ");");
    }

    /**
     * Sets the page's viewport to the given size (in dp).
     */
    public void updateViewPortSize(int width, int height) {
        injectJavascript(String.format("(function(){var m=document.querySelector('meta[name=viewport]');"
                + "if(m)m.setAttribute('content','width=%d, height=%d, user-scalable=no');})();", width, height));
    }

    /**
     * Stops the page and leaves the view empty.
     */
    public void unload() {
        stopLoading();
        loadUrl("about:blank");
    }
}
