// Stand-in for Adobe Mobile Core's ExtensionError (com.adobe.marketing.mobile, not served by any
// registry): the code and name of a failed registration, passed to an ExtensionErrorCallback.
package com.adobe.marketing.mobile;

public class ExtensionError {
    private final int errorCode;
    private final String errorName;

    ExtensionError(int errorCode, String errorName) {
        this.errorCode = errorCode;
        this.errorName = errorName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorName() {
        return errorName;
    }
}
