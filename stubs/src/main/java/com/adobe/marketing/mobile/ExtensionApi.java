// Stand-in for Adobe Mobile Core's ExtensionApi (com.adobe.marketing.mobile, not served by any registry):
// an extension's handle on the core; it creates the listeners registered through it and passes them
// the dispatched events that match their type and source.
package com.adobe.marketing.mobile;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ExtensionApi {
    private final List<ExtensionListener> listeners = new ArrayList<>();

    ExtensionApi() {
    }

    public <T extends ExtensionListener> boolean registerEventListener(String eventType, String eventSource,
            Class<T> extensionListenerClass, ExtensionErrorCallback<ExtensionError> errorCallback) {
        try {
            Constructor<T> constructor = extensionListenerClass.getDeclaredConstructor(ExtensionApi.class,
                    String.class, String.class);
            constructor.setAccessible(true);
            listeners.add(constructor.newInstance(this, eventType, eventSource));
            return true;
        } catch (ReflectiveOperationException e) {
            if (errorCallback != null) {
                errorCallback.error(new ExtensionError(1, "ListenerRegistrationFailed"));
            }
            return false;
        }
    }

    void dispatch(Event event) {
        for (ExtensionListener listener : listeners) {
            if (listener.type.equals(event.type) && listener.source.equals(event.source)) {
                listener.hear(event);
            }
        }
    }
}
