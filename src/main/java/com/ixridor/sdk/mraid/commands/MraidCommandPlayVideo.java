/*
 * Handles the page's playVideo request. It reads the uri parameter and, when the value is
 * non-empty, passes it to the web view's listener. Otherwise it fires a PLAY_VIDEO error event on
 * the web view.
 */
package com.ixridor.sdk.mraid.commands;

import android.text.TextUtils;

import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.interfaces.MraidListener;

import java.util.Map;

/**
 * mraid.playVideo(uri).
 */
public class MraidCommandPlayVideo extends MraidBaseCommand {

    public MraidCommandPlayVideo(Map<String, String> parameters, AdWebView view) {
        super(parameters, view);
    }

    @Override
    public void execute() {
        String uri = getStringFromParamsForKey("uri");
        // TextUtils.isEmpty treats null and "" alike, so both end here and the listener is never
        // called.
        if (TextUtils.isEmpty(uri)) {
            mWebView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.PLAY_VIDEO, "Missing uri");
            return;
        }
        MraidListener listener = mWebView.getListener();
        // With no listener set, the request is dropped and no error event is fired.
        if (listener != null) listener.onMraidPlayVideo(uri);
    }
}
