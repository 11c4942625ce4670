/*
 * Checks in a single banner load that settings made through AdformSDK and NetworkSettings reach
 * three places: the JSON bodies of the first two ad requests, the page built for the banner, and
 * the activity started when the ad opens a link. These settings are static, so resetSettings puts
 * each one back after the test. That includes the private isCustomDataSent flag, which is reached
 * by reflection.
 */
package com.ixridor.sdk;

import static com.ixridor.sdk.pub.views.AdInlineDriver.contractRequest;
import static com.ixridor.sdk.pub.views.AdInlineDriver.loadingBanner;
import static com.ixridor.sdk.pub.views.AdInlineDriver.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixridor.sdk.activities.AdBrowser;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.pub.BannerLoadingBehaviour;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.pub.views.AdInlineDriver;
import com.ixridor.sdk.stubs.AdServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdformSDKTest {

    private final AdServerStub server = AdServerStub.start();

    @After
    public void resetSettings() throws Exception {
        server.stop();
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
        NetworkSettings.setPublisherIdAndCustomData(-1, null);
        NetworkSettings.setGdpr(null);
        NetworkSettings.setGdprConsent(null);
        AdformSDK.setBannerLoadingBehaviour(BannerLoadingBehaviour.INSTANT);
        AdformSDK.setOpenAdInInAppBrowser(false);
        // The field is private, so reflection resets it; the test expects custom data only in the
        // first request, and a flag left true could carry over into the next test.
        Field sent = NetworkSettings.class.getDeclaredField("isCustomDataSent");
        sent.setAccessible(true);
        sent.setBoolean(null, false);
    }

    /**
     * What an app sets SDK-wide is in a banner's ad requests (custom data once), in its page
     * (the loading behaviour) and in where its link opens (the in-app browser).
     */
    @Test
    public void appSettingsReachTheBannersRequestsPageAndLinks() throws Exception {
        HashMap<String, String> customData = new HashMap<>();
        customData.put("user", "u1");
        AdformSDK.setPublisherIdAndCustomData(42, customData);
        // setGdpr(true) is expected in the body as the number 1, and the consent string as given.
        NetworkSettings.setGdpr(true);
        NetworkSettings.setGdprConsent("CONSENT");
        // Points the banner's requests at the stub over http.
        NetworkSettings.setAdxDomain(server.getDomain());
        NetworkSettings.setHttpsEnabled(false);
        AdformSDK.setBannerLoadingBehaviour(BannerLoadingBehaviour.WAIT_FOR_LOAD_EVENT);
        AdformSDK.setOpenAdInInAppBrowser(true);
        // A refresh interval of 1 gives the second request that is checked below.
        server.setRefreshInterval(1);

        AdInline adInline = AdInlineDriver.place(77);
        adInline.loadAd();

        JSONObject first = new JSONObject(contractRequest(server, 1).body);
        assertEquals(42, first.getInt("publisher_id"));
        assertEquals("u1", first.getJSONObject("custom_data").getString("user"));
        assertEquals(1, first.getInt("gdpr"));
        assertEquals("CONSENT", first.getString("gdpr_consent"));
        JSONObject second = new JSONObject(contractRequest(server, 2).body);
        // custom_data goes only with the first request, while publisher_id and gdpr_consent are in
        // both.
        assertFalse(second.toString(), second.has("custom_data"));
        assertEquals(42, second.getInt("publisher_id"));
        assertEquals("CONSENT", second.getString("gdpr_consent"));

        SingleInnerContainer banner = loadingBanner(adInline);
        String page = page(banner);
        // WAIT_FOR_LOAD_EVENT shows up in the banner's page as a listener for the window load
        // event.
        assertTrue(page, page.contains("window.addEventListener('load'"));

        String landing = server.url("page/landing");
        AdWebView webView = banner.getWebView();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mraid://open?url=" + Uri.encode(landing));
        // With the in-app browser on, the next activity the host starts is AdBrowser, and it
        // carries the landing URL unchanged in its URL extra.
        Intent opened = shadowOf((Activity) adInline.getContext()).getNextStartedActivity();
        assertEquals(AdBrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals(landing, opened.getStringExtra(AdBrowser.URL));
    }
}
