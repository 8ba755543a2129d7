/*
 * Keeps app-wide settings and session data behind one lazily created shared instance. Timeouts,
 * the logging flag and the base URL live only in memory fields and reset when the process
 * restarts. User, token, profile, theme, channel, search history and last update check go to a
 * private SharedPreferences file named "data". Model objects are written as JSON through one Gson
 * instance and parsed back on each read, so getters return a new object each time, or null when
 * nothing was saved. JsonUtil and PMUtils copy the logging flag from here once, when they load.
 */
package com.melrora.app.appstore.appdirectcore.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.melrora.app.appstore.appdirectcore.api.model.responses.BrandingTheme;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ChannelResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProfileResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.UserInformationResponse;
import com.melrora.app.appstore.appdirectcore.application.ApplicationAppDirect;
import com.melrora.app.appstore.appdirectcore.models.SearchHistory;
import com.google.gson.Gson;

public class DataStore {

  private static final String TAG = DataStore.class.getSimpleName();

  private static final String PREFS_NAME = "data";

  private static DataStore instance;

  /**
   * Resolved when the instance is built, so the application context must already exist before the
   * first getInstance call.
   */
  private final SharedPreferences store = ApplicationAppDirect.getAppContext()
      .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

  private boolean _log = false;
  private String _baseUrl = null;

  /**
   * Both timeouts start at 10 * 1000 = 10000 and are held in memory only; the setters replace them
   * without any range check.
   */
  private int readTimeout = 10 * 1000;
  private int connectTimeout = 10 * 1000;

  private DataStore() {
  }

  public static DataStore getInstance() {
    // Creates the instance on the first call and hands back that same object on every later call.
    if (instance == null) {
      instance = new DataStore();
    }
    return instance;
  }

  private final Gson gson = new Gson();

  public int getReadTimeout() {
    return readTimeout;
  }

  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public void setLogging(boolean logging) {
    _log = logging;
  }

  public boolean hasLogging() {
    return _log;
  }

  public void setBaseUrl(String baseUrl) {
    _baseUrl = baseUrl;
  }

  /**
   * Throws IllegalArgumentException when setBaseUrl was never called or was given null or an empty
   * string.
   */
  public String getBaseUrl() throws IllegalArgumentException {
    if (_baseUrl == null || _baseUrl.isEmpty()) {
      throw new IllegalArgumentException("Base URL not set.");
    }
    return _baseUrl;
  }

  public void setUser(String user) {
    final SharedPreferences.Editor e = store.edit();
    e.putString(KEYS.USER, user);
    // commit writes synchronously and returns only after the value is stored, unlike the apply
    // calls elsewhere, which write in the background.
    e.commit();
  }

  public String getUser() {
    return store.getString(KEYS.USER, null);
  }

  /**
   * Removes the token, user information and channel; the stored user, profile, theme, search
   * history and update-check date are kept.
   */
  public void clearSession() {
    final SharedPreferences.Editor e = store.edit();
    e.remove(KEYS.ACCESS_TOKEN);
    e.remove(KEYS.USER_INFORMATION);
    e.remove(KEYS.CHANNEL);
    e.commit();
  }

  public void saveLastUpdateCheck(String date) {
    store.edit().putString(KEYS.LAST_UPDATE_CHECK_DATE, date).apply();
  }

  public String getLastUpdateCheck() {
    // Returns an empty string, not null, when no check date has been saved.
    return store.getString(KEYS.LAST_UPDATE_CHECK_DATE, "");
  }

  public void saveSearchHistory(SearchHistory searchHistory) {
    final SharedPreferences.Editor e = store.edit();
    e.putString(KEYS.SEARCH_HISTORY, gson.toJson(searchHistory));
    e.apply();
  }

  public void clearSearchHistory() {
    final SharedPreferences.Editor e = store.edit();
    e.remove(KEYS.SEARCH_HISTORY);
    e.apply();
  }

  public SearchHistory getSearchHistory() {
    SearchHistory searchHistory;
    try {
      //A ClassCastException gets thrown if the stored value is not a String
      String serialized = store.getString(KEYS.SEARCH_HISTORY, null);
      if (serialized == null) {
        searchHistory = new SearchHistory();
      } else {
        // The stored value is the Gson JSON written by saveSearchHistory.
        searchHistory = gson.fromJson(
                serialized,
                SearchHistory.class);
      }
    } catch (ClassCastException e) {
      // Removes the bad value so the next read does not hit the same exception.
      clearSearchHistory();
      //Init a new object if exception is caught
      searchHistory = new SearchHistory();
    }

    return searchHistory;
  }

  public void setUserProfile(ProfileResponse profileResponse) {
    final SharedPreferences.Editor e = store.edit();
    e.putString(KEYS.USER_PROFILE, gson.toJson(profileResponse));
    e.apply();
  }

  @Nullable
  public ProfileResponse getUserProfile() {
    final String data = store.getString(KEYS.USER_PROFILE, null);
    // Null when no profile was saved or clearUserProfile removed it; otherwise the JSON is parsed
    // into a new object on every call.
    return data != null ? gson.fromJson(data, ProfileResponse.class) : null;
  }

  public void clearUserProfile() {
    final SharedPreferences.Editor e = store.edit();
    e.remove(KEYS.USER_PROFILE);
    e.apply();
  }

  public void setBrandingTheme(BrandingTheme theme) {
    final SharedPreferences.Editor e = store.edit();
    e.putString(KEYS.THEME, gson.toJson(theme));
    e.apply();
  }

  @Nullable
  public BrandingTheme getBrandingTheme() {
    final String data = store.getString(KEYS.THEME, null);
    return data != null ? gson.fromJson(data, BrandingTheme.class) : null;
  }

  public void saveChannel(ChannelResponse channel) {
    final SharedPreferences.Editor e = store.edit();
    e.putString(KEYS.CHANNEL, gson.toJson(channel));
    e.apply();
  }

  @Nullable
  public ChannelResponse getChannel() {
    final String data = store.getString(KEYS.CHANNEL, null);
    return data != null ? gson.fromJson(data, ChannelResponse.class) : null;
  }

  public void setAccessToken(String accessToken) {
    final SharedPreferences.Editor e = store.edit();
    e.putString(KEYS.ACCESS_TOKEN, accessToken);
    e.apply();
  }

  public String getAccessToken() {
    return store.getString(KEYS.ACCESS_TOKEN, null);
  }

  public void setUserInformation(UserInformationResponse userInformation) {
    final SharedPreferences.Editor e = store.edit();
    e.putString(KEYS.USER_INFORMATION, gson.toJson(userInformation));
    e.apply();
  }

  @Nullable
  public UserInformationResponse getUserInformation() {
    final String data = store.getString(KEYS.USER_INFORMATION, null);
    return data != null ? gson.fromJson(data, UserInformationResponse.class) : null;
  }

  public String getUserUuid() {
    // Reads and parses the stored user information twice when it is present; returns the literal
    // "me" when none is stored, for example after clearSession.
    return getUserInformation() == null ? "me" : getUserInformation().userUuid;
  }

  public String getCompanyUuid() {
    // Same pattern as getUserUuid, with "company" as the fallback value.
    return getUserInformation() == null ? "company" : getUserInformation().companyUuid;
  }

  /**
   * Preference keys; changing a value leaves data already saved under the old key unreachable.
   */
  private static class KEYS {
    public static final String USER = "user";
    public static final String USER_PROFILE = "user_profile";
    public static final String CHANNEL = "channel";
    public static final String THEME = "theme";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String USER_INFORMATION = "user_information";
    public static final String LAST_UPDATE_CHECK_DATE = "last_update_check_date";
    public static final String SEARCH_HISTORY = "search_history";
  }
}
