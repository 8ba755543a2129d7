/*
 * Groups product details into three lists: featured, popular and staff picks.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

import java.util.List;

public class FeaturedProductsResponse {

    public List<ProductDetailResponse> featured;
    public List<ProductDetailResponse> popular;
    public List<ProductDetailResponse> staffPick;
}
