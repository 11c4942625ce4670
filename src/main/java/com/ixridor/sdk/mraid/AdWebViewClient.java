package com.ixridor.sdk.mraid;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.mraid.commands.MraidBaseCommand;
import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

import java.io.IOException;

/**
 * Client of an AdWebView. It serves mraid.js (http://android_cache_lib/mraid.js, as
 * Utils.wrapJavascriptContent names it) from the assets, runs the page's mraid:// calls as
 * commands and reports the page's load.
 */
public class AdWebViewClient extends WebViewClient {

    public static final String MRAID_JS_FILE = "mraid.js";

    private final Context context;
    private final AdWebView webView;
    private final AdWebView.WebviewLoadListener loadListener;

    /**
     * @param webView      the view served; when null, the view of each callback.
     * @param loadListener told of the page's load instead of the view; when null, the view reports
     *                     it to its own load listener.
     */
    public AdWebViewClient(Context context, AdWebView webView, AdWebView.WebviewLoadListener loadListener) {
        this.context = context;
        this.webView = webView;
        this.loadListener = loadListener;
    }

    private AdWebView adWebView(WebView view) {
        if (webView != null) return webView;
        return view instanceof AdWebView ? (AdWebView) view : null;
    }

    public static boolean isMraidJsUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        return BaseInnerContainer.URL_MRAID_CACHE_DIR.equals(uri.getHost()) && ("/" + MRAID_JS_FILE).equals(uri.getPath());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (!isMraidJsUrl(url)) {
            return super.shouldInterceptRequest(view, url);
        }
        // This runs off the UI thread; the page asking for mraid.js makes it MRAID content. The
        // main thread's handler is used, as the view may not be attached yet.
        final AdWebView adWebView = adWebView(view);
        if (adWebView != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adWebView.setMraid(true);
                }
            });
        }
        try {
            return new WebResourceResponse("application/javascript", "UTF-8",
                    context.getAssets().open(Utils.ASSETS_DIR + "/" + MRAID_JS_FILE));
        } catch (IOException e) {
            Log.e("Could not read " + MRAID_JS_FILE + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!MraidCommandBuilder.isMraidCommand(url)) {
            return false;
        }
        AdWebView adWebView = adWebView(view);
        if (adWebView != null) {
            runCommand(adWebView, url);
        }
        return true;
    }

    private void runCommand(AdWebView adWebView, String url) {
        MraidBaseCommand command;
        try {
            command = MraidCommandBuilder.build(url, adWebView);
        } catch (AdParameterException e) {
            adWebView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.UNSPECIFIED, e.getMessage());
            return;
        }
        command.execute();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AdWebView adWebView = adWebView(view);
        if (loadListener != null) {
            loadListener.onFinishLoading(adWebView, url);
        } else if (adWebView != null) {
            adWebView.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        AdWebView adWebView = adWebView(view);
        if (loadListener != null) {
            loadListener.onErrorLoading(adWebView, description);
        } else if (adWebView != null) {
            adWebView.onPageError(description);
        }
    }
}
