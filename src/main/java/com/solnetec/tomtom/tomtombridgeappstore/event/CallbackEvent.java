/*
 * Base event holding one flag that tells subscribers whether the finished operation failed.
 */
package com.solnetec.tomtom.tomtombridgeappstore.event;

public class CallbackEvent
{
    private boolean mError;
    public CallbackEvent(boolean error)
    {
        this.mError = error;
    }

    public boolean isError() {
        return mError;
    }
}
