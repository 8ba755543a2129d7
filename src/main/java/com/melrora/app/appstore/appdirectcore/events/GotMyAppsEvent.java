/*
 * Carries a list of product responses as a read-only view, or null.
 */
package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductResponse;

import java.util.Collections;
import java.util.List;

public class GotMyAppsEvent {
    private static final String TAG = GotMyAppsEvent.class.getSimpleName();

    public final List<ProductResponse> myApps;

    public GotMyAppsEvent(List<ProductResponse> myApps) {
        // A null list stays null because Collections.unmodifiableList would throw on null; the
        // view still reflects later changes the caller makes to the original list.
        if (myApps != null) {
            this.myApps = Collections.unmodifiableList(myApps);
        } else {
            this.myApps = null;
        }
    }
}
