package com.ixridor.sdk.pub.views;

import static com.ixridor.sdk.pub.views.BannerPage.bridge;
import static com.ixridor.sdk.pub.views.BannerPage.command;
import static com.ixridor.sdk.pub.views.BannerPage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.FrameLayout;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.AdBrowser;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.interfaces.AdClickListener;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.stubs.AdServerStub;
import com.ixridor.sdk.utils.AdSize;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdInlineMraidTest {

    private final AdServerStub server = AdServerStub.start().useForSdk();

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
        AdformSDK.setOpenAdInInAppBrowser(false);
        AdActivity.VISIBLE = false;
    }

    private Activity activity;
    private AdInline adInline;
    private SingleInnerContainer banner;
    private AdWebView webView;

    /** A banner loaded from the ad server and shown inline, its page played. */
    private void showBanner() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        adInline = new AdInline(activity);
        adInline.setMasterTagId(1234);
        adInline.setAdSize(new AdSize(320, 50));
        root.addView(adInline);
        adInline.onResume();
        adInline.loadAd();

        banner = AdInlineDriver.loadingBanner(adInline);
        webView = banner.getWebView();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Ad for master tag 1234"));
        AdInlineDriver.playPage(banner);
        idle();
        assertSame(banner, adInline.viewAnimator.getShown());
    }

    /** The page's expand starts AdActivity, which takes the banner; its page has not checked in yet. */
    private ActivityController<AdActivity> expand() {
        command(webView, "expand?width=320&height=480&useCustomClose=false&isModal=true");
        Intent expand = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), expand.getComponent().getClassName());
        ActivityController<AdActivity> adActivity = Robolectric.buildActivity(AdActivity.class, expand).setup();
        idle();
        return adActivity;
    }

    /**
     * A banner loaded from the ad server runs its page's MRAID commands: expand opens AdActivity and
     * comes back on close, resize and close, open (in-app or outside), calendar, picture and video.
     */
    @Test
    public void shownBannerRunsThePagesMraidCommands() throws Exception {
        showBanner();

        // expand: the container goes to AdActivity, where the page checks in and is shown expanded.
        ActivityController<AdActivity> adActivity = expand();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("AdformNativeJs.contentLoaded("));
        bridge(webView).contentLoaded("<head></head><body><div id=\"ad\">Ad for master tag 1234</div></body>");
        idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"state\":\"expanded\""));
        BannerPage.reportPushedProperties(webView);
        idle();
        assertSame(adActivity.get().getWindow().getDecorView(), banner.getRootView());
        assertEquals(470, banner.getHeight());
        // The page's close ends AdActivity and the banner is back inline.
        command(webView, "close");
        assertTrue(adActivity.get().isFinishing());
        assertSame(banner, adInline.viewAnimator.getShown());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"state\":\"default\""));

        // resize: the container moves onto the root view at the new size; close brings it back.
        command(webView, "resize?width=300&height=250&offsetX=0&offsetY=0&customClosePosition=top-right&allowOffscreen=true");
        assertSame(adInline.getRootView(), banner.getParent());
        assertEquals(300, banner.getWidth());
        assertEquals(250, banner.getHeight());
        command(webView, "close");
        assertSame(banner, adInline.viewAnimator.getShown());
        assertEquals(50, banner.getHeight());

        // open: the landing page outside, or in the in-app browser when so set.
        String landing = server.url("page/landing?mt=1234");
        command(webView, "open?url=" + Uri.encode(landing));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(landing, outside.getDataString());
        AdformSDK.setOpenAdInInAppBrowser(true);
        command(webView, "open?url=" + Uri.encode(landing));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(landing, browser.getStringExtra(AdBrowser.URL));

        command(webView, "createCalendarEvent?description=Sale&start=2030-01-02T03%3A04%3A05Z");
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Sale", calendar.getStringExtra(CalendarContract.Events.TITLE));

        // storePicture asks first; on Ok the picture is fetched and handed to the gallery.
        command(webView, "storePicture?uri=" + Uri.encode(server.url("pic/banner_1234.png")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Store picture to gallery?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertNotNull(server.awaitRequest("/pic/banner_1234.png", 1, 1000));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().iterator().next().endsWith("/Pictures/banner_1234.png"));

        String video = server.url("media/video_1234.mp4");
        command(webView, "playVideo?uri=" + Uri.encode(video));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/mp4", play.getType());
        assertEquals(video, play.getDataString());
    }

    /** An open in the expanded ad is the ad's click, heard by the app as from the inline banner. */
    @Test
    public void expandedAdsOpenReachesTheAppsClickListener() {
        showBanner();
        List<String> heard = new ArrayList<>();
        adInline.setAdClickListener(new AdClickListener() {
            @Override
            public void onAdClick(AdInline clicked) {
                heard.add("click");
            }

            @Override
            public void onAdLeftApplication(AdInline left) {
                heard.add("left");
            }
        });
        expand();
        bridge(webView).contentLoaded("<head></head><body><div id=\"ad\">Ad for master tag 1234</div></body>");
        idle();
        BannerPage.reportPushedProperties(webView);
        idle();
        command(webView, "open?url=" + Uri.encode(server.url("page/landing?mt=1234")));
        assertEquals(Arrays.asList("click", "left"), heard);
    }

    /** Back before the expanded page has checked in ends the expand and gives the banner back inline. */
    @Test
    public void expandClosedBeforeItsPageIsReadyGivesTheBannerBack() {
        showBanner();
        ActivityController<AdActivity> adActivity = expand();
        adActivity.get().onBackPressed();
        idle();
        assertTrue(adActivity.get().isFinishing());
        assertSame(banner, adInline.viewAnimator.getShown());
    }

    /** A picture the server cannot give reaches the page as storePicture's error event. */
    @Test
    public void failedStorePictureFiresThePagesErrorEvent() {
        showBanner();
        command(webView, "storePicture?uri=" + Uri.encode(server.url("missing.png")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AdInlineDriver.waitFor("error event", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript())
                .startsWith("mraid.fireErrorEvent("));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith(",\"storePicture\");"));
    }
}
