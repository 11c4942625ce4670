/*
 * Singleton that wraps the static tracking SDK calls for the Adobe listeners. Starting, resuming
 * and pausing are posted to a Handler on the main looper, so they run on the main thread in the
 * order they were posted; sendTrackPoint calls the SDK directly on the caller's thread. A static
 * atomic flag lets startTracking take effect at most once per process, and later calls only log in
 * debug builds. The class also holds the string keys that the converter uses both to read Adobe
 * data and to build maps.
 */
package com.ixridor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.ixridor.adformtrackingsdk.AdformTrackingSdk;
import com.ixridor.adformtrackingsdk.TrackPoint;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdformAdobeBridge {

    /**
     * Key under which Adobe event data nests the context data map that
     * AdformAdobeEventConverter.toContextData returns.
     */
    public static final String ADOBE_KEY_CONTEXTDATA = "contextdata";

    //<editor-fold desc="Trackpoint-related string keys">
    public static final String TP_KEY_ID = "trackPointId";
    public static final String TP_KEY_APP_NAME = "appName";
    public static final String TP_KEY_PARAMETERS_NAME = "parametersName";

    /**
     * Order keys: the converter reads them from context data, parsing sale as a double and basket
     * size as an integer and keeping the rest as strings.
     */
    public static final String TP_ORDER_KEY_ORDER_ID = "tpOrderId";
    public static final String TP_ORDER_KEY_SALE = "tpOrderSale";
    public static final String TP_ORDER_KEY_EMAIL = "tpOrderEmail";
    public static final String TP_ORDER_KEY_FIRSTNAME = "tpOrderFirstName";
    public static final String TP_ORDER_KEY_LASTNAME = "tpOrderLastName";
    public static final String TP_ORDER_KEY_ADDRESS1 = "tpOrderAddress1";
    public static final String TP_ORDER_KEY_ADDRESS2 = "tpOrderAddress2";
    public static final String TP_ORDER_KEY_PHONE = "tpOrderPhone";
    public static final String TP_ORDER_KEY_ZIP = "tpOrderZip";
    public static final String TP_ORDER_KEY_COUNTRY = "tpOrderCountry";
    public static final String TP_ORDER_KEY_AGE_GROUP = "tpOrderAgeGroup";
    public static final String TP_ORDER_KEY_GENDER = "tpOrderGender";
    public static final String TP_ORDER_KEY_CURRENCY = "tpOrderCurrency";
    public static final String TP_ORDER_KEY_STATUS = "tpOrderStatus";
    public static final String TP_ORDER_KEY_BASKET_SIZE = "tpOrderBasketSize";

    /**
     * Product keys: weight and count are parsed as integers, step as a byte and product sales as a
     * double; the others stay strings.
     */
    public static final String TP_PRODUCT_KEY_CATEGORY_NAME = "tpProductCategoryName";
    public static final String TP_PRODUCT_KEY_CATEGORY_ID = "tpProductCategoryId";
    public static final String TP_PRODUCT_KEY_PRODUCT_NAME = "tpProductProductName";
    public static final String TP_PRODUCT_KEY_PRODUCT_ID = "tpProductProductId";
    public static final String TP_PRODUCT_KEY_WEIGHT = "tpProductWeight";
    public static final String TP_PRODUCT_KEY_STEP = "tpProductStep";
    public static final String TP_PRODUCT_KEY_PRODUCT_SALES = "tpProductProductSales";
    public static final String TP_PRODUCT_KEY_PRODUCT_COUNT = "tpProductProductCount";
    public static final String TP_PRODUCT_KEY_CUSTOM = "tpProductCustom";
    //</editor-fold>


    //<editor-fold desc="Variables">
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the start-once guard applies to the whole process rather than to one instance.
     */
    private static AtomicBoolean isInitialized = new AtomicBoolean(false);
    private static AdformAdobeBridge instance;
    //</editor-fold>



    private AdformAdobeBridge() {
    }

    /**
     * Creates the single instance lazily on first call; each listener reaches the bridge only
     * through this method.
     */
    static AdformAdobeBridge getInstance() {
        if (instance == null) {
            instance = new AdformAdobeBridge();
        }
        return instance;
    }


    //<editor-fold desc="TrackingSdk's public methods>">
    void startTracking(final Context context, final int trackPointId) {
        // compareAndSet lets exactly one caller flip the flag from false to true. Every later call
        // returns here without restarting, including a second configuration event with a different
        // id.
        if (!isInitialized.compareAndSet(false, true)) {
            AALogger.d("Already initialized. Skipping onStart()");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is already set when this task is posted.
                isInitialized.set(true);

                AdformTrackingSdk.startTracking(context, trackPointId);
                AALogger.d("onStart(" + trackPointId + ")");
            }
        });
    }

    //</editor-fold>


    //<editor-fold desc="Lifecycle calls">
    void onResume(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdformTrackingSdk.onResume(context);
                AALogger.d("onResume()");
            }
        });
    }

    void onPause() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdformTrackingSdk.onPause();
                AALogger.d("onPause()");
            }
        });
    }
    //</editor-fold>


    //<editor-fold desc="Sending TP">
    void sendTrackPoint(@NonNull final TrackPoint trackPoint) {
        // Runs on the calling thread, unlike the posted lifecycle calls, so a track point may
        // reach the SDK while a start is still queued on the main thread.
        AdformTrackingSdk.sendTrackPoint(trackPoint);
    }
    //</editor-fold>


}
