package com.ixridor.sdk.pub.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.mraid.AdWebViewClient;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdHesionTest {

    private final AdServerStub server = AdServerStub.start().useForSdk();

    @After
    public void tearDown() {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    @Test
    public void explore() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AdHesion adHesion = new AdHesion(activity);
        adHesion.setMasterTagId(555);
        adHesion.setAdPositionType(AdformEnum.AdPositionType.BOTTOM);
        root.addView(adHesion);
        adHesion.onResume();
        adHesion.loadAd();
        AdInline adInline = (AdInline) adHesion.getChildAt(0);
        SingleInnerContainer banner = awaitLoaded(adInline);
        AdWebView webView = banner.getWebView();
        AdWebViewClient client = webView.getMraidWebViewClient();
        client.onPageFinished(webView, "about:blank");
        idle();
        System.out.println("EXPLORE shown=" + adInline.viewAnimator.getShown() + " inline=" + adInline + " hesion=" + adHesion + " root=" + root);
        System.out.println("EXPLORE js=" + shadowOf(webView).getLastEvaluatedJavascript());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static SingleInnerContainer awaitLoaded(AdInline adInline) throws Exception {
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
}
