package com.dratalio.android.assistantwinemaker;

/**
 * Checked error of the calculations: a value outside a table's range or a fluid without data.
 * The code tells where it came from (101..104 range checks, 500 a blank table cell).
 */
public class WException extends Exception {

    private final int code;

    public WException(String message, int code) {
        super(message);
        this.code = code;
    }

    public WException(String message) {
        this(message, 0);
    }
}
