/*
 * Handles an MRAID resize command by reading width, height, offsets, close-button position and
 * allowOffscreen from the parameter map. Valid values become a ResizeProperties passed to the web
 * view listener's onMraidResize; any rejected value fires a RESIZE error event on the web view
 * instead.
 */
package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.network.exceptions.AdParameterException;
import com.ixridor.sdk.builders.MraidCommandBuilder;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;
import com.ixridor.sdk.utils.entities.ResizeProperties;
import com.ixridor.sdk.containers.AdWebView;

import java.util.Map;

public class MraidCommandResize extends MraidBaseCommand{

    public MraidCommandResize(Map<String, String> parameters, AdWebView view) {
        super(parameters, view);
    }

    @Override
    public void execute() {
        float width = 0;
        float height = 0;
        int offsetX = 0;
        int offsetY = 0;
        // The first key that throws stops the remaining reads, so later fields keep their zero
        // defaults.
        try {
            width = getFloatFromParamsForKey("width");
            height = getFloatFromParamsForKey("height");
            offsetX = getIntFromParamsForKey("offsetX");
            offsetY = getIntFromParamsForKey("offsetY");
        } catch (AdParameterException ex) {
            Log.e(ex.getMessage());
        }
        // A failed size read leaves 0, so it is rejected here, e.g. missing width gives 0 < 50 and
        // an error.
        if(width<50||height<50){
            mWebView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.RESIZE, "Width, height cant be lower than 50px");
            return;
        }

        AdformEnum.ResizeCloseType positionType = AdformEnum.ResizeCloseType.parseType(getStringFromParamsForKey("customClosePosition"));
        if(positionType==AdformEnum.ResizeCloseType.UNDEFINED){
            mWebView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.RESIZE, "Undefined close button spot");
            return;
        }
        boolean allowOfscreen = getBooleanFromParamsForKey("allowOffscreen");

        try {
            // Sizes are truncated to int, so 120.7 becomes 120.
            ResizeProperties properties = ResizeProperties.createResizeProperties((int)width,(int)height,offsetX,offsetY,positionType,allowOfscreen);
            mWebView.getListener().onMraidResize(properties);
        } catch (AdParameterException e) {
            mWebView.fireErrorEvent(MraidCommandBuilder.MraidJavascriptCommand.RESIZE, e.getMessage());
        }
    }
}
