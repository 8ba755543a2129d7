/*
 * Holds a channel's partner name, its auth and token endpoints, and a consumer key.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

public class ChannelResponse {
    public String partner;
    public String channel;
    public String authUrl;
    public String tokenUrl;
    public String consumerKey;
}
