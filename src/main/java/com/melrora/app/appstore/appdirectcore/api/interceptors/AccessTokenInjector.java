/*
 * Adds headers to each request passing through this OkHttp interceptor. It reads the token and
 * channel from the DataStore singleton again on every call, so a token stored later applies to
 * later requests.
 */
package com.melrora.app.appstore.appdirectcore.api.interceptors;

import com.melrora.app.appstore.appdirectcore.api.model.responses.ChannelResponse;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AccessTokenInjector implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        String accessToken = DataStore.getInstance().getAccessToken();
        ChannelResponse channel = DataStore.getInstance().getChannel();

        // Request customization: add request headers
        Request.Builder requestBuilder = original.newBuilder();
        if (channel != null && channel.partner != null) {
            requestBuilder.header("partner", channel.partner);
        }

        if (accessToken != null) {
            requestBuilder.header("Authorization", "Bearer " + accessToken);
        }

        // addHeader appends rather than replaces, so a request that already carries x-device-type
        // ends up with two values for it.
        requestBuilder.addHeader("x-device-type", "android");

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
