/*
 * Pairs a user profile with a company. The inner Company class exposes only its uuid; its other
 * fields have no getter.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

public class CompaniesResponse {

    private ProfileResponse user;
    private Company company;

    public ProfileResponse getUser() {
        return user;
    }

    public Company getCompany() {
        return company;
    }

    public class Company {
        private String uuid;
        private String name;
        private String defaultRole;
        private boolean enabled;

        public String getUuid() {
            return uuid;
        }
    }
}
