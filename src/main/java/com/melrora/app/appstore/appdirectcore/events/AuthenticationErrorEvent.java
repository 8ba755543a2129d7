package com.melrora.app.appstore.appdirectcore.events;

/**
 * Event that is triggered whenever an authentication error occurs during an API Call.
 */
public class AuthenticationErrorEvent {
}
