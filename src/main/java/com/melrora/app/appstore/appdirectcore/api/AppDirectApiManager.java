/*
 * Builds and holds one shared Retrofit client for the AppDirect API and the OkHttp disk cache
 * behind it. getInstance lazily creates the single manager, getService lazily wires the logging,
 * cache and token interceptors onto an OkHttp client and creates the service from it, and getCache
 * supplies the same Cache object to both the client and emptyCache. Base URL and timeouts are read
 * from DataStore once, when the class is first loaded.
 */
package com.melrora.app.appstore.appdirectcore.api;

import android.content.Context;
import android.util.Log;

import com.melrora.app.appstore.appdirectcore.api.interceptors.AccessTokenInjector;
import com.melrora.app.appstore.appdirectcore.api.interceptors.CacheInterceptor;
import com.melrora.app.appstore.appdirectcore.application.ApplicationAppDirect;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppDirectApiManager {

  private static final String TAG = AppDirectApiManager.class.getSimpleName();

  /**
   * Fixed at class load, so a base URL or timeout saved to DataStore later is not seen until the
   * process restarts.
   */
  public static final String BASE_URL = DataStore.getInstance().getBaseUrl();
  public static final String API_BASE_URL = BASE_URL + "/api/";

  public static final int READ_TIMEOUT = DataStore.getInstance().getReadTimeout();
  public static final int CONNECT_TIMEOUT = DataStore.getInstance().getConnectTimeout();
  public static final HttpLoggingInterceptor.Level HTTP_LOG_LEVEL = HttpLoggingInterceptor.Level.BASIC;

  private static final String DIR_API_CACHE = "api_cache";

  private static AppDirectApiManager instance;
  private AppDirectService service;
  private Cache cache;

  public static AppDirectApiManager getInstance() {
    // The instance is created at most once: the second null test under the class lock stops two
    // threads that both passed the first test.
    if (instance == null) {
      synchronized (AppDirectApiManager.class) {
        if (instance == null) {
          instance = new AppDirectApiManager();
        }
      }
    }

    return instance;
  }

  public AppDirectService getService() {
    if (service == null) {
      HttpLoggingInterceptor log = new HttpLoggingInterceptor();
      log.setLevel(HTTP_LOG_LEVEL);

      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.addNetworkInterceptor(log);
      // Rewrites Cache-Control before the cache stores the answer.
      builder.addNetworkInterceptor(new CacheInterceptor());
      // As an application interceptor it runs once per call, ahead of the cache, while the two
      // network interceptors only run when a request actually reaches the network.
      builder.addInterceptor(new AccessTokenInjector());
      builder.cache(getCache());
      // Both timeouts are taken as milliseconds, so a stored value of 30000 means 30 seconds.
      builder.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
      builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);

      OkHttpClient client = builder.build();

      Retrofit retrofit =
          new Retrofit.Builder()
              .baseUrl(AppDirectApiManager.API_BASE_URL)
              .addConverterFactory(GsonConverterFactory.create())
              .client(client)
              .build();

      service = retrofit.create(AppDirectService.class);
    }

    return service;
  }

  /**
   * Creates the cache first if needed, and a failed eviction is only logged, never thrown to the
   * caller.
   */
  public void emptyCache() {
    try {
      getCache().evictAll();
    } catch (IOException e) {
      Log.e(TAG, "Emptying cache caused exception:" + e.getMessage(), e);
    }
  }

  private Cache getCache() {
    if (cache == null) {
      File directory = ApplicationAppDirect.getAppContext().getDir(DIR_API_CACHE, Context.MODE_PRIVATE);

      // 50 × 1024 × 1024 = 52,428,800 bytes on disk before OkHttp starts evicting entries.
      int cacheSize = 50 * 1024 * 1024;
      cache = new Cache(directory, cacheSize);
    }

    return cache;
  }
}
