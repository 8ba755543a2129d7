/*
 * Event announcing that a catalog load has finished, with a flag telling whether it succeeded.
 */
package com.solnetec.tomtom.tomtombridgeappstore.event;

public class CatalogLoadedEvent
{
    private boolean mSuccess;

    public CatalogLoadedEvent(boolean success)
    {
        this.mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
