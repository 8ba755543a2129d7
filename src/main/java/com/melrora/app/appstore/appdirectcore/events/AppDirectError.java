package com.melrora.app.appstore.appdirectcore.events;

/**
 * Event that is triggered whenever an API call fails. It is also passed to
 * AppDirectCallback.onError.
 */
public class AppDirectError {

    /**
     * The HTTP status code of the failed call, or NetworkError.NETWORK_ERROR_CODE.
     */
    public final int code;

    /**
     * What failed, or null when nothing more is known than the code.
     */
    public final String message;

    public AppDirectError(int code) {
        this(code, null);
    }

    public AppDirectError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
