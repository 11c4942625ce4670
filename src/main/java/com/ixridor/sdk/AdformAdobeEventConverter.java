/*
 * Converts between Adobe's flat key-value event data and the tracking SDK's TrackPoint model, in
 * both directions. Inbound, toContextData picks out the nested context data map, and toTrackPoint
 * requires an action and a numeric trackPointId. toTrackPoint fills the remaining fields through
 * extractOrderOrNull and extractProducts, which rely on per-type parsers that turn missing or
 * unparseable values into null. Outbound, toEventMap flattens a TrackPoint back into string values
 * under the same AdformAdobeBridge keys. eventExtractTrackingId reads the integer tracking id from
 * configuration events, falling back to Consts.NO_ID.
 */
package com.ixridor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.Order;
import com.ixridor.adformtrackingsdk.entities.ProductItem;
import com.ixridor.adformtrackingsdk.entities.Products;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for converting the Adobe data format to data format that TrackingSdk is
 * able to understand and process.
 * The data format of Adobe is 'stringy' so it is unable to preserve object structure and will
 * require more processing to fit TrackingSDK's 'structure' and data format rules.
 */

public class AdformAdobeEventConverter {

    //<editor-fold desc="public static methods">

    /**
     * Extract the "content-data" section from the raw event data.
     *
     * @param eventData raw event data.
     * @return Map containing data stored in 'context-data" section of the event.
     * If not found => returns an empty map.
     */
    @NonNull
    public static Map<String, Object> toContextData(@Nullable Map<String, Object> eventData) {
        if (eventData != null && eventData.containsKey(AdformAdobeBridge.ADOBE_KEY_CONTEXTDATA)) {
            return (Map<String, Object>) eventData.get(AdformAdobeBridge.ADOBE_KEY_CONTEXTDATA);
        }
        // On this empty map, toTrackPoint later fails on the missing trackPointId rather than on a
        // null map.
        return new HashMap<>();

    }

    /**
     * Convert trackPoint to Map
     *
     * @param trackPoint track point to convert
     * @return Map containing all the event's strings
     */
    @NonNull
    public static Map<String, String> toEventMap(@NonNull TrackPoint trackPoint) {
        // Keys are added only for sections that are present. With no order and no product, the map
        // holds just the three top-level entries, whose values may be null because HashMap accepts
        // null values.
        Map<String, String> map = new HashMap<>();

        map.put(AdformAdobeBridge.TP_KEY_ID, trackPoint.getTrackPointId());
        map.put(AdformAdobeBridge.TP_KEY_APP_NAME, trackPoint.getAppName());
        map.put(AdformAdobeBridge.TP_KEY_PARAMETERS_NAME, trackPoint.getParametersName());

        Order order = trackPoint.getOrder();
        if (order != null) {
            map.put(AdformAdobeBridge.TP_ORDER_KEY_ORDER_ID, order.getOrderId());
            // Numbers become text through String.valueOf, e.g. a sale of 12.5 becomes "12.5",
            // which doubleValForKeyOrNull parses back.
            map.put(AdformAdobeBridge.TP_ORDER_KEY_SALE, String.valueOf(order.getSale()));
            map.put(AdformAdobeBridge.TP_ORDER_KEY_EMAIL, order.getEmail());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_FIRSTNAME, order.getFirstName());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_LASTNAME, order.getLastName());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_ADDRESS1, order.getAddress1());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_ADDRESS2, order.getAddress2());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_PHONE, order.getPhone());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_ZIP, order.getZip());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_COUNTRY, order.getCountry());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_AGE_GROUP, order.getAgeGroup());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_GENDER, order.getGender());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_CURRENCY, order.getCurrency());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_STATUS, order.getOrderStatus());
            map.put(AdformAdobeBridge.TP_ORDER_KEY_BASKET_SIZE, String.valueOf(order.getBasketSize()));
        }

        Products products = trackPoint.getProducts();
        // Only the first product item is flattened, because the flat keys hold a single product;
        // any further items are left out.
        ProductItem item = (products != null) && products.getItms().size() > 0 ? (ProductItem) products.getItms().get(0) : null;
        if (item != null) {
            map.put(AdformAdobeBridge.TP_PRODUCT_KEY_CATEGORY_NAME, item.getCategoryName());
            map.put(AdformAdobeBridge.TP_PRODUCT_KEY_CATEGORY_ID, item.getCategoryId());
            map.put(AdformAdobeBridge.TP_PRODUCT_KEY_PRODUCT_NAME, item.getProductName());
            map.put(AdformAdobeBridge.TP_PRODUCT_KEY_PRODUCT_ID, item.getProductId());
            // Product numbers use the same String.valueOf form, e.g. a step of 2 becomes "2",
            // which byteValForKeyOrNull reads back.
            map.put(AdformAdobeBridge.TP_PRODUCT_KEY_WEIGHT, String.valueOf(item.getWeight()));
            map.put(AdformAdobeBridge.TP_PRODUCT_KEY_STEP, String.valueOf(item.getStep()));
            map.put(AdformAdobeBridge.TP_PRODUCT_KEY_PRODUCT_SALES, String.valueOf(item.getProductSales()));
            map.put(AdformAdobeBridge.TP_PRODUCT_KEY_PRODUCT_COUNT, String.valueOf(item.getProductCount()));
            map.put(AdformAdobeBridge.TP_PRODUCT_KEY_CUSTOM, item.getCustom());
        }


        return map;
    }


    /**
     * Builds a TrackPoint from context data, using the event action as the section name. A null
     * action throws first; then extractTrackPointId throws when trackPointId is missing or is not
     * a long, e.g. "12a". Optional fields become null, the order stays null when no order key
     * parses, and products is never null but may be empty.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @NonNull
    public static TrackPoint toTrackPoint(@Nullable String action, @NonNull final Map<String, Object> eventData) throws IllegalArgumentException {
        // Checked before the id, so a missing action is reported even when the id is also absent.
        if (action == null) {
            throw new IllegalArgumentException("Event is missing section name");
        }

        final Long trackPointId = extractTrackPointId(eventData);

        final String appName = stringValForKeyOrNull(AdformAdobeBridge.TP_KEY_APP_NAME, eventData);
        final String parametersName = stringValForKeyOrNull(AdformAdobeBridge.TP_KEY_PARAMETERS_NAME, eventData);

        final Order order = extractOrderOrNull(eventData);
        final Products products = extractProducts(eventData);
        // Double-brace initialisation creates an anonymous TrackPoint subclass whose initialiser
        // calls the setters right after the constructor takes the id.
        return new TrackPoint(trackPointId) {{
            setSectionName(action);
            setAppName(appName);
            setParametersName(parametersName);
            setOrder(order);
            setProducts(products);
        }};
    }

    /**
     * Collects the product-related fields; a product item is added only if at least one field exists.
     *
     * @param eventData original event data
     * @return Extracted products list/collection.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @NonNull
    public static Products extractProducts(@NonNull Map<String, Object> eventData) {
        String categoryName = stringValForKeyOrNull(AdformAdobeBridge.TP_PRODUCT_KEY_CATEGORY_NAME, eventData);
        String categoryId = stringValForKeyOrNull(AdformAdobeBridge.TP_PRODUCT_KEY_CATEGORY_ID, eventData);
        String productName = stringValForKeyOrNull(AdformAdobeBridge.TP_PRODUCT_KEY_PRODUCT_NAME, eventData);
        String productId = stringValForKeyOrNull(AdformAdobeBridge.TP_PRODUCT_KEY_PRODUCT_ID, eventData);
        Integer weight = integerValForKeyOrNull(AdformAdobeBridge.TP_PRODUCT_KEY_WEIGHT, eventData);
        // A step outside -128..127, e.g. "200", fails Byte.parseByte and counts as absent.
        Byte step = byteValForKeyOrNull(AdformAdobeBridge.TP_PRODUCT_KEY_STEP, eventData);
        Double productSales = doubleValForKeyOrNull(AdformAdobeBridge.TP_PRODUCT_KEY_PRODUCT_SALES, eventData);
        Integer productCount = integerValForKeyOrNull(AdformAdobeBridge.TP_PRODUCT_KEY_PRODUCT_COUNT, eventData);
        String custom = stringValForKeyOrNull(AdformAdobeBridge.TP_PRODUCT_KEY_CUSTOM, eventData);

        // Created before the check, so the caller gets a Products object either way, empty when no
        // product field parsed.
        Products products = new Products();
        // Values are already normalised here, so an empty string or an unparseable number counts
        // as absent, e.g. a tpProductWeight of "heavy" on its own adds no item.
        boolean hasAtleastOneValue = categoryName != null
                || categoryId != null
                || productName != null
                || productId != null
                || weight != null
                || step != null
                || productSales != null
                || productCount != null
                || custom != null;
        if (hasAtleastOneValue) {
            ProductItem item = new ProductItem();
            item.setCategoryName(categoryName);
            item.setCategoryId(categoryId);
            item.setProductName(productName);
            item.setProductId(productId);
            item.setWeight(weight);
            item.setStep(step);
            item.setProductSales(productSales);
            item.setProductCount(productCount);
            item.setCustom(custom);
            products.addProductItem(item);
        }

        return products;
    }

    /**
     * Collects all at the moment supported order-related fields from `eventData` param.
     *
     * @param eventData original event data
     * @return Extracted order or null if it found nothing relevant to order section
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public static Order extractOrderOrNull(@NonNull Map<String, Object> eventData) {
        String orderId = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_ORDER_ID, eventData);
        Double sale = doubleValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_SALE, eventData);
        String email = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_EMAIL, eventData);
        String firstName = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_FIRSTNAME, eventData);
        String lastName = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_LASTNAME, eventData);
        String addr1 = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_ADDRESS1, eventData);
        String addr2 = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_ADDRESS2, eventData);
        String phone = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_PHONE, eventData);
        String zip = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_ZIP, eventData);
        String country = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_COUNTRY, eventData);
        String ageGroup = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_AGE_GROUP, eventData);
        String gender = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_GENDER, eventData);
        String currency = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_CURRENCY, eventData);
        String status = stringValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_STATUS, eventData);
        Integer basketSize = integerValForKeyOrNull(AdformAdobeBridge.TP_ORDER_KEY_BASKET_SIZE, eventData);

        // As with products, only parsed non-empty values count; a map holding just a tpOrderSale
        // of "n/a" yields null.
        boolean hasAtleastOneValue = orderId != null
                || sale != null
                || email != null
                || firstName != null
                || lastName != null
                || addr1 != null
                || addr2 != null
                || phone != null
                || zip != null
                || country != null
                || ageGroup != null
                || gender != null
                || currency != null
                || status != null
                || basketSize != null;
        if (hasAtleastOneValue) {
            // Anonymous Order subclass built with a double-brace initialiser; the locals it reads
            // are effectively final, as the inner class requires.
            return new Order() {{
                setOrderId(orderId);
                setSale(sale);
                setEmail(email);
                setFirstName(firstName);
                setLastName(lastName);
                setAddress1(addr1);
                setAddress2(addr2);
                setPhone(phone);
                setZip(zip);
                setCountry(country);
                setAgeGroup(ageGroup);
                setGender(gender);
                setCurrency(currency);
                setOrderStatus(status);
                setBasketSize(basketSize);
            }};
        }

        return null;

    }
    //</editor-fold>




    //<editor-fold desc="Data type conversion">


    @Nullable
    public static String stringValForKeyOrNull(@NonNull String targetKey, @NonNull Map<String, Object> eventData) {
        // Non-string values are rendered with String.valueOf, e.g. Integer 7 gives "7". A null
        // value, or one that renders as empty text, returns null, the same as an absent key.
        if (eventData.containsKey(targetKey)) {
            Object valueAsObj = eventData.get(targetKey);
            if (valueAsObj == null) {
                return null;
            }

            String valAsString = String.valueOf(valueAsObj);
            if (valAsString.isEmpty()) {
                return null;
            } else {
                return valAsString;
            }

        }
        return null;
    }

    @Nullable
    public static Integer integerValForKeyOrNull(@NonNull String targetKey, @NonNull Map<String, Object> eventData) {

        // No null check is needed: a null value becomes the text "null", which parseInt rejects,
        // so null is returned. Parsing is strict, so "3.0" and " 3" also give null, as do values
        // beyond the int range.
        if (eventData.containsKey(targetKey)) {
            Object valueAsObj = eventData.get(targetKey);

            try {
                return Integer.parseInt(String.valueOf(valueAsObj));
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    @Nullable
    public static Double doubleValForKeyOrNull(@NonNull String targetKey, @NonNull Map<String, Object> eventData) {
        // Double.parseDouble accepts forms that parseInt rejects: "3", "3.0" and " 3 " with
        // surrounding spaces all give 3.0, and "NaN" or "Infinity" also parse.
        if (eventData.containsKey(targetKey)) {
            Object valueAsObj = eventData.get(targetKey);
            if (valueAsObj == null) {
                return null;
            }

            try {
                return Double.parseDouble(String.valueOf(valueAsObj));
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    @Nullable
    public static Byte byteValForKeyOrNull(@NonNull String targetKey, @NonNull Map<String, Object> eventData) {
        // Byte.parseByte enforces the -128 to 127 range, so "127" gives 127 but "128" returns
        // null, as does a null value rendered as "null".
        if (eventData.containsKey(targetKey)) {
            Object valueAsObj = eventData.get(targetKey);

            try {
                return Byte.parseByte(String.valueOf(valueAsObj));
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }
    //</editor-fold>


    //<editor-fold desc="Load & Assert existence of mandatory fields">
    @SuppressWarnings("SpellCheckingInspection")
    @NonNull
    private static Long extractTrackPointId(@NonNull Map<String, Object> eventData) throws IllegalArgumentException {
        // Mandatory field: both absence and unparseable text throw IllegalArgumentException, which
        // AAExtensionListenerTrack catches and logs. Long.valueOf reads the text form, so Integer
        // 42 or "42" gives 42L, while a null value becomes "null" and throws.
        if (!eventData.containsKey(AdformAdobeBridge.TP_KEY_ID)) {
            throw new IllegalArgumentException("Event is missing track point id");
        }

        Object valueAsObj = eventData.get(AdformAdobeBridge.TP_KEY_ID);

        try {
            return Long.valueOf(String.valueOf(valueAsObj));
        } catch (NumberFormatException ignored) {
            throw new IllegalArgumentException("Failed to find track point id");
        }
    }
    //</editor-fold>

    public static int eventExtractTrackingId(@NonNull Map<String, Object> eventData) {

        // Reads the tracking id from configuration event data and returns Consts.NO_ID when the
        // key is absent or the value is not a plain int, e.g. "1234" gives 1234 and "12ab" gives
        // -1. A literal "-1" cannot be told apart from no id, so AAExtensionListenerOnLaunch does
        // not start tracking with it.
        if (!eventData.containsKey(AAExtensionListenerOnLaunch.DATA_KEY_TRACKING_ID)) {
            return Consts.NO_ID;
        }

        String idAsString = String.valueOf(eventData.get(AAExtensionListenerOnLaunch.DATA_KEY_TRACKING_ID));

        try {
            return Integer.parseInt(idAsString);
        } catch (NumberFormatException ignored) {
        }
        return Consts.NO_ID;
    }


}
