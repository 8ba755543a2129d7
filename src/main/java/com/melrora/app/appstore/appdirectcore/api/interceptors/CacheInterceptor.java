/*
 * Lets the request run first, then sets the response's Cache-Control header for GET calls to the
 * category, subcategory and marketplace application endpoints so OkHttp can keep those responses
 * cached.
 */
package com.melrora.app.appstore.appdirectcore.api.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor{

    /**
     * 2592000 seconds is 30 × 24 × 3600.
     */
    private static final int CACHE_MAX_AGE = 2592000; // 30 days

    // Makes cache available to OkHttp
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response originalResponse = chain.proceed(request);
        // Matching is by substring, so any URL containing one of these paths qualifies, including
        // longer paths and URLs with query strings.
        if (chain.request().method().contains("GET") && ((chain.request().url().toString().contains("/api/categories"))
                || chain.request().url().toString().contains("/api/marketplace/applications")
                || chain.request().url().toString().contains("/api/subcategories"))) {
            Response.Builder responseBuilder = originalResponse.newBuilder();
            return responseBuilder.header("Cache-Control", "max-age=" + CACHE_MAX_AGE).build();
        }
        return originalResponse;
    }
}
