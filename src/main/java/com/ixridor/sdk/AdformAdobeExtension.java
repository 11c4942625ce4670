/*
 * Adobe Mobile Core extension that connects the tracking bridge to the Adobe event flow.
 * registerExtension asks MobileCore to create the extension. Its constructor then registers three
 * listeners, for configuration responses, lifecycle requests and analytics track requests, and
 * each logs its own registration errors. getTrackingId exposes, as text, the last id seen by the
 * configuration listener.
 */
package com.ixridor.sdk;

import com.adobe.marketing.mobile.Extension;
import com.adobe.marketing.mobile.ExtensionApi;
import com.adobe.marketing.mobile.ExtensionError;
import com.adobe.marketing.mobile.ExtensionErrorCallback;
import com.adobe.marketing.mobile.MobileCore;

public class AdformAdobeExtension extends Extension {

    private final ExtensionApi extensionApi;

    /**
     * Registers the extension
     */
    public static void registerExtension() {
        // MobileCore creates the extension itself from the class through the ExtensionApi
        // constructor. A false return is logged as an error here, while failures during
        // registration arrive through errorCallback.
        boolean success = MobileCore.registerExtension(AdformAdobeExtension.class, errorCallback);
        if (!success) {
            AALogger.e("Failed to register the AdformAdobeExtension extension");
        }
    }

    /**
     * Initializing extension and registering listeners.
     * */
    protected AdformAdobeExtension(final ExtensionApi extensionApi) {
        super(extensionApi);
        AALogger.d("Initializing extension");

        this.extensionApi = extensionApi;
        // Listener classes are passed rather than instances; the Adobe API creates each listener
        // through its constructor taking ExtensionApi, type and source, so that constructor shape
        // must stay.
        this.extensionApi.registerEventListener(AAExtensionListenerOnLaunch.EVENT_TYPE,
                AAExtensionListenerOnLaunch.EVENT_SOURCE,
                AAExtensionListenerOnLaunch.class,
                new ExtensionErrorCallback<ExtensionError>() {
                    @Override
                    public void error(ExtensionError extensionError) {
                        AALogger.e("Error: " + extensionError);
                    }
                });
        this.extensionApi.registerEventListener(AAExtensionListenerOnLifecycle.EVENT_TYPE,
                AAExtensionListenerOnLifecycle.EVENT_SOURCE,
                AAExtensionListenerOnLifecycle.class,
                new ExtensionErrorCallback<ExtensionError>() {
                    @Override
                    public void error(ExtensionError extensionError) {
                        AALogger.e("Error: " + extensionError);
                    }
                });
        this.extensionApi.registerEventListener(AAExtensionListenerTrack.EVENT_TYPE,
                AAExtensionListenerTrack.EVENT_SOURCE,
                AAExtensionListenerTrack.class,
                new ExtensionErrorCallback<ExtensionError>() {
                    @Override
                    public void error(ExtensionError extensionError) {
                        AALogger.e("Error: " + extensionError);

                    }
                });

    }

    @Override
    protected String getName() {
        // Name under which the extension is registered with MobileCore.
        return "com.ixridor.mobilesdk";
    }

    public static String getTrackingId() {
        // Returns text even when no id was received, e.g. "-1" from Consts.NO_ID.
        return String.valueOf(AAExtensionListenerOnLaunch.getTrackingId());
    }

    /**
     * Error callback for MobileCore.registerExtension(); in case an error is encountered while registering, this
     * callback will provide the details.
     */
    private static final ExtensionErrorCallback<ExtensionError> errorCallback = new ExtensionErrorCallback<ExtensionError>() {
        @Override
        public void error(final ExtensionError extensionError) {
            AALogger.w(String.format("An error occurred while registering the MyCustomExtension %d %s",
                    extensionError.getErrorCode(),
                    extensionError.getErrorName()));
        }
    };
}
