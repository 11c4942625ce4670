/*
 * Shows an ad link inside a full-screen in-app browser: a white page holds a WebView stacked above
 * a bottom bar of five buttons (back, forward, refresh, open externally and close). The static
 * startActivity helper packs the URL into an intent extra, and onCreate builds the layout and then
 * loads that URL. While pages load, the WebViewClient sends http and https links to the WebView
 * and passes every other scheme, plus links to the app store host, to other apps before closing
 * the browser. The WebChromeClient shows load progress in the window title bar.
 */
package com.ixridor.sdk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixridor.sdk.resources.BaseImageButton;
import com.ixridor.sdk.resources.browser_navigation.BackNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.CloseNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.ForwardNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.RefreshNavigationButton;
import com.ixridor.sdk.resources.browser_navigation.ShareNavigationButton;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

public class AdBrowser extends Activity {

    /**
     * Intent extra key that carries the page address from startActivity to onCreate.
     */
    public static final String URL = "URL";

    /**
     * Slot indices into mControlButtons; the buttons are added to the bar in this order, from left
     * to right.
     */
    public static final int INDEX_BUTTON_BACK = 0;
    public static final int INDEX_BUTTON_FORWARD = 1;
    public static final int INDEX_BUTTON_REFRESH = 2;
    public static final int INDEX_BUTTON_OPEN_EXTERNAL = 3;
    public static final int INDEX_BUTTON_CLOSE = 4;

    /**
     * Set as the id of the button bar so the WebView's ABOVE rule can refer to it; both uses must
     * hold the same value.
     */
    public static final int BUTTON_CONTAINER_ID = 73202251;
    private BaseImageButton[] mControlButtons;
    private WebView mWebView;

    public AdBrowser() {
        // One slot per INDEX_BUTTON_ constant, 0 through 4.
        mControlButtons = new BaseImageButton[5];
    }

    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Window features must be requested before setContentView, or the framework throws.
        window.requestFeature(Window.FEATURE_PROGRESS);
        window.setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        if (Build.VERSION.SDK_INT >= 14) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // createMainLayout also assigns mWebView, so the layout must be built before the URL is
        // loaded below.
        setContentView(createMainLayout());

        mWebView.loadUrl(getIntent().getStringExtra(URL));
    }

    private View createMainLayout() {

        RelativeLayout mainContainer = new RelativeLayout(this);
        mainContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainContainer.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams buttonContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mainContainer.addView(createButtonsLayout(), buttonContainerParams);

        RelativeLayout.LayoutParams webContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webContainerParams.addRule(RelativeLayout.ABOVE, BUTTON_CONTAINER_ID);

        mWebView = createWebView();
        // Inserted at index 0 so it is drawn beneath the button bar, and sized to end where the
        // bar begins.
        mainContainer.addView(mWebView, 0, webContainerParams);

        return mainContainer;
    }

    private WebView createWebView() {
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("Error: " + description);
                // Failures are logged and also shown briefly to the user; the page stays open.
                Toast.makeText(AdBrowser.this, "Error: " + description, Toast.LENGTH_SHORT).show();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null)
                    return false;

                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                // Non-web schemes and market links are handed to other apps
                if (!(url.startsWith("http:") || url.startsWith("https:")) || "play.google.com".equals(host)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.e("No such activity found for handling this intent: " + e.getMessage());
                    }
                    // Runs even when no app could take the intent, so the browser closes in that
                    // case as well.
                    finish();
                    return true;
                }
                return false;
            }
        });

        webView.setBackgroundColor(Color.WHITE);
        // Skips the cache, so each load and each refresh fetches the page again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different scales.
                AdBrowser.this.setTitle("Loading...");
                // A WebView reports progress from 0 to 100, and the window expects 0 to 10000, so
                // 50 becomes 5000.
                AdBrowser.this.setProgress(progress * 100);
                if (progress == 100) {
                    // When loading is done, the "Loading..." title is replaced by the address that
                    // was loaded.
                    AdBrowser.this.setTitle(view.getUrl());
                }
            }
        });

        return webView;
    }

    @SuppressWarnings("deprecation")
    private LinearLayout createButtonsLayout() {
        LinearLayout buttonsContainer = new LinearLayout(this);
        buttonsContainer.setId(BUTTON_CONTAINER_ID);
        // Padding values are raw pixels, not density-independent units.
        buttonsContainer.setBackgroundColor(Color.parseColor("#D5D5D5"));
        buttonsContainer.setPadding(0, 5, 0, 5);

        mControlButtons[INDEX_BUTTON_BACK] = createButton(new BackNavigationButton(this), new OnClickListener() {
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mControlButtons[INDEX_BUTTON_FORWARD] = createButton(new ForwardNavigationButton(this), new OnClickListener() {
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        mControlButtons[INDEX_BUTTON_REFRESH] = createButton(new RefreshNavigationButton(this), new OnClickListener() {
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        mControlButtons[INDEX_BUTTON_OPEN_EXTERNAL] = createButton(new ShareNavigationButton(this), new OnClickListener() {
            public void onClick(View v) {
                // Closes this browser first, then passes the current page address to any app that
                // can view it.
                finish();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl()));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });

        mControlButtons[INDEX_BUTTON_CLOSE] = createButton(new CloseNavigationButton(this), new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Empty slots are skipped, so a button is added only if its slot was filled above.
        for (BaseImageButton controlButton : mControlButtons) {
            if (controlButton != null) {
                buttonsContainer.addView(controlButton);
            }
        }

        return buttonsContainer;
    }

    private BaseImageButton createButton(BaseImageButton imageButton, OnClickListener onClickListener) {
        // A weight of 1 for each button splits the bar's width evenly among them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageButton.setLayoutParams(layoutParams);
        imageButton.setOnClickListener(onClickListener);

        // Each button supplies its own image, chosen to match the screen density of the base
        // context.
        Bitmap imageBitmap = imageButton.getBitmapByDensity(getBaseContext());
        imageButton.setImageBitmap(imageBitmap);

        return imageButton;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, AdBrowser.class);
        intent.putExtra(URL, url);
        // Needed because the caller's context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Log.e(AdBrowser.class.getSimpleName() + " must be declared in AndroidManifest.xml");
        }
    }
}
