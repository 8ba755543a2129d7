/*
 * Flat record of a user's name parts, email, locale, and user and company uuids.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

public class UserInformationResponse {

    public String name;
    public String givenName;
    public String familyName;
    public String email;
    public String locale;
    public String userUuid;
    public String companyUuid;
}
