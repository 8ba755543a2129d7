/*
 * Builds user records holding an id, an email and the company id of the first membership from
 * JSON, singly or as lists. Single parses return null on bad data; list parses skip users that
 * fail and return an empty list when the array itself is missing or malformed.
 */
package com.melrora.app.appstore.appdirectcore.models;

import android.util.Log;

import com.melrora.app.appstore.appdirectcore.storage.DataStore;
import com.melrora.app.appstore.appdirectcore.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private static final String TAG = User.class.getSimpleName();

    private static final boolean LOG = DataStore.getInstance().hasLogging();

    private String userId;
    private String email;
    private String companyId;


    /**
     * The memberships array must have at least one object, otherwise getJSONObject(0) throws and
     * the user is not built.
     */
    private User(JSONObject json) throws JSONException {
        this.userId = json.getString(KEYS.USER_ID);
        this.email = json.getString(KEYS.EMAIL);
        this.companyId = JsonUtil.getString(json.getJSONArray(KEYS.MEMBERSHIPS).getJSONObject(0), KEYS.COMPANY_ID);
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getCompanyId() {
        return companyId;
    }

    public static User fromJson(JSONObject json) {
        User user = null;

        try {
            user = new User(json);
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error", e);
        }

        return user;
    }

    /**
     * Reads the user from the nested object under the given key; a missing key gives null.
     */
    public static User fromJson(JSONObject json, String key) {
        User user = null;

        try {
            user = new User(json.getJSONObject(key));
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error", e);
        }

        return user;
    }

    /**
     * Users that fail to parse are skipped; a non-object element stops the loop and returns the
     * users gathered so far. A null array gives an immutable empty list, while the other results
     * are mutable ArrayLists.
     */
    public static List<User> listFromJson(JSONArray json) {
        if (json != null) {
            int count = json.length();

            List<User> arr = new ArrayList<>(count);

            try {
                for (int i = 0; i < count; i++) {
                    User tmp = User.fromJson(json.getJSONObject(i));
                    if (tmp != null) {
                        arr.add(tmp);
                    }
                }
            } catch (JSONException e) {
                Log.wtf(TAG, "JSON Error", e); // this should not happen
            }

            return arr;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Malformed array text gives an immutable empty list.
     */
    public static List<User> listFromJson(String json) {
        List<User> users;

        try {
            users = listFromJson(new JSONArray(json));
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error", e);
            users = Collections.emptyList();
        }

        return users;
    }

    /**
     * A missing key, or a value that is not an array, gives an immutable empty list.
     */
    public static List<User> listFromJson(JSONObject json, String key) {
        List<User> users;

        try {
            users = listFromJson(json.getJSONArray(key));
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error", e);

            users = Collections.emptyList();
        }

        return users;
    }

    private static final class KEYS {
        public static final String USER_ID = "id";
        public static final String EMAIL = "email";
        public static final String MEMBERSHIPS = "memberships";
        public static final String COMPANY_ID = "company.id";
    }
}
