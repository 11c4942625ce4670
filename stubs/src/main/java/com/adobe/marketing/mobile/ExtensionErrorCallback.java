// Stand-in for Adobe Mobile Core's ExtensionErrorCallback (com.adobe.marketing.mobile, not served by
// any registry): told of an error while registering an extension or a listener.
package com.adobe.marketing.mobile;

public interface ExtensionErrorCallback<T> {
    void error(T error);
}
