package com.alletec.doris.entity;

/** Player states reported through DorisPlayerEvent.StateChanged. */
public enum State {
    LOADING,
    PREPARED,
    STARTED_PLAYING,
    PLAYING,
    PAUSED,
    BUFFERING,
    ENDED,
    STOPPED,
    FAILED
}
