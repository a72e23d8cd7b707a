package com.jalnolix.events;

import java.util.Map;

/**
 * Holds the data of a single service event.
 */
public final class ServiceEvent {

    /**
     * Defines the category of an event
     */
    public String type;

    /**
     * Title for the event
     */
    public String title;

    /**
     * Full message text that can be popped up to the user
     */
    public String message;

    public String url;

    /**
     * Additional data maybe required for some events, use this map to
     * carry this data.
     */
    public Map extras;

    /**
     * Stores every argument as given, without null checks; extras keeps the caller's map
     * reference, so later changes to that map show here.
     */
    public ServiceEvent(String type, String title, String message, String url, Map extras) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.url = url;
        this.extras = extras;
    }
}
