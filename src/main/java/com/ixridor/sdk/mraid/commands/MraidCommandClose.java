/*
 * Passes the page's close call on to the web view's MRAID listener; its parameters are never read.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.interfaces.MraidListener;

import java.util.Map;

/**
 * mraid.close().
 */
public class MraidCommandClose extends MraidBaseCommand {

    public MraidCommandClose(Map<String, String> parameters, AdWebView view) {
        super(parameters, view);
    }

    @Override
    public void execute() {
        MraidListener listener = mWebView.getListener();
        // With no listener set, the call does nothing and no error reaches the page.
        if (listener != null) listener.onMraidClose();
    }
}
