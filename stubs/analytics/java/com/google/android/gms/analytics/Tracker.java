/*
 * Stand-in for the analytics tracker of Google Play services: send writes the hit to the log
 * under the tag "AnalyticsStandIn" instead of reporting it to a server.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public static final String TAG = "AnalyticsStandIn";

    private final String trackingId;
    private boolean anonymizeIp;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setAnonymizeIp(boolean anonymize) {
        anonymizeIp = anonymize;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, trackingId + (anonymizeIp ? " (anonymized) " : " ") + hit);
    }
}
