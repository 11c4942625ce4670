// Stand-in for Adobe Mobile Core's ExtensionListener (com.adobe.marketing.mobile, not served by any
// registry): hears the dispatched events of the type and source it was registered for.
package com.adobe.marketing.mobile;

public abstract class ExtensionListener {
    final String type;
    final String source;

    protected ExtensionListener(ExtensionApi extensionApi, String type, String source) {
        this.type = type;
        this.source = source;
    }

    public abstract void hear(Event event);
}
