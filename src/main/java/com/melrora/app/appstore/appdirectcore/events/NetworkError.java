package com.melrora.app.appstore.appdirectcore.events;

/**
 * An AppDirectError that indicates the failure was caused by a network error.
 */
public class NetworkError extends AppDirectError {
    /**
     * Code used when the request failed before any response arrived.
     */
    public static final int NETWORK_ERROR_CODE = -1;

    public NetworkError() {
        super(NETWORK_ERROR_CODE);
    }

}
