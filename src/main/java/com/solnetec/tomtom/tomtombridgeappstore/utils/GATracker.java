/*
 * Static wrapper around one Google Analytics tracker that turns store events (app opened, product
 * downloaded or installed, category filtered) into event hits with a category, an action and
 * sometimes a label. initTracker(context, send) must run first: until it sets the shared tracker,
 * every send call is silently dropped. The shared send flag can also switch all hits off while the
 * tracker still exists.
 */
package com.solnetec.tomtom.tomtombridgeappstore.utils;

import android.content.Context;

import com.solnetec.tomtom.tomtombridgeappstore.AppConfig;
import com.solnetec.tomtom.tomtombridgeappstore.model.Category;
import com.solnetec.tomtom.tomtombridgeappstore.model.Product;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class GATracker {

    private static final String TAG = GATracker.class.getSimpleName();
    private static final boolean LOG = false;
    /**
     * Starts true, but nothing is sent before initTracker runs, and initTracker(context, send)
     * overwrites it.
     */
    private static boolean mSendHit = true;

    private static Tracker mTracker;

    public static void initTracker(Context context, boolean send) {
        GATracker.initTracker(context);
        mSendHit = send;
    }

    private static void initTracker(Context context) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        googleAnalytics.setLocalDispatchPeriod(AppConfig.TRACKER_DISPATCH_PERIOD); // to receive analytics faster
        mTracker = googleAnalytics.newTracker(AppConfig.TRACKING_ID);
        mTracker.setAnonymizeIp(true); //Anonymize for privacy
    }

    public static void sendAppOpened() {
        sendHit("TomTom Store", "Opened");
    }

    public static void sendProductDownload(String productName) {
        sendHit("Product", "Downloaded",productName);
    }

    /**
     * One install sends 2 + n hits, n being the product's category count; a product in two
     * categories sends four events.
     */
    public static void sendProductInstall(Product product) {
        sendHit("Product", "Installed", product.getName());
        sendProductVersionInstalled(product.getName(), product.getVersionName());
        sendCategory(product.getCategories());
    }

    private static void sendProductVersionInstalled(String productName, String productVersion) {
        // The product name is used as the action and the version as the label, so versions are
        // grouped under each product.
        sendHit("Product", productName, productVersion);

    }


    public static void sendCategoryFiltered(String categoryName) {
        sendHit("Category","Filtered", categoryName);
    }

    public static void sendCategory(List<Category> categories) {
        // An empty category list sends no hits.
        for(Category c : categories)
        {
            sendHit("Category", "Installed",c.getName());
        }
    }

    private static void sendHit(String category, String action) {
        // Both overloads skip the hit when the tracker is unset or sending is disabled.
        if (mTracker != null && mSendHit) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)  //required
                    .build());
        }
    }

    private static void sendHit(String category, String action, String label) {
        if (mTracker != null && mSendHit) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)  //required
                    .setLabel(label)
                    .build());
        }
    }

}
