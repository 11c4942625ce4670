// Stand-in for Adobe Mobile Core's Event (com.adobe.marketing.mobile, not served by any registry):
// an event with a name, type, source and data, as the core dispatches it to extension listeners.
package com.adobe.marketing.mobile;

import java.util.Map;

public final class Event {
    private final String name;
    final String type;
    final String source;
    private final Map<String, Object> eventData;

    public Event(String name, String type, String source, Map<String, Object> eventData) {
        this.name = name;
        this.type = type;
        this.source = source;
        this.eventData = eventData;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getEventData() {
        return eventData;
    }
}
