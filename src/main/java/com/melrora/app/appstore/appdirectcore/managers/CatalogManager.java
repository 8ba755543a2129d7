/*
 * Fetches marketplace data through a lazily created singleton API client and reports each result
 * by posting an event on the default EventBus, not by returning it. The request methods build an
 * anonymous AppDirectCallback whose onLoaded handles an HTTP reply and, where overridden, whose
 * onError handles a failed call. Some replies are also cached in fields (featured products,
 * categories, my apps, product details, reviews), which synchronous getters such as getProduct and
 * findMyProduct read back. Failures are handled differently per call: product lists post an empty
 * list or null, reviews and my apps fall back to cached data, and category and featured loads post
 * nothing. logout clears the stored session and the cached my-apps data.
 */
package com.melrora.app.appstore.appdirectcore.managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.widget.Toast;

import com.melrora.app.appstore.appdirectcore.R;
import com.melrora.app.appstore.appdirectcore.api.model.requests.ReviewSubmission;
import com.melrora.app.appstore.appdirectcore.api.model.responses.CategoriesResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.FeaturedProductsResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.LaunchDetailsResponse;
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
import com.melrora.app.appstore.appdirectcore.events.UserProfileEvent;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;
import com.melrora.app.appstore.appdirectcore.utils.PMUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CatalogManager
{
    /**
     * Tag for the debug log written when cancelling a previous search fails.
     */
    private static final String TAG = CatalogManager.class.getSimpleName();
    private static final boolean LOG = DataStore.getInstance().hasLogging();

    // region Instance data
    private static volatile CatalogManager instance;
    /**
     * Assigned only inside the locked block of getInstance; every request method dereferences it,
     * so it must not be used before getInstance has run once.
     */
    private static AppDirectAPI API;
    // endregion

    // region Cached data
    private FeaturedProductsResponse mFeaturedProducts;
    /**
     * Holds whichever category level was loaded last, top-level or sub-level, while mainCategories
     * is written only by getNavigationStructure and so keeps the top level.
     */
    private List<CategoriesResponse> currentCategories;
    private List<CategoriesResponse> mainCategories;
    /**
     * Starts as an empty list, so a failing getMyApps before any successful load posts an empty
     * list; after logout it is null, and a failing load then posts null instead.
     */
    private List<ProductResponse> myApps = Collections.emptyList();
    /**
     * Keyed by each product's applicationId and rebuilt whenever myApps is replaced; findMyProduct
     * reads it.
     */
    private Map<Integer, ProductResponse> myAppsMap = Collections.emptyMap();
    /**
     * Product details keyed by product id, filled by loadProductDetails and addToProductMap and
     * read by getProduct.
     */
    private Map<Integer, ProductDetailResponse> products = new HashMap<>();
    /**
     * Last successfully fetched review list per product id, used as the fallback when a later
     * fetch fails.
     */
    private Map<Integer, List<ReviewsResponse>> reviewCache = new HashMap<>();
    /**
     * Handle of the latest search request, kept only so the next searchMarketplace call can cancel
     * it.
     */
    private Call<List<ProductDetailResponse>> searchCall;
    // endregion

    // region Singleton implementation
    private CatalogManager() {
    }

    /**
     * The API client is created in the same locked block, before the instance is published, so any
     * caller holding the instance has a non-null API.
     */
    public static CatalogManager getInstance() {
        // The unlocked check skips synchronization once the instance exists; the field is volatile
        // so a thread seeing it non-null also sees it fully constructed.
        if (instance == null) {
            synchronized (CatalogManager.class) {
                // Checked again under the lock because two threads can both pass the first check;
                // only the first to enter creates the instance and the API client.
                if (instance == null) {
                    API = new AppDirectAPI();
                    instance = new CatalogManager();
                }
            }
        }
        return instance;
    }
    // endregion

    // region New API
    public void logout() {
        DataStore.getInstance().clearSession();
        DataStore.getInstance().clearUserProfile();

        // This is so the store won't contain any downloaded contents anymore
        DownloadManagerEx.getInstance().removeAllDownloads();

        // Set to null rather than an empty list, so a GotMyAppsEvent posted by a later failing
        // getMyApps carries null; the map is reset so findMyProduct returns null for every id.
        myApps = null;
        myAppsMap = Collections.emptyMap();
    }

    public void getUserProfile() {
        AppDirectAPI.AppDirectCallback<ProfileResponse> callback = new AppDirectAPI.AppDirectCallback<ProfileResponse>() {
            @Override
            protected void onLoaded(
                    Response<ProfileResponse> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new UserProfileEvent(response.body()));
                }
                else {
                    // A refused reply is reported as an AppDirectError carrying the HTTP status,
                    // for example 403; this callback has no onError override, so a failed call
                    // goes through the base callback's handling.
                    EventBus.getDefault().post(new AppDirectError(response.code(), "Failed getting user profile."));
                }
            }
        };
        API.getUserProfile(callback, DataStore.getInstance().getUserUuid());
    }

    public void getMyApps() {
        AppDirectAPI.AppDirectCallback<List<ProductResponse>> callback =
                new AppDirectAPI.AppDirectCallback<List<ProductResponse>>()
        {
            @Override
            protected void onLoaded(Response<List<ProductResponse>> response)
            {
                // The list is stored and the map rebuilt before the event is posted, so a
                // subscriber calling findMyProduct while handling GotMyAppsEvent already sees the
                // new data.
                if (response.isSuccessful()) {
                    myApps = response.body();
                    createMyAppsMap(myApps);
                    EventBus.getDefault().post(new GotMyAppsEvent(myApps));
                }
                // Not authenticated, so init reauthenticate routine
                else if (response.code() == 401) {
                    // Only the authentication event is posted here, not GotMyAppsEvent, so a
                    // screen waiting for the app list gets no list from this call.
                    EventBus.getDefault().post(new AuthenticationErrorEvent());
                }
                else {
                    // Show cached data if there are any
                    EventBus.getDefault().post(new GotMyAppsEvent(myApps));
                }
            }

            @Override
            protected void onError(AppDirectError err) {
                // Show cached data if there are any
                EventBus.getDefault().post(new GotMyAppsEvent(myApps));
            }
        };
        // The user and company ids are read from DataStore when the request is sent, not when the
        // reply arrives.
        API.getUserProducts(callback, DataStore.getInstance().getUserUuid(), DataStore.getInstance().getCompanyUuid());
    }

    /**
     * This is the entry-point for the category tree navigation. Retrieves the list of top-level
     * categories.
     */
    public void getNavigationStructure() {
        AppDirectAPI.AppDirectCallback<List<CategoriesResponse>> callback =
                new AppDirectAPI.AppDirectCallback<List<CategoriesResponse>>()
                {
                    @Override
                    protected void onLoaded(Response<List<CategoriesResponse>> response)
                    {
                        // Both fields receive the same list; a refused reply posts no event and
                        // there is no onError override, so subscribers get nothing on failure.
                        if (response.isSuccessful()) {
                            currentCategories = response.body();
                            mainCategories = response.body();
                            EventBus.getDefault().post(new CategoryListResultEvent(currentCategories));
                        }
                    }
                };
        API.getCategories(callback);
    }

    public void getSubCategories(
            int categoryId) {
        AppDirectAPI.AppDirectCallback<List<CategoriesResponse>> callback =
                new AppDirectAPI.AppDirectCallback<List<CategoriesResponse>>()
        {
            @Override
            protected void onLoaded(Response<List<CategoriesResponse>> response)
            {
                // Replaces only currentCategories, leaving mainCategories as the top-level list;
                // like the top-level load, failure posts nothing.
                if (response.isSuccessful()) {
                    currentCategories = response.body();
                    EventBus.getDefault().post(new CategoryListResultEvent(currentCategories));
                }
            }
        };
        API.getSubCategories(callback, categoryId);
    }

    /**
     * Uses the same result convention as the other product-list methods: the list on success, a
     * non-null empty list for a refused reply, and null only when the call fails. All of them post
     * CategoryProductListEvent, so the event does not say which request produced it.
     */
    public void getSubCategoryProductList(int categoryId, String order) {
        AppDirectAPI.AppDirectCallback<List<ProductDetailResponse>> callback =
                new AppDirectAPI.AppDirectCallback<List<ProductDetailResponse>>()
        {
            @Override
            protected void onLoaded(Response<List<ProductDetailResponse>> response)
            {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new CategoryProductListEvent(response.body()));
                }
                else {
                    // empty list
                    EventBus.getDefault().post(new CategoryProductListEvent(new ArrayList<ProductDetailResponse>(0)));
                }
            }

            @Override
            protected void onError(AppDirectError err) {
                // null list
                EventBus.getDefault().post(new CategoryProductListEvent(null));
            }
        };
        API.getSubCategoryProductList(callback, categoryId, order);
    }

    public void getCategoryProductList(int categoryId, String order) {
        AppDirectAPI.AppDirectCallback<List<ProductDetailResponse>> callback =
                new AppDirectAPI.AppDirectCallback<List<ProductDetailResponse>>()
        {
            @Override
            protected void onLoaded(Response<List<ProductDetailResponse>> response)
            {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new CategoryProductListEvent(response.body()));
                }
                else {
                    // empty list
                    EventBus.getDefault().post(new CategoryProductListEvent(new ArrayList<ProductDetailResponse>(0)));
                }
            }

            @Override
            protected void onError(AppDirectError err) {
                // null list
                EventBus.getDefault().post(new CategoryProductListEvent(null));
            }
        };
        API.getCategoryProductList(callback, categoryId, order);
    }

    public void getAllProducts(String order) {
        // Delegates with 10000 as the count argument, so one request asks for up to that many
        // products.
        getAllProducts(order, 10000);
    }

    public void getAllProducts(String order, int count) {
        AppDirectAPI.AppDirectCallback<List<ProductDetailResponse>> callback =
                new AppDirectAPI.AppDirectCallback<List<ProductDetailResponse>>()
        {
            @Override
            protected void onLoaded(Response<List<ProductDetailResponse>> response)
            {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new CategoryProductListEvent(response.body()));
                }
                else {
                    // empty list
                    EventBus.getDefault().post(new CategoryProductListEvent(new ArrayList<ProductDetailResponse>(0)));
                }
            }

            @Override
            protected void onError(AppDirectError err) {
                // null list
                EventBus.getDefault().post(new CategoryProductListEvent(null));
            }
        };
        API.getAllProducts(callback, order, count);
    }

    // region Featured products

    public void loadFeaturedProducts() {
        AppDirectAPI.AppDirectCallback<FeaturedProductsResponse> callback =
                new AppDirectAPI.AppDirectCallback<FeaturedProductsResponse>()
        {
            @Override
            protected void onLoaded(Response<FeaturedProductsResponse> response)
            {
                // On a refused reply the cache is left unchanged and no event is posted, so
                // getFeaturedProducts keeps returning the previous value.
                if (response.isSuccessful()) {
                    mFeaturedProducts = response.body();
                    EventBus.getDefault().post(new FeaturedProductsRetrievedEvent(mFeaturedProducts));
                }
            }
        };
        API.getFeaturedProducts(callback);
    }

    /**
     * Returns null until the first successful loadFeaturedProducts reply.
     */
    public FeaturedProductsResponse getFeaturedProducts() {
        return mFeaturedProducts;
    }
    // endregion

    public void getAllFeaturedProductList(String order) {
        AppDirectAPI.AppDirectCallback<List<ProductDetailResponse>> callback =
                new AppDirectAPI.AppDirectCallback<List<ProductDetailResponse>>()
        {
            @Override
            protected void onLoaded(Response<List<ProductDetailResponse>> response)
            {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new CategoryProductListEvent(response.body()));
                }
                else {
                    // empty list
                    EventBus.getDefault().post(new CategoryProductListEvent(new ArrayList<ProductDetailResponse>(0)));
                }
            }

            @Override
            protected void onError(AppDirectError err) {
                // null list
                EventBus.getDefault().post(new CategoryProductListEvent(null));
            }
        };
        API.getAllFeaturedProductList(callback, order);
    }

    public void loadProductDetails(final int productId) {
        AppDirectAPI.AppDirectCallback<ProductDetailResponse> callback =
                new AppDirectAPI.AppDirectCallback<ProductDetailResponse>()
        {
            @Override
            protected void onLoaded(Response<ProductDetailResponse> response)
            {
                if (response.isSuccessful()) {
                    // Cached before posting, so a subscriber calling getProduct(productId) from
                    // its handler finds the fresh copy; failures leave any earlier cached copy in
                    // place but post null.
                    products.put(productId, response.body());
                    EventBus.getDefault().post(new ProductProfileRetrievedEvent(productId, response.body()));
                }
                else {
                    // null product
                    EventBus.getDefault().post(new ProductProfileRetrievedEvent(productId, null));
                }
            }

            @Override
            protected void onError(AppDirectError err) {
                // null product
                EventBus.getDefault().post(new ProductProfileRetrievedEvent(productId, null));
            }
        };
        API.getProductDetails(callback, productId);
    }

    /**
     * Returns null for ids that were never loaded successfully or added through addToProductMap.
     */
    public ProductDetailResponse getProduct(int productId) {
        return products.get(productId);
    }

    /**
     * Creates a search query to the marketplace, cancelling any previous search still running.
     *
     * @param query  The search query to be entered.
     * @param order  The order in which to return the results.
     */
    public void searchMarketplace(final String query, String order) {
        // Cancelling the earlier call before starting a new one keeps at most one search in
        // flight; the caught exception is only logged, so the new search still starts.
        if (searchCall != null) {
            try {
                searchCall.cancel();
            } catch (NetworkOnMainThreadException e) {
                Log.d(TAG, "Error canceling search: " + e);
            }
        }

        AppDirectAPI.AppDirectCallback<List<ProductDetailResponse>> callback =
                new AppDirectAPI.AppDirectCallback<List<ProductDetailResponse>>()
        {
            @Override
            protected void onLoaded(Response<List<ProductDetailResponse>> response)
            {
                if (response.isSuccessful()) {
                    // Every event carries the query string, success or not, so subscribers can
                    // match results to the query that produced them.
                    EventBus.getDefault().post(new SearchResultsEvent(query, response.body()));
                }
                else {
                    // no results
                    EventBus.getDefault().post(new SearchResultsEvent(query));
                }
            }

            @Override
            protected void onError(AppDirectError err) {
                // no results
                EventBus.getDefault().post(new SearchResultsEvent(query));
            }
        };
        // Stored so the next call can cancel this one.
        searchCall = API.searchMarketplace(callback, query, order);
    }

    // region Product reviews

    /**
     * Retrieves the list of product reviews for the specified productId. If the request fails,
     * a ProductReviewEvent is still posted to the eventbus with the cached reviews, or an empty
     * list if there are none.
     *
     * @param productId  The id of the product to be reviewed.
     */
    public void getProductReviews(
            final int productId) {
        AppDirectAPI.AppDirectCallback<List<ReviewsResponse>> callback =
                new AppDirectAPI.AppDirectCallback<List<ReviewsResponse>>()
        {
            @Override
            protected void onLoaded(
                    Response<List<ReviewsResponse>> response) {
                if (response.isSuccessful()) {
                    // Only a successful reply updates the cache; the failure paths below post the
                    // cached list for this product, or a new empty list when none was ever
                    // fetched.
                    reviewCache.put(productId, response.body());

                    EventBus.getDefault().post(new ProductReviewEvent(response.body()));
                }
                else {
                    // cached or empty list
                    List<ReviewsResponse> data = reviewCache.get(productId);
                    if (data == null) {
                        data = new ArrayList<>(0);
                    }
                    EventBus.getDefault().post(new ProductReviewEvent(data));
                }
            }

            @Override
            protected void onError(
                    AppDirectError err) {
                // cached or empty list
                List<ReviewsResponse> data = reviewCache.get(productId);
                if (data == null) {
                    data = new ArrayList<>(0);
                }
                EventBus.getDefault().post(new ProductReviewEvent(data));
            }
        };
        API.getProductReviews(callback, productId);
    }

    public void postProductReview(
            final int productId,
            final ReviewSubmission review) {
        // Checked synchronously before any request is sent, so callers get an
        // IllegalStateException rather than an event; isLoggedIn applies the same null-token test.
        if (DataStore.getInstance().getAccessToken() == null) {
            throw new IllegalStateException("Not logged in");
        }

        AppDirectAPI.AppDirectCallback<Object> callback = new AppDirectAPI.AppDirectCallback<Object>() {
            @Override
            protected void onLoaded(Response<Object> response) {
                // Only a successful reply posts the submitted review; a refused one posts null, as
                // onError does.
                EventBus.getDefault().post(new PostProductReviewEvent(response.isSuccessful() ? review : null));
            }

            @Override
            protected void onError(AppDirectError err) {
                EventBus.getDefault().post(new PostProductReviewEvent(null));
            }
        };
        API.postProductReview(callback, productId, review);
    }
    // endregion

    public void requestProduct(ProductDetailResponse product) {
        // Forwards only the product's id, so the product must be non-null.
        requestProduct(product.getId());
    }

    private void requestProduct(final int productId) {
        AppDirectAPI.AppDirectCallback<Object> callback = new AppDirectAPI.AppDirectCallback<Object>() {
            @Override
            protected void onLoaded(Response<Object> response) {
                // A success event carries the product id; the no-argument event marks both a
                // refused reply and a failed call.
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new ProductRequestedEvent(productId));
                }
                else {
                    EventBus.getDefault().post(new ProductRequestedEvent());
                }
            }

            @Override
            protected void onError(AppDirectError err) {
                EventBus.getDefault().post(new ProductRequestedEvent());
            }
        };
        API.requestProduct(callback, productId);
    }

    /**
     * Logged in means only that DataStore holds a non-null access token; the token is not checked
     * against the server.
     */
    public boolean isLoggedIn() {
        return DataStore.getInstance().getAccessToken() != null;
    }
    // endregion

    // region Helper methods
    private void createMyAppsMap(List<ProductResponse> myApps) {
        // A successful reply with a null body leaves an empty map, so findMyProduct returns null
        // for every id.
        if (myApps == null) {
            myAppsMap = Collections.emptyMap();
        }
        else {
            myAppsMap = new HashMap<>(myApps.size());
            // If two products share an applicationId, the later one overwrites the earlier; for
            // example two entries with id 7 leave only the second in the map.
            for (ProductResponse product : myApps) {
                myAppsMap.put(product.getApplicationId(), product);
            }
        }
    }

    /**
     * Locates a 'My app' using the supplied productId.
     *
     * @param productId Corresponds to the public 'applicationId' of MyApp.
     *
     * @return A matching ProductResponse if found, null otherwise.
     */
    public ProductResponse findMyProduct(int productId) {
        // Looks up by applicationId in the my-apps map, not in the products cache, and returns
        // null before the first successful getMyApps and after logout.
        return myAppsMap.get(productId);
    }

    public void launchMobileApp(
            final Activity activity,
            int subscriptionId,
            final String launchInformation,
            String storeUrl) {
        // An installed package is launched only after the launch-details request completes;
        // otherwise the store URL is opened immediately with no request.
        if (PMUtils.isInstalled(launchInformation)) {
            AppDirectAPI.AppDirectCallback<LaunchDetailsResponse> callback =
                    new AppDirectAPI.AppDirectCallback<LaunchDetailsResponse>()
            {
                @Override
                protected void onLoaded(
                        Response<LaunchDetailsResponse> response) {
                    // isSuccessful accepts any 2xx status, so the extra checks matter: a 204
                    // reply, or a 200 with no body, launches the package without a launch token.
                    if (response.isSuccessful() && response.code() == 200 && response.body() != null)
                    {
                        final LaunchDetailsResponse launchDetails = response.body();
                        PMUtils.launchPackage(activity, launchDetails.launch_token, launchInformation);
                    }
                    else {
                        // If the call is not successful, just launch the package without the launch token.
                        PMUtils.launchPackage(activity, launchInformation);
                    }
                }

                @Override
                protected void onError(
                        AppDirectError err) {
                    // If the call fails, just launch the package without the launch token.
                    PMUtils.launchPackage(activity, launchInformation);
                }
            };
            // The activity is captured by the callback and used when the reply arrives, which can
            // be after the request is sent.
            API.getLaunchDetails(callback, subscriptionId, DataStore.getInstance().getUserUuid());
        }
        else {
            openStoreUrl(activity, storeUrl);
        }
    }

    public void openStoreUrl(Activity activity, String storeUrl) {
        // A null or empty URL shows the store_url_missing toast instead of starting an activity.
        if (storeUrl != null && !storeUrl.isEmpty()) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
            } catch (ActivityNotFoundException e) {
                // When no app can handle the VIEW intent, the exception's message is formatted
                // into the error string and shown as a short toast.
                String msg = activity.getResources().getString(R.string.error, e.getLocalizedMessage());
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // product does not provide a store URL.
            String msg = activity.getResources().getString(R.string.store_url_missing);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void addToProductMap(ProductDetailResponse product) {
        // Overwrites any cached entry with the same id; the product must be non-null because its
        // id is read first.
        products.put(product.getId(), product);
    }
    // endregion

}
