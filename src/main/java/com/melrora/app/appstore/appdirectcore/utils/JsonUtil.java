/*
 * Reads values from org.json objects by dotted path, where each segment before the last names a
 * nested object and the last names the field. The get methods throw JSONException when any step is
 * missing or has the wrong type. The opt methods catch that exception and return "" or a fallback
 * instead.
 */
package com.melrora.app.appstore.appdirectcore.utils;

import com.melrora.app.appstore.appdirectcore.storage.DataStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();
    /**
     * Captured when the class loads, so later setLogging calls do not change it.
     */
    private static final boolean LOG = DataStore.getInstance().hasLogging();

    public static String getString(JSONObject json, String name) throws JSONException {
        String string;
        if (!name.contains(".")) {
            string = json.getString(name);
        } else {
            // The dot is escaped because split takes a regex. Example: "owner.address.city" gives
            // three names; the loop enters owner, then address, and city is read as a string.
            String[] names = name.split("\\.");
            int len = names.length - 1;
            for (int i = 0; i < len; i++) {
                json = json.getJSONObject(names[i]);
            }
            string = json.getString(names[len]);
        }
        return string;
    }

    public static String optString(JSONObject json, String name) {
        String s = "";
        try {
            s = getString(json, name);
        } catch (JSONException ignored) {
        }
        return s;
    }

    public static int getInt(JSONObject json, String name) throws JSONException {
        int value;
        if (!name.contains(".")) {
            value = json.getInt(name);
        } else {
            String[] names = name.split("\\.");
            int len = names.length - 1;
            for (int i = 0; i < len; i++) {
                json = json.getJSONObject(names[i]);
            }
            value = json.getInt(names[len]);
        }
        return value;
    }

    /**
     * The fallback is overwritten only when getInt succeeds, so any missing or non-numeric path
     * returns it unchanged; the two-argument overload uses 0.
     */
    public static int optInt(JSONObject json, String name, int fallback) {
        try {
            fallback = getInt(json, name);
        } catch (JSONException ignored) {
        }
        return fallback;
    }

    public static int optInt(JSONObject json, String name) {
        return optInt(json, name, 0);
    }

    public static List<String> getStringsFromArray(JSONObject json, String name) throws JSONException {
        // Only the first two segments are used: for "items.id" the array items is read and id is
        // taken from each element object, in array order.
        String[] names = name.split("\\.");
        JSONArray array = json.getJSONArray(names[0]);

        int len = array != null ? array.length() : 0;
        List<String> list = new ArrayList<>(len);

        for (int i = 0; i < len; i++) {
            list.add(array.getJSONObject(i).getString(names[1]));
        }

        return list;
    }
}
