// Stand-in for Adobe Mobile Core's MobileCore (com.adobe.marketing.mobile, not served by any registry):
// the host of extensions. It creates a registered extension with its ExtensionApi, passes the events
// dispatched to it to the extensions' listeners, and logs to Android's log.
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class MobileCore {
    private static Application application;
    private static final List<ExtensionApi> extensionApis = new ArrayList<>();

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean registerExtension(Class<? extends Extension> extensionClass,
            ExtensionErrorCallback<ExtensionError> errorCallback) {
        ExtensionApi extensionApi = new ExtensionApi();
        try {
            Constructor<? extends Extension> constructor = extensionClass.getDeclaredConstructor(ExtensionApi.class);
            constructor.setAccessible(true);
            constructor.newInstance(extensionApi);
        } catch (ReflectiveOperationException e) {
            if (errorCallback != null) {
                errorCallback.error(new ExtensionError(2, "ExtensionInitializationFailed"));
            }
            return false;
        }
        extensionApis.add(extensionApi);
        return true;
    }

    public static void dispatchEvent(Event event) {
        for (ExtensionApi extensionApi : extensionApis) {
            extensionApi.dispatch(event);
        }
    }

    public static void log(LoggingMode mode, String tag, String message) {
        if (mode == LoggingMode.ERROR) {
            Log.e(tag, message);
        } else {
            Log.w(tag, message);
        }
    }
}
