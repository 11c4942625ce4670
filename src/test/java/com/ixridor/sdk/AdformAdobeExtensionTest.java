/*
 * Tests the bridge between Adobe Mobile Core events and the Adform tracking SDK. One test
 * registers the extension, dispatches configuration, lifecycle and track events through
 * MobileCore, and checks the tracking SDK's static state after each step. The other tests call
 * AdformAdobeEventConverter directly. They check which inputs toTrackPoint rejects, which values
 * it drops as missing, and that toEventMap writes what toTrackPoint reads back.
 */
package com.ixridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.MobileCore;
import com.ixridor.adformtrackingsdk.AdformTrackingSdk;
import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.Order;
import com.ixridor.adformtrackingsdk.entities.ProductItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdformAdobeExtensionTest {

    /**
     * Idling the Robolectric main looper runs any work the dispatch queued there, so the caller's
     * assertions see its effect.
     */
    private static void dispatch(String name, String type, String source, Map<String, Object> data) {
        MobileCore.dispatchEvent(new Event(name, type, source, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Configuration, lifecycle and "Analytics Track" events dispatched to the core reach the tracking SDK. */
    @Test
    public void coreEventsReachTrackingSdk() {
        // The application is set and the extension registered before any event is dispatched, so
        // the listeners are in place when the events arrive.
        MobileCore.setApplication(RuntimeEnvironment.getApplication());
        AdformAdobeExtension.registerExtension();

        Map<String, Object> config = new HashMap<>();
        // The tracking id is sent as a string and expected back as the int 12345.
        config.put("trackingId", "12345");
        dispatch("Configuration Response Event", AAExtensionListenerOnLaunch.EVENT_TYPE,
                AAExtensionListenerOnLaunch.EVENT_SOURCE, config);
        assertEquals(12345, AdformTrackingSdk.getTrackingId());

        // Resume and then pause show that isResumed changes in both directions.
        dispatch("LifecycleResume", AAExtensionListenerOnLifecycle.EVENT_TYPE,
                AAExtensionListenerOnLifecycle.EVENT_SOURCE, new HashMap<>());
        assertTrue(AdformTrackingSdk.isResumed());
        dispatch("LifecyclePause", AAExtensionListenerOnLifecycle.EVENT_TYPE,
                AAExtensionListenerOnLifecycle.EVENT_SOURCE, new HashMap<>());
        assertFalse(AdformTrackingSdk.isResumed());

        Map<String, Object> contextData = new HashMap<>();
        // Every context value is a string; the assertions below expect "12.5" parsed to the sale
        // and "2" to an Integer product count.
        contextData.put("trackPointId", "777");
        contextData.put("tpOrderId", "o-1");
        contextData.put("tpOrderSale", "12.5");
        contextData.put("tpProductProductName", "shoe");
        contextData.put("tpProductProductCount", "2");
        Map<String, Object> data = new HashMap<>();
        data.put("action", "purchase");
        data.put("contextdata", contextData);
        dispatch("Analytics Track", AAExtensionListenerTrack.EVENT_TYPE, AAExtensionListenerTrack.EVENT_SOURCE, data);
        // Same type and source but a different event name; the count of 1 below shows that only
        // "Analytics Track" adds a track point.
        dispatch("Analytics State", AAExtensionListenerTrack.EVENT_TYPE, AAExtensionListenerTrack.EVENT_SOURCE, data);

        assertEquals(1, AdformTrackingSdk.getTrackPoints().size());
        TrackPoint tp = AdformTrackingSdk.getTrackPoints().get(0);
        assertEquals("777", tp.getTrackPointId());
        assertEquals("o-1", tp.getOrder().getOrderId());
        assertEquals(12.5, tp.getOrder().getSale(), 0);
        ProductItem item = tp.getProducts().getItms().get(0);
        assertEquals("shoe", item.getProductName());
        assertEquals(Integer.valueOf(2), item.getProductCount());
    }

    /** A missing action, or a missing or non-numeric track point id, stops the conversion. */
    @Test
    public void toTrackPointRejectsMissingMandatoryFields() {
        Map<String, Object> withId = new HashMap<>();
        withId.put("trackPointId", "1");
        Map<String, Object> badId = new HashMap<>();
        badId.put("trackPointId", "x1");

        // Each call fails on its own: a null action with a valid id, an action with no id, and the
        // non-numeric id "x1".
        assertRejected(null, withId);
        assertRejected("a", new HashMap<>());
        assertRejected("a", badId);
    }

    private static void assertRejected(String action, Map<String, Object> data) {
        try {
            AdformAdobeEventConverter.toTrackPoint(action, data);
            // fail throws an AssertionError, which the IllegalArgumentException catch does not
            // take, so an accepted input fails the test.
            fail("accepted " + action + " " + data);
        } catch (IllegalArgumentException expected) {
        }
    }

    /** Empty or unparsable order and product values count as missing: no order, no product item. */
    @Test
    public void emptyOrUnparsableValuesGiveNoOrderAndNoProduct() {
        Map<String, Object> data = new HashMap<>();
        data.put("trackPointId", "1");
        // An empty order id and the sale "abc" leave no order. A step of "200" does not fit the
        // Byte that getStep returns, since a byte holds at most 127. A weight of " 5" has a
        // leading space. Neither of these builds a product item.
        data.put("tpOrderId", "");
        data.put("tpOrderSale", "abc");
        data.put("tpProductStep", "200");
        data.put("tpProductWeight", " 5");

        TrackPoint tp = AdformAdobeEventConverter.toTrackPoint("a", data);

        assertNull(tp.getOrder());
        assertTrue(tp.getProducts().getItms().isEmpty());
    }

    /** toEventMap writes the keys toTrackPoint reads, so a track point survives the round trip. */
    @Test
    public void eventMapConvertsBackToSameTrackPoint() {
        Map<String, Object> data = new HashMap<>();
        data.put("trackPointId", "9");
        data.put("appName", "app");
        data.put("tpOrderBasketSize", "3");
        data.put("tpOrderEmail", "a@b.c");
        data.put("tpProductCategoryId", "c7");
        data.put("tpProductStep", "4");

        // toTrackPoint, then toEventMap, then a new HashMap<String, Object> copy of that map is
        // fed back into toTrackPoint.
        TrackPoint back = AdformAdobeEventConverter.toTrackPoint("a",
                new HashMap<String, Object>(AdformAdobeEventConverter.toEventMap(
                        AdformAdobeEventConverter.toTrackPoint("a", data))));

        assertEquals("9", back.getTrackPointId());
        assertEquals("app", back.getAppName());
        Order order = back.getOrder();
        assertEquals(Integer.valueOf(3), order.getBasketSize());
        assertEquals("a@b.c", order.getEmail());
        // Sale was never given, so it stays null after the round trip instead of becoming a
        // default such as 0; the product name below is checked the same way.
        assertNull(order.getSale());
        ProductItem item = back.getProducts().getItms().get(0);
        assertEquals("c7", item.getCategoryId());
        // The step "4" comes back as a Byte.
        assertEquals(Byte.valueOf((byte) 4), item.getStep());
        assertNull(item.getProductName());
    }
}
