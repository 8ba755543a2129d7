package com.melrora.app.appstore.appdirectcore.events;

/**
 * Event that is triggered when the Connectivity status changes.
 */
public class ConnectivityChangeEvent {
}
