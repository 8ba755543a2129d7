/*
 * Wraps the platform DownloadManager so callers track downloads by an integer product id instead
 * of the system's download id. Two maps kept in step link product id to download id and back, and
 * a third holds at most one observer per download id. The maps are first filled from the downloads
 * the system already reports, whose file names are the product ids, and are then kept by
 * addDownload and the remove methods. A content observer on the downloads provider re-queries each
 * changed row on the main thread and forwards progress and completion to that download's observer.
 * getInstance builds the single instance and fails if the provider is disabled.
 */
package com.melrora.app.appstore.appdirectcore.managers;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.melrora.app.appstore.appdirectcore.R;
import com.melrora.app.appstore.appdirectcore.application.ApplicationAppDirect;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DownloadManagerEx {

    private static final String TAG = DownloadManagerEx.class.getSimpleName();

    /**
     * Read once when the class loads, so a later change to the logging setting has no effect here.
     */
    private static final boolean LOG = DataStore.getInstance().hasLogging();

    /**
     * Changes arrive on child URIs whose last path segment is the numeric download id, which
     * onChange parses.
     */
    private static final Uri MY_DOWNLOADS = Uri.parse("content://downloads/my_downloads");


    private static DownloadManagerEx instance;

    private DownloadManager dlm;
    private Context appContext;
    private final String descStr;


    /**
     * Product id to download id; downloadIdsR is the reverse, and every add or remove updates both
     * so lookups agree in either direction.
     */
    private Map<Integer, Long> downloadIds = new HashMap<>();
    private Map<Long, Integer> downloadIdsR = new HashMap<>();

    /**
     * Keyed by download id; registering again for the same id replaces the earlier observer.
     */
    private Map<Long, DownloadObserver> downloadObservers = new HashMap<>();

    private DownloadManagerEx() {

        appContext = ApplicationAppDirect.getAppContext();

        // The exception propagates out of getInstance, so callers see the failure on first access
        // and instance stays null.
        if (!isDownloadManagerAvailable(appContext)) {
            Log.e(TAG, "Download Manager is not available or disabled");
            throw new RuntimeException("DownloadManager not available");
        }

        dlm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // Shared notification description for every request built by addDownload.
        descStr = appContext.getResources().getString(R.string.notification_downloading_in_progress);


        // Fills the maps from existing downloads before change callbacks start arriving.
        bootstrap();

        // notifyForDescendants is true so per-download URIs are delivered; the main-looper Handler
        // makes onChange, and so every observer callback it triggers, run on the main thread.
        appContext.getContentResolver().registerContentObserver(MY_DOWNLOADS, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        if (LOG) {
                            Log.d("DownloadObserver", "Download " + uri + " updated");
                        }
                        // A URI without a numeric last segment, such as the collection URI itself,
                        // throws here and is skipped.
                        try {
                            processDownloadUpdate(Long.parseLong(uri.getLastPathSegment()));
                        } catch (NumberFormatException e) {
                            // Ignore
                        }
                    }
                });
    }

    /**
     * Double-checked locking so only the first caller pays for synchronization and construction.
     */
    public static DownloadManagerEx getInstance() {
        if (instance == null) {
            synchronized (DownloadManagerEx.class) {
                if (instance == null) {
                    instance = new DownloadManagerEx();
                }
            }
        }

        return instance;
    }

    /**
     * Maps each reported row's file name back to its product id, for example a local file ending
     * in "/12" maps product 12 to that row's _id. Rows with a null or non-numeric name are dropped
     * by the inner catch; if two rows share a product id, the later one wins in downloadIds.
     */
    private void bootstrap() {
        if (LOG) {
            Log.i(TAG, "Bootstraping downloads");
        }

        DownloadManager.Query query = new DownloadManager.Query();

        Cursor c = null;
        try {
            c = dlm.query(query);

            // Column indices are cached in static fields on the first cursor and reused for every
            // later query.
            resolveIdxs(c);

            // On an empty cursor isAfterLast is already true, so the loop body never runs.
            c.moveToFirst();

            while (!c.isAfterLast()) {

                try {
                    Uri uri = Uri.parse(c.getString(local_filename_idx));
                    int id = Integer.parseInt(uri.getLastPathSegment());
                    long downloadId = c.getLong(download_id_idx);

                    downloadIds.put(id, downloadId);
                    downloadIdsR.put(downloadId, id);
                } catch (Exception e) {
                    // silently ignore
                }

                c.moveToNext();
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * These overloads use product id 0, so each such download replaces the previous product-0
     * download.
     */
    public long addDownload(String productName, String url, String version, DownloadObserver observer) {
        return addDownload(productName, 0, url, version, observer, DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    }

    public long addDownload(String productName, String url, String version, DownloadObserver observer, int notificationVisibility) {
        return addDownload(productName, 0, url, version, observer, notificationVisibility);
    }

    /**
     * Returns the system download id, or -1 without enqueuing anything when the url is null or
     * empty.
     */
    public long addDownload(String productName, int productId, String url, String version, DownloadObserver observer, int notificationVisibility) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        if (LOG) {
            Log.i(TAG, "Downloading " + productName + " (" + version + ") from " + url);
        }

        // The file is named by the product id, so bootstrap can read the id back from it. For
        // example, product 12 gives "12" in the app's external Downloads directory.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(productName + " Download")
                .setDescription(descStr)
                .setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, String.valueOf(productId));

        // allowScanningByMediaScanner and setNotificationVisibility exist only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(notificationVisibility);
        }

        // Adding a product again cancels its earlier download, so both maps track only the new one.
        removeDownload(productId);
        long id = dlm.enqueue(request);
        downloadIds.put(productId, id);
        downloadIdsR.put(id, productId);

        // With a null observer nothing is registered; a caller can attach one later through
        // registerDownloadObserver(int, ...).
        if(observer != null) {
            registerDownloadObserver(id, observer);
        }

        return id;
    }

    /**
     * Covers only downloads reachable through downloadIds; the loop reads the values view and both
     * maps are cleared only after it ends, so the view is never changed mid-iteration.
     */
    public void removeAllDownloads() {
        Collection<Long> allDownloads = downloadIds.values();

        for (Long downloadId : allDownloads) {
            unregisterDownloadObserver(downloadId);
            dlm.remove(downloadId);
            if (LOG) {
                Log.d(TAG, "Removing download id: " + downloadId);
            }
        }
        downloadIds.clear();
        downloadIdsR.clear();
    }

    /**
     * Overload selection matters: an int argument reaches the public product-id version, while a
     * long or Long, as passed from removeDownload(int), reaches this download-id version.
     */
    private void removeDownload(long downloadId) {
        unregisterDownloadObserver(downloadId);
        dlm.remove(downloadId);
        // Without a reverse entry there is no product to drop from downloadIds, but the system
        // download is still removed.
        if (downloadIdsR.get(downloadId) != null) {
            downloadIds.remove(downloadIdsR.get(downloadId));
        }
        downloadIdsR.remove(downloadId);

        if (LOG) {
            Log.d(TAG, "Removing download id: " + downloadId);
        }
    }

    /**
     * When the product has no tracked download only the log line runs.
     */
    public void removeDownload(int productId) {
        if (downloadIds.get(productId) != null) {
            removeDownload(downloadIds.get(productId));
        }

        if (LOG) {
            Log.d(TAG, "Removing download for app with ID: " + productId);
        }
    }

    public void unregisterDownloadObserver(int productId) {
        Long id = downloadIds.get(productId);

        if (id != null) {
            unregisterDownloadObserver(id);
        }
    }

    /**
     * Pushes the current state right away, on the caller's thread, so a newly attached observer
     * need not wait for the next change.
     */
    public void registerDownloadObserver(int productId, DownloadObserver observer) {
        Long id = downloadIds.get(productId);

        if (id != null) {
            registerDownloadObserver(id, observer);
            processDownloadUpdate(id);
        } else if (LOG) {
            Log.w(TAG, "No downloadId for product " + productId);
        }
    }

    private void registerDownloadObserver(long downloadId, DownloadObserver observer) {
        downloadObservers.put(downloadId, observer);
    }

    private void unregisterDownloadObserver(long downloadId) {
        downloadObservers.remove(downloadId);
    }

    /**
     * -1 marks the indices as unresolved; the other four are meaningful only after resolveIdxs has
     * run, and every query is assumed to share one column layout.
     */
    private static int download_id_idx = -1;
    private static int bytes_downloaded_idx;
    private static int bytes_total_idx;
    private static int local_filename_idx;
    private static int status_idx;

    /**
     * getColumnIndex gives -1 for a column the cursor lacks.
     */
    private void resolveIdxs(Cursor c) {
        if (download_id_idx == -1) {
            download_id_idx = c.getColumnIndex("_id");
            bytes_downloaded_idx = c.getColumnIndex("bytes_so_far");
            bytes_total_idx = c.getColumnIndex("total_size");
            local_filename_idx = c.getColumnIndex("local_filename");
            status_idx = c.getColumnIndex("status");
        }
    }

    /**
     * Does nothing when no observer is registered or the download is gone. onDownloadCompleted
     * follows onDownloadUpdated on every change that reports STATUS_SUCCESSFUL, so it can fire more
     * than once.
     */
    private void processDownloadUpdate(long downloadId) {
        DownloadObserver observer = downloadObservers.get(downloadId);

        if (observer != null) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            Cursor c = null;

            int curr;
            int total;
            int status;
            String filename;

            try {
                c = dlm.query(query);
                if (!c.moveToFirst()) {
                    return;
                }

                resolveIdxs(c);

                // Byte counts are read as int, and total_size is -1 until the server reports a
                // size.
                curr = c.getInt(bytes_downloaded_idx);
                total = c.getInt(bytes_total_idx);
                status = c.getInt(status_idx);
                filename = c.getString(local_filename_idx);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // Observers are registered only for ids present in downloadIdsR, and each removal path
            // drops the observer along with the mappings.
            int productId = downloadIdsR.get(downloadId);

            observer.onDownloadUpdated(productId, curr, total, status);

            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                observer.onDownloadCompleted(productId, status, filename);
            }
        }
    }

    /**
     * Used both to check the provider's enabled state and to open its settings page.
     */
    private static final String DOWNLOAD_MANAGER_PKG = "com.android.providers.downloads";


    @SuppressWarnings("deprecation")
    private boolean isDownloadManagerAvailable(Context context) {
        boolean avail = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                PackageManager pm = context.getPackageManager();
                int status = pm.getApplicationEnabledSetting(DOWNLOAD_MANAGER_PKG);
                avail = !(
                            (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) ||
                            (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) ||
                            (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED));

            } catch (Exception e) {
                avail = false;
            }
        }
        return avail;
    }

    /**
     * Lets the user re-enable the download provider; if no activity handles the details page, the
     * general application list opens instead.
     */
    public static void openAppSettings(Context context) {
        try {
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + DOWNLOAD_MANAGER_PKG));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * Returns a DownloadManager STATUS_* value, or 0 if no download is stored for the product or
     * its row is gone.
     */
    public int getDownloadStatus(int productId) {
        int status = 0;

        Long id = downloadIds.get(productId);

        if (id != null) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);

            Cursor c = null;

            try {
                c = dlm.query(query);
                if (!c.moveToFirst()) {
                    return status;
                }

                resolveIdxs(c);

                status = c.getInt(status_idx);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return status; // Zero if no download is stored for the product or it is gone
    }

    /**
     * Returns null when no download is stored for the product or it is gone.
     */
    public String getDownloadLocation(int productId) {
        String location = null;

        Long id = downloadIds.get(productId);

        if (id != null) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);

            Cursor c = null;

            try {
                c = dlm.query(query);
                if (!c.moveToFirst()) {
                    return location;
                }

                resolveIdxs(c);

                location = c.getString(local_filename_idx);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return location;
    }

    /**
     * Callbacks run on the main thread when driven by the content observer, but on the caller's
     * thread for the immediate push from registerDownloadObserver(int, ...).
     */
    public interface DownloadObserver {
        void onDownloadUpdated(int productId, int curr, int total, int status);
        void onDownloadCompleted(int productId, int status, String filename);
    }
}
