/*
 * Hosts one web-view ad creative and connects it to the rest of the SDK. initView configures the
 * web view and wires its load listener, a JsParamManager, a JsLoadBridge and an MraidBridge.
 * showContent loads either banner markup or a URL. updateParams pushes size, position, screen
 * data, placement and state from the InnerParamListener into the MraidBridge. The first time the
 * JsParamManager reports its parameters set, the container becomes ready once, and only after that
 * are visibility and viewable-percentage changes forwarded to the bridge. A CloseController
 * supplies an optional close view whose clicks go to the CloseListener, and destroy releases both
 * bridges and the web view, leaving them null.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.CloseController;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.utils.managers.JsParamManager;
import com.ixridor.sdk.helpers.MraidBridge;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.interfaces.MraidListener;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

import java.lang.ref.WeakReference;

public class SingleInnerContainer extends BaseInnerContainer implements CloseController.Listener {

    private String impressionUrl = null;
    /**
     * Set to true only once, by the first finished parameter pass, and never reset;
     * setVisibleState and setViewablePercentage skip the bridge until it is true.
     */
    private boolean isReady = false;

    private InnerLoaderListener loaderListener;
    private InnerParamListener paramListener;
    private CloseListener closeListener;
    /**
     * The markup returned by loadBanner, used as the reference when content read back from the
     * page is validated; set to null for null content and left unchanged when a URL is loaded.
     */
    private String initialContent;

    /**
     * UNDEFINED means updateParams takes the state from paramListener; any other value overrides
     * it.
     */
    private AdformEnum.State forcedState = AdformEnum.State.UNDEFINED;

    private final CloseController closeController;

    public SingleInnerContainer(Context context, InnerLoaderListener loaderListener, InnerParamListener paramListener) {
        super(context);
        this.loaderListener = loaderListener;
        this.paramListener = paramListener;
        // The controller gets this container as its Listener, so its close clicks arrive at
        // onCloseClick below.
        this.closeController = new CloseController(this);
    }

    private AdWebView webView;

    private MraidBridge mraidBridge;
    private JsLoadBridge jsLoadBridge;
    private JsParamManager jsParamManager;

    /**
     * Order matters here: jsLoadBridge is built with jsParamManager, and both bridges are bound to
     * webView only after it is created and added.
     */
    @Override
    protected void initView() {
        webView = new AdWebView(getContext());
        webView.setId(Utils.generateViewId());
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Caching is turned off and history, cache and form data are cleared, so each creative
        // starts without state left by an earlier load.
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
        webView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDatabasePath(getContext().getFilesDir().getAbsolutePath());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // The file-URL access setters exist only from API 16 on.
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        // A finished load is reported to loaderListener; a load error is only logged and reaches
        // no listener.
        webView.setLoadListener(new AdWebView.WebviewLoadListener() {
            @Override
            public void onFinishLoading(AdWebView webView, String url) {
                Log.debugWarning("onFinishLoading");
                if (loaderListener != null) {
                    loaderListener.onLoadComplete(SingleInnerContainer.this);
                }
            }

            @Override
            public void onErrorLoading(AdWebView webView, String description) {
                Log.e("onErrorLoading! " + description);
            }
        });

        // Held through a WeakReference, so the web view's link to this container does not keep the
        // container reachable.
        webView.setWeakInnerContainer(new WeakReference<BaseInnerContainer>(SingleInnerContainer.this));

        jsParamManager = new JsParamManager(new JsParamManager.Listener() {

            @Override
            public void onParamFinishedSetting(final AdWebView webView) {
                // Readiness is posted rather than run inline, so run re-checks isDestroyed and
                // isReady in case destroy or an earlier post ran first. Because of this, on the
                // first pass onParamUpdate below fires before onReady.
                if (!isReady) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed() || isReady) return;
                            isReady = true;
                            SingleInnerContainer.this.webView.fireReady();
                            if (loaderListener != null)
                                loaderListener.onReady(SingleInnerContainer.this);
                        }
                    });
                }

                if (loaderListener != null)
                    loaderListener.onParamUpdate(SingleInnerContainer.this);
            }

        });

        jsLoadBridge = new JsLoadBridge(new JsLoadBridge.LoadHandler() {
            @Override
            public void onContentLoadedFromJsBridge(AdWebView webView, String html, boolean fromJs) {
                if (loaderListener != null) {
                    // result is true when the page's html differs from initialContent according to
                    // Utils.isContentSame.
                    boolean result = !Utils.isContentSame(initialContent, html);
                    loaderListener.onJSContentValidation(SingleInnerContainer.this, result);
                }
            }

            @Override
            public void onNativePrint(AdWebView webView, String message) {
                Log.debugWarning(message);
            }
        }, jsParamManager);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 keeps the web view beneath later children, such as the close view from addClose.
        addView(webView, 0, webViewParams);
        jsLoadBridge.setWebView(webView);
        mraidBridge = new MraidBridge(getContext());
        mraidBridge.setWebView(webView);
    }


    @Override
    public void updateParams(int... propertyIndexesToUpdate) {
        if (isDestroyed()) return;

        if (!webView.isMraid()) {
            loaderListener.onReady(this);
            return;
        }

        if (jsParamManager != null)
            jsParamManager.reset(propertyIndexesToUpdate);

        if (mraidBridge == null) return;

        mraidBridge.changeSize(size);
        mraidBridge.changeCurrentPosition(currentPosition);
        mraidBridge.changeMaxSize(paramListener.getMaxSize());
        mraidBridge.changeScreenSize(paramListener.getFullScreenSize());
        mraidBridge.setPlacementType(paramListener.getPlacementType());
        // For example, with forcedState set to DEFAULT the bridge receives DEFAULT whatever
        // paramListener.getState returns.
        mraidBridge.changeState(forcedState == AdformEnum.State.UNDEFINED ? paramListener.getState() : forcedState);
        mraidBridge.forceSettingUpdate(propertyIndexesToUpdate);
    }

    public AdformEnum.State getState() {
        return mraidBridge.getState();
    }

    /**
     * Banner content is wrapped and loaded as markup. Other content is loaded only when it matches
     * Patterns.WEB_URL, with isUrl choosing the load-with-callback path; anything else is ignored.
     */
    public void showContent(String content, boolean isBanner, boolean isUrl, boolean needsAdformTagReplacement) {
        if (content == null) {
            initialContent = null;
            return;
        }

        if (isBanner) {
            initialContent = webView.loadBanner(Utils.wrapJavascriptContent(content, needsAdformTagReplacement));
        } else if (Patterns.WEB_URL.matcher(content).matches()) {
            if (isUrl) {
                webView.loadWebWithCallback(content);
            } else {
                webView.loadWeb(content);
            }
        }
    }

    /**
     * Injects script that passes the page's current document innerHTML to the page-side
     * contentLoaded call.
     */
    public void reportIsContentValid() {
        if (isDestroyed()) return;
        webView.injectJavascript("AdformNativeJs.contentLoaded(document.documentElement.innerHTML);");
    }


    /**
     * webLayer is a View layer-type constant and is applied with no Paint.
     */
    public void setWebLayer(int webLayer) {
        webView.setLayerType(webLayer, null);
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setLoaderListener(InnerLoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    public InnerLoaderListener getLoaderListener() {
        return this.loaderListener;
    }

    public void setParamListener(InnerParamListener paramListener) {
        this.paramListener = paramListener;
    }

    public void setMraidListener(MraidListener mraidListener) {
        mraidBridge.setMraidListener(mraidListener);
    }

    public void setWeakRefBaseContainer(BaseCoreContainer baseCoreContainer) {
        if (webView != null) {
            webView.setWeakBaseContainer(new WeakReference<BaseCoreContainer>(baseCoreContainer));
        }
    }

    public void setForcedState(AdformEnum.State forcedState) {
        this.forcedState = forcedState;
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Copies the current position and size into the bridge as the default position.
     */
    public void renewDefaultByCurrentPosition() {
        if (mraidBridge != null)
            mraidBridge.changeDefaultPosition(currentPosition, size, true);
    }

    /**
     * A null viewCoords leaves the default position unchanged.
     */
    public void setDefaultPosition(ViewCoords viewCoords) {
        if (viewCoords != null && mraidBridge != null) {
            mraidBridge.changeDefaultPosition(new Point(viewCoords.getX(), viewCoords.getY()), new Dimen(viewCoords.getWidth(), viewCoords.getHeight()));
        }
    }

    public ViewCoords getDefaultPosition() {
        if (mraidBridge != null)
            return mraidBridge.getDefaultPosition();
        else
            return null;
    }

    /**
     * The base state is always updated. The visibility report is sent only when the new value
     * differs from the bridge's current one, so it is checked before changeVisibility updates the
     * bridge. For example, if the bridge is visible and false arrives, false is reported and then
     * the bridge is changed.
     */
    @Override
    public void setVisibleState(boolean visibleState) {
        super.setVisibleState(visibleState);

        if (mraidBridge == null) return;

        if (isReady) {
            if (paramListener != null && visibleState != mraidBridge.isVisible())
                paramListener.onVisibilityReport(visibleState);

            mraidBridge.runPropertyUpdate(mraidBridge.changeVisibility(visibleState, false));
        }
    }

    /**
     * Same as the override above, but forwards the forced flag, which the single-argument version
     * passes as false.
     */
    public void setVisibleState(boolean visibleState, boolean forced) {
        super.setVisibleState(visibleState);

        if (mraidBridge == null) return;

        if (isReady) {
            if (paramListener != null && visibleState != mraidBridge.isVisible())
                paramListener.onVisibilityReport(visibleState);

            mraidBridge.runPropertyUpdate(mraidBridge.changeVisibility(visibleState, forced));
        }
    }

    @Override
    public void setViewablePercentage(int viewablePercentage) {
        super.setViewablePercentage(viewablePercentage);

        if (mraidBridge == null) return;

        if (isReady) {
            // Uses this.viewablePercentage, the value as stored by the super call.
            mraidBridge.runPropertyUpdate(mraidBridge.changeViewablePercentage(this.viewablePercentage));
        }
    }

    public AdWebView getWebView() {
        return webView;
    }

    /**
     * Edits the existing LayoutParams in place, so the new size applies when layout next runs;
     * resetWebViewLayoutParams restores MATCH_PARENT.
     */
    public void resizeWebView(int width, int height) {
        if (webView != null && webView.getLayoutParams() != null) {
            webView.getLayoutParams().width = width;
            webView.getLayoutParams().height = height;
        }
    }

    /**
     * Listeners are nulled before the bridges and web view are released, so late callbacks cannot
     * reach them; afterwards webView and mraidBridge are null.
     */
    @Override
    public void destroy() {
        super.destroy();

        webView.unload();
        loaderListener = null;
        paramListener = null;

        if (jsLoadBridge != null)
            jsLoadBridge.destroy();
        jsLoadBridge = null;

        if (jsParamManager != null)
            jsParamManager.destroy();
        jsParamManager = null;

        if (mraidBridge != null)
            mraidBridge.destroy();
        mraidBridge = null;

        removeAllViews();

        if (webView != null)
            webView.destroy();
        webView = null;
    }


    @Override
    public void onCloseClick() {
        if (closeListener != null) {
            closeListener.onCloseClick(this);
        }
    }

    /**
     * The close view is added only when it has no parent yet; a second call updates the controller
     * settings but adds nothing.
     */
    public void addClose(ClosePositionRules position, boolean useCustomClose) {
        closeController.setEnabled(true);
        closeController.setUseCustomClose(useCustomClose);
        closeController.setLayoutParams(closeController.getCustomLayoutParams(position.getRules()));
        View closeView = closeController.getCloseView();

        if (closeView.getParent() == null) {
            addView(closeView);
        } else {
            Log.debugWarning("close already added");
        }
    }

    /**
     * Removes the close view from this container, and then from any other parent it still has,
     * before disabling the controller.
     */
    public void removeClose() {
        removeView(closeController.getCloseView());
        if (closeController.getCloseView().getParent() != null) {
            ((ViewGroup) closeController.getCloseView().getParent()).removeView(closeController.getCloseView());
        }
        closeController.setEnabled(false);
    }

    public Rect getCloseBounds(ClosePositionRules closePositionRules, Rect rect) {
        return closeController.measureCloseBounds(closePositionRules, rect);
    }

    public void resetWebViewLayoutParams() {
        if (webView != null && webView.getLayoutParams() != null) {
            webView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            webView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public static interface CloseListener {
        public void onCloseClick(SingleInnerContainer singleInnerContainer);
    }
}
