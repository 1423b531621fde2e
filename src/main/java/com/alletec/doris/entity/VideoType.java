/*
 * Stream kinds with predicates over them: isLive covers both live kinds, and UNKNOWN answers false
 * to every predicate.
 */
package com.alletec.doris.entity;

/** What kind of stream is playing. */
public enum VideoType {
    UNKNOWN,
    VOD,
    LIVE,
    LIVE_WITH_DVR;

    public boolean isLive() {
        return this == LIVE || this == LIVE_WITH_DVR;
    }

    public boolean isLiveWithDvr() {
        return this == LIVE_WITH_DVR;
    }

    public boolean isLiveWithoutDvr() {
        return this == LIVE;
    }

    public boolean isVod() {
        return this == VOD;
    }
}
