/*
 * Holds the fields of an authentication reply: the access token, an expiry value and the branding
 * theme.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

public class AuthenticationResponse {

    public String access_token;
    public long expires;
    public BrandingTheme theme;
}
