package com.telrorix.shield.downloads;

/** 409 with code VIDEO_DOWNLOAD_LIMIT: this video has been downloaded as often as it may. */
public class DownloadVideoConflictException extends DownloadConflictException {
    public DownloadVideoConflictException(String message) {
        super(message);
    }
}
