package com.melrora.app.appstore.appdirectcore.managers;

import android.util.Log;

import com.melrora.app.appstore.appdirectcore.api.AppDirectApiManager;
import com.melrora.app.appstore.appdirectcore.api.model.requests.ReviewSubmission;
import com.melrora.app.appstore.appdirectcore.api.model.responses.CategoriesResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.FeaturedProductsResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.LaunchDetailsResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductDetailResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProfileResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ReviewsResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.UpdateStatusResponse;
import com.melrora.app.appstore.appdirectcore.events.AppDirectError;
import com.melrora.app.appstore.appdirectcore.events.NetworkError;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Manager class to send AppDirect API Calls
 */
public class AppDirectAPI {


    private static final String TAG = AppDirectAPI.class.getSimpleName();
    /**
     * Read once when this class is loaded; changing the logging setting later has no effect here.
     */
    private static final boolean LOG = DataStore.getInstance().hasLogging();

    /**
     * Callback for the asynchronous AppDirect API calls
     */
    public abstract static class AppDirectCallback<T> {
        /**
         * Called for every HTTP response, including error status codes, so check the response
         * before reading its body.
         */
        protected abstract void onLoaded(Response<T> response);

        /**
         * Empty by default; override to react to failures. Within this class only network failures
         * reach it.
         */
        protected void onError(AppDirectError error) {}

        /**
         * Private, yet BasicCallback can still call it because both are nested in the same outer
         * class. It always passes a NetworkError.
         */
        private void onNetworkError() {
            onError(new NetworkError());
        }

    }

    /**
     * Adapts Retrofit's Callback to AppDirectCallback: responses go to onLoaded, transport
     * failures go to onNetworkError. As a non-static inner class, each instance holds a reference
     * to the AppDirectAPI that created it.
     */
    protected class BasicCallback<T> implements Callback {
        private AppDirectCallback<T> callback;

        public BasicCallback(AppDirectCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call call, Response response) {
            callback.onLoaded(response);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            callback.onNetworkError();
            if (LOG) {
                Log.e(TAG, "Network error:", t);
            }
        }

    }

    /**
     * Values are sent unchanged as the order argument of the list and search calls; NONE sends an
     * empty string.
     */
    public class Order {
        public static final String NONE = "";
        public static final String NAME = "name";
        public static final String POPULARITY = "-popularity";
        public static final String LAST_MODIFIED = "lastModified";
    }

    /**
     * Gets the profile of the given user, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public void getUserProfile(final AppDirectCallback<ProfileResponse> callback, String userId) {
        // Each method builds a new request from the shared service and enqueues it; the callback
        // runs when Retrofit completes the request.
        Call<ProfileResponse> call = AppDirectApiManager.getInstance().getService().getProfile(userId);
        call.enqueue(new BasicCallback<ProfileResponse>(callback));
    }

    /**
     * Gets the products of a user in a company, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public void getUserProducts(final AppDirectCallback<List<ProductResponse>> callback, String userId, String instanceId) {
        Call<List<ProductResponse>> call = AppDirectApiManager.getInstance().getService().getUserProducts(userId, instanceId);
        call.enqueue(new BasicCallback<List<ProductResponse>>(callback));
    }

    /**
     * Gets a List of categories, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public void getCategories(final AppDirectCallback<List<CategoriesResponse>> callback) {
        Call<List<CategoriesResponse>> call = AppDirectApiManager.getInstance().getService().getCategories();
        call.enqueue(new BasicCallback<List<CategoriesResponse>>(callback));
    }

    /**
     * Gets a List of sub-categories, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public void getSubCategories(final AppDirectCallback<List<CategoriesResponse>> callback, int categoryId) {
        Call<List<CategoriesResponse>> call = AppDirectApiManager.getInstance().getService().getSubCategories(categoryId);
        call.enqueue(new BasicCallback<List<CategoriesResponse>>(callback));
    }

    /**
     * Gets a List of products by sub-category ID, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public void getSubCategoryProductList(final AppDirectCallback<List<ProductDetailResponse>> callback, int subCategoryId, String order) {
        Call<List<ProductDetailResponse>> call = AppDirectApiManager.getInstance().getService().getSubCategoryProducts(subCategoryId, order);
        call.enqueue(new BasicCallback<List<ProductDetailResponse>>(callback));
    }

    /**
     * Gets a List of products by category ID, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public void getCategoryProductList(final AppDirectCallback<List<ProductDetailResponse>> callback, int categoryId, String order) {
        Call<List<ProductDetailResponse>> call = AppDirectApiManager.getInstance().getService().getCategoryProducts(categoryId, order);
        call.enqueue(new BasicCallback<List<ProductDetailResponse>>(callback));
    }

    /**
     * Gets a List of all products, requesting up to 10000 of them.
     */
    public void getAllProducts(final AppDirectCallback<List<ProductDetailResponse>> callback, String order) {
        // Delegates with a limit of 10000, so no more than that many products are requested.
        getAllProducts(callback, order, 10000);
    }
    /**
     * Gets a List of all products, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public void getAllProducts(final AppDirectCallback<List<ProductDetailResponse>> callback, String order, int limit) {
        // The limit is passed to the service unchanged.
        Call<List<ProductDetailResponse>> call = AppDirectApiManager.getInstance().getService().getAllProducts(order, limit);
        call.enqueue(new BasicCallback<List<ProductDetailResponse>>(callback));
    }

    /**
     * Gets the featured product groups as a {@code FeaturedProductsResponse}, completes asynchronously and calls the specified {@code AppDirectCallback}.
     * @param callback {@code AppDirectCallback} to be called after the operation is either complete or has failed.
     */
    public void getFeaturedProducts(final AppDirectCallback<FeaturedProductsResponse> callback) {
        Call<FeaturedProductsResponse> call = AppDirectApiManager.getInstance().getService().getFeaturedProductGroups();
        call.enqueue(new BasicCallback<FeaturedProductsResponse>(callback));
    }

    /**
     * Gets a list of featured {@code ProductDetailResponse}s without groups sorted by the given order, completes asynchronously and calls the specified {@code AppDirectCallback}.
     * @param callback {@code AppDirectCallback} to be called after the operation is either complete or has failed.
     */
    public void getAllFeaturedProductList(final AppDirectCallback<List<ProductDetailResponse>> callback, String order) {
        Call<List<ProductDetailResponse>> call = AppDirectApiManager.getInstance().getService().getFeaturedProducts(order);
        call.enqueue(new BasicCallback<List<ProductDetailResponse>>(callback));
    }

    /**
     * Gets a {@code ProductDetailResponse} details of a product by Id, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public void getProductDetails(final AppDirectCallback<ProductDetailResponse> callback, int id) {
        Call<ProductDetailResponse> call = AppDirectApiManager.getInstance().getService().getProductDetails(id);
        call.enqueue(new BasicCallback<ProductDetailResponse>(callback));

    }

    /**
     * Gets a List of products returned from a given query, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public Call<List<ProductDetailResponse>> searchMarketplace(final AppDirectCallback<List<ProductDetailResponse>> callback, String query, String order) {
        // Unlike the other methods, this returns the Call so the caller can cancel it. A cancelled
        // call reaches onFailure and is reported as a network error.
        Call<List<ProductDetailResponse>> call = AppDirectApiManager.getInstance().getService().getProducts(query, order);
        call.enqueue(new BasicCallback<List<ProductDetailResponse>>(callback));
        return call;
    }

    /**
     * Get reviews for a given product, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public void getProductReviews(final AppDirectCallback<List<ReviewsResponse>> callback, int id) {
        Call<List<ReviewsResponse>> call = AppDirectApiManager.getInstance().getService().getProductReviews(id);
        call.enqueue(new BasicCallback<List<ReviewsResponse>>(callback));
    }

    /**
     * Sends a review for a specified product, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public void postProductReview(final AppDirectCallback<Object> callback, int id, ReviewSubmission review) {
        // The body is typed Object, so success has to be judged from the response in onLoaded.
        Call<Object> call = AppDirectApiManager.getInstance().getService().submitProductReview(id, review);
        call.enqueue(new BasicCallback<Object>(callback));
    }

    /**
     * Requests a product, completes asynchronously and calls the specified {@code AppDirectCallback}.
     * @param id ID of the product.
     */
    public void requestProduct(final AppDirectCallback<Object> callback, int id) {
        // The body is typed Object, so only the response status tells whether the request
        // succeeded.
        Call<Object> call = AppDirectApiManager.getInstance().getService().requestProduct(id);
        call.enqueue(new BasicCallback<Object>(callback));

    }

    /**
     *  Gets the launch details of a subscription by Id, completes asynchronously and calls the specified {@code AppDirectCallback}.
     */
    public void getLaunchDetails(final AppDirectCallback<LaunchDetailsResponse> callback, int productID, String userId) {
        Call<LaunchDetailsResponse> call = AppDirectApiManager.getInstance().getService().getNativeLaunchDetails(productID, userId);
        call.enqueue(new BasicCallback<LaunchDetailsResponse>(callback));
    }

    /**
     * Checks update status for the given app, platform, app version and OS version. It completes
     * asynchronously and calls the specified AppDirectCallback, and all four values are passed to
     * the service unchanged.
     */
    public void updateStatus(final AppDirectCallback<UpdateStatusResponse> callback, int appId, String platformId, String version, String osVersion) {
        Call<UpdateStatusResponse> call = AppDirectApiManager.getInstance().getService().updateStatus(appId, platformId, version, osVersion);
        call.enqueue(new BasicCallback<UpdateStatusResponse>(callback));
    }

}
