/*
 * Tests AdActivity, which hosts full-screen ads. Each launch builds the intent through
 * AdActivity.startActivity from a small host activity and takes it from the host's shadow.
 * Robolectric then builds AdActivity with that intent. The ad reaches the activity through the
 * application's ad service, which is set just before each launch. assertShows walks up from that
 * ad view to find the container the controller placed it in. The static AdActivity.VISIBLE flag is
 * reset around each test because a true value blocks a new launch.
 */
package com.ixridor.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import com.ixridor.sdk.TestApplication;
import com.ixridor.sdk.activities.controllers.BaseActivityController;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.ExpandContainer;
import com.ixridor.sdk.containers.InterstitialContainer;
import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.containers.VideoActivityContainer;
import com.ixridor.sdk.controllers.InterstitialNativeLoaderController;
import com.ixridor.sdk.controllers.VideoSettings;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.helpers.VastTaskHelper;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.receivers.InterstitialBCReceiver;
import com.ixridor.sdk.stubs.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    /** No ad shown before or after (AdActivity.VISIBLE is process-wide). */
    @Before
    @After
    public void resetVisibility() {
        AdActivity.VISIBLE = false;
    }

    /** Each controller type shows its controller's container holding the ad the service passed on. */
    @Test
    public void showsTheContainerOfEachControllerType() throws Exception {
        TestApplication app = (TestApplication) RuntimeEnvironment.getApplication();

        // Expand (MraidController.expand): the banner's container and the expand bundle.
        SingleInnerContainer banner = new SingleInnerContainer(app, null, null);
        // The ad is handed to the application's service before the launch, since the activity
        // shows the ad the service holds.
        app.getAdService().setInnerContainer(banner);
        Bundle expand = new Bundle();
        expand.putSerializable(ExpandContainer.EXTRA_EXPAND_PROPERTIES, ExpandProperties.createExpandProperties(320, 480, false));
        expand.putSerializable("INPUT_STATUS_BAR_HEIGHT", new Dimen(0, 24));
        Intent intent = launch(BaseActivityController.Type.EXPAND, expand);
        // EXPAND_TYPE goes on the intent itself, not in the web bundle. It is added after launch
        // has returned the intent, and it still reaches AdActivity because assertShows builds the
        // activity from this same intent.
        intent.putExtra("EXPAND_TYPE", AdformEnum.ExpandType.ONE_PART.getValue());
        assertShows(intent, ExpandContainer.class, banner);

        // Interstitial: the page's container and the extras InterstitialNativeLoaderController.show puts in.
        Bundle interstitial = new Bundle();
        interstitial.putInt("OUTPUT_ANIMATION_TYPE", AdformEnum.AnimationType.FADE.getValue());
        SingleInnerContainer page = new SingleInnerContainer(app, null, null);
        // A new page container replaces the banner in the service before the interstitial launch.
        app.getAdService().setInnerContainer(page);
        assertShows(launch(BaseActivityController.Type.INTERSTITIAL, interstitial), InterstitialContainer.class, page);

        // A video interstitial loaded from the ad server, shown by the interstitial loader.
        AdServerStub server = AdServerStub.start();
        try {
            String vast = server.url("vast/inline?mt=7");
            // Registers the video URL with ShadowMediaPlayer so Robolectric's player can prepare
            // it; MediaInfo(10000, 0) gives a 10000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("media/video_7.mp4")),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // The settings listener only returns default VideoSettings, and the load callbacks
            // below are empty because the test reads the result from the loader after show.
            InterstitialNativeLoaderController loader = new InterstitialNativeLoaderController(host, "ad-1",
                    new InterstitialNativeLoaderController.InterstitialSettingsListener() {
                        @Override
                        public VideoSettings getVideoSettings() {
                            return new VideoSettings();
                        }
                    });
            loader.setListener(new InterstitialNativeLoaderController.Listener() {
                @Override
                public void onBannerLoadFinish(BaseInnerContainer container) {
                }

                @Override
                public void onBannerLoadFail(String reason) {
                }
            });
            loader.load(loadVast(vast));
            loader.show();
            // show() starts the activity from host, so the intent is taken from the host's shadow
            // rather than through launch, and it must name the VIDEO controller type.
            Intent video = shadowOf(host).getNextStartedActivity();
            assertEquals(BaseActivityController.Type.VIDEO.getValue(), video.getIntExtra(AdActivity.CONTROLLER_TYPE, -1));
            assertShows(video, VideoActivityContainer.class, loader.getVideoInnerContainer());
        } finally {
            // The stub is stopped even when an assertion above fails.
            server.stop();
        }
    }

    /** Back closes the ad: the finish broadcast goes to the ad's unique id and the activity ends. */
    @Test
    public void backReportsFinishToTheAd() {
        TestApplication app = (TestApplication) RuntimeEnvironment.getApplication();
        app.getAdService().setInnerContainer(new SingleInnerContainer(app, null, null));
        // setup() runs create, start and resume, after which isVisible must be true.
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class,
                launch(BaseActivityController.Type.INTERSTITIAL, new Bundle())).setup();
        assertTrue(AdActivity.isVisible());

        controller.get().onBackPressed();

        assertTrue(controller.get().isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is taken as the one caused by the back press.
        Intent finish = sent.get(sent.size() - 1);
        assertEquals(InterstitialBCReceiver.IDENTIFIER, finish.getAction());
        assertEquals(app.getPackageName(), finish.getPackage());
        // "ad-1" is the unique id that creation puts in under BUNDLE_ACTIVITY_UNIQUE_ID.
        assertEquals("ad-1", finish.getStringExtra(InterstitialBCReceiver.BC_VIEW_ID));
        // Compares with the command commandFinish() builds. The different defaults, -1 and -2,
        // make a missing extra on either side fail rather than match.
        assertEquals(InterstitialBCReceiver.commandFinish().getIntExtra(InterstitialBCReceiver.BC_COMMAND, -1),
                finish.getIntExtra(InterstitialBCReceiver.BC_COMMAND, -2));
    }

    /** A type without a controller shows nothing and ends; a shown ad refuses a second one. */
    @Test
    public void unknownTypeFinishesAndShownAdBlocksAnother() {
        Intent unknown = launch(BaseActivityController.Type.UNKNOWN, new Bundle());
        // Only create() is run, and the activity must already be finishing for the UNKNOWN type.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, unknown).create().get();
        assertTrue(activity.isFinishing());

        // With VISIBLE already true, startActivity starts nothing, so the host has no next started
        // activity.
        AdActivity.VISIBLE = true;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdActivity.startActivity(host, creation(BaseActivityController.Type.INTERSTITIAL, new Bundle()));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private static VASTRoot loadVast(String url) throws InterruptedException {
        // A one-element array lets the anonymous listener store the result that this method
        // returns.
        final VASTRoot[] root = new VASTRoot[1];
        VastTaskHelper.loadVASTUsingUrl(url, new SuccessListener<VASTRoot>() {
            @Override
            public void onSuccess(NetworkTask task, NetworkResponse<VASTRoot> response) {
                root[0] = response.getEntity();
            }
        }, null);
        // Polls up to 500 times, 10 ms apart, which is about 5 s. Sleeping lets the load progress,
        // and idling the main looper runs any callback posted there.
        for (int i = 0; i < 500 && root[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here with a clear message instead of passing a null VASTRoot to load.
        assertNotNull(root[0]);
        return root[0];
    }

    private static void assertShows(Intent intent, Class<?> containerClass, BaseInnerContainer inner) {
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
        View content = controller.get().findViewById(android.R.id.content);
        View core = null;
        // Walks the ad view's parents up to but not including the content view. Each match
        // overwrites core, so the outermost instance of containerClass below content is kept.
        for (ViewParent parent = inner.getParent(); parent != null && parent != content; parent = parent.getParent()) {
            if (containerClass.isInstance(parent)) {
                core = (View) parent;
            }
        }
        assertTrue(containerClass.getSimpleName() + " holds the ad", core != null);
        // The container must be attached to this activity's window, which shows as its root view
        // being the decor view.
        assertSame(controller.get().getWindow().getDecorView(), core.getRootView());
        // Runs the rest of the lifecycle so the activity is torn down before the next check.
        controller.pause().stop().destroy();
    }

    /** Starts AdActivity through its own start path, with the extras the SDK's callers put in. */
    private static Intent launch(BaseActivityController.Type type, Bundle web) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdActivity.startActivity(host, creation(type, web));
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The intent must carry the controller type as an int extra and resolve to an activity
        // declared in the manifest.
        assertEquals(type.getValue(), intent.getIntExtra(AdActivity.CONTROLLER_TYPE, -1));
        assertNotNull("declared in the manifest", host.getPackageManager().resolveActivity(intent, 0));
        return intent;
    }

    private static BaseActivityController.ActivityCreationInterface creation(final BaseActivityController.Type type, final Bundle web) {
        return new BaseActivityController.ActivityCreationInterface() {
            @Override
            public Intent fillIntentData(Intent intent) {
                // "ad-1" is the id that the finish broadcast reports; the web bundle and an
                // enabled dim overlay go in with it.
                intent.putExtra("BUNDLE_ACTIVITY_UNIQUE_ID", "ad-1");
                intent.putExtra("WEB_EXTRA", web);
                intent.putExtra("DIM_OVERLAY_ENABLED", true);
                return intent;
            }

            @Override
            public BaseActivityController.Type getControllerType() {
                return type;
            }
        };
    }
}
