package com.solnetec.tomtom.tomtombridgeappstore;

import com.solnetec.tomtom.tomtombridgeappstore.utils.GATracker;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ChannelResponse;
import com.melrora.app.appstore.appdirectcore.application.ApplicationAppDirect;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;

public class TomTomBridgeApp extends ApplicationAppDirect {

    @Override
    public void onCreate() {
        super.onCreate();

        // Create Analytics Tracker
        GATracker.initTracker(getAppContext(), true);

        // Get a reference to the DataStore singleton
        DataStore dataStore = DataStore.getInstance();

        //Set the Base Url
        dataStore.setBaseUrl(AppConfig.API_BASE_URL);

        // Turn off logging
        dataStore.setLogging(AppConfig.LOG);

        // Set API Timeouts
        dataStore.setReadTimeout(AppConfig.READ_TIMEOUT);
        // All settings run during application start, before any activity, so requests always see
        // them.
        dataStore.setConnectTimeout(AppConfig.CONNECT_TIMEOUT);

        // Create and save the channel
        dataStore.saveChannel(createChannel());
    }

    // Builds the channel locally for this partner
    private ChannelResponse createChannel() {
        // The channel is built locally from fixed values rather than loaded; only partner
        // identifies this app.
        ChannelResponse channelResponse = new ChannelResponse();
        channelResponse.authUrl = "";
        channelResponse.consumerKey = "";
        channelResponse.partner = "TOMTOMBRIDGE";
        channelResponse.tokenUrl = "";
        channelResponse.channel = "";
        return  channelResponse;
    }
}
