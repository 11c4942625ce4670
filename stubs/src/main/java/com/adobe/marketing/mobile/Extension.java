// Stand-in for Adobe Mobile Core's Extension (com.adobe.marketing.mobile, not served by any registry):
// the base class of an extension, which MobileCore.registerExtension creates with its ExtensionApi.
package com.adobe.marketing.mobile;

public abstract class Extension {

    protected Extension(ExtensionApi extensionApi) {
    }

    protected abstract String getName();
}
