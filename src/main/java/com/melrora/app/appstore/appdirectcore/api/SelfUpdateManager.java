/*
 * Checks for a newer app build and reports the result asynchronously as an UpdateEvent on the
 * default EventBus. One check fetches a JSON manifest from a given URL and compares its version
 * code with the running build; the other asks the AppDirect updateStatus endpoint and maps its
 * HTTP status to an event. Both skip the request if a check already ran on the same calendar day
 * unless forced, returning false when skipped and true when a request was started.
 */
package com.melrora.app.appstore.appdirectcore.api;

import com.melrora.app.appstore.appdirectcore.api.model.responses.UpdateStatusResponse;
import com.melrora.app.appstore.appdirectcore.events.AppDirectError;
import com.melrora.app.appstore.appdirectcore.events.UpdateEvent;
import com.melrora.app.appstore.appdirectcore.managers.AppDirectAPI;
import com.melrora.app.appstore.appdirectcore.models.Manifest;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SelfUpdateManager {

  private static final String TAG = SelfUpdateManager.class.getSimpleName();
  /**
   * Formats the day as two-digit day, month and four-digit year, so equal strings mean the same
   * local calendar day.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.US);
  /**
   * A plain client, separate from AppDirectApiManager's, so these manifest requests bypass its
   * cache and token injection.
   */
  private static OkHttpClient client = new OkHttpClient();

  public static boolean check(String url, int buildVersionCode) {
    return check(false, url, buildVersionCode);
  }

  public static boolean check(boolean force, String url, final int buildVersionCode) {
    if (!force) {
      String currentDate = dateFormat.format(System.currentTimeMillis());
      if (DataStore.getInstance().getLastUpdateCheck().equals(currentDate)) {
        return false;
      }
      // The date is stored before the request is sent, so a failed or unanswered check still uses
      // up the day's check.
      DataStore.getInstance().saveLastUpdateCheck(currentDate);
    }

    Request request =
        new Request.Builder().url(url).header("Accept", "application/json").get().build();

    client
        .newCall(request)
        .enqueue(
            new Callback() {
              @Override
              public void onFailure(Call call, IOException e) {
                // A network failure is reported as no update rather than as an error, unlike the
                // updateStatus variant.
                EventBus.getDefault().post(UpdateEvent.createNoUpdateEvent());
              }

              @Override
              public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                  Manifest manifest = Manifest.fromJson(response.body().string());
                  // Only a strictly higher version code counts: manifest 12 against build 11 posts
                  // an update, 11 against 11 does not.
                  if (manifest.versionCode > buildVersionCode) {
                    EventBus.getDefault().post(new UpdateEvent(manifest));
                    return;
                  }
                }
                // Reached for non-200 codes and for manifests that are not newer.
                response.close();
                EventBus.getDefault().post(UpdateEvent.createNoUpdateEvent());
              }
            });

    return true;
  }

  public static boolean check(
          boolean force,
          int id,
          String platformUuid,
          String version,
          String osVersion) {
    if (!force) {
      String currentDate = dateFormat.format(System.currentTimeMillis());
      if (DataStore.getInstance().getLastUpdateCheck().equals(currentDate)) {
        return false;
      }
      DataStore.getInstance().saveLastUpdateCheck(currentDate);
    }

    // A new AppDirectAPI is created for each check, and the callback below runs when the response
    // arrives.
    AppDirectAPI appDirectAPI = new AppDirectAPI();

    AppDirectAPI.AppDirectCallback<UpdateStatusResponse> callback = new AppDirectAPI.AppDirectCallback<UpdateStatusResponse>() {
      @Override
      protected void onLoaded(retrofit2.Response<UpdateStatusResponse> response) {
        int responseCode = response.code();
        if (responseCode == HttpURLConnection.HTTP_OK) {
          // Any 200 posts an update with the server's manifest; no local version comparison is
          // done here.
          Manifest manifest = Manifest.fromResponse(response.body());
          EventBus.getDefault().post(new UpdateEvent(manifest));
        } else if (responseCode == 426) {
          // 426 Upgrade Required: this version is no longer supported
          EventBus.getDefault().post(UpdateEvent.createNotSupportedUpdateEvent());
        } else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
          // A 304 and any other unlisted code both end as no update.
          EventBus.getDefault().post(UpdateEvent.createNoUpdateEvent());
        } else {
          EventBus.getDefault().post(UpdateEvent.createNoUpdateEvent());
        }
      }

      @Override
      protected void onError(AppDirectError error) {
        // Failures reach subscribers as a distinct error event, not as no update.
        EventBus.getDefault().post(UpdateEvent.createErrorUpdateEvent());
      }
    };

    appDirectAPI.updateStatus(callback, id, platformUuid, version, osVersion);

    return true;
  }
}
