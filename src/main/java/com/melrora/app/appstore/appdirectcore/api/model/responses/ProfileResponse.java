/*
 * Mutable holder of five public strings: uuid, first and last name, email, picture URL.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

public class ProfileResponse {

    public String uuid;
    public String firstName;
    public String lastName;
    public String email;
    public String pictureUrl;
}
