/*
 * Turns the page's orientation parameters into a boolean and a ForcedOrientation value and hands
 * both to the web view's listener, if one is set. Nothing is reported back to the page.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.interfaces.MraidListener;
import com.ixridor.sdk.network.entities.AdformEnum;

import java.util.Map;

/**
 * mraid.setOrientationProperties({allowOrientationChange, forceOrientation}); orientation change
 * stays allowed unless the page sends false.
 */
public class MraidCommandSetOrientation extends MraidBaseCommand {

    public MraidCommandSetOrientation(Map<String, String> parameters, AdWebView view) {
        super(parameters, view);
    }

    @Override
    public void execute() {
        // Only "false" in any letter case turns changes off. For example, "FALSE" gives false,
        // while "no", "0" or a null value all give true.
        boolean allowOrientationChange = !"false".equalsIgnoreCase(getStringFromParamsForKey("allowOrientationChange"));
        AdformEnum.ForcedOrientation forcedOrientation =
                AdformEnum.ForcedOrientation.parseType(getStringFromParamsForKey("forceOrientation"));

        MraidListener listener = mWebView.getListener();
        // With no listener set, the parsed values are discarded.
        if (listener != null) listener.onMraidSetOrientation(allowOrientationChange, forcedOrientation);
    }
}
