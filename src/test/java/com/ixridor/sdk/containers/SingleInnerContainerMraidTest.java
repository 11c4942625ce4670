package com.ixridor.sdk.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebResourceResponse;

import com.ixridor.sdk.controllers.MraidController;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.mraid.AdWebViewClient;
import com.ixridor.sdk.network.entities.AdServingEntity;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.entities.ResizeProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleInnerContainerMraidTest {

    /**
     * Ad-serving response in the shape responseParser expects: a 200 meta code and html tagData
     * whose markup calls mraid.open when clicked.
     */
    private static final String AD_SERVING_JSON = "{\"meta\":{\"code\":200},\"ad\":{\"tagData\":{\"type\":\"html\","
            + "\"src\":\"<div onclick=\\\"mraid.open('http://example.com/')\\\">ad</div>\"}}}";

    /**
     * Shared log filled by the listeners below. JUnit builds a new test instance per test, so
     * entries never carry over between tests.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The page's MRAID calls (the mraid:// URLs mraid.js loads) reach MraidController and its
     * listeners; a malformed call goes back to the page as an MRAID error.
     */
    @Test
    public void pageCommandsReachMraidControllerAndMalformedOnesComeBackAsErrors() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike loadedContainer, no InnerParamListener is passed; this test only checks how page
        // commands are routed and never calls updateParams.
        SingleInnerContainer container = new SingleInnerContainer(activity, loaderListener, null);
        MraidController controller = controllerRecordingTo(activity);
        // storePicture below goes through this listener, which hands back the container's live
        // WebView.
        controller.setSavePictureListener(container::getWebView);
        container.setMraidListener(controller);

        AdServingEntity entity = (AdServingEntity) AdServingEntity.responseParser
                .parse(AD_SERVING_JSON, AdServingEntity.class).getEntity();
        // showContent loads the markup with loadDataWithBaseURL and adds a reference to the SDK's
        // mraid.js, which the next assertion looks for in the loaded data.
        container.showContent(AdServingEntity.getSource(entity), true, false, false);
        AdWebView webView = container.getWebView();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("http://android_cache_lib/mraid.js"));

        // The page asks for mraid.js, which makes it MRAID content, and finishes loading.
        AdWebViewClient client = webView.getMraidWebViewClient();
        // The random query suffix must still be recognised as the script request and answered with
        // the SDK's own mraid.js, whose fireChangeEvent function is checked below.
        WebResourceResponse mraidJs = client.shouldInterceptRequest(webView, "http://android_cache_lib/mraid.js?rnd=1");
        assertTrue(read(mraidJs.getData()).contains("mraid.fireChangeEvent = function"));
        client.onPageFinished(webView, "about:blank");
        webView.onLoadEvent();
        // The load callbacks are only seen after the main looper runs what they posted, so isMraid
        // and the loaded event are checked after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.isMraid());
        assertEquals("loaded", events.remove(0));

        // Parameters arrive URL-encoded; open decodes the url, fires the click listener and starts
        // a view intent for it on the activity.
        page(client, webView, "open?url=http%3A%2F%2Fexample.com%2F");
        assertEquals("click", events.remove(0));
        assertEquals("http://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());

        page(client, webView, "close");
        assertEquals("close", events.remove(0));

        // The expand listener records the call from isExpandReady and answers false, so this only
        // checks that expand reached it.
        page(client, webView, "expand?width=300&height=400&useCustomClose=false&isModal=true");
        assertEquals("expand", events.remove(0));

        // Worked example: width 300, height 250 and offsets 10 and 20 reach onResize as a 300x250
        // size in dp and a rect whose left and top are 10 and 20.
        page(client, webView, "resize?width=300&height=250&offsetX=10&offsetY=20&customClosePosition=top-right&allowOffscreen=true");
        assertEquals("resize 300x250 @10,20", events.remove(0));

        // The start time is an ISO timestamp with encoded colons; the description becomes the
        // event title, and only the action and title are asserted.
        page(client, webView, "createCalendarEvent?description=Sale&start=2030-01-02T03%3A04%3A05Z");
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Sale", calendar.getStringExtra(CalendarContract.Events.TITLE));

        // storePicture asks first, so its result is a confirmation dialog rather than a started
        // intent.
        page(client, webView, "storePicture?uri=http%3A%2F%2Fexample.com%2Fpic.png");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Store picture to gallery?", shadowOf(dialog).getMessage().toString());

        // playVideo starts a view intent typed video/mp4 on the decoded URI.
        page(client, webView, "playVideo?uri=http%3A%2F%2Fexample.com%2Fv.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/mp4", video.getType());
        assertEquals("http://example.com/v.mp4", video.getDataString());

        // forceOrientation=landscape reaches the orientation listener as ActivityInfo's landscape
        // constant, while the stub reports portrait as the last orientation.
        page(client, webView, "setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape");
        assertEquals("orientation " + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, events.remove(0));
        // Every expected listener event has been consumed, so any extra callback from the commands
        // above would fail here.
        assertTrue(events.isEmpty());

        // Malformed calls follow: open without a url, a resize narrower than 50, and an unknown
        // command. Each is answered with mraid.fireErrorEvent evaluated in the page and adds no
        // listener event.
        page(client, webView, "open");
        assertEquals("mraid.fireErrorEvent(\"Missing url\",\"open\");", shadowOf(webView).getLastEvaluatedJavascript());
        page(client, webView, "resize?width=10&height=250&customClosePosition=top-right");
        assertEquals("mraid.fireErrorEvent(\"Width, height cant be lower than 50px\",\"resize\");",
                shadowOf(webView).getLastEvaluatedJavascript());
        page(client, webView, "explode");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("mraid.fireErrorEvent(\"Unknown MRAID command"));
        assertTrue(events.isEmpty());
    }

    /**
     * After a load the container pushes the MRAID properties into the page; it turns ready, and
     * tells the page so, only once the page has reported every one of them set.
     */
    @Test
    public void turnsReadyOnlyWhenThePageHasSetEveryPushedProperty() throws Exception {
        SingleInnerContainer container = loadedContainer();
        AdWebView webView = container.getWebView();

        // One fireChangeEvent call carries all pushed properties; its state comes from
        // paramListener's DEFAULT.
        container.updateParams();
        String pushed = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(pushed, pushed.startsWith("mraid.fireChangeEvent({") && pushed.contains("\"state\":\"default\""));

        // The container registers a JsLoadBridge under this name; the test calls it as the page's
        // script would.
        JsLoadBridge page = (JsLoadBridge) shadowOf(webView).getJavascriptInterface("AdformNativeJs");
        // Five of the six pushed keys are reported; without state the container must not yet be
        // ready.
        for (String key : new String[]{"currentPosition", "defaultPosition", "screenSize", "maxSize", "placementType"}) {
            page.configurationPreset(key);
        }
        // Idling runs whatever the bridge posted, so an empty log proves that no params or ready
        // event came early.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        page.configurationPreset("state");
        shadowOf(Looper.getMainLooper()).idle();
        // The last report yields onParamUpdate, then onReady, and only then is the ready event
        // evaluated in the page.
        assertEquals(Arrays.asList("params", "ready"), events);
        assertEquals("mraid.fireReadyEvent();", shadowOf(webView).getLastEvaluatedJavascript());
    }

    /**
     * A second pass that finishes before the first pass's ready has been delivered does not make
     * the container ready again.
     */
    @Test
    public void turnsReadyOnceWhenTwoPassesFinishBeforeReadyIsDelivered() throws Exception {
        SingleInnerContainer container = loadedContainer();
        AdWebView webView = container.getWebView();

        JsLoadBridge page = (JsLoadBridge) shadowOf(webView).getJavascriptInterface("AdformNativeJs");
        container.updateParams();
        // All six keys of the first pass are reported before anything is idled, so the first ready
        // is still undelivered when the second pass starts.
        reportEveryPropertySet(page);
        // The second pass starts on the UI thread right after the page's reports of the first are
        // handled, and the page reports it set too, all before the first ready is delivered.
        container.post(() -> container.updateParams());
        reportEveryPropertySet(page);
        shadowOf(Looper.getMainLooper()).idle();

        // Two param updates but one ready: the second pass completes before the first ready
        // reaches the listener, yet must not trigger another.
        assertEquals(Arrays.asList("params", "params", "ready"), events);
    }

    /** An MRAID controller made on the application context, as an ad view made on it has, opens the video. */
    @Test
    public void playVideoFromTheApplicationContextOpensThePlayer() {
        Application application = RuntimeEnvironment.getApplication();
        // No activity exists here. The intent the controller starts from the application context
        // is recorded on the application's shadow.
        new MraidController(application).onMraidPlayVideo("http://example.com/v.mp4");

        Intent video = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertEquals("http://example.com/v.mp4", video.getDataString());
    }

    /** A container whose page has loaded mraid.js and finished loading; "loaded" is taken off the events. */
    private SingleInnerContainer loadedContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This container gets paramListener, whose DEFAULT state, inline placement and sizes feed
        // updateParams.
        SingleInnerContainer container = new SingleInnerContainer(activity, loaderListener, paramListener);
        // Attached to the activity's window, as a shown ad would be.
        activity.setContentView(container);
        container.showContent("<div>ad</div>", true, false, false);
        AdWebView webView = container.getWebView();
        AdWebViewClient client = webView.getMraidWebViewClient();
        // Same load sequence as the first test: script request, page finished, load event, then
        // idle.
        client.shouldInterceptRequest(webView, "http://android_cache_lib/mraid.js?rnd=2");
        client.onPageFinished(webView, "about:blank");
        webView.onLoadEvent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded", events.remove(0));
        return container;
    }

    private static void reportEveryPropertySet(JsLoadBridge page) {
        // The same five keys as the readiness test plus state, which completes the set.
        for (String key : new String[]{"currentPosition", "defaultPosition", "screenSize", "maxSize", "placementType", "state"}) {
            page.configurationPreset(key);
        }
    }

    /** Does the page's part of a call: mraid.js loads mraid://command?params. */
    private static void page(AdWebViewClient client, AdWebView webView, String call) {
        assertTrue(client.shouldOverrideUrlLoading(webView, "mraid://" + call));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies chunks until read returns no more bytes; both end of stream (-1) and a
        // zero-length read stop the loop.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * The listeners record only what the test asserts on; the other methods return fixed sizes or
     * null, enough for the commands used.
     */
    private MraidController controllerRecordingTo(final Activity activity) {
        MraidController controller = new MraidController(activity);
        controller.setEventListener(new MraidController.EventListener() {
            @Override
            public void onClickEvent() {
                events.add("click");
            }

            @Override
            public void onAdLeftApplicationEvent() {
            }
        });
        controller.setCloseListener(new MraidController.CloseListener() {
            @Override
            public void onClose() {
                events.add("close");
            }
        });
        controller.setOrientationListener(new MraidController.OrientationListener() {
            @Override
            public void setOrientation(int newOrientation) {
                events.add("orientation " + newOrientation);
            }

            @Override
            public AdformEnum.OrientationType getLastOrientation() {
                return AdformEnum.OrientationType.PORTRAIT;
            }
        });
        controller.setResizeListener(new MraidController.ResizeListener() {
            @Override
            public AdWebView getWebView() {
                return null;
            }

            @Override
            public void onResize(Rect rect, ResizeProperties properties) {
                events.add("resize " + properties.getWidthDp() + "x" + properties.getHeightDp() + " @" + rect.left + "," + rect.top);
            }

            @Override
            public Rect getRootViewRect() {
                return new Rect(0, 0, 1080, 1920);
            }

            @Override
            public Rect getAdRect() {
                return new Rect(0, 0, 320, 50);
            }

            @Override
            public Rect getCloseBounds(ClosePositionRules closePosition, Rect contentRect) {
                return null;
            }
        });
        controller.setExpandListener(new MraidController.ExpandListener() {
            @Override
            public boolean isExpandReady() {
                events.add("expand");
                return false;
            }

            @Override
            public BaseInnerContainer onExpandOnePart() {
                return null;
            }

            @Override
            public BaseInnerContainer onExpandTwoPart(BaseInnerContainer baseInnerContainer) {
                return null;
            }

            @Override
            public View getView() {
                return null;
            }

            @Override
            public Dimen getScreenSize() {
                return new Dimen(1080, 1920);
            }

            @Override
            public Dimen getStatusBarHeight() {
                return new Dimen(0, 75);
            }

            @Override
            public ViewCoords getDefaultCoords() {
                return ViewCoords.createViewCoord(0, 0, 320, 50);
            }

            @Override
            public boolean getExpandDimBackground() {
                return false;
            }

            @Override
            public String getUniqueId() {
                return "ad";
            }

            @Override
            public int getAnimationType() {
                return 0;
            }
        });
        return controller;
    }

    /**
     * Used only by loadedContainer; its DEFAULT state is what the pushed change event reports.
     */
    private final InnerParamListener paramListener = new InnerParamListener() {
        @Override
        public AdformEnum.State getState() {
            return AdformEnum.State.DEFAULT;
        }

        @Override
        public AdformEnum.PlacementType getPlacementType() {
            return AdformEnum.PlacementType.INLINE;
        }

        @Override
        public Dimen getMaxSize() {
            return new Dimen(1080, 1800);
        }

        @Override
        public Dimen getFullScreenSize() {
            return new Dimen(1080, 1920);
        }

        @Override
        public void onVisibilityReport(boolean isVisible) {
        }
    };

    /**
     * Records load, param-update and ready callbacks in the order they arrive.
     */
    private final InnerLoaderListener loaderListener = new InnerLoaderListener() {
        @Override
        public void onLoadComplete(BaseInnerContainer innerContainer) {
            events.add("loaded");
        }

        @Override
        public void onParamUpdate(BaseInnerContainer innerContainer) {
            events.add("params");
        }

        @Override
        public void onReady(BaseInnerContainer innerContainer) {
            events.add("ready");
        }

        @Override
        public void onBannerNotMraid(BaseInnerContainer innerContainer) {
        }

        @Override
        public void onJSContentValidation(BaseInnerContainer innerContainer, boolean isValid) {
        }
    };
}
