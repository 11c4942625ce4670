/*
 * Drives the in-app ad browser under Robolectric. Each test opens a page of a local ad server
 * through Utils.openBrowser with the in-app browser setting on, then builds the AdBrowser activity
 * from the intent the host activity started. It then presses toolbar buttons or asks the WebView
 * client whether it will handle a link. The helpers find a toolbar button by its child index in
 * the button container, and the WebView by scanning the first view under the content root. After
 * each test the setting is switched off again.
 */
package com.ixridor.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.stubs.AdServerStub;
import com.ixridor.sdk.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBrowserTest {

    /**
     * Ad server started before every test and stopped after it; its url() gives the page addresses
     * the browser opens.
     */
    private AdServerStub server;

    @Before
    public void startServer() {
        server = AdServerStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // open() turns this static setting on. Turning it off here keeps later tests from starting
        // with the in-app browser enabled.
        AdformSDK.setOpenAdInInAppBrowser(false);
    }

    /** An ad's link opened in the in-app browser: back, forward, refresh, share and close. */
    @Test
    public void navigatesPagesOfTheAd() {
        String first = server.url("page/first");
        String second = server.url("page/second");
        AdBrowser browser = open(first);
        WebView webView = webView(browser);
        assertEquals(first, webView.getUrl());

        // An http link on the page stays in the browser. Robolectric's WebView loads nothing and
        // keeps no history of its own, so the two pages are recorded as the WebView would.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, second));
        // Order matters: first becomes the back entry and second the current one, so Back should
        // land on first and Forward on second.
        shadowOf(webView).pushEntryToHistory(first);
        shadowOf(webView).pushEntryToHistory(second);

        button(browser, AdBrowser.INDEX_BUTTON_BACK).performClick();
        assertEquals(first, webView.getUrl());
        button(browser, AdBrowser.INDEX_BUTTON_FORWARD).performClick();
        assertEquals(second, webView.getUrl());
        button(browser, AdBrowser.INDEX_BUTTON_REFRESH).performClick();
        // Refresh reloads in place instead of navigating, so only the reload count changes and the
        // browser stays open.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertFalse(browser.isFinishing());

        // Share hands the page shown to another app and leaves.
        button(browser, AdBrowser.INDEX_BUTTON_OPEN_EXTERNAL).performClick();
        // Share must carry the page currently shown, which is second after the Forward press, not
        // the link the browser was opened with.
        Intent shared = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shared.getAction());
        assertEquals(Uri.parse(second), shared.getData());
        assertTrue(browser.isFinishing());

        // A fresh browser is needed because the one above is already finishing after Share.
        AdBrowser closed = open(first);
        button(closed, AdBrowser.INDEX_BUTTON_CLOSE).performClick();
        assertTrue(closed.isFinishing());
        // Unlike Share, Close only finishes and must start no other activity.
        assertEquals(null, shadowOf(closed).getNextStartedActivity());
    }

    /** Links that are not http(s), and market links, go to another app and close the browser. */
    @Test
    public void nonWebLinksLeaveTheBrowser() {
        // The cases are a non-http scheme, a market: scheme and a plain https link to the store's
        // web host; all three must be handed off.
        for (String link : new String[]{"tel:+4512345678", "market://details?id=a.b", "https://play.google.com/store/apps/details?id=a.b"}) {
            // A new browser is opened for each link because each handoff finishes the activity.
            AdBrowser browser = open(server.url("page/first"));
            WebView webView = webView(browser);
            WebViewClient client = shadowOf(webView).getWebViewClient();

            // true means the WebView will not load the link itself; the link is passed as the
            // failure message.
            assertTrue(link, client.shouldOverrideUrlLoading(webView, link));
            Intent out = shadowOf(browser).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(Uri.parse(link), out.getData());
            assertTrue(link, browser.isFinishing());
        }
    }

    /** Opens the link the way the SDK does (Utils.openBrowser with the in-app browser on). */
    private AdBrowser open(String link) {
        // A plain host activity stands in for the app; its shadow records the intent openBrowser
        // starts instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdformSDK.setOpenAdInInAppBrowser(true);
        Utils.openBrowser(host, link);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AdBrowser.class.getName(), intent.getComponent().getClassName());
        // resolveActivity returns null unless the manifest declares AdBrowser, so this catches a
        // missing declaration.
        assertNotNull("declared in the manifest", host.getPackageManager().resolveActivity(intent, 0));
        // The browser is built from the very intent openBrowser made, so it receives the link
        // exactly as the SDK passes it.
        return Robolectric.buildActivity(AdBrowser.class, intent).setup().get();
    }

    /**
     * Buttons are looked up by child index using AdBrowser's INDEX_BUTTON_* constants, so those
     * constants must follow the order in which the toolbar adds its children.
     */
    private static View button(AdBrowser browser, int index) {
        return ((ViewGroup) browser.findViewById(AdBrowser.BUTTON_CONTAINER_ID)).getChildAt(index);
    }

    private static WebView webView(AdBrowser browser) {
        // Expects the WebView to be a direct child of the first view under android.R.id.content;
        // anything nested deeper makes this throw.
        ViewGroup root = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                return (WebView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no WebView");
    }
}
