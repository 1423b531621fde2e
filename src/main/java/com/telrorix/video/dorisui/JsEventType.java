/*
 * Holds enum constants naming the controls that trigger a seek and the playlist show and hide
 * events.
 */
package com.telrorix.video.dorisui;

public class JsEventType {
    public enum Seek {
        liveBadge, liveForwardButton, forwardButton, rewindButton, forwardTap, rewindTap, seekbarDrag
    }

    public enum Playlist {
        playlistShown, playlistHide
    }
}
