// Stand-in for the velnodex SSAI SDK's EventListener: receives the outcome of a session's creation.
package com.velnodex.admanagement;

public interface EventListener<T> {
    void handle(Event<T> event);
}
