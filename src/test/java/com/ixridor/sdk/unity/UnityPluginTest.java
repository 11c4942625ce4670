package com.ixridor.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.ixridor.sdk.pub.views.AdInlineDriver.idle;
import static com.ixridor.sdk.pub.views.AdInlineDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.interfaces.AdListener;
import com.ixridor.sdk.network.NetworkSettings;
import com.ixridor.sdk.pub.views.AdInline;
import com.ixridor.sdk.stubs.AdServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unity's part, done by the test: it creates the plugins on its Activity and calls them with int
 * codes, then passes its lifecycle on.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {

    private final AdServerStub server = AdServerStub.start();
    private final List<String> events = new ArrayList<>();
    /**
     * Ads whose page finishPage has already finished, so that a later round still reports them
     * done after the banner has left the parked layout.
     */
    private final Set<AdInline> finished = new HashSet<>();

    @Before
    public void setUp() {
        server.useForSdk();
        server.setRefreshInterval(2);
    }

    @After
    public void tearDown() {
        server.stop();
        // The settings setters are static, so the domain and scheme are put back for the tests
        // that run after this one.
        NetworkSettings.setAdxDomain(NetworkSettings.ADX_SERVER_DOMAIN_DEFAULT);
        NetworkSettings.setHttpsEnabled(true);
    }

    @Test
    public void pluginsShowLoadedAdsAndPassLifecycleOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInlineUnityPlugin inline = new AdInlineUnityPlugin(activity, 701);
        configure(inline, "inline");
        inline.showAtPosition(8); // bottom right
        AdHesionUnityPlugin hesion = new AdHesionUnityPlugin(activity, 702);
        configure(hesion, "hesion");
        hesion.setPosition(0); // top
        hesion.showAd();
        idle(100);
        inline.onResume();
        hesion.onResume();

        AdInline inlineAd = (AdInline) inline.ad;
        // The hesion plugin's view is a RelativeLayout with the AdInline as its first child, while
        // the inline plugin's view is the AdInline itself.
        AdInline hesionAd = (AdInline) ((RelativeLayout) hesion.ad).getChildAt(0);
        // The non-short-circuit & runs both finishPage calls every round; with && a false first
        // result would skip the second page for that round.
        waitFor("both loaded", () -> finishPage(inlineAd, 701) & finishPage(hesionAd, 702));
        waitFor("load reports", () -> events.containsAll(List.of("inline success", "hesion success")));
        assertEquals("[\"320x50\"]", body(701).getJSONArray("creative_dimensions").toString());
        assertEquals("[\"320x50\"]", body(702).getJSONArray("creative_dimensions").toString());
        assertTrue(inlineAd.isShown() && hesionAd.isShown());
        RelativeLayout.LayoutParams inlineParams = (RelativeLayout.LayoutParams) inlineAd.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, inlineParams.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, inlineParams.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) hesionAd.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));

        // The server asks for a refresh every 2 s: none while paused, again after resume, none after destroy.
        inline.onPause();
        hesion.onPause();
        idle(100);
        Thread.sleep(500); // a request sent before the pause reaches the server
        int paused = requests();
        // idle(5000) moves the main looper's clock 5 s in 100 ms steps, so a refresh still
        // scheduled while paused would send a request here.
        idle(5000);
        Thread.sleep(500);
        assertEquals(paused, requests());
        inline.onResume();
        hesion.onResume();
        // The count covers both plugins together, so any two new contract requests end the wait.
        waitFor("refresh after resume", () -> requests() >= paused + 2);
        inline.onDestroy();
        hesion.onDestroy();
        idle(100);
        Thread.sleep(500);
        int destroyed = requests();
        idle(5000);
        Thread.sleep(500);
        assertEquals(destroyed, requests());
    }

    private void configure(BaseUnityPlugin plugin, String name) {
        plugin.setAdSize(320, 50, false);
        plugin.setListener(new AdListener() {
            @Override
            public void onAdLoadSuccess(AdInline adInline) {
                events.add(name + " success");
            }

            @Override
            public void onAdLoadFail(AdInline adInline, String error) {
                events.add(name + " fail " + error);
            }
        });
    }

    /**
     * The web engine's part: the page of the ad's banner (parked while it loads) finishes loading.
     * True once a page has been finished.
     */
    private boolean finishPage(AdInline ad, int masterTag) {
        try {
            Field field = AdInline.class.getDeclaredField("tempLayout");
            field.setAccessible(true);
            ViewGroup parked = (ViewGroup) field.get(ad);
            // An empty parked layout means the banner has not arrived yet, or has already been
            // finished and moved on; finished tells the two cases apart.
            if (parked.getChildCount() == 0) return finished.contains(ad);
            AdWebView webView = ((SingleInnerContainer) parked.getChildAt(0)).getWebView();
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Ad for master tag " + masterTag));
            // Robolectric's WebView never makes this callback itself, so it is called here for the
            // page it holds.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
            finished.add(ad);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject body(int masterTag) throws Exception {
        // Returns the first request for the tag, which is its first load, since refresh requests
        // come later in the list.
        for (AdServerStub.Request request : server.getRequests(AdServerStub.CONTRACT_PATH)) {
            JSONObject body = new JSONObject(request.body);
            if (body.getInt("master_tag_id") == masterTag) return body;
        }
        throw new AssertionError("no request for " + masterTag);
    }

    private int requests() {
        // Counts the contract requests of both plugins together, first loads and refreshes alike.
        return server.getRequests(AdServerStub.CONTRACT_PATH).size();
    }

}
