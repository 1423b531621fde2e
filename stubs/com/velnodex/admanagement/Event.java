// Stand-in for the velnodex SSAI SDK's Event: carries a payload (a Session for session creation).
package com.velnodex.admanagement;

public class Event<T> {
    private final T payload;

    public Event(T payload) {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }
}
