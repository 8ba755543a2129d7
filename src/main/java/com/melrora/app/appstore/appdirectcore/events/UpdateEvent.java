/*
 * Reports the outcome of an update check with a manifest, present only when an update is
 * available, plus flags for whether the check is supported and whether it failed. The factory
 * methods build the three outcomes that have no manifest.
 */
package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.models.Manifest;

/**
 * Event that signals when an update check has completed. Details specifying success or failure conditions
 * are included.
 *
 */
public class UpdateEvent {

    private static final String TAG = UpdateEvent.class.getSimpleName();

    private final Manifest manifest;
    private final boolean isSupported;
    private final boolean isError;


    public UpdateEvent(Manifest manifest) {
        this(manifest, true, false);
    }

    public UpdateEvent(Manifest manifest, boolean isSupported, boolean isError) {
        this.manifest = manifest;
        this.isSupported = isSupported;
        this.isError = isError;
    }

    /**
     * No update: manifest null, supported true, error false.
     */
    public static UpdateEvent createNoUpdateEvent() {
        return new UpdateEvent(null);
    }

    public static UpdateEvent createNotSupportedUpdateEvent() {
        return new UpdateEvent(null, false, false);
    }

    /**
     * Both failure forms set isSupported to false, so only isError tells an error apart from an
     * unsupported check.
     */
    public static UpdateEvent createErrorUpdateEvent() {
        return new UpdateEvent(null, false, true);
    }

    public Manifest getManifest() {
        return manifest;
    }

    public boolean isSupported() {
        return isSupported;
    }

    public boolean isError() {
        return isError;
    }

    /**
     * @return true if an update is available, else false
     */
    public boolean isUpdateAvailable() {
        // Depends on the manifest alone and ignores both flags; for example new UpdateEvent(m,
        // false, true) with a non-null m still returns true.
        return manifest != null;
    }

}
