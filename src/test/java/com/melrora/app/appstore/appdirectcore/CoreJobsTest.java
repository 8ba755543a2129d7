/*
 * Calls CatalogManager, SelfUpdateManager, DownloadManagerEx, DataStore, PMUtils and the raw
 * AppDirectService the way a caller would, against a local marketplace server with a fixed
 * catalog. Each catalog job is started, then its result is taken from the event it posts with next
 * and compared with names, counts or fields from that catalog. whileServerDown runs a block with
 * the server unreachable, to check either the failure answer or a cached one. login puts a token
 * into DataStore, and later calls send it as a Bearer header, so any test that needs a session
 * logs in before the step that needs it.
 */
package com.melrora.app.appstore.appdirectcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.melrora.app.appstore.appdirectcore.api.AppDirectApiManager;
import com.melrora.app.appstore.appdirectcore.api.AppDirectService;
import com.melrora.app.appstore.appdirectcore.api.SelfUpdateManager;
import com.melrora.app.appstore.appdirectcore.api.StreamUploadRequestBody;
import com.melrora.app.appstore.appdirectcore.api.model.requests.ReviewSubmission;
import com.melrora.app.appstore.appdirectcore.api.model.responses.CategoriesResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.CompaniesResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.FeaturedProductsResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductDetailResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProfileResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ReviewsResponse;
import com.melrora.app.appstore.appdirectcore.events.AppDirectError;
import com.melrora.app.appstore.appdirectcore.events.AuthenticationErrorEvent;
import com.melrora.app.appstore.appdirectcore.events.CategoryListResultEvent;
import com.melrora.app.appstore.appdirectcore.events.CategoryProductListEvent;
import com.melrora.app.appstore.appdirectcore.events.FeaturedProductsRetrievedEvent;
import com.melrora.app.appstore.appdirectcore.events.GotMyAppsEvent;
import com.melrora.app.appstore.appdirectcore.events.PostProductReviewEvent;
import com.melrora.app.appstore.appdirectcore.events.ProductProfileRetrievedEvent;
import com.melrora.app.appstore.appdirectcore.events.ProductRequestedEvent;
import com.melrora.app.appstore.appdirectcore.events.ProductReviewEvent;
import com.melrora.app.appstore.appdirectcore.events.SearchResultsEvent;
import com.melrora.app.appstore.appdirectcore.events.UpdateEvent;
import com.melrora.app.appstore.appdirectcore.events.UserProfileEvent;
import com.melrora.app.appstore.appdirectcore.managers.AppDirectAPI;
import com.melrora.app.appstore.appdirectcore.managers.CatalogManager;
import com.melrora.app.appstore.appdirectcore.managers.DownloadManagerEx;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;
import com.melrora.app.appstore.appdirectcore.utils.PMUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import marketplace.MarketplaceServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandInTestCase;

/**
 * The core library's jobs, called as a caller calls them, against the marketplace stand-in.
 */
public class CoreJobsTest extends StandInTestCase {

    /**
     * The singleton every job goes through; what it keeps, such as loaded details, featured groups
     * or my apps, is read back later within the same test.
     */
    private final CatalogManager catalog = CatalogManager.getInstance();

    /**
     * Reduces products to their names so one assertion checks both content and order.
     */
    private static List<String> names(List<ProductDetailResponse> products) {
        List<String> names = new ArrayList<>();
        for (ProductDetailResponse product : products) {
            names.add(product.getName());
        }
        return names;
    }

    private static AppDirectService service() {
        return AppDirectApiManager.getInstance().getService();
    }

    /**
     * Logs in through the raw service and stores the token in DataStore for later calls; the token
     * is returned so a test can compare it with the Authorization header.
     */
    private static String login() throws IOException {
        String token = service().login("driver@example.com", "bridge-2016").execute().body().access_token;
        DataStore.getInstance().setAccessToken(token);
        return token;
    }

    /**
     * Takes the next CategoryProductListEvent, which each product list job here posts, and returns
     * its list, which can be empty or null.
     */
    private List<ProductDetailResponse> productList() {
        return next(CategoryProductListEvent.class).getProductList();
    }

    /**
     * Copies and reverses the recorded requests so findFirst yields the newest one for the path;
     * get throws NoSuchElementException if that path was never called.
     */
    private static MarketplaceServer.Received lastReceived(String path) {
        List<MarketplaceServer.Received> received = new ArrayList<>(server.received);
        Collections.reverse(received);
        return received.stream().filter(r -> r.path.equals(path)).findFirst().get();
    }

    @Test
    public void productListsAnswerListEmptyListOrNull() throws IOException {
        // The second argument caps the count: three products come back, ordered by name.
        catalog.getAllProducts(AppDirectAPI.Order.NAME, 3);
        assertEquals(Arrays.asList("Atlas Maps", "Beat Box", "Cargo Log"), names(productList()));
        catalog.getCategoryProductList(2, AppDirectAPI.Order.NAME);
        assertEquals(Arrays.asList("Beat Box", "Drive Tunes", "Harbor Radio", "Podcast Road"), names(productList()));
        // POPULARITY order differs from name order, as Fleet Tracker comes before Cargo Log.
        catalog.getSubCategoryProductList(4, AppDirectAPI.Order.POPULARITY);
        assertEquals(Arrays.asList("Fleet Tracker", "Cargo Log"), names(productList()));
        catalog.getAllFeaturedProductList(AppDirectAPI.Order.POPULARITY);
        assertEquals(Arrays.asList("Atlas Maps", "Meteo Now", "Fleet Tracker"), names(productList()));

        // An unknown category id yields an empty list, while a call that cannot reach the server
        // yields null. A listener therefore tells "nothing found" from "failed" by checking for
        // null.
        catalog.getCategoryProductList(99, AppDirectAPI.Order.NAME);
        assertEquals(Collections.emptyList(), productList());
        whileServerDown(() -> {
            catalog.getAllProducts(AppDirectAPI.Order.NAME);
            assertNull(productList());
        });
    }

    @Test
    public void categoryTreeIsCountedFromTheCatalog() {
        // Both counts are read as the server sends them in each category entry; here the first
        // category has six tagged products and the third has one subcategory.
        catalog.getNavigationStructure();
        List<CategoriesResponse> top = next(CategoryListResultEvent.class).getCategories();
        assertEquals(4, top.size());
        assertEquals("Navigation", top.get(0).getName());
        assertEquals(6, top.get(0).getNumTaggedProducts());
        assertEquals("Tools", top.get(2).getName());
        assertEquals(1, top.get(2).getNumSubcategories());

        // Subcategories are asked for by the parent's id from the first answer and arrive in the
        // same event type, so each next must follow its own request.
        catalog.getSubCategories(top.get(2).getId());
        List<CategoriesResponse> sub = next(CategoryListResultEvent.class).getCategories();
        assertEquals("Fleet", sub.get(0).getName());
        assertEquals(2, sub.get(0).getNumTaggedProducts());
    }

    @Test
    public void featuredGroupsAreKept() {
        // Nothing is kept before the first load. Afterwards getFeaturedProducts returns the very
        // object the event carried, as assertSame checks.
        assertNull(catalog.getFeaturedProducts());
        catalog.loadFeaturedProducts();
        FeaturedProductsResponse groups = next(FeaturedProductsRetrievedEvent.class).featuredProducts;
        assertEquals(Arrays.asList("Atlas Maps", "Meteo Now", "Fleet Tracker"), names(groups.featured));
        assertEquals(Arrays.asList("Fuel Finder", "Speed Camera"), names(groups.popular));
        assertEquals(Arrays.asList("Beat Box", "Cargo Log"), names(groups.staffPick));
        assertSame(groups, catalog.getFeaturedProducts());
    }

    @Test
    public void productDetailsAreLoadedAndKept() {
        // A found product is stored under its id, and getProduct returns that same object.
        catalog.loadProductDetails(10);
        ProductProfileRetrievedEvent found = next(ProductProfileRetrievedEvent.class);
        assertTrue(found.isSuccessful());
        assertEquals("Meteo Now", found.product.getName());
        assertSame(found.product, catalog.getProduct(10));

        // An unknown id still posts an event, marked unsuccessful and carrying the requested id so
        // a listener can match it; nothing is stored for it.
        catalog.loadProductDetails(99);
        ProductProfileRetrievedEvent unknown = next(ProductProfileRetrievedEvent.class);
        assertFalse(unknown.isSuccessful());
        assertEquals(99, unknown.applicationId);
        assertNull(catalog.getProduct(99));
    }

    @Test
    public void newSearchCancelsTheRunningOne() {
        // Both searches start before either event is taken, so the events may come in either
        // order; the test matches them by query, not position. The first search is cancelled by
        // the second and reports unsuccessful.
        catalog.searchMarketplace("zz", AppDirectAPI.Order.NAME);
        catalog.searchMarketplace("ra", AppDirectAPI.Order.NAME);
        SearchResultsEvent first = next(SearchResultsEvent.class);
        SearchResultsEvent second = next(SearchResultsEvent.class);
        SearchResultsEvent cancelled = first.query.equals("zz") ? first : second;
        SearchResultsEvent latest = first.query.equals("ra") ? first : second;
        assertFalse(cancelled.isSuccessful());
        assertEquals(Arrays.asList("Fleet Tracker", "Harbor Radio", "Rain Radar", "Speed Camera"), names(latest.results));
    }

    @Test
    public void reviewsAreFetchedPostedAndCached() throws IOException {
        // Reviews come back in server order, each with a title and an author whose name can be
        // read.
        catalog.getProductReviews(7);
        List<ReviewsResponse> reviews = next(ProductReviewEvent.class).getReviews();
        assertEquals("Good maps", reviews.get(0).getTitle());
        assertEquals("Sam Berg", reviews.get(1).getAuthor().getName());

        ReviewSubmission review = new ReviewSubmission(5, "Quick", "Starts fast");
        // Posting needs an access token; without one the call throws IllegalStateException at once
        // and posts no event.
        try {
            catalog.postProductReview(7, review);
            fail("posted without a token");
        } catch (IllegalStateException expected) {
            // not logged in
        }
        login();
        catalog.postProductReview(7, review);
        assertSame(review, next(PostProductReviewEvent.class).getReview());
        // The store refuses a review of an app it does not have.
        catalog.postProductReview(99, review);
        // A refused post still posts an event, but its review is null, so a listener checks
        // getReview for null to detect failure.
        assertNull(next(PostProductReviewEvent.class).getReview());

        // Review lists are cached. Emptying the cache forces a new fetch, whose first entry is the
        // review just posted, with rating 5 and the logged-in user as author.
        AppDirectApiManager.getInstance().emptyCache();
        catalog.getProductReviews(7);
        reviews = next(ProductReviewEvent.class).getReviews();
        assertEquals(3, reviews.size());
        assertEquals("Quick", reviews.get(0).getTitle());
        assertEquals(5, reviews.get(0).getRating());
        assertEquals("Alex Driver", reviews.get(0).getAuthor().getName());

        // Even with the cache emptied and the server down, three reviews come back, so the reviews
        // job keeps a copy that emptyCache does not clear.
        AppDirectApiManager.getInstance().emptyCache();
        whileServerDown(() -> {
            catalog.getProductReviews(7);
            assertEquals(3, next(ProductReviewEvent.class).getReviews().size());
        });
    }

    @Test
    public void requestedProductJoinsMyApps() throws IOException {
        // Details are loaded first because requestProduct takes the full ProductDetailResponse,
        // not an id.
        catalog.loadProductDetails(12);
        ProductDetailResponse product = next(ProductProfileRetrievedEvent.class).product;
        // Without a session the request posts an unsuccessful event rather than throwing, unlike
        // postProductReview.
        catalog.requestProduct(product);
        assertFalse(next(ProductRequestedEvent.class).isSuccessful());

        login();
        catalog.requestProduct(product);
        assertEquals(12, next(ProductRequestedEvent.class).productId);
        // The status is read from the my-apps list, so getMyApps must finish, with its event
        // taken, before findMyProduct sees the requested product.
        catalog.getMyApps();
        next(GotMyAppsEvent.class);
        assertEquals(ProductResponse.PRODUCT_STATUS_REQUESTED, catalog.findMyProduct(12).getStatus());
    }

    @Test
    public void userProfileAndAppsNeedASession() throws IOException {
        // Without a token getMyApps posts an AuthenticationErrorEvent, while getUserProfile posts
        // a plain AppDirectError carrying HTTP code 401.
        assertFalse(catalog.isLoggedIn());
        catalog.getMyApps();
        next(AuthenticationErrorEvent.class);
        catalog.getUserProfile();
        assertEquals(401, next(AppDirectError.class).code);

        login();
        assertTrue(catalog.isLoggedIn());
        catalog.getUserProfile();
        ProfileResponse profile = next(UserProfileEvent.class).getProfile();
        assertEquals("Alex", profile.firstName);
        assertEquals("user-0001", profile.uuid);
        catalog.getMyApps();
        List<ProductResponse> apps = next(GotMyAppsEvent.class).myApps;
        assertEquals("Atlas Maps", apps.get(0).getName());
        // findMyProduct looks up the loaded my-apps list by product id; here product 7 is active
        // and product 9 expired.
        assertEquals(ProductResponse.STATUS_TYPE_ACTIVE, catalog.findMyProduct(7).getStatusType());
        assertEquals(ProductResponse.STATUS_TYPE_EXPIRED, catalog.findMyProduct(9).getStatusType());

        // logout ends the session and drops the my-apps list, so lookups return null afterwards.
        catalog.logout();
        assertFalse(catalog.isLoggedIn());
        assertNull(catalog.findMyProduct(7));
    }

    @Test
    public void mobileAppLaunchesWithTokenOrOpensStore() throws IOException {
        login();
        Activity activity = launch(Activity.class, null).get();
        // With the package installed and a session held, launchMobileApp fetches a launch token
        // and starts the package with it as the jwt_token extra. The token begins with the user
        // uuid and the product id.
        installApp("com.example.atlasmaps");
        catalog.launchMobileApp(activity, 7, "com.example.atlasmaps", server.getBaseUrl() + "/store/7");
        // The launch waits on a network answer, so the test polls until the started activity shows
        // up.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.atlasmaps", launched.getPackage());
        assertTrue(launched.getStringExtra("jwt_token").startsWith("user-0001.7."));

        // This package is not installed, so the store URL opens in an ACTION_VIEW intent instead.
        // The test reads it without waiting, so this path starts the activity before returning.
        catalog.launchMobileApp(activity, 3, "com.example.beatbox", server.getBaseUrl() + "/store/3");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(server.getBaseUrl() + "/store/3"), store.getData());

        // An empty store link shows a toast instead of starting anything.
        catalog.openStoreUrl(activity, "");
        assertEquals("This product has no store link.", ShadowToast.getTextOfLatestToast());
        // checkActivities(true) makes startActivity fail for intents no activity resolves, so the
        // unknown scheme reaches the "Error: " toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        catalog.openStoreUrl(activity, "nothing://here");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
    }

    @Test
    public void selfUpdateChecksOncePerDayUnlessForced() {
        String manifestUrl = server.getBaseUrl() + "/update/manifest.json";
        // check returns true when it actually queries the manifest. Repeating it with the same
        // version returns false because a check already ran, and the overload with true as first
        // argument queries again.
        assertTrue(SelfUpdateManager.check(manifestUrl, 1));
        UpdateEvent update = next(UpdateEvent.class);
        assertTrue(update.isUpdateAvailable());
        // Running version code 1 against a manifest with code 2 reports an update; the forced
        // check with code 2 then reports none.
        assertEquals(2, update.getManifest().versionCode);
        assertEquals("1.1.0", update.getManifest().versionName);
        assertEquals(server.getBaseUrl() + "/files/appstore.apk", update.getManifest().url);
        assertFalse(SelfUpdateManager.check(manifestUrl, 1));
        assertTrue(SelfUpdateManager.check(true, manifestUrl, 2));
        assertFalse(next(UpdateEvent.class).isUpdateAvailable());

        // The per-product overload without force returns false here; with force it posts an
        // UpdateEvent whose manifest gives the newer version name and file URL.
        assertFalse(SelfUpdateManager.check(false, 7, "plat-0007", "1.0.0", "9.0"));
        SelfUpdateManager.check(true, 7, "plat-0007", "1.0.0", "9.0");
        update = next(UpdateEvent.class);
        assertEquals("1.3.0", update.getManifest().versionName);
        assertEquals(server.getBaseUrl() + "/files/atlasmaps.apk", update.getManifest().url);
        // When the installed version already equals the newest, no update is offered, yet the
        // product still counts as supported.
        SelfUpdateManager.check(true, 7, "plat-0007", "1.3.0", "9.0");
        update = next(UpdateEvent.class);
        assertFalse(update.isUpdateAvailable());
        assertTrue(update.isSupported());
        // Another product and platform version gives an unsupported answer that is not an error,
        // so isSupported has to be checked apart from isError.
        SelfUpdateManager.check(true, 14, "plat-0014", "1.0.0", "8.1");
        update = next(UpdateEvent.class);
        assertFalse(update.isSupported());
        assertFalse(update.isError());
    }

    @Test
    public void downloadsAreAddedObservedLocatedAndRemoved() throws Exception {
        // With the downloads provider package removed, getInstance throws RuntimeException; the
        // provider is installed again before the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.android.providers.downloads");
        try {
            DownloadManagerEx.getInstance();
            fail("no downloads provider");
        } catch (RuntimeException expected) {
            // the device has no download provider
        }
        installDownloadsProvider();

        DownloadManagerEx downloads = DownloadManagerEx.getInstance();
        // An empty URL gets -1 instead of a system download id.
        assertEquals(-1, downloads.addDownload("Nothing", 5, "", "1.0", null, DownloadManager.Request.VISIBILITY_HIDDEN));
        List<long[]> updates = new ArrayList<>();
        List<String> completed = new ArrayList<>();
        // The observer records progress and completion. Downloads are looked up by product id,
        // here 8, not by the returned system id.
        long id = downloads.addDownload("Rain Radar", 8, server.getBaseUrl() + "/files/rainradar.apk", "1.0.0",
                new DownloadManagerEx.DownloadObserver() {
                    @Override
                    public void onDownloadUpdated(int productId, int curr, int total, int status) {
                        updates.add(new long[] {productId, curr, total, status});
                    }

                    @Override
                    public void onDownloadCompleted(int productId, int status, String filename) {
                        completed.add(filename);
                    }
                }, DownloadManager.Request.VISIBILITY_HIDDEN);
        // Once the download is running at 30 of 120 bytes, the first update carries product id,
        // bytes so far, total and status in that order.
        downloadReaches(id, DownloadManager.STATUS_RUNNING, 30, 120);
        waitFor(() -> !updates.isEmpty());
        assertArrayEquals(new long[] {8, 30, 120, DownloadManager.STATUS_RUNNING}, updates.get(0));
        assertEquals(DownloadManager.STATUS_RUNNING, downloads.getDownloadStatus(8));
        assertNotNull(downloads.getDownloadLocation(8));

        // On success the completion callback receives the same path that getDownloadLocation
        // returns.
        downloadReaches(id, DownloadManager.STATUS_SUCCESSFUL, 120, 120);
        waitFor(() -> !completed.isEmpty());
        assertEquals(downloads.getDownloadLocation(8), completed.get(0));

        // The user removes the download outside the app.
        Context context = RuntimeEnvironment.getApplication();
        // The row is removed through the system service, a change notice is sent on its URI and
        // the main looper is idled before reading. After that, status reads 0 and location null.
        DownloadManager system = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        system.remove(id);
        context.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads.getDownloadStatus(8));
        assertNull(downloads.getDownloadLocation(8));

        // Removing a download that is already gone leaves the same answers and throws nothing.
        downloads.removeDownload(8);
        assertEquals(0, downloads.getDownloadStatus(8));
        assertNull(downloads.getDownloadLocation(8));
        long wind = downloads.addDownload("Wind Watch", 14, server.getBaseUrl() + "/files/windwatch.apk", "1.2.0", null,
                DownloadManager.Request.VISIBILITY_HIDDEN);
        downloadReaches(wind, DownloadManager.STATUS_RUNNING, 1, 10);
        // The app starts again and finds the download it had made.
        drop(DownloadManagerEx.class, "instance");
        downloads = DownloadManagerEx.getInstance();
        assertEquals(DownloadManager.STATUS_RUNNING, downloads.getDownloadStatus(14));
        downloads.removeAllDownloads();
        assertEquals(0, shadowOf(system).getRequestCount());

        Activity activity = launch(Activity.class, null).get();
        // openAppSettings opens the application details screen of the downloads provider package.
        DownloadManagerEx.openAppSettings(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.android.providers.downloads", settings.getDataString());
    }

    @Test
    public void sessionSettingsAndHeadersOnEveryCall() throws IOException {
        // An empty base URL is accepted by the setter, but getBaseUrl then throws
        // IllegalArgumentException. The finally block restores the server URL so the rest of the
        // test still reaches it.
        DataStore store = DataStore.getInstance();
        store.setBaseUrl("");
        try {
            store.getBaseUrl();
            fail("empty base URL");
        } catch (IllegalArgumentException expected) {
            // setBaseUrl must be called first
        } finally {
            store.setBaseUrl(server.getBaseUrl());
        }
        // Before user information is set, the uuid getters return the defaults me and company.
        assertEquals("me", store.getUserUuid());
        assertEquals("company", store.getCompanyUuid());

        String token = login();
        store.setUser("driver@example.com");
        // setUserInformation takes the user info answer and switches both uuids to the account's
        // values.
        store.setUserInformation(service().getUserInfo().execute().body());
        assertEquals("user-0001", store.getUserUuid());
        assertEquals("company-0001", store.getCompanyUuid());
        catalog.loadFeaturedProducts();
        next(FeaturedProductsRetrievedEvent.class);
        // With a session, each call carries the partner header, the Bearer Authorization header
        // and the device type header.
        MarketplaceServer.Received call = lastReceived("/api/marketplace/featured");
        assertEquals("TOMTOMBRIDGE", call.headers.getFirst("partner"));
        assertEquals("Bearer " + token, call.headers.getFirst("Authorization"));
        assertEquals("android", call.headers.getFirst("x-device-type"));

        // clearSession drops the token and resets the uuids to their defaults, but keeps the login
        // name. Afterwards calls carry only the device type header, so the partner header also
        // ends with the session.
        store.clearSession();
        assertNull(store.getAccessToken());
        assertEquals("me", store.getUserUuid());
        assertEquals("driver@example.com", store.getUser());
        catalog.loadFeaturedProducts();
        next(FeaturedProductsRetrievedEvent.class);
        call = lastReceived("/api/marketplace/featured");
        assertNull(call.headers.getFirst("partner"));
        assertNull(call.headers.getFirst("Authorization"));
        assertEquals("android", call.headers.getFirst("x-device-type"));
    }

    @Test
    public void packageHelpersInstallAndLaunch() {
        Activity activity = launch(Activity.class, null).get();
        // A path with a space becomes a file URI with %20, typed as an APK and started in a new
        // task kept out of recents. The flags are compared exactly, so any added flag fails this
        // check.
        PMUtils.installApk(activity, "/sdcard/Download/Trip Notes_v1.3.0");
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("file:///sdcard/Download/Trip%20Notes_v1.3.0"), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, installer.getFlags());

        assertFalse(PMUtils.isInstalled("com.example.tripnotes"));
        // Launching a missing package starts nothing. Once the package is installed it starts
        // without a jwt_token extra, unlike launchMobileApp.
        PMUtils.launchPackage(activity, "com.example.tripnotes");
        assertNull(shadowOf(activity).getNextStartedActivity());
        installApp("com.example.tripnotes");
        assertTrue(PMUtils.isInstalled("com.example.tripnotes"));
        PMUtils.launchPackage(activity, "com.example.tripnotes");
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.tripnotes", launched.getPackage());
        assertFalse(launched.hasExtra("jwt_token"));
    }

    @Test
    public void apiAnswersAreCachedUntilEmptied() throws IOException {
        // The first answer is cached, so with the server down the same request still yields five
        // products; only after emptyCache does it yield null.
        catalog.getAllProducts(AppDirectAPI.Order.NAME, 5);
        assertEquals(5, productList().size());
        whileServerDown(() -> {
            catalog.getAllProducts(AppDirectAPI.Order.NAME, 5);
            assertEquals(5, productList().size());
            AppDirectApiManager.getInstance().emptyCache();
            catalog.getAllProducts(AppDirectAPI.Order.NAME, 5);
            assertNull(productList());
        });
    }

    @Test
    public void directServiceCalls() throws IOException {
        // A wrong password comes back as a 401 response from execute rather than as an exception.
        assertEquals(401, service().login("driver@example.com", "wrong").execute().code());
        login();
        assertEquals("company-0001", service().getUserInfo().execute().body().companyUuid);
        CompaniesResponse company = service().getCompanies("user-0001").execute().body().get(0);
        assertEquals("company-0001", company.getCompany().getUuid());
        assertEquals("driver@example.com", company.getUser().email);
        assertEquals("TOMTOMBRIDGE", service().getChannels("someone@example.com").execute().body().get(0).partner);
        // Product 7 has launch details whose token starts with the user uuid and product id;
        // product 3 answers 404.
        assertTrue(service().getLaunchDetails(7, "user-0001").execute().body().launch_token.startsWith("user-0001.7."));
        assertEquals(404, service().getLaunchDetails(3, "user-0001").execute().code());
        // Searching products for the text RA returns four of them.
        assertEquals(4, service().getProducts("RA").execute().body().size());

        // Arbitrary bytes are uploaded as the picture part of a multipart call through a streaming
        // body; fetching the returned picture URL must give the same bytes back.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Map<String, RequestBody> parts = Collections.singletonMap("picture",
                new StreamUploadRequestBody("image/png", new ByteArrayInputStream(picture)));
        assertEquals(200, service().uploadProfileImage(parts, "user-0001").execute().code());
        String pictureUrl = service().getProfile("me").execute().body().pictureUrl;
        // A new OkHttpClient fetches the picture URL directly, outside the library's service.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(pictureUrl).build()).execute().body().bytes();
        assertArrayEquals(picture, served);
    }
}
