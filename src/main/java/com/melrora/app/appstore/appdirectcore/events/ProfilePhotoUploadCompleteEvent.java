/*
 * Empty marker event whose type alone carries the signal.
 */
package com.melrora.app.appstore.appdirectcore.events;

public class ProfilePhotoUploadCompleteEvent {
}
