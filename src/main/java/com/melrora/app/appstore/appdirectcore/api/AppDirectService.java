package com.melrora.app.appstore.appdirectcore.api;

import com.melrora.app.appstore.appdirectcore.api.model.requests.ReviewSubmission;
import com.melrora.app.appstore.appdirectcore.api.model.responses.AuthenticationResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.CategoriesResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ChannelResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.CompaniesResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.FeaturedProductsResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.LaunchDetailsResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductDetailResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProfileResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ReviewsResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.UpdateStatusResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.UserInformationResponse;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AppDirectService {
  /**
   * Get the application categories.
   *
   * @return A list of all application categories.
   */
  @GET("/api/categories")
  Call<List<CategoriesResponse>> getCategories();

  /**
   * Get subcategories from a category
   *
   * @param id The category Id.
   * @return The subcategories.
   */
  @GET("/api/categories/{id}/subcategories")
  Call<List<CategoriesResponse>> getSubCategories(@Path("id") int id);

  /**
   * Takes no user id; the user is not named in the URL.
   */
  @GET("/api/users/information")
  Call<UserInformationResponse> getUserInfo();

  /**
   * Get the applications within a specific category
   *
   * @param id The id of the category
   * @param sort the sort order.
   * @return A list of all application in a category.
   */
  @GET("/api/categories/{id}/applications")
  Call<List<ProductDetailResponse>> getCategoryProducts(
      @Path("id") int id, @Query("sort") String sort);

  /**
   * Get the applications within a specific subcategory
   *
   * @param id The id of the subcategory
   * @param sort the sort order.
   * @return A list of all application in a subcategory.
   */
  @GET("/api/subcategories/{id}/applications")
  Call<List<ProductDetailResponse>> getSubCategoryProducts(
      @Path("id") int id, @Query("sort") String sort);

  /**
   * Get the marketplace listing.
   *
   * @return The list of applications.
   */
  @GET("/api/marketplace/listing")
  Call<List<ProductDetailResponse>> getProducts(@Query("filter") String filter);

  /**
   * Get a list of all application.
   *
   * @return A list of all the applications.
   */
  @GET("/api/marketplace/applications")
  Call<List<ProductDetailResponse>> getAllProducts(
      @Query("sort") String sort, @Query("count") int count);

  /**
   * Get a list of all application.
   *
   * @return A list of all the applications.
   */
  @GET("/api/marketplace/applications")
  Call<List<ProductDetailResponse>> getProducts(
      @Query("name") String name, @Query("sort") String sort);

  /**
   * Get featured products data.
   *
   * @param sort the sort order.
   * @return A list of all featured products.
   */
  @GET("/api/marketplace/applications?featured=1")
  Call<List<ProductDetailResponse>> getFeaturedProducts(@Query("sort") String sort);

  /**
   * Get featured products data.
   *
   * @return Featured product groups.
   */
  @GET("/api/marketplace/featured")
  Call<FeaturedProductsResponse> getFeaturedProductGroups();

  /**
   * Get product details from app directory.
   *
   * @param id The id of the app.
   * @return The product details.
   */
  @GET("/api/marketplace/applications/{id}")
  Call<ProductDetailResponse> getProductDetails(@Path("id") int id);

  /**
   * Get the profile of a user.
   *
   * @return The user profile.
   */
  @GET("/api/users/{userUuid}/profile")
  Call<ProfileResponse> getProfile(@Path("userUuid") String userUuid);

  /**
   * Save user's Image on Server
   *
   * @param params Request parms.
   * @return Response data.
   */
  @Multipart
  @PUT("/api/users/{userUuid}/picture")
  Call<ResponseBody> uploadProfileImage(
      @PartMap Map<String, okhttp3.RequestBody> params, @Path("userUuid") String userUuid);

  /**
   * Get user's companies
   *
   * @return Response data.
   */
  @GET("/api/users/{userUuid}/companies")
  Call<List<CompaniesResponse>> getCompanies(@Path("userUuid") String userUuid);

  /**
   * Get user's products for a company.
   *
   * @return The user's products.
   */
  @GET("/api/users/{userUuid}/companies/{companyUuid}/applications")
  Call<List<ProductResponse>> getUserProducts(
      @Path("userUuid") String userUuid, @Path("companyUuid") String companyUuid);

  /**
   * Logs in with the given credentials.
   *
   * @param userName User name.
   * @param password Corresponding password.
   * @return The authentication response.
   */
  @FormUrlEncoded
  @POST("/api/authentication/login")
  Call<AuthenticationResponse> login(@Field("username") String userName, @Field("password") String password);

  /**
   * Get launch details of a product.
   *
   * @param id The id of a product
   * @return Launch details of a product for the logged in user.
   */
  @GET("/api/users/{userUuid}/entitlements/{id}/launch")
  Call<LaunchDetailsResponse> getLaunchDetails(
      @Path("id") int id, @Path("userUuid") String userUuid);

  /**
   * Get the product reviews for a specific product ID.
   *
   * <p>Takes with the URLs the application's ID.
   *
   * @param id product id
   * @return reviews
   */
  @GET("/api/marketplace/applications/{id}/reviews")
  Call<List<ReviewsResponse>> getProductReviews(@Path("id") int id);

  /**
   * Allows to put reviews the product with JSON body
   *
   * @param id product id
   * @return status response
   */
  @POST("/api/marketplace/applications/{id}/reviews")
  Call<Object> submitProductReview(
      @Path("id") int id, @Body ReviewSubmission reviewSubmission);
  /**
   * Get the launch details of a native application.
   *
   * @param id The id of a product
   * @return Launch details of the product.
   */
  @GET("/api/users/{userUuid}/applications/{id}/launch")
  Call<LaunchDetailsResponse> getNativeLaunchDetails(
      @Path("id") int id, @Path("userUuid") String userUuid);

  /**
   * SelfUpdateManager treats 200, 426 and 304 as distinct outcomes.
   */
  @GET("/api/marketplace/applications/{id}/platforms/{platformUuid}/updateStatus")
  Call<UpdateStatusResponse> updateStatus(
      @Path("id") int id,
      @Path("platformUuid") String platformUuid,
      @Query("version") String version,
      @Query("osVersion") String osVersion);

  /**
   * Request permission for a given product.
   *
   * @param productId The product id.
   * @return Response data.
   */
  @POST("/api/marketplace/applications/{product_id}/purchaseRequests")
  Call<Object> requestProduct(@Path("product_id") int productId);

  @GET("/api/channels")
  Call<List<ChannelResponse>> getChannels(@Query("email") String email);
}
