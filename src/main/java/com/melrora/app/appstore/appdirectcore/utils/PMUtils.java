/*
 * Installs, finds and launches other Android packages through Intents and the application's
 * PackageManager. A package counts as installed, and can be launched, only when PackageManager
 * returns a launch intent for it.
 */
package com.melrora.app.appstore.appdirectcore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.melrora.app.appstore.appdirectcore.application.ApplicationAppDirect;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;

import java.io.File;

public class PMUtils {

    private static final String TAG = PMUtils.class.getSimpleName();
    /**
     * Read from DataStore once, when the class loads.
     */
    private static final boolean LOG = DataStore.getInstance().hasLogging();

    public static void installApk(final Context context, final String fileLocation) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = Uri.fromFile(new File(fileLocation));

        // The APK MIME type routes this view intent to the system package installer.
        installIntent.setDataAndType(
                fileUri,
                "application/vnd.android.package-archive");

        // NEW_TASK lets a non-Activity context start the activity; EXCLUDE_FROM_RECENTS keeps the
        // installer screen out of the recent apps list.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(installIntent);
    }

    public static void launchPackage(final Activity activity, String packageName) {
        Intent intent = getLaunchIntent(packageName);
        // Does nothing when the package has no launch intent.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static void launchPackage(final Activity activity, String token, String packageName) {
        Intent intent = getLaunchIntent(packageName);
        if (intent != null) {
            // Hands the token to the launched app under the extra key "jwt_token".
            intent.putExtra("jwt_token", token);
            activity.startActivity(intent);
        }
    }

    public static Intent getLaunchIntent(String packageName) {
        PackageManager manager = ApplicationAppDirect.getAppContext().getPackageManager();
        // Null when the package is not installed or has no launcher activity, which isInstalled
        // treats as absent.
        return manager.getLaunchIntentForPackage(packageName);
    }

    public static boolean isInstalled(String packageName) {
        return getLaunchIntent(packageName) != null;
    }
}
