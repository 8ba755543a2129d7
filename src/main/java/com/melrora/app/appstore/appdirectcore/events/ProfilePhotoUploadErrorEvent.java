package com.melrora.app.appstore.appdirectcore.events;

/**
 * Event that is executed when uploading a photo to App Store has failed.
 */
public class ProfilePhotoUploadErrorEvent {
}
