/*
 * Links an AdWebView's page scripts to native callbacks: setWebView registers this object as a
 * JavaScript interface, and the page then calls its annotated methods. Those calls arrive on a
 * WebView background thread, so each one posts its work to the view or the stored Handler. It
 * checks isDestroyed before forwarding to the LoadHandler, the ParamHandler list or the view.
 * destroy cancels handler work, sets that flag and drops every reference.
 */
package com.ixridor.sdk.helpers;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.ixridor.sdk.containers.AdWebView;

import java.util.ArrayList;

public class JsLoadBridge {
    public static final String NATIVE_JS_INTERFACE = "AdformNativeJs";
    public static final String JS_FINISHED_LOADING = "adFinishedLoading";
    public static final String JS_CB_PRINT = NATIVE_JS_INTERFACE + ".nativePrint";

    public interface LoadHandler {

        void onContentLoadedFromJsBridge(AdWebView adWebView, String content, boolean mraidLoaded);
        void onNativePrint(AdWebView adWebView, String template);
    }
    public interface ParamHandler {
        void onConfigurationPreset(AdWebView webView,String config);
    }

    public Handler handler;
    public ArrayList<ParamHandler> paramHandlers;
    private boolean isDestroyed = false;

    public LoadHandler loadHandler;
    public AdWebView webView;

    /**
     * new Handler() binds to the calling thread's Looper, so the bridge must be built on a thread
     * that has one. A null LoadHandler is rejected, while a null ParamHandler is simply not added.
     */
    public JsLoadBridge(LoadHandler loadHandler,ParamHandler paramHandler) {
        this.handler = new Handler();
        this.paramHandlers = new ArrayList<>();
        if(loadHandler == null){
            throw new IllegalArgumentException("This class needs JsLoadBridge.LoadHandler to function");
        }
        this.loadHandler = loadHandler;
        if(paramHandler != null){
            this.paramHandlers.add(paramHandler);
        }
    }
    /**
     * The view must be non-null. An interface added this way only takes effect on the next page
     * the WebView loads, so call this before loading ad content.
     */
    public void setWebView(AdWebView webView){
        this.webView = webView;
        webView.addJavascriptInterface(this,NATIVE_JS_INTERFACE);
    }

    @JavascriptInterface
    public void contentLoaded(final String content) {
        // Reads the field once; if no view is set yet, the page's call is dropped.
        final AdWebView view = webView;
        if(view == null) return;
        view.post(new Runnable() {
            @Override
            public void run() {
                // Runnables posted through view.post are not cleared by destroy's
                // removeCallbacksAndMessages, so this flag is what stops them after teardown.
                if(isDestroyed){
                    return;
                }
                if(loadHandler != null) {
                    loadHandler.onContentLoadedFromJsBridge(webView,content, true);
                }
            }
        });
    }
    @JavascriptInterface
    public void onLoadEvent(){
        if(webView == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(isDestroyed){
                    return;
                }
                webView.onLoadEvent();
            }
        });

    }


    @JavascriptInterface
    public void configurationPreset(final String configuredParam){
        final AdWebView view = webView;
        if(view == null) return;
        view.post(new Runnable() {
            @Override
            public void run() {
                if(isDestroyed){
                    return;
                }
                // This loop is skipped after destroy by the flag check above, which matters
                // because destroy sets this list to null.
                for(ParamHandler mParamHandler : paramHandlers){
                    if(mParamHandler != null){
                        mParamHandler.onConfigurationPreset(webView, configuredParam);
                    }
                }
            }
        });
    }
    @JavascriptInterface
    public void nativePrint(final String nativePrint){
        final AdWebView view = webView;
        if(view == null) return;
        view.post(new Runnable() {
            @Override
            public void run() {
                if(isDestroyed){
                    return;
                }
                if(loadHandler != null) {
                    loadHandler.onNativePrint(webView,nativePrint);
                }
            }
        });
    }
    public void addParamHandler(ParamHandler paramHandler){
        if(paramHandlers != null) {
            paramHandlers.add(paramHandler);
        }
    }
    public void removeParamHandler(ParamHandler paramHandler){
        if(paramHandlers != null) {
            paramHandlers.remove(paramHandler);
        }
    }


    /**
     * Wraps a JavaScript expression in a call to the bridge's nativePrint method. For example,
     * "document.title" becomes NATIVE_JS_INTERFACE + ".nativePrint(document.title);\n". The text
     * is inserted unquoted, so a literal must carry its own quotes.
     */
    public static String injectNativePrint(String string) {
        String pre = JS_CB_PRINT + "(";
        String post = ");\n";
        return pre + string + post;
    }

    /**
     * After this runs, addParamHandler and removeParamHandler do nothing because the list is null,
     * and queued callbacks return early.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        isDestroyed = true;
        webView = null;
        loadHandler = null;
        this.paramHandlers.clear();
        paramHandlers = null;
    }
}
