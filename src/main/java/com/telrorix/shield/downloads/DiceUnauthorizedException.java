package com.telrorix.shield.downloads;

import java.io.IOException;

/** The backend answered 401: the token has expired. */
public class DiceUnauthorizedException extends IOException {
    public DiceUnauthorizedException(String message) {
        super(message);
    }
}
