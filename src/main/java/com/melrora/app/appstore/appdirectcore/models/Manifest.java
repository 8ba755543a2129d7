/*
 * Describes an available update as a download url, a version code and a dotted version name, built
 * either from JSON or from an update-status response. JSON that fails to parse gives a placeholder
 * with an empty url, code 0 and "0.0.0" rather than null. isMajorUpdate compares only the first
 * two numeric parts of the version names.
 */
package com.melrora.app.appstore.appdirectcore.models;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.melrora.app.appstore.appdirectcore.api.model.responses.UpdateStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Manifest {

    private static final String TAG = Manifest.class.getSimpleName();

    @NonNull
    public final String url;

    public final int versionCode;
    @NonNull
    public final String versionName;

    /**
     * Placeholder returned by fromJson on any JSON error.
     */
    private Manifest() {
        this.url = "";
        this.versionCode = 0;
        this.versionName = "0.0.0";
    }


    /**
     * getString and getInt throw when a key is absent or of the wrong type, which fromJson turns
     * into the placeholder.
     */
    private Manifest(JSONObject json) throws JSONException {
        this.url = json.getString(KEYS.URL);
        this.versionCode = json.getInt(KEYS.VER_CODE);
        this.versionName = json.getString(KEYS.VER_NAME);
    }

    private Manifest(String url, int versionCode, String versionName) {
        this.url = url;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }


    /**
     * Compares major, then minor, and ignores any further parts: new "1.5.0" against "1.4.9" gives
     * true, "2.0" against "1.9" gives true, and "1.4.9" against "1.4.2" gives false. Both names
     * need at least two dot-separated numeric parts, otherwise indexing or number parsing throws.
     */
    public boolean isMajorUpdate(String currentVersionName) {
        String[] split = TextUtils.split(currentVersionName, "\\.");
        String[] splitNew = TextUtils.split(versionName, "\\.");

        int newValMinor = Integer.valueOf(splitNew[1]);
        int newValMajor = Integer.valueOf(splitNew[0]);

        int oldValMinor = Integer.valueOf(split[1]);
        int oldValMajor = Integer.valueOf(split[0]);

        return (newValMajor > oldValMajor) || (newValMajor == oldValMajor && newValMinor > oldValMinor);
    }

    public static Manifest fromJson(String json) {
        Manifest m;
        try {
            final JSONObject jsonObj = new JSONObject(json);

            m = new Manifest(jsonObj);
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error", e);
            m = new Manifest();
        }

        return m;
    }

    public static Manifest fromResponse(UpdateStatusResponse updateStatusResponse) {
        // The response carries no version code here, so it is set to 0.
        return new Manifest(updateStatusResponse.getFileUrl(), 0, updateStatusResponse.getVersion());
    }

    private static final class KEYS {
        public static final String URL = "url";
        public static final String VER_CODE = "code";
        public static final String VER_NAME = "name";
    }
}
