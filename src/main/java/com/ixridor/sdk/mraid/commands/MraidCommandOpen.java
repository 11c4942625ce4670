/*
 * Sends the page's open call to the MRAID listener, choosing the dialer or the browser callback by
 * the URL's scheme.
 */
package com.ixridor.sdk.mraid.commands;

import android.text.TextUtils;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.interfaces.MraidListener;

import java.util.Map;

/**
 * mraid.open(url): a tel: URL goes to the dialer, any other to the browser.
 */
public class MraidCommandOpen extends MraidBaseCommand {

    public MraidCommandOpen(Map<String, String> parameters, AdWebView view) {
        super(parameters, view);
    }

    @Override
    public void execute() {
        String url = getStringFromParamsForKey("url");
        // A missing or empty url is reported to the page as an OPEN error before the listener is
        // looked up.
        if (TextUtils.isEmpty(url)) {
            mWebView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.OPEN, "Missing url");
            return;
        }
        MraidListener listener = mWebView.getListener();
        if (listener == null) return;
        // The match ignores case, so "TEL:123" also goes to the dialer callback.
        if (url.toLowerCase().startsWith("tel:")) {
            listener.onMraidPhonelUrl(url);
        } else {
            listener.onMraidOpen(url);
        }
    }
}
