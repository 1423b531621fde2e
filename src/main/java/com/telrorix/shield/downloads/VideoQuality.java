package com.telrorix.shield.downloads;

/** The quality asked of the backend for a download; its name is a path segment of the playback URL request. */
public enum VideoQuality {
    LOW,
    MEDIUM,
    HIGH
}
