package com.melrora.app.appstore.appdirectcore.api.model.responses;

/**
 * Body of a 200 update status answer: where the newer build is and its version name.
 */
public class UpdateStatusResponse {

    private String fileUrl;
    private String version;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getVersion() {
        return version;
    }
}
