// Stand-in for the Bridge HTTP library (com.afollestad.bridge), which no registry serves.
// Written from the app's callers; members are limited to what the app calls.
package com.afollestad.bridge;

/**
 * Failure of a request: the exchange itself failed, the server answered with a non-2xx status
 * (only when throwIfNotSuccess() was set), or a response body could not be parsed.
 */
public class BridgeException extends Exception {

    /** The connection or the transfer failed (IOException and the like). */
    public static final int REASON_REQUEST_FAILED = 1;
    /** The server answered with a status outside 200..299 and throwIfNotSuccess() was set. */
    public static final int REASON_RESPONSE_UNSUCCESSFUL = 2;
    /** The response body is not what was asked for (e.g. not a JSON object). */
    public static final int REASON_RESPONSE_UNPARSEABLE = 3;

    private final int reason;

    BridgeException(int reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    /**
     * One of the REASON_ constants.
     */
    public int reason() {
        return reason;
    }
}
