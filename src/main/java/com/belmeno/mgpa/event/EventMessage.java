package com.belmeno.mgpa.event;

import com.belmeno.mgpa.common.constant.EventSource;

/**
 * An event for the game: where it comes from and its JSON.
 */
public class EventMessage {
    public final EventSource source;
    public final String data;

    public EventMessage(EventSource source, String data) {
        this.source = source;
        this.data = data;
    }
}
