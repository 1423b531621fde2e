package com.telrorix.shield.downloads.entity;

/**
 * A download error with the numeric string code the caller reports (for example "-100": no such download).
 */
public class DiceShieldError extends Exception {

    private final String code;

    public DiceShieldError(String code, String message) {
        super(message);
        this.code = code;
    }

    public DiceShieldError(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public DiceShieldError(String code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    /** An error with the generic code "-1". */
    public DiceShieldError(String message) {
        this("-1", message);
    }

    public String getCode() {
        return code;
    }

    /** True when the throwable is a DiceShieldError with one of the codes. */
    public static boolean isOfCodes(Throwable throwable, String[] codes) {
        if (!(throwable instanceof DiceShieldError)) {
            return false;
        }
        String code = ((DiceShieldError) throwable).code;
        for (String c : codes) {
            if (c.equals(code)) {
                return true;
            }
        }
        return false;
    }
}
