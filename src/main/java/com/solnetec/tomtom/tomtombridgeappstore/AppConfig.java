package com.solnetec.tomtom.tomtombridgeappstore;

public class AppConfig {

    public static final String TRACKING_ID = "UA-00000000-0"; // What you name your 'properties' within your Google Analytics account; will start with "UA-"
    public static final int TRACKER_DISPATCH_PERIOD = 10; // Set to the number of seconds to delay before sending pending data (could be 0 or 20 commonly)
    public static final String API_BASE_URL = "https://myapps.appdirect.com";
    /**
     * Timeouts are in milliseconds: 20 * 1000 gives 20 seconds for connecting and for each read.
     */
    public static final int CONNECT_TIMEOUT = 20 * 1000;
    public static final int READ_TIMEOUT = 20 * 1000;
    public static final boolean LOG = false;
}
