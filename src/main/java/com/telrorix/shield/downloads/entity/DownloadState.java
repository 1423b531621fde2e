/*
 * Names the states a download can be in, one value each.
 */
package com.telrorix.shield.downloads.entity;

public enum DownloadState {
    NOT_DOWNLOADED,
    DOWNLOADING,
    PAUSED,
    DOWNLOADED,
    ERROR
}
