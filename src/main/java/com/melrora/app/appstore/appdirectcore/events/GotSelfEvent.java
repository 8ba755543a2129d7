/*
 * Reports the result of fetching a User: a non-null user means success and a null one means
 * failure.
 */
package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.models.User;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;

public class GotSelfEvent {

    private static final String TAG = GotSelfEvent.class.getSimpleName();

    /**
     * Evaluated once at class initialization, so loading this class calls DataStore.getInstance().
     */
    private static final boolean LOG = DataStore.getInstance().hasLogging();

    public final User self;

    public GotSelfEvent(User self) {
        this.self = self;
    }

    /**
     * Failure form, so isSuccessful returns false, as it also does when the other constructor
     * receives null.
     */
    public GotSelfEvent() {
        self = null;
    }

    /**
     * @return true if the API call was successful, else false
     */
    public boolean isSuccessful() {
        return self != null;
    }

}
