/*
 * Parses a product's assigned and requested flags from a JSON object or from JSON text. Both
 * factories return null instead of throwing when the text or either field is invalid, so callers
 * must check for null.
 */
package com.melrora.app.appstore.appdirectcore.models;

import android.util.Log;

import com.melrora.app.appstore.appdirectcore.storage.DataStore;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductStatus {

    private static final String TAG = ProductStatus.class.getSimpleName();

    private static final boolean LOG = DataStore.getInstance().hasLogging();

    private final boolean assigned;
    private final boolean requested;

    /**
     * Both keys are required; org.json's getBoolean accepts true or false, or the strings "true"
     * and "false".
     */
    private ProductStatus(JSONObject json) throws JSONException {
        this.assigned = json.getBoolean(KEYS.ASSIGNED);
        this.requested = json.getBoolean(KEYS.REQUESTED);
    }

    public boolean isAssigned() {
        return assigned;
    }

    public boolean isRequested() {
        return requested;
    }

    /**
     * Returns null when either field is missing or not a boolean.
     */
    public static ProductStatus fromJson(JSONObject json) {
        ProductStatus status = null;

        try {
            status = new ProductStatus(json);
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error", e);
        }

        return status;
    }

    /**
     * Also returns null when the text itself is not a valid JSON object.
     */
    public static ProductStatus fromJson(String json) {
        ProductStatus status = null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            status = new ProductStatus(jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error", e);
        }

        return status;
    }

    private static final class KEYS {
        public static final String ASSIGNED = "assigned";
        public static final String REQUESTED = "requested";
    }
}
