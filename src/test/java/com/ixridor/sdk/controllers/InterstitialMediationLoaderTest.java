/*
 * Tests mediation loaders and containers that Utils builds from an adapter's class name. The
 * adapter names the network class; the SDK creates an instance of it through its Context
 * constructor and passes it the mediation id and a MediationResponse through the adapter, then
 * calls the adapter's load. The network classes report back through that response, and the test
 * records what reaches the SDK's listeners. The static events list is shared, so the test that
 * checks it clears it first.
 */
package com.ixridor.sdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.containers.MediationContainer;
import com.ixridor.sdk.interfaces.AdformMediationCreation;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.interfaces.InnerStateListener;
import com.ixridor.sdk.interfaces.MediationLoadListener;
import com.ixridor.sdk.interfaces.MediationResponse;
import com.ixridor.sdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialMediationLoaderTest {

    /**
     * Static so that network objects created by the SDK can write to it without holding a
     * reference to the test.
     */
    static final List<String> events = new ArrayList<>();

    /** The mediated network's interstitial, as an app's network library would have it. */
    public static class NetworkInterstitial {
        String unitId;
        MediationResponse response;

        /**
         * The network object is made through this constructor, the only one the class has; the
         * context is not kept.
         */
        public NetworkInterstitial(Context context) {
        }

        /**
         * Records the unit id that prepareMediationId stored, then reports open through the
         * response; the loader passes that on as "open" to its InnerStateListener.
         */
        public void show() {
            events.add("show " + unitId);
            response.onOpen();
        }

        /**
         * Reached from loader.destroy(), and gives the last expected event.
         */
        public void destroy() {
            events.add("destroy");
        }
    }

    /** The app's adapter, named to the SDK by its class name. */
    public static class Adapter implements AdformMediationCreation {
        @Override
        public Class<?> getMediationClass() {
            // Tells the SDK which class to create as the network object.
            return NetworkInterstitial.class;
        }

        @Override
        public void prepareMediationId(Object mediatedObject, String mediationId) {
            ((NetworkInterstitial) mediatedObject).unitId = mediationId;
        }

        @Override
        public void prepareMediationNetwork(Object mediatedObject, MediationResponse mediationResponse) {
            ((NetworkInterstitial) mediatedObject).response = mediationResponse;
        }

        /**
         * Reports success straight away, so loader.load() completes in the same call and loaded[0]
         * is set before the test reads it.
         */
        @Override
        public void load(Object mediatedObject) {
            ((NetworkInterstitial) mediatedObject).response.onLoadComplete();
        }
    }

    /** A loader made from the adapter's class name loads, shows and reports the network's events. */
    @Test
    public void mediatedInterstitialCreatedByClassNameLoadsAndShows() {
        events.clear();
        InterstitialMediationLoader loader = Utils.createMediationLoaderFromClass(RuntimeEnvironment.getApplication(), Adapter.class.getName());
        assertNotNull(loader);
        final Object[] loaded = new Object[1];
        loader.setMediationLoadListener(new MediationLoadListener() {
            @Override
            public void onLoadComplete(Object mediationNetwork) {
                loaded[0] = mediationNetwork;
            }

            @Override
            public void onLoadFailed(String reason) {
                events.add("failed " + reason);
            }
        });
        loader.setInnerStateListener(new InnerStateListener() {
            @Override
            public void onOpen() {
                events.add("open");
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        });

        loader.load();
        // The object given to onLoadComplete is the network instance the adapter prepared, so the
        // test can drive it directly.
        NetworkInterstitial network = (NetworkInterstitial) loaded[0];
        assertNotNull(network);
        loader.show();
        // The close comes from the network side, through the response, and reaches onClose as
        // "close".
        network.response.onClose();
        // onPause adds no event, as the expected four-entry list shows.
        loader.onPause();
        loader.destroy();

        // The order shows that show runs before open is reported, and close comes before destroy.
        assertEquals(List.of("show AD_UNIT_ID_PLACEHOLDER", "open", "close", "destroy"), events);
    }

    /** The app's adapter for a network that has no ad to give. */
    public static class FailingAdapter extends Adapter {
        @Override
        public void load(Object mediatedObject) {
            ((NetworkInterstitial) mediatedObject).response.onLoadFailed("no fill");
        }
    }

    /** A load the network fails reaches the load listener with the network's reason. */
    @Test
    public void mediatedLoadFailureReachesTheLoadListener() {
        final List<String> failures = new ArrayList<>();
        InterstitialMediationLoader loader = Utils.createMediationLoaderFromClass(RuntimeEnvironment.getApplication(), FailingAdapter.class.getName());
        loader.setMediationLoadListener(new MediationLoadListener() {
            @Override
            public void onLoadComplete(Object mediationNetwork) {
                failures.add("loaded");
            }

            @Override
            public void onLoadFailed(String reason) {
                failures.add(reason);
            }
        });

        loader.load();

        // The network's reason arrives unchanged, and onLoadComplete never runs.
        assertEquals(List.of("no fill"), failures);
    }

    /** The network's ad view, for the container path. */
    public static class NetworkBanner extends View {
        MediationResponse response;

        public NetworkBanner(Context context) {
            super(context);
        }
    }

    /** The app's adapter for a network whose ad is a view. */
    public static class BannerAdapter implements AdformMediationCreation {
        @Override
        public Class<?> getMediationClass() {
            return NetworkBanner.class;
        }

        @Override
        public void prepareMediationId(Object mediatedObject, String mediationId) {
        }

        @Override
        public void prepareMediationNetwork(Object mediatedObject, MediationResponse mediationResponse) {
            ((NetworkBanner) mediatedObject).response = mediationResponse;
        }

        /**
         * Completes at once, so the container's listener fires during container.load().
         */
        @Override
        public void load(Object mediatedObject) {
            ((NetworkBanner) mediatedObject).response.onLoadComplete();
        }
    }

    /** A container made from the adapter's class name holds the network's view, shown once it has loaded. */
    @Test
    public void mediatedViewCreatedByClassNameIsShownInItsContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediationContainer container = Utils.createMediationContainerFromClass(activity, BannerAdapter.class.getName());
        assertNotNull(container);
        final BaseInnerContainer[] loaded = new BaseInnerContainer[1];
        container.setInnerLoaderListener(new InnerLoaderListener() {
            @Override
            public void onLoadComplete(BaseInnerContainer innerContainer) {
                loaded[0] = innerContainer;
            }

            @Override
            public void onParamUpdate(BaseInnerContainer innerContainer) {
            }

            @Override
            public void onReady(BaseInnerContainer innerContainer) {
            }

            @Override
            public void onBannerNotMraid(BaseInnerContainer innerContainer) {
            }

            @Override
            public void onJSContentValidation(BaseInnerContainer innerContainer, boolean isValid) {
            }
        });

        // The container loads before it is attached; setContentView then puts it, and its child,
        // into a visible hierarchy, which isShown needs.
        container.load();
        activity.setContentView(container);

        // The listener receives the container itself as the inner container.
        assertSame(container, loaded[0]);
        assertTrue(container.getChildAt(0) instanceof NetworkBanner);
        assertTrue(container.getChildAt(0).isShown());
    }

    /** A class name that is not there gives no loader. */
    @Test
    public void unknownClassNameGivesNoLoader() {
        // A class name that cannot be found gives null instead of throwing.
        assertNull(Utils.createMediationLoaderFromClass(RuntimeEnvironment.getApplication(), "com.example.Missing"));
    }
}
