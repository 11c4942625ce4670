/*
 * Parses the page's expand parameters into ExpandProperties and passes them, with an optional URL,
 * to the web view's MRAID listener.
 */
package com.ixridor.sdk.mraid.commands;

import android.text.TextUtils;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.interfaces.MraidListener;
import com.ixridor.sdk.network.exceptions.AdParameterException;

import java.util.Map;

/**
 * mraid.expand([url]) with the page's expand properties (width and height in dp; a missing size
 * is sent as -1, which means the full screen).
 */
public class MraidCommandExpand extends MraidBaseCommand {

    public MraidCommandExpand(Map<String, String> parameters, AdWebView view) {
        super(parameters, view);
    }

    @Override
    public void execute() {
        // These defaults stay only when the key is absent from the parameters.
        int width = -1;
        int height = -1;
        try {
            // Sizes are parsed as floats and truncated, so "320.7" gives 320. A key that is
            // present but blank or not a number throws, which ends up as an EXPAND error, and the
            // listener is never called.
            if (getStringFromParamsForKey("width") != null) width = (int) getFloatFromParamsForKey("width");
            if (getStringFromParamsForKey("height") != null) height = (int) getFloatFromParamsForKey("height");
        } catch (AdParameterException e) {
            mWebView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.EXPAND, e.getMessage());
            return;
        }
        String url = getStringFromParamsForKey("url");
        ExpandProperties properties = ExpandProperties.createExpandProperties(width, height,
                getBooleanFromParamsForKey("useCustomClose"), getBooleanFromParamsForKey("isModal"));

        MraidListener listener = mWebView.getListener();
        // An empty url becomes null, so the listener sees the same value whether the url was
        // missing or "".
        if (listener != null) listener.onMraidExpand(TextUtils.isEmpty(url) ? null : url, properties);
    }
}
