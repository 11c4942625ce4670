/*
 * Turns a URL that the page loads into an MRAID command object bound to the given web view.
 * isMraidCommand is a quick prefix test, and build does the full parse. build rejects any URL that
 * is not mraid-scheme or is opaque, then maps the host to a command name. It copies the query
 * parameters into a map and constructs the matching command class with that map and the web view.
 */
package com.ixridor.sdk.builders;

import android.net.Uri;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.mraid.commands.MraidBaseCommand;
import com.ixridor.sdk.mraid.commands.MraidCommandCalendarEvent;
import com.ixridor.sdk.mraid.commands.MraidCommandClose;
import com.ixridor.sdk.mraid.commands.MraidCommandExpand;
import com.ixridor.sdk.mraid.commands.MraidCommandGetScreenshot;
import com.ixridor.sdk.mraid.commands.MraidCommandOpen;
import com.ixridor.sdk.mraid.commands.MraidCommandPlayVideo;
import com.ixridor.sdk.mraid.commands.MraidCommandResize;
import com.ixridor.sdk.mraid.commands.MraidCommandSetOrientation;
import com.ixridor.sdk.mraid.commands.MraidCommandStorePicture;
import com.ixridor.sdk.mraid.commands.MraidCommandUseCustomClose;
import com.ixridor.sdk.network.exceptions.AdParameterException;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the command for an MRAID call that the page (mraid.js) makes by loading a URL of the
 * form mraid://command?key=value&amp;key=value (values URL-encoded).
 */
public class MraidCommandBuilder {

    /**
     * Both isMraidCommand and build compare this scheme ignoring case.
     */
    public static final String MRAID_SCHEME = "mraid";

    /**
     * The MRAID calls, by the name the page uses for them.
     */
    public enum MraidJavascriptCommand {
        OPEN("open"),
        CLOSE("close"),
        EXPAND("expand"),
        RESIZE("resize"),
        USE_CUSTOM_CLOSE("useCustomClose"),
        SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
        CREATE_CALENDAR_EVENT("createCalendarEvent"),
        STORE_PICTURE("storePicture"),
        PLAY_VIDEO("playVideo"),
        GET_SCREENSHOT("getScreenshot"),
        /**
         * UNSPECIFIED has an empty name. parse skips it while matching, so it is returned only as
         * the fallback.
         */
        UNSPECIFIED("");

        private final String javascriptName;

        MraidJavascriptCommand(String javascriptName) {
            this.javascriptName = javascriptName;
        }

        public String getJavascriptName() {
            return javascriptName;
        }

        /**
         * Case is ignored; an unknown or missing name gives UNSPECIFIED.
         */
        public static MraidJavascriptCommand parse(String javascriptName) {
            for (MraidJavascriptCommand command : values()) {
                // equalsIgnoreCase returns false for null, so a URI with no host yields
                // UNSPECIFIED. For example, the host "Expand" matches EXPAND.
                if (command != UNSPECIFIED && command.javascriptName.equalsIgnoreCase(javascriptName)) {
                    return command;
                }
            }
            return UNSPECIFIED;
        }
    }

    public static boolean isMraidCommand(String url) {
        // This checks only the prefix. "mraid:close" passes here, but build rejects it as opaque.
        return url != null && url.toLowerCase().startsWith(MRAID_SCHEME + ":");
    }

    /**
     * @throws AdParameterException when the URL names no known command.
     */
    public static MraidBaseCommand build(String url, AdWebView webView) throws AdParameterException {
        Uri uri = Uri.parse(url);
        // An opaque URI such as "mraid:close" has no authority part, so it has no host to name a
        // command.
        if (!MRAID_SCHEME.equalsIgnoreCase(uri.getScheme()) || uri.isOpaque()) {
            throw new AdParameterException("Malformed MRAID command: " + url);
        }

        MraidJavascriptCommand command = MraidJavascriptCommand.parse(uri.getHost());
        if (command == MraidJavascriptCommand.UNSPECIFIED) {
            throw new AdParameterException("Unknown MRAID command: " + uri.getHost());
        }

        Map<String, String> params = new HashMap<>();
        // getQueryParameter returns the decoded first value for a key. If a key repeats, only its
        // first value reaches the command.
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }

        switch (command) {
            case OPEN:
                return new MraidCommandOpen(params, webView);
            case CLOSE:
                return new MraidCommandClose(params, webView);
            case EXPAND:
                return new MraidCommandExpand(params, webView);
            case RESIZE:
                return new MraidCommandResize(params, webView);
            case USE_CUSTOM_CLOSE:
                return new MraidCommandUseCustomClose(params, webView);
            case SET_ORIENTATION_PROPERTIES:
                return new MraidCommandSetOrientation(params, webView);
            case CREATE_CALENDAR_EVENT:
                return new MraidCommandCalendarEvent(params, webView);
            case STORE_PICTURE:
                return new MraidCommandStorePicture(params, webView);
            case PLAY_VIDEO:
                return new MraidCommandPlayVideo(params, webView);
            // UNSPECIFIED has already thrown, so only GET_SCREENSHOT reaches here. A new enum
            // constant needs its own case, or it will also build a screenshot command.
            default:
                return new MraidCommandGetScreenshot(params, webView);
        }
    }
}
