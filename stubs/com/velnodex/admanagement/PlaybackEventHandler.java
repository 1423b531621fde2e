// Stand-in for the velnodex SSAI SDK's PlaybackEventHandler: how the player tells a Session what
// it is doing. The playhead is in milliseconds on the session's timeline.
package com.velnodex.admanagement;

public interface PlaybackEventHandler {

    enum PlayerEvent {
        START, STOP, PAUSE, RESUME, STALL, CONTINUE, SEEK, ADVERT_SKIP
    }

    void onPlayerEvent(PlayerEvent event, long playhead);

    void onPlayheadUpdate(long playhead);
}
