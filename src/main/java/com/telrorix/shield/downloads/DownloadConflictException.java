package com.telrorix.shield.downloads;

import java.io.IOException;

/** The backend refused the download with 409; the message is the backend's. */
public class DownloadConflictException extends IOException {
    public DownloadConflictException(String message) {
        super(message);
    }
}
