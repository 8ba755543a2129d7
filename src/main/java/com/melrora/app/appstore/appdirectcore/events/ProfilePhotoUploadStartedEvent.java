package com.melrora.app.appstore.appdirectcore.events;

/**
 * Event that is executed when a file has started uploading to AppStore.
 *
 */
public class ProfilePhotoUploadStartedEvent {
}
