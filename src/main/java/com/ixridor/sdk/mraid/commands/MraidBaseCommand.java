package com.ixridor.sdk.mraid.commands;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.network.exceptions.AdParameterException;

import java.util.Map;

/**
 * One MRAID call from the page, with the parameters it was sent with. execute() hands it to the
 * web view's MRAID listener, or reports a bad call back to the page as an MRAID error.
 */
public abstract class MraidBaseCommand {

    protected final Map<String, String> mParameters;
    protected final AdWebView mWebView;

    public MraidBaseCommand(Map<String, String> parameters, AdWebView view) {
        this.mParameters = parameters;
        this.mWebView = view;
    }

    public abstract void execute();

    /**
     * @return the value, or null when the page did not send the key.
     */
    protected String getStringFromParamsForKey(String key) {
        return mParameters.get(key);
    }

    protected int getIntFromParamsForKey(String key) throws AdParameterException {
        String value = mParameters.get(key);
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new AdParameterException("Invalid number for '" + key + "': " + value);
        }
    }

    protected float getFloatFromParamsForKey(String key) throws AdParameterException {
        String value = mParameters.get(key);
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new AdParameterException("Invalid number for '" + key + "': " + value);
        }
    }

    /**
     * Only "true" (in any case) counts as true; a missing key is false.
     */
    protected boolean getBooleanFromParamsForKey(String key) {
        return Boolean.parseBoolean(mParameters.get(key));
    }
}
