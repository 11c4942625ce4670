package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.interfaces.MraidListener;

import java.util.Map;

/**
 * mraid.getScreenshot(): the listener answers the page with a screenshot event (or an error).
 */
public class MraidCommandGetScreenshot extends MraidBaseCommand {

    public MraidCommandGetScreenshot(Map<String, String> parameters, AdWebView view) {
        super(parameters, view);
    }

    @Override
    public void execute() {
        MraidListener listener = mWebView.getListener();
        if (listener != null) listener.onMraidGetScreenshot();
    }
}
