/*
 * MRAID for ads shown by the SDK's AdWebView.
 * Page to native: each call loads mraid://<command>?<key>=<value>&... in a hidden frame; the web
 * view's client (AdWebViewClient) runs it as a command.
 * Native to page: mraid.fireChangeEvent(properties), mraid.fireReadyEvent(),
 * mraid.fireErrorEvent(message, action) and mraid.fireScreenshotLoadedEvent(url); each property
 * set is reported back through AdformNativeJs.configurationPreset(key).
 */
(function () {
    var mraid = window.mraid = {};

    var properties = {
        state: "loading",
        placementType: "inline",
        viewable: false,
        currentPosition: {x: 0, y: 0, width: 0, height: 0},
        defaultPosition: {x: 0, y: 0, width: 0, height: 0},
        size: {width: 0, height: 0},
        maxSize: {width: 0, height: 0},
        screenSize: {width: 0, height: 0},
        supports: {}
    };
    var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
    var resizeProperties = null;
    var orientationProperties = {allowOrientationChange: true, forceOrientation: "none"};
    var listeners = {};

    function callNative(command, params) {
        var query = [];
        for (var key in params) {
            if (params.hasOwnProperty(key) && params[key] !== undefined && params[key] !== null) {
                query.push(encodeURIComponent(key) + "=" + encodeURIComponent(String(params[key])));
            }
        }
        var frame = document.createElement("iframe");
        frame.style.display = "none";
        frame.src = "mraid://" + command + (query.length ? "?" + query.join("&") : "");
        var parent = document.body || document.documentElement;
        parent.appendChild(frame);
        parent.removeChild(frame);
    }

    function fire(event, args) {
        var eventListeners = (listeners[event] || []).slice();
        for (var i = 0; i < eventListeners.length; i++) {
            try {
                eventListeners[i].apply(window, args);
            } catch (e) {
            }
        }
    }

    function copy(object) {
        var result = {};
        for (var key in object) {
            if (object.hasOwnProperty(key)) result[key] = object[key];
        }
        return result;
    }

    function dateString(value) {
        return value instanceof Date ? value.toISOString().replace(/\.\d{3}Z$/, "Z") : value;
    }

    function listString(value) {
        return value instanceof Array ? value.join(",") : value;
    }

    /* Called by the ad. */

    mraid.getVersion = function () {
        return "2.0";
    };

    mraid.addEventListener = function (event, listener) {
        if (!event || typeof listener !== "function") {
            mraid.fireErrorEvent("Event name and listener are required", "addEventListener");
            return;
        }
        (listeners[event] = listeners[event] || []).push(listener);
    };

    mraid.removeEventListener = function (event, listener) {
        if (!listeners[event]) return;
        if (listener === undefined) {
            delete listeners[event];
            return;
        }
        var index = listeners[event].indexOf(listener);
        if (index >= 0) listeners[event].splice(index, 1);
    };

    mraid.getState = function () {
        return properties.state;
    };

    mraid.getPlacementType = function () {
        return properties.placementType;
    };

    mraid.isViewable = function () {
        return properties.viewable;
    };

    mraid.supports = function (feature) {
        return properties.supports[feature] === true;
    };

    mraid.getCurrentPosition = function () {
        return copy(properties.currentPosition);
    };

    mraid.getDefaultPosition = function () {
        return copy(properties.defaultPosition);
    };

    mraid.getSize = function () {
        return copy(properties.size);
    };

    mraid.getMaxSize = function () {
        return copy(properties.maxSize);
    };

    mraid.getScreenSize = function () {
        return copy(properties.screenSize);
    };

    mraid.getExpandProperties = function () {
        return copy(expandProperties);
    };

    mraid.setExpandProperties = function (value) {
        for (var key in value) {
            if (value.hasOwnProperty(key)) expandProperties[key] = value[key];
        }
    };

    mraid.getResizeProperties = function () {
        return resizeProperties ? copy(resizeProperties) : null;
    };

    mraid.setResizeProperties = function (value) {
        resizeProperties = copy(value);
    };

    mraid.getOrientationProperties = function () {
        return copy(orientationProperties);
    };

    mraid.setOrientationProperties = function (value) {
        for (var key in value) {
            if (value.hasOwnProperty(key)) orientationProperties[key] = value[key];
        }
        callNative("setOrientationProperties", {
            allowOrientationChange: orientationProperties.allowOrientationChange,
            forceOrientation: orientationProperties.forceOrientation
        });
    };

    mraid.open = function (url) {
        callNative("open", {url: url});
    };

    mraid.close = function () {
        callNative("close");
    };

    mraid.expand = function (url) {
        callNative("expand", {
            url: url,
            width: expandProperties.width,
            height: expandProperties.height,
            useCustomClose: expandProperties.useCustomClose,
            isModal: expandProperties.isModal
        });
    };

    mraid.resize = function () {
        if (!resizeProperties) {
            mraid.fireErrorEvent("Resize properties are not set", "resize");
            return;
        }
        callNative("resize", {
            width: resizeProperties.width,
            height: resizeProperties.height,
            offsetX: resizeProperties.offsetX || 0,
            offsetY: resizeProperties.offsetY || 0,
            customClosePosition: resizeProperties.customClosePosition || "top-right",
            allowOffscreen: resizeProperties.allowOffscreen !== false
        });
    };

    mraid.useCustomClose = function (useCustomClose) {
        expandProperties.useCustomClose = useCustomClose === true;
        callNative("useCustomClose", {useCustomClose: expandProperties.useCustomClose});
    };

    mraid.createCalendarEvent = function (event) {
        event = event || {};
        var recurrence = event.recurrence || {};
        callNative("createCalendarEvent", {
            description: event.description,
            location: event.location,
            summary: event.summary,
            start: dateString(event.start),
            end: dateString(event.end),
            status: event.status,
            transparency: event.transparency,
            frequency: recurrence.frequency,
            interval: recurrence.interval,
            expires: dateString(recurrence.expires),
            daysInWeek: listString(recurrence.daysInWeek),
            daysInMonth: listString(recurrence.daysInMonth),
            daysInYear: listString(recurrence.daysInYear),
            weeksInMonth: listString(recurrence.weeksInMonth),
            monthsInYear: listString(recurrence.monthsInYear)
        });
    };

    mraid.storePicture = function (uri) {
        callNative("storePicture", {uri: uri});
    };

    mraid.playVideo = function (uri) {
        callNative("playVideo", {uri: uri});
    };

    mraid.getScreenshot = function () {
        callNative("getScreenshot");
    };

    /* Called by the native side. */

    mraid.fireChangeEvent = function (changed) {
        var oldState = properties.state;
        var oldViewable = properties.viewable;
        var oldSize = properties.currentPosition;
        var key;
        for (key in changed) {
            if (changed.hasOwnProperty(key)) properties[key] = changed[key];
        }
        if (properties.state !== oldState) fire("stateChange", [properties.state]);
        if (properties.viewable !== oldViewable) fire("viewableChange", [properties.viewable]);
        var size = properties.currentPosition;
        if (size.width !== oldSize.width || size.height !== oldSize.height) {
            fire("sizeChange", [size.width, size.height]);
        }
        if (window.AdformNativeJs) {
            for (key in changed) {
                if (changed.hasOwnProperty(key)) AdformNativeJs.configurationPreset(key);
            }
        }
    };

    mraid.fireReadyEvent = function () {
        fire("ready", []);
    };

    mraid.fireErrorEvent = function (message, action) {
        fire("error", [message, action]);
    };

    mraid.fireScreenshotLoadedEvent = function (url) {
        fire("screenshot", [url]);
    };
})();
