package com.telrorix.shield.downloads;

/** 409 with code DEVICE_DOWNLOAD_LIMIT: this device holds as many downloads as it may. */
public class DownloadDeviceConflictException extends DownloadConflictException {
    public DownloadDeviceConflictException(String message) {
        super(message);
    }
}
