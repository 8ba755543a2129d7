package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.api.model.responses.ProfileResponse;

/**
 * Event that is triggered whenever a user profile is retrieved.
 */
public class UserProfileEvent {

    private ProfileResponse profile;

    /**
     * Stores the profile as given; null is kept and returned by getProfile.
     */
    public UserProfileEvent(ProfileResponse response) {
        profile = response;
    }

    public ProfileResponse getProfile() {
        return profile;
    }
}
