/*
 * Carries a launch token, a URL and a list of cookies, each cookie with a domain, name, value and
 * path.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

import java.util.List;

public class LaunchDetailsResponse {

    public String launch_token;
    public String url;
    public List<Cookie> cookies;

    public class Cookie{

        public String domain;
        public String name;
        public String value;
        public String path;
    }
}
