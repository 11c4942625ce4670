/*
 * Hosts one ad web view: initView builds and configures it and connects three helpers to it,
 * JsParamManager, JsLoadBridge and MraidBridge. Content enters through showContent, and a finished
 * page load is reported to the loader listener as onLoadComplete. Once JsParamManager reports that
 * a round of parameters is set, the container becomes ready, fires ready into the page and reports
 * onReady. updateParams pulls size, position, max size, screen size, placement type and state from
 * the InnerParamListener and pushes them through MraidBridge. Visibility changes reach the page
 * only after ready, and destroy releases the listeners, the helpers and the view.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.helpers.JsParamManager;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.interfaces.MraidListener;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * A WebView-backed container that pushes mraid parameters through MraidBridge and reports load,
 * ready and parameter events.
 */
public class SingleInnerContainer extends BaseInnerContainer {

    private AdWebView webView;
    private InnerLoaderListener loaderListener;
    private InnerParamListener paramListener;
    private MraidBridge mraidBridge;
    private JsParamManager jsParamManager;
    private JsLoadBridge jsLoadBridge;
    /**
     * Markup returned by loadBanner, later compared with what the page reports so that changed
     * content can be flagged; set only for banner content and cleared when showContent gets null.
     */
    private String initialContent;
    private String impressionUrl;
    /**
     * Set once, on the UI thread, after the first completed parameter round; visibility changes
     * reach the page only while it is true.
     */
    private boolean isReady;

    /**
     * UNDEFINED means updateParams takes the state from the param listener; any other value
     * overrides it.
     */
    private AdformEnum.State forcedState;

    public SingleInnerContainer(Context context, InnerLoaderListener loaderListener, InnerParamListener paramListener) {
        super(context);
        impressionUrl = null;
        isReady = false;
        forcedState = AdformEnum.State.UNDEFINED;
        this.loaderListener = loaderListener;
        this.paramListener = paramListener;
    }

    @Override
    protected void initView() {
        webView = new AdWebView(getContext());
        webView.setId(Utils.generateViewId());
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Caching, history, saved form data and saved passwords are all turned off, so each load
        // starts from a fresh page state.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDatabasePath(getContext().getFilesDir().getAbsolutePath());
        // Scripts must run, because the page talks to the bridges wired below through JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAllowFileAccess(true);
        // Local file URLs may still load, but on API 16 and up, where these two setters exist,
        // scripts in them may not read other files or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        // A finished page load is passed on as onLoadComplete; load errors are only logged.
        webView.setLoadListener(new AdWebView.WebviewLoadListener() {
            @Override
            public void onFinishLoading(AdWebView adWebView, String s) {
                if (loaderListener != null) {
                    loaderListener.onLoadComplete(SingleInnerContainer.this);
                }
            }

            @Override
            public void onErrorLoading(AdWebView adWebView, String s) {
                Log.e("onErrorLoading! " + s);
            }
        });

        // The weak reference lets the view point back at this container without keeping it alive.
        webView.setWeakInnerContainer(new WeakReference<>(this));

        jsParamManager = new JsParamManager(new JsParamManager.Listener() {
            @Override
            public void onParamFinishedSetting(AdWebView adWebView) {
                // The first completed parameter round makes the container ready; later rounds only
                // report onParamUpdate.
                if (!isReady) {
                    // Posted to the UI thread. The flag is checked again there because several
                    // rounds may queue a task before the first one runs, and the container may be
                    // destroyed in between.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed() || isReady)
                                return;
                            isReady = true;
                            webView.fireReady();
                            if (loaderListener != null) {
                                loaderListener.onReady(SingleInnerContainer.this);
                            }
                        }
                    });
                }
                // Runs for every round, the first included, so onParamUpdate can arrive before the
                // posted onReady.
                if (loaderListener != null) {
                    loaderListener.onParamUpdate(SingleInnerContainer.this);
                }
            }
        });

        jsLoadBridge = new JsLoadBridge(new JsLoadBridge.LoadHandler() {
            @Override
            public void onContentLoadedFromJsBridge(AdWebView webView, String content, boolean isPartial) {
                if (loaderListener != null) {
                    // The listener receives true when the page's current content differs from
                    // initialContent.
                    boolean isSame = Utils.isContentSame(initialContent, content);
                    loaderListener.onJSContentValidation(SingleInnerContainer.this, !isSame);
                }
            }

            @Override
            public void onNativePrint(AdWebView webView, String message) {
                Log.debugWarning(message);
            }
        }, jsParamManager);

        FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Index 0 puts the web view beneath every other child of this layout.
        addView(webView, 0, webViewLayoutParams);

        // Both bridges act on this web view, and jsLoadBridge also feeds the jsParamManager it was
        // given above.
        jsLoadBridge.setWebView(webView);
        mraidBridge = new MraidBridge(getContext());
        mraidBridge.setWebView(webView);
    }

    @Override
    public void updateParams(int ... indexes) {
        // Non-mraid content has no parameters to push, so it is reported ready at once and isReady
        // stays false.
        if (!webView.isMraid()) {
            loaderListener.onReady(this);
            return;
        }

        if (jsParamManager != null)
            jsParamManager.reset(indexes);

        if (mraidBridge == null)
            return;

        mraidBridge.changeSize(size);
        mraidBridge.changeCurrentPosition(currentPosition);
        mraidBridge.changeMaxSize(paramListener.getMaxSize());
        mraidBridge.changeScreenSize(paramListener.getFullScreenSize());
        mraidBridge.setPlacementType(paramListener.getPlacementType());

        // A forced state wins. For example, the interstitial's detachAndCleanUp sets HIDDEN, so
        // the next update sends HIDDEN whatever getState returns.
        mraidBridge.changeState(forcedState == AdformEnum.State.UNDEFINED ? paramListener.getState() : forcedState);

        // The caller's indexes are passed on; detachAndCleanUp, for instance, passes only
        // UPDATE_STATE.
        mraidBridge.forceSettingUpdate(indexes);
    }

    /**
     * Null content loads nothing and clears initialContent. Banner content is wrapped into a 320
     * by 50 script page, and the loaded result is kept for comparison. Other content loads as it
     * is and leaves initialContent untouched.
     */
    public void showContent(String content, boolean isBanner) {
        if (content == null) {
            initialContent = null;
        } else {
            if (isBanner) {
                initialContent = webView.loadBanner(Utils.wrapJavascriptContent(content, 320, 50));
            } else {
                webView.loadWeb(content);
            }
        }

    }

    public void reportIsContentValid() {
        // Skipped once the container is destroyed, because destroy nulls the web view.
        if (isDestroyed())
            return;
        // Asks the page to hand its current HTML to the contentLoaded call of its native script
        // object.
        webView.injectJavascript("AdformNativeJs.contentLoaded(document.documentElement.innerHTML);");
    }

    public void setWebLayer(int systemLayerType) {
        webView.setLayerType(systemLayerType, null);
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getImpressionUrl() { return impressionUrl;}

    public void setLoaderListener(InnerLoaderListener listener) {
        loaderListener = listener;
    }
    public InnerLoaderListener getLoaderListener() {return loaderListener;}

    public void setParamListener(InnerParamListener listener) {
        paramListener = listener;
    }

    public void setMraidListener(MraidListener mraidListener) {
        mraidBridge.setMraidListener(mraidListener);
    }

    public void setWeakRefBaseContainer(BaseCoreContainer baseContainer) {
        // Ignored until initView has created the web view.
        if (webView != null)
            webView.setWeakBaseContainer(new WeakReference<>(baseContainer));
    }

    public void setForcedState(AdformEnum.State forcedState) {
        this.forcedState = forcedState;
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Makes the current position and size the new default position, as the interstitial does after
     * a rotation.
     */
    public void renewDefaultByCurrentPosition() {
        if (mraidBridge != null)
            mraidBridge.changeDefaultPosition(currentPosition, size, true);
    }

    public void setDefaultPosition(ViewCoords coords) {
        // Null coordinates or a released bridge leave the default position unchanged.
        if (coords != null && mraidBridge != null)
            mraidBridge.changeDefaultPosition(new Point(coords.getX(), coords.getY()),
                    new Dimen(coords.getWidth(), coords.getHeight()));
    }

    public ViewCoords getDefaultPosition() {
        return mraidBridge != null ? mraidBridge.getDefaultPosition() : null;
    }

    @Override
    public void setVisibleState(boolean state) {
        super.setVisibleState(state);
        if (mraidBridge == null)
            return;

        // Before ready, only the base class records the state; nothing reaches the page or the
        // param listener.
        if (isReady) {
            // The listener hears only real changes, measured against the visibility the bridge
            // last held.
            if (paramListener != null && state != mraidBridge.isVisible())
                paramListener.onVisibilityReport(state);

            mraidBridge.runPropertyUpdate(mraidBridge.changeVisibility(state, false));
        }
    }

    /**
     * Same steps as the one-argument form, which always passes false for forceUpdate.
     */
    public void setVisibleState(boolean state, boolean forceUpdate) {
        super.setVisibleState(state);
        if (mraidBridge == null)
            return;

        if (isReady) {
            if (paramListener != null && state != mraidBridge.isVisible())
                paramListener.onVisibilityReport(state);

            mraidBridge.runPropertyUpdate(mraidBridge.changeVisibility(state, forceUpdate));
        }
    }

    @Override
    public void destroy() {
        // The listeners are cleared first. Each helper is then destroyed and nulled, which the
        // null checks in the other methods rely on, and the web view is detached from the layout
        // before it is destroyed.
        super.destroy();
        webView.unload();
        loaderListener = null;
        paramListener = null;
        if(jsLoadBridge != null)
            jsLoadBridge.destroy();
        jsLoadBridge = null;
        if(jsParamManager != null)
            jsParamManager.destroy();
        jsParamManager = null;
        if(mraidBridge != null)
            mraidBridge.destroy();
        mraidBridge = null;
        removeAllViews();
        if(webView != null)
            webView.destroy();
        webView = null;
    }
}
