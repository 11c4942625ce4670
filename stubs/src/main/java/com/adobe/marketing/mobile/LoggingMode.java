// Stand-in for Adobe Mobile Core's LoggingMode (com.adobe.marketing.mobile, not served by any registry):
// the levels MobileCore.log is called with.
package com.adobe.marketing.mobile;

public enum LoggingMode {
    ERROR,
    WARNING
}
